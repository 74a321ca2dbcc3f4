/*
 * Fetches a ranked list of users on a worker thread and then, on the main thread, lays them out as
 * a two-column grid of cells inside grid_view, each cell holding a photo, the upper-cased name and
 * the ranking. Photos are requested through UtilActivity.showPicRemote, and their results come
 * back to handlerPhotoTopUserHelper, which reads them from mPhotoBuffer under keys built from the
 * same cache prefix. The order is fixed: onCreate shows the loading layout, loadTopUsersPhotos
 * fetches, drawTopUsers builds the grid, and its final message to handler swaps the loading layout
 * for either the grid or the no-photos view.
 */
package es.vallatec.loc.droid.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.UtilActivity;
import com.bribedex.consts.MainConstants;

import es.vallatec.loc.droid.bean.PhotoLoader;
import es.vallatec.loc.droid.bean.User;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Calse para poder cargar todas las fotos del top usuario
 */
public class TopUserActivity extends ActivityBribedex {
  /**
   * Set in onCreate and used as the context for every view that drawTopUsers creates, so it must
   * be assigned before the load starts.
   */
  private Context mContext = null;

  /** Scroll de carga de las fotos **/
  private ScrollView mScrollViewLoading = null;
  
  /** Layout para las diferentes fotos layout **/
  private LinearLayout mAlbumView  = null;
  
  /** Vista para cuando no se han encotrato fotos **/
  private LinearLayout mNoFoundPhotosView = null;

  /**
   * Written by the worker thread and read on the main thread only after runOnUiThread hands over;
   * it stays null if the fetch throws.
   */
  private List mTopUsers;
  private ImageView mImageTopUserViewProcess;
  private Bitmap mLoadedTopUserImageProcess;
  private double mLat = 0;
  private double mLon = 0;

  private Collection urlImages;
  /**
   * Counts the cells drawn so far; it becomes each ImageView's id and its parity decides when a
   * two-cell row is complete.
   */
  private int mPhotoLastIndex = 0;
  
  /**
   * Reset to 0 at the start of each drawTopUsers call.
   */
  private int mPhotoEventLastIndex = 0;

  private String idRuta;
  private String idUsuario;

  /**
   * on create
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // SI SE QUIERE DESACTIVAR LA BARRA
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.popularevent);
    mContext = this;
    
    mActivity = this;
      
    // -- DATOS --
    getIntent().getExtras();
    
    /** Gestion de las vistas **/
    mScrollViewLoading = (ScrollView) findViewById(R.id.scrollPhotos);
    mAlbumView = (LinearLayout) findViewById(R.id.layoutLoadingData);
    mNoFoundPhotosView = (LinearLayout) findViewById(R.id.noFoundPhotos);
    
    // -- ESTADO DEL LOADING --
    mScrollViewLoading.setVisibility(View.GONE);
    // layoutLoadingData stays visible as the waiting state until drawTopUsers sends its message to
    // handler.
    mAlbumView.setVisibility(View.VISIBLE);
    mNoFoundPhotosView.setVisibility(View.GONE);
    
    /** Poner titulo **/
    TextView textNameRuta = (TextView) findViewById(R.id.nameRuta);
    String nombre = "Top Usuarios";
    textNameRuta.setText(nombre);
    
