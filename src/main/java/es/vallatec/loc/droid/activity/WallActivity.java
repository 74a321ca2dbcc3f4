/*
 * Shows the wall of posts for the user whose id arrives in the "userId" extra, in pages of 10, and
 * lets the signed-in user post a comment to it. Posts come either from a serialized "walls" extra
 * or from procesarComentarios. Background threads fetch or send data and report back through
 * handler message codes: 0 builds the list, 2 asks for login, 3 reloads after posting and 4
 * appends a further page. Tapping a post opens an options dialog whose buttons open the author's
 * profile or a reply screen for that post.
 */
package es.vallatec.loc.droid.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.adapter.PostAdapter;
import es.vallatec.loc.droid.bean.ListSerializable;
import es.vallatec.loc.droid.bean.Login;
import es.vallatec.loc.droid.bean.Post;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.util.Collection;
import java.util.List;

public class WallActivity extends ActivityBribedex {

	private AlertDialog alertDialog;
	private Dialog dialogCarga = null;
	private Collection<Post> posts = null;
	private String idUsuario = null;
	AlertDialog alert = null;
	ListView listViewComentarios;
	LinearLayout listViewSearch;
	ScrollView textForComentarios;
	Dialog dialogResultado;
	/**
	 * paginaActual counts the pages already loaded and is passed directly to the service; a wall
	 * holds 10 posts per page.
	 */
	int paginaActual=0;
	int intervaloPagina = 10;
	private boolean finish=false;
	private boolean isReading=false;
	private List<Post> postsTemp;
	Post postSelected;
	Context myContext;
	String comentario;

	/**
	 * Created on the main thread, so every case below runs on the UI thread even though the
	 * messages come from worker threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ListView list = (ListView)findViewById(R.id.listComentarios);
			switch (msg.what) {
			case 0:
				// generamos al adaptador con la infomrcion del usuario activo

				PostAdapter adapter = new PostAdapter(WallActivity.this, (List<Post>)posts);
				list.setAdapter(adapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter,
							View view, int posicion, long id) {
						
						//obtenemos el comentario seleccionado
						postSelected = (Post) ((Adapter)adapter.getAdapter()).getItem(posicion);

						//mostramos popup de opciones disponibles
						mostrarOpcionesPostMuro();
					}
				});
				
				list.setOnScrollListener(new AbsListView.OnScrollListener() {
					
					@Override
					public void onScrollStateChanged(AbsListView absListView, int scrollState) {
					}
					
					@Override
					public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						
						if(!isReading && !finish){
							// Asks for the next page only when the list overflows the screen and
							// its last row is visible, for example first=3, visible=7, total=10.
							if (visibleItemCount < totalItemCount && (firstVisibleItem + visibleItemCount) == totalItemCount) {
								paginarMiActualidad();
							}
						}
					}
				});
						
				listViewComentarios.setVisibility(View.VISIBLE);
				textForComentarios.setVisibility(View.VISIBLE);
				listViewSearch.setVisibility(View.GONE);
				break;
			// Sent when no valid session exists; OK opens LoginActivity and cancel just closes the
			// dialog.
			case 2:
				dialogResultado = customAlertDialog(myContext, getString(R.string.buttonValidar), getString(R.string.noValitateToTrack),   R.drawable.iconapp,
						getString(R.string.aceptar), getString(R.string.cancelar));
				
				((DialogHolo)dialogResultado).getButtonPositive().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogResultado.dismiss();
						// mostramos la actividad de validar
						ocultarTeclado();
						startActivity(new Intent(myContext, LoginActivity.class));
					}
				});
				
				((DialogHolo)dialogResultado).getButtonNegative().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialogResultado.dismiss();
						ocultarTeclado();
					}
				});
				
				dialogResultado.show();
				break;
			// Sent after a comment was posted: clears the text box and reloads the wall from page
			// 0, since subirComentarios has reset paginaActual.
			case 3:
				
				//cerramos el teclado
				ocultarTeclado();
				//borramos el texto del comentario
				EditText textComment = (EditText) findViewById(R.id.editTextTextoMensaje);
				textComment.setText("");
				//procesar comentarios
				procesarComentarios();
				break;
			// Appends the page held in postsTemp and only then clears isReading so scrolling can
			// load again.
			case 4:
				ListView listView = (ListView)findViewById(R.id.listComentarios);
				((PostAdapter)listView.getAdapter()).update(postsTemp);
				((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
				isReading = false;
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Borrar la barra de Titulo
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		// Seleccionar layout
		setContentView(R.layout.commentviewer);

		// obtenemos el idUsuario
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras with the owner id; a missing bundle throws here.
		idUsuario = (String) bundle.get("userId");

		myContext = this;

		// mostramos la lista vacia de comentarios
		listViewComentarios = (ListView) findViewById(R.id.listComentarios);
		listViewComentarios.setVisibility(View.GONE);

		// inutilizamos el campo del texto de comentario
		textForComentarios = (ScrollView) findViewById(R.id.textForComentarios);
		textForComentarios.setVisibility(View.GONE);

		// mostramos el indicador de busqueda
		listViewSearch = (LinearLayout) findViewById(R.id.layoutSearchingData);
		listViewSearch.setVisibility(View.VISIBLE);

		// Colocamos el titulo de la pantalla
		TextView name = (TextView) findViewById(R.id.nameapp);
		name.setText("Muro");
		
		// With preloaded posts no first fetch is made; allProcesarComentarios only counts that
		// page as read and decides whether more exist.
		if (bundle.containsKey("walls")==true){
			ListSerializable listSerializable = (ListSerializable) bundle.getSerializable("walls");
			if (listSerializable!=null){
				posts = listSerializable.getListSerializable();	
			}
			allProcesarComentarios();
		}else{
			procesarComentarios();
		}			
	}
	@Override
	protected void onResume() {
		super.onResume();
		crearPublicidad();
	}
	
	private void procesarComentarios() {
		new Thread() {
			@Override
			public void run() {

				// Replaces posts with the fetched page, and a full page of 10 gets a paginator
				// marker appended.
				posts = userService.obtenerPostsMuro(idUsuario, paginaActual,
						intervaloPagina);
				paginaActual++;
				
				if(posts!=null && posts.size()==intervaloPagina){
					Post paginator = new Post();
					paginator.setPaginator(true);
					posts.add(paginator);
					finish = false;
				}else{
					finish = true;
				}

				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	public void allProcesarComentarios() {
		new Thread() {
			@Override
			public void run() {

				// Counts the preloaded list as page 0 so the next scroll asks for page 1.
				paginaActual++;
				
				if(posts!=null && posts.size()==intervaloPagina){
					Post paginator = new Post();
					paginator.setPaginator(true);
					posts.add(paginator);
				}else{
					finish = true;
				}

				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	private void paginarMiActualidad() {
		isReading = true;
		new Thread() {
			@Override
			public void run() {
				
				// cargamos la siguiente pagina de post
				isReading =true;
				// Sets finish when a page comes back short or null, so no further loads are made
				// after the last page.
				postsTemp = userService.obtenerPostsMuro(idUsuario, paginaActual,
						intervaloPagina);
				paginaActual++;
				
				if(postsTemp!=null && postsTemp.size()==intervaloPagina){
					Post paginator = new Post();
					paginator.setPaginator(true);
					postsTemp.add(paginator);
				}else{
					finish = true;
				}
				handler.sendEmptyMessage(4);
			}
		}.start();
	}

	/**
	 * Procesar el button enviar mensaje
	 * @param view
	 */
	public void onButtonSendComment(View view) {
		// Sends whatever comentario holds, which is only set by onButtonSendClick.
		Toast.makeText(this, getString(R.string.commentsend), Toast.LENGTH_SHORT).show();
		subirComentarios();
	}
	
