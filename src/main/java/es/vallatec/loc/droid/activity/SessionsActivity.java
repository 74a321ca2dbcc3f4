package es.vallatec.loc.droid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.gps.DataBaseHelper;
import com.bribedex.gps.SessionInfo;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.adapter.SessionAdapter;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored sessions as table rows. A tap opens the session summary. A long press turns on
 * edit mode, where later taps build a selection for delete or edit instead.
 */
public class SessionsActivity extends ActivityBribedex {
  
  /**
   * Request code for the edit screen. onActivityResult matches the literal 2, so both must stay
   * equal.
   */
  private static int SELECT_EDIT = 2;
  /** Color azulillo**/
  public static int COLOR_HOLO_BLUE_LIGHT = Color.parseColor("#ff33b5e5");
  
  /** Variables de remarcar la fila seleccionada **/
  private List<Integer> mSelectedRows;
  private int mSelectedRowId;
  private List<LinearLayout> mSelectedLinearLayouts;
  
  /** Variables del modo Edicion / No edicion  **/
  private boolean mModeEdit;
  private List<String> mSessionInfoIds;
  
  /** Objeto lista de sesiones **/
  private List<SessionInfo> mSessions;
  
  /** Objeto de la info de sesion **/
  private SessionInfo mSessionInfo;
  
  private SessionAdapter mSessionAdapter;
  private Context mContext;
  private Activity mActivity;
  private int mRowCounter;
  private DialogHolo mDialogResult;
  private DialogHolo dialogContext;
  private SQLiteDatabase myDB;
  TableLayout listSessionsAttach = null;
  private int scrollPosition;


  /**
   * on create del activity
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
      //SI SE QUIERE DESACTIVAR LA BARRA
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      // requestWindowFeature has to come before setContentView, which Android enforces.
      super.onCreate(savedInstanceState);
      setContentView(R.layout.session_gps);
      // This one handle serves the initial load, every reload and every delete.
      myDB = openOrCreateDatabase("BRIBEDEX_DB", Context.MODE_PRIVATE, null);   
      
      /** Objeto contexto **/
      mContext = this;
      mActivity = this;

      /** Estado de modo edicion **/
      mModeEdit = false; 
      