    // -- LOAD PHOTOS --
    loadTopUsersPhotos(); 
  }
  
  
  /**
   * The user list is fetched on a worker thread. Any exception is logged and leaves
   * mTopUsers as it was, so drawTopUsers then skips the grid.
   */
  public void loadTopUsersPhotos() {
    
    // Keeps the user fetch off the main thread, since Android does not allow network calls there.
    new Thread()
    {
      @Override
      public void run() {
        try
        {
          // Settings are read before the service call, on the same worker thread.
          leerSettings();
          mTopUsers = (List<User>)userService.geTopUsers(0, 34);
        }
        catch (Exception ex)
        {
          ex.printStackTrace();
        } // Try - Catch
        
        // -- DISPLAYING THUMBNAIL --
        // Views are added on the main thread.
        runOnUiThread(new Runnable() {
        	// drawTopUsers runs even after a failed fetch and handles a null or empty mTopUsers
        	// itself.
        	public void run() {
        		drawTopUsers();
        	}
        });
        
      } // Function run
      
    }.start();
    
  }
  
  /**
   * Swaps the three layouts: what 0 shows the photo scroll, what 1 shows the no-photos view, and
   * any other value changes nothing.
   */
  private Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      int id = msg.what;

      switch (id) {
        case 0:
          mScrollViewLoading.setVisibility(View.VISIBLE);
          mAlbumView.setVisibility(View.GONE);
          mNoFoundPhotosView.setVisibility(View.GONE);
          break;
        case 1:
          mScrollViewLoading.setVisibility(View.GONE);
          mAlbumView.setVisibility(View.GONE);
          mNoFoundPhotosView.setVisibility(View.VISIBLE);
          break;
        default:
          break;
      }
    }
  }; // Handler handler

  /**
   * msg.what is the suffix of the buffer key; the loaded bitmap is set on its ImageView and the
   * entry is removed, so a repeated message for the same id finds null and does nothing.
   */
  private Handler handlerPhotoTopUserHelper = new Handler() {
    public void handleMessage(Message msg) {
      int id = msg.what;
      
      PhotoLoader photoLoader = mPhotoBuffer.get(MainConstants.CACHE_MAIN_LAST_PHOTOS+ "_" + id);
      
      if (photoLoader != null) {
        photoLoader.getImageViewProcess().setImageBitmap(photoLoader.getLoadedImageProcess());
        
        mPhotoBuffer.remove(MainConstants.CACHE_MAIN_LAST_PHOTOS+ "_" + id);
      }
    }
  };


  private void drawTopUsers() {

    // -- THUMBNAIL PHOTOS --
    if ( mTopUsers != null && mTopUsers.size() > 0) {
      // Maps photo URL to the ImageView that should show it; two users with the same URL leave
      // only the later view in the map.
      Map<String, ImageView> requiredPics = new HashMap<String, ImageView>();

      //get image views from xml file
      LinearLayout gridView =(LinearLayout) findViewById(R.id.grid_view);
        
      Iterator<User> iteImage = mTopUsers.iterator();
      
      mPhotoEventLastIndex = 0;     

      // The first row container; later rows are created inside the loop each time a row fills.
      LinearLayout linearLayoutDivide = new LinearLayout(mContext);
      LinearLayout.LayoutParams internalLayoutParamsDivide = new LinearLayout.LayoutParams(
          android.view.ViewGroup.LayoutParams.FILL_PARENT, 
          android.view.ViewGroup.LayoutParams.WRAP_CONTENT);   
      
      linearLayoutDivide.setOrientation(LinearLayout.HORIZONTAL);
      linearLayoutDivide.setBackgroundColor(Color.BLACK);
      linearLayoutDivide.setLayoutParams(internalLayoutParamsDivide);
      
      while (iteImage.hasNext()) {
        final User user = iteImage.next();
     
        LinearLayout linearLayout = new LinearLayout(mContext);        
        // Each cell takes half the screen width, so two fit in a row; with a 1080 px width a cell
        // is 540 px wide and its image 540 by 385 px, since 1080/2.8 = 385.7 is truncated.
        int widthScreen = getWidth(mContext);
        
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 58,getResources().getDisplayMetrics());

        //set container dimensions
        LinearLayout.LayoutParams internalLayoutParams = new LinearLayout.LayoutParams(
            (int)(widthScreen/2.0F),
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(internalLayoutParams);
        
        ImageView iv = new ImageView(mContext);

        //set image dimensions
         LinearLayout.LayoutParams internalImgLayoutParams = new LinearLayout.LayoutParams(
            (int)(widthScreen/2.0F),
            (int)(widthScreen/2.8F));
         
          iv.setLayoutParams(internalImgLayoutParams);
          iv.setScaleType(ImageView.ScaleType.FIT_XY);
          iv.setPadding(3, 18, 3, 0);
          
          
          // The id equals the running cell index from mPhotoLastIndex.
          iv.setId(mPhotoLastIndex);
          // main_profile stays as the picture for users whose photo never loads or who have no
          // photo URL.
          iv.setBackgroundResource(R.drawable.main_profile);
        // Opens Profile with the User captured for this cell, serialized under the "user" key.
        iv.setOnClickListener(new OnClickListener() {
          
          public void onClick(View v) {
            // -- LANZAMOS EVENTO --
            Intent intent = new Intent(mContext, Profile.class);   
            Bundle bundle = new Bundle();
            User user1 = (User)mTopUsers.get(v.getId());
            bundle.putSerializable("user", user);
            intent.putExtras(bundle);
            startActivity(intent);
          }
        });
        
        String photoUrl;
        // Only users with a non-null photo URL are queued for remote loading.
        if (null != user && null != user.getSrcMiFoto()) {
          photoUrl = user.getSrcMiFoto();
                                        
          if (photoUrl != null) {
            requiredPics.put(photoUrl, iv);
          }
        }
        
        TextView textNameInfo = new TextView(mContext);
        // Null name parts are printed as "null" by string concatenation.
        String name = user.getFirstName()+" "+user.getSurnameUser();
        textNameInfo.setText(name.toUpperCase());
        textNameInfo.setTextColor(Color.parseColor("#FFFFFF"));
        textNameInfo.setBackgroundColor(Color.parseColor("#000000"));
        textNameInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP , 12);
        textNameInfo.setTypeface(null, Typeface.BOLD);
        textNameInfo.setLines(1);
        textNameInfo.setPadding(12, 2, 12, 8);
        
        LinearLayout.LayoutParams internalLayoutParamsText = new LinearLayout.LayoutParams(
        		                                   android.view.ViewGroup.LayoutParams.FILL_PARENT, 
        		                                   android.view.ViewGroup.LayoutParams.FILL_PARENT);
        textNameInfo.setLayoutParams(internalLayoutParamsText);
        
        TextView textRankingInfo = new TextView(mContext);
        textRankingInfo.setText("Ranking: "+user.getPosition());
        textRankingInfo.setTextColor(Color.parseColor("#AAAAAA"));
        textRankingInfo.setBackgroundColor(Color.parseColor("#222222"));
        textRankingInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP , 10);
        textRankingInfo.setTypeface(null, Typeface.BOLD);
        textRankingInfo.setLines(1);
        textRankingInfo.setPadding(12, 2, 12, 8);
        
        LinearLayout.LayoutParams internalLayoutParamsText2 = new LinearLayout.LayoutParams(
            android.view.ViewGroup.LayoutParams.FILL_PARENT, 
            android.view.ViewGroup.LayoutParams.FILL_PARENT);
        textRankingInfo.setLayoutParams(internalLayoutParamsText2);
        
        // Fixed order inside the cell: image at the top, then name, then ranking.
        linearLayout.addView(iv,0);
        linearLayout.addView(textNameInfo,1);
        linearLayout.addView(textRankingInfo,2);

        linearLayoutDivide.addView(linearLayout);
          
        // The count rises before the parity test, so with five users rows are added after the
        // second and fourth cells, and the fifth cell is left for the check after the loop.
        mPhotoLastIndex++;

        // A pair row is added to the grid once it holds two cells, and then a fresh row is
        // started.
        if (mPhotoLastIndex % 2 == 0) {
            gridView.addView(linearLayoutDivide);
            linearLayoutDivide = new LinearLayout(mContext);
            LinearLayout.LayoutParams internalLayoutParamsDivide1 = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT, 
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);   
            
            linearLayoutDivide.setOrientation(LinearLayout.HORIZONTAL);
            linearLayoutDivide.setBackgroundColor(Color.BLACK);
            linearLayoutDivide.setLayoutParams(internalLayoutParamsDivide1);
        }    
      }

      // Fila incompleta con el ultimo usuario
      if (linearLayoutDivide.getChildCount() > 0) {
        // With an odd count, this last row holds a single half-width cell.
        gridView.addView(linearLayoutDivide);
      }
      
      // Starts the photo loads for every queued URL; completions reach handlerPhotoTopUserHelper,
      // which looks them up with the same CACHE_MAIN_LAST_PHOTOS prefix.
      UtilActivity.showPicRemote(requiredPics, MainConstants.CACHE_MAIN_LAST_PHOTOS, mImageTopUserViewProcess, 
          mLoadedTopUserImageProcess, handlerPhotoTopUserHelper);

    } // IF

    // Shows the list when users were drawn, otherwise the no-photos view.
    handler.sendEmptyMessage(mTopUsers != null && mTopUsers.size() > 0 ? 0 : 1);
  }

}