	/**
	 * Procesar el button enviar mensaje
	 * @param view
	 */
	public void onButtonSendClick(View view) {

		// obtenemos el contenido del TextView
		EditText textComment = (EditText) findViewById(R.id.editTextTextoMensaje);
		// Stored in a field because the worker thread in subirComentarios reads it later.
		comentario = textComment.getText().toString();

		Toast.makeText(this, "enviando comentario", Toast.LENGTH_SHORT).show();

		subirComentarios();
	}

	private void subirComentarios() {
		new Thread() {
			@Override
			public void run() {
				// obtenemos el usuario activo
				Login user = leerSettings();
				
				// mensaje flotante
				LinearLayout linearFav = (LinearLayout) findViewById(R.id.layoutFavorivas);
			
				// A session needs a cookie and a user id other than -1; otherwise message 2 asks
				// the user to log in.
				if (SessionData.COOKIESession != null
						&& SessionData.IDUSER != null
						&& SessionData.IDUSER.intValue() != -1) {

					// Validates the session again with the stored credentials before posting.
					profileService.getValidSession(user.getLogin(),user.getPassword());
					
					// enviamos el comentario
					commentService.sendCommentoToPost(idUsuario, SessionData.IDUSER.toString(),
						comentario);
				
					// refrescamos el listado de comentarios
					paginaActual = 0;
					// Resetting the counter before message 3 makes procesarComentarios fetch page
					// 0 again, so the new comment appears.
					handler.sendEmptyMessage(3);
				}

				else {
					handler.sendEmptyMessage(2);
				}
				
			}
		}.start();

	}
	
	private void mostrarOpcionesPostMuro() {
		// The dialog kept in dialogResultado is the one onButtonVerPerfil and onButtonRespuesta
		// dismiss, and postSelected was set by the item click before this.
		dialogResultado = dialogOptionPost(myContext);
		dialogResultado.show();
	}

	public void onButtonVerPerfil(View view) {
		//Cerrar dialogo de opcion de menu
		dialogResultado.dismiss();
		// accedemos a su perfil
		Intent myIntent = new Intent(WallActivity.this,	Profile.class);
		
		Bundle bundle = new Bundle();
		// The post's author link is used as the user id the Profile screen expects.
		bundle.putString("userId", postSelected.getLinkAutor());
		myIntent.putExtras(bundle);
		startActivity(myIntent);
	}

	public void onButtonRespuesta(View view) {
		//Cerrar dialogo de opcion de menu
		dialogResultado.dismiss();
		Intent myIntent = new Intent(WallActivity.this,
				RespuestaActivity.class);
		Bundle bundle = new Bundle();
		// The reply screen gets the tapped post as parent and its author as wall owner.
		bundle.putString("idPostPadre", postSelected.getId());
		bundle.putString("idPropietarioMuro", postSelected.getLinkAutor());
		myIntent.putExtras(bundle);
		startActivity(myIntent);
	}
	
	@Override
	public void onBackPressed() {
		// Sets the slide animations before the default back handling finishes the activity.
		overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
		super.onBackPressed();
	}
}