      /** Cargas las sesiones **/
      listSessions(myDB);
  }

  @Override
  protected void onDestroy() {
      if (myDB != null) {
          myDB.close();
      }
      super.onDestroy();
  }
  
  /**
   * Metodo que lista todas las sesiones
   * @param myDB
   */
  public void listSessions(SQLiteDatabase myDB) {
    
    /** Asginar base de datos**/
    mSessions = DataBaseHelper.selectAllSession(myDB); 

    /**
     * GESTION DE LA LISTA
     */
    listSessionsAttach = (TableLayout) this.findViewById(R.id.listSessions);
    // Clears the old rows so a reload after a delete or an edit does not append duplicates.
    listSessionsAttach.removeAllViews();
    
    mSessionAdapter = new SessionAdapter(this, mSessions);
    // ITERACION PARA LA CREACION DE LA LISTA DE SESSIONS
    mRowCounter = 0;
    // An empty session list leaves the table empty.
    while (mRowCounter < mSessions.size()) {
      
      /** Objeto para cada fila **/
      mSessionInfo = mSessions.get(mRowCounter);
      
      /** Devuelve la vista **/
      final View layoutItem = mSessionAdapter.getView(mRowCounter, null, null);

      /** Creacion de la fila **/
      final TableRow tr = new TableRow(mContext);
      tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      tr.setGravity(Gravity.CENTER);
      tr.addView(layoutItem, new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f)); 
      // The row id is the session's index in mSessions, and the click handler looks the session up
      // by it. Rows must therefore be rebuilt whenever mSessions is reloaded, as listSessions
      // does.
      tr.setId(mRowCounter);
      
      /** Addiccionar la acion de onclick **/
      tr.setOnClickListener(new OnClickListener() {
        
        public void onClick(View v) {
          
          int id = v.getId();

          // -- EN EL MODO EDIT
          if (mModeEdit) {
            

            /**
             * Pintar la fila seleccionada y agregarla a los arrays de seleccion
             */
            
            /** *  Cojemos el id del selector **/
            LinearLayout selectedLinearLayout = (LinearLayout) v.findViewById(R.id.trackRow);

            /** * Cambiamos el color de la fila seleccionada **/
            selectedLinearLayout.setBackgroundColor(COLOR_HOLO_BLUE_LIGHT);

            /** * Si es null se inicializa el array **/
            if (mSelectedLinearLayouts == null) {
              mSelectedLinearLayouts = new ArrayList<LinearLayout>();
            }
            
            /** * Si es null se inicializa el array **/
            if (mSessionInfoIds == null) mSessionInfoIds = new ArrayList<String>();
            
            // A null mSelectedRows marks the first selection of an edit session, which shows the
            // edit button. Any later selection hides it, so the button stays visible only while
            // one row is selected.
            if (mSelectedRows == null) {
              mSelectedRows = new ArrayList<Integer>();

              /** * Primera seleccion: se muestra el boton de edicion **/
              LinearLayout btnEdit = (LinearLayout) findViewById(R.id.btnEdit);
              btnEdit.setVisibility(View.VISIBLE);
              
            }
            else
            {
              LinearLayout btnEdit = (LinearLayout) findViewById(R.id.btnEdit);
              btnEdit.setVisibility(View.GONE);
            }
            
            /** * Se agregan en el array **/
            mSelectedLinearLayouts.add(selectedLinearLayout);
            
            /** * Se agregan en el array **/
            mSessionInfoIds.add(mSessions.get(id).getNameSession());
            
            /** * Se agregan en el array **/
            mSelectedRows.add(id);
            
            /** * Cojemos en el array a una variable **/
            mSessionInfo = mSessions.get(id);

            /** * Actualizar la cantidad en el textView del cabezero de checks **/
            if (mSessionInfoIds == null || mSessionInfoIds.size() != 1) {
              TextView nameHead = (TextView) findViewById(R.id.nameHead);
              nameHead.setText(mSessionInfoIds.size()+" seleccionado");
            } else {
              TextView nameHead = (TextView) findViewById(R.id.nameHead);
              nameHead.setText("1 seleccionado");
            }
          }
          else
          {
            /** On click de la vista (sesion) **/
            Intent i = new Intent(SessionsActivity.this, SessionSummary.class);
            new SessionSummary();
            Bundle bundle = new Bundle();
            bundle.putString("sessionId", mSessions.get(id).getNameSession());
            i.putExtras(bundle);
            startActivity(i);
          }
        }
      });
      tr.setOnLongClickListener(new OnLongClickListener() {
        
        public boolean onLongClick(View v) {
         
          // -- ID DE FILA --
          int id = mRowCounter;
          mSelectedRowId = id;
          
          // -- MOSTRAR BARRA DE CONTROL --
          LinearLayout barControl = (LinearLayout) findViewById(R.id.toolbarAction);
          barControl.setVisibility(View.VISIBLE);
          
          // -- ASIGNAR EL MODO edit --
          mModeEdit = true;
          
          // Returning false leaves the long press unconsumed, so the row's click listener also
          // runs on release. Edit mode is already on by then, so that click selects the pressed
          // row.
          return false;
        }
      });
      
      /** Agregar la vista **/
      listSessionsAttach.addView(tr);
      
      mRowCounter++;
    }
    
  }

  /**
   * On back activity 
   */
  @Override 
  public void onBackPressed() {
    
    // In edit mode, back only leaves edit mode and keeps the activity open.
    if (mModeEdit) { 
      
      // -- DESLECIONAR FILAS --
      deselectRow(); 
    }
    else
    {
      super.onBackPressed();
    }
  }
  
  /**
   * Deselecionar rova
   */
  private void deselectRow()
  {
    // -- OCULTANDO TOOLBAR --
    LinearLayout barControl = (LinearLayout) findViewById(R.id.toolbarAction);
    barControl.setVisibility(View.GONE);
    
    TextView nameHead = (TextView) findViewById(R.id.nameHead);
    nameHead.setText("Sesiones");
    
    mModeEdit = false;
    
    // Must run before the lists are nulled, since it reads mSelectedLinearLayouts.
    deselectRows();
    
    // Nulling the lists makes the next selection count as the first again.
    mSelectedLinearLayouts = null;
    mSessionInfoIds = null;
    mSelectedRows = null;
  }
  
  /**
   * Deselectionar
   */
  private void deselectRows()
  {
    // Puede no haber ninguna fila seleccionada todavia
    if (mSelectedLinearLayouts == null) {
      return;
    }
    for (LinearLayout listRow : mSelectedLinearLayouts) {
      
      listRow.setBackgroundResource(R.drawable.selector_row_gray);
    } 
  }
  
  /**
   * Metodo para cuando le damos a la opcion eliminar
   * @param view
   */
  public void onClickOptionDelete(View view) { 
    mDialogResult = DialogUtils.customAlertDialog(
        mContext, 
        "Avertencia", 
        "Deseas eliminar dicha session?", 
        R.drawable.iconapp, 
        "Aceptar", 
        "Cancelar",
        mActivity
    ); 
    
    mDialogResult.getButtonPositive().setOnClickListener(new OnClickListener() {
      public void onClick(View v)
      { 
        /** ELIMIMAR del dialog **/
        mDialogResult.dismiss();
        
        // If nothing was selected, the dialog just closes and edit mode stays on.
        if (mSessionInfoIds != null) {
          
          for (String sessionId : mSessionInfoIds) {
            DataBaseHelper.deteleSession(myDB, sessionId);
          }
          
          // -- OCULTANDO TOOLBAR --
          LinearLayout barControl = (LinearLayout) findViewById(R.id.toolbarAction);
          barControl.setVisibility(View.GONE);
          
          TextView nameHead = (TextView) findViewById(R.id.nameHead);
          nameHead.setText("Sesiones");
          
          mModeEdit = false;
          mSelectedLinearLayouts = null;
          mSessionInfoIds = null;
          mSelectedRows = null;
          // Reloading rebuilds the rows so row ids match the shortened list.
          listSessions(myDB);
        }
      }
    });
    
    mDialogResult.getButtonNegative().setOnClickListener(new OnClickListener() {
      public void onClick(View v)
      {
        /** CANCELAR del dialog **/
        mDialogResult.dismiss();
      }
    });
     
    mDialogResult.show();
    
  }
  /**
   * Metodo para cuando le damos a opcion editar
   * @param view
   */
  public void onclickOptionEdit(View view) { 
    
    if(mSelectedRows.size() > 0)
    { 
      // The id comes from the first selected session, while the other extras come from
      // mSessionInfo, which is the last one tapped. With a single selection both are the same
      // session.
      String idSesion = mSessionInfoIds.get(0);
      Intent i = new Intent(SessionsActivity.this, EditGpsGenerateActivity.class);
      
      Bundle bundle = new Bundle();
      bundle.putString("sessionId", idSesion);
      bundle.putInt("origen", 1);
      
      bundle.putString("trackName", mSessionInfo.getNameReal());
      bundle.putInt("typePractice", mSessionInfo.getTypePractice());
      bundle.putInt("typeModality", mSessionInfo.getSportModality());
      bundle.putInt("dificult", mSessionInfo.getDificultad());
      bundle.putInt("circular", mSessionInfo.getCircular());

      i.putExtras(bundle);
      startActivityForResult(i, SELECT_EDIT);
      
      listSessionsAttach = (TableLayout) this.findViewById(R.id.listSessions);
      // The scroll offset is saved before starting the edit screen and restored after the reload
      // in onActivityResult.
      scrollPosition =  listSessionsAttach.getScrollY();
      deselectRow();
      
      mModeEdit = false;
      
      
    }
  }
  
  /**
   * On click opcion subir 
   * @param view
   */
  public void onClickOptionUpload(View view) {
    mDialogResult = DialogUtils.customAlertDialog(
        mContext, 
        "Avertencia", 
        "Deseas sincronizar dichas session?", 
        R.drawable.iconapp, 
        "Aceptar", 
        "Cancelar",
        mActivity
    ); 
    
    mDialogResult.getButtonPositive().setOnClickListener(new OnClickListener() {
      public void onClick(View v)
      { 
        
        /** Cerrar el dialogo **/
        mDialogResult.dismiss();
        
        if (mSessionInfoIds != null) {
          
          // Each selected session is published as AltaGpxGenerateActivity does, off the UI
          // thread and with its own handle, which onDestroy leaves open; a published one is
          // marked synchronised and the list is reloaded while the screen's handle is open.
          final List<String> sessionIds = mSessionInfoIds;
          new Thread() {
            public void run() {
              SQLiteDatabase db = openOrCreateDatabase("BRIBEDEX_DB", Context.MODE_PRIVATE, null);
              if (SessionData.COOKIESession != null && SessionData.IDUSER != null && SessionData.IDUSER != -1) {
                for (String sessionId : sessionIds) {
                  SessionInfo session = DataBaseHelper.loadSessionInfo(db, sessionId);
                  int id = session.getTypePractice() == 1
                      ? trainerService.guardarGpxGenerateAppEntreno(SessionData.jSessionId, session.getNameReal(), session.getDescription(),
                          session.getSportModality(), session.getDificultad(), session.getCircular(), session.getPathSaveFile())
                      : trackService.guardarGpxGenerateAppRuta(SessionData.jSessionId, session.getNameReal(), session.getDescription(),
                          session.getSportModality(), session.getDificultad(), session.getCircular(), session.getPathSaveFile());
                  if (id != -1) {
                    DataBaseHelper.updateSyncSession(db, session);
                  }
                }
              }
              db.close();
              runOnUiThread(new Runnable() {
                public void run() {
                  if (myDB.isOpen()) {
                    listSessions(myDB);
                  }
                }
              });
            }
          }.start();
          
          // -- OCULTANDO TOOLBAR --
          LinearLayout barControl = (LinearLayout) findViewById(R.id.toolbarAction);
          barControl.setVisibility(View.GONE);
          
          TextView nameHead = (TextView) findViewById(R.id.nameHead);
          nameHead.setText("Sesiones");
          
          mModeEdit = false;
          mSelectedLinearLayouts = null;
          mSessionInfoIds = null;
          mSelectedRows = null;
          listSessions(myDB);
        }
      }
    });
    
    mDialogResult.getButtonNegative().setOnClickListener(new OnClickListener() {
      public void onClick(View v)
      {
        /** Cancelar sincronizacion del dialogo **/
        mDialogResult.dismiss();
      }
    });
     
    mDialogResult.show();
  }
  
  /** * Al volver de la edicion se recarga la lista y se restaura el scroll **/
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    
    switch (requestCode) {

      // resultCode is not checked, so the list reloads even when the edit screen is cancelled.
      case 2:
        
        mModeEdit = false;
        listSessions(myDB);
        // Restored only after listSessions has rebuilt the rows, because removeAllViews drops the
        // old ones.
        listSessionsAttach.setScrollY(scrollPosition);
        
      break;
    }
  }

}
