/*
 * Shows the comments of one route, whose id arrives as the intent extra idRuta, and lets the user
 * post a new one. Loading and sending each run on a plain worker thread that calls trackService
 * and then posts a code to the handler, which updates views on the main thread: 0 after loading, 2
 * when there is no session, 3 after a send. A successful send clears the input and reloads the
 * list, so the new comment appears. Tapping a comment stores it in postSelected and opens an
 * options dialog; onButtonVerPerfil and onButtonRespuesta then act on that post.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.adapter.PostAdapter;
import es.vallatec.loc.droid.bean.Post;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.util.Collection;
import java.util.List;

public class ComentariosActivity  extends ActivityBribedex {

	private Dialog dialogCarga = null;
	/**
	 * Written by the loading thread and read by the handler's case 0; null or empty shows the
	 * not-found panel instead of the list.
	 */
	private Collection<Post> posts = null;
	/**
	 * Text to send, taken from the input on the main thread and later read by the upload thread.
	 */
	String comentario ;
	private String idRuta=null;
	Dialog dialogResultado;
	Post postSelected;
	private AlertDialog alertDialog;
	ListView listViewComentarios;
	Context myContext ;
	LinearLayout listViewSearch;
	AlertDialog alert = null; 
	ScrollView textForComentarios;
	/**
	 * Requests a title-less window before the base onCreate, then shows only the searching panel
	 * until the first load finishes. The intent must carry extras with idRuta, because getExtras
	 * is dereferenced without a null check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		final Bundle bundle = getIntent().getExtras();
		setContentView(R.layout.commentviewer);
		idRuta = (String) bundle.get("idRuta");
		myContext =this;
		listViewComentarios=(ListView)findViewById(R.id.listComentarios);
		listViewComentarios.setVisibility(View.GONE);
		textForComentarios =(ScrollView)findViewById(R.id.textForComentarios);
		textForComentarios.setVisibility(View.GONE);
		listViewSearch=(LinearLayout)findViewById(R.id.layoutSearchingData);
		listViewSearch.setVisibility(View.VISIBLE);
		procesarComentarios();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		crearPublicidad();
		
		
	}

	/**
	 * Fetches off the main thread; only the handler touches views, since view updates must run on
	 * the main thread.
	 */
	private void procesarComentarios(){
		new Thread(){
			public void run(){
				posts= trackService.getCommentsForTrack(null, idRuta);
				handler.sendEmptyMessage(0);
			}
		}.start();
		
	}
	
	/**
	 * Shows the commentsend toast and starts the upload with the current value of comentario.
	 */
	public void onButtonSendComment(View V){
		String text = getString(R.string.commentsend);
    	int duration = Toast.LENGTH_SHORT;
    	Toast toast = Toast.makeText(this, text, duration);
    	toast.show();
		subirComentarios();

	}
	
	
	public void onButtonSendClick(View V){
		EditText textComment=(EditText)findViewById(R.id.editTextTextoMensaje);
		// Captures the text on the main thread so the worker thread only reads the stored String.
		comentario=textComment.getText().toString();
		
		String text = "enviando comentario";
    	int duration = Toast.LENGTH_SHORT;
    	Toast toast = Toast.makeText(this, text, duration);
    	toast.show();
		subirComentarios();
	}
	/**
	 * Posts only when the session cookie and user id both exist and the id is not -1; otherwise
	 * code 2 offers login. idRuta must parse as a decimal integer, for example "42" becomes 42, or
	 * parseInt throws NumberFormatException.
	 */
	private void subirComentarios(){
		new Thread(){
			public void run() {
				leerSettings();
				LinearLayout layoutFavoritos = (LinearLayout)findViewById(R.id.layoutFavorivas);
				if ( SessionData.COOKIESession != null && 
						SessionData.IDUSER != null && SessionData.IDUSER != -1 ){
					trackService.saveNewCommentTrack(comentario, Integer.parseInt(idRuta), SessionData.IDUSER);	
					handler.sendEmptyMessage(3);
				}else{
					handler.sendEmptyMessage(2);
				}
				
				

			}
		}.start();
	}
	
	// 0: comentarios cargados, 2: usuario sin sesion, 3: comentario enviado
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			ListView list = (ListView) findViewById(R.id.listComentarios);

			switch(msg.what){
			case 0: 
				if ( posts != null && posts.size() > 0 ){
						// The cast assumes the service returned a List; any other Collection would
						// throw ClassCastException here.
						PostAdapter adapter = new PostAdapter(ComentariosActivity.this, (List<Post>) posts);
						list.setAdapter(adapter);
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {
									// The stored post is what the profile and reply handlers read
									// later.
									postSelected = (Post)adapterView.getAdapter().getItem(position);
								
								mostrarOpcionesPostMuro();
							}
						});
		
						listViewComentarios.setVisibility(View.VISIBLE);
						textForComentarios.setVisibility(View.VISIBLE);
						listViewSearch.setVisibility(View.GONE);			
						LinearLayout noFounded =(LinearLayout)findViewById(R.id.noFoundComments);
						noFounded.setVisibility(View.GONE);
						
			
				}
				else{
					listViewComentarios.setVisibility(View.GONE);
					textForComentarios.setVisibility(View.VISIBLE);
					listViewSearch.setVisibility(View.GONE);
					LinearLayout noFounded =(LinearLayout)findViewById(R.id.noFoundComments);
					noFounded.setVisibility(View.VISIBLE);
				}
				break;
			case 2: 
				// Offers login: accept opens LoginActivity, cancel only closes the dialog, and
				// both hide the keyboard. The casts require customAlertDialog to return a
				// DialogHolo.
				dialogResultado = customAlertDialog(myContext, getString(R.string.buttonValidar),getString(R.string.noValitateToTrack),R.drawable.iconapp,getString(R.string.aceptar),getString(R.string.cancelar));
				
				((DialogHolo)dialogResultado).getButtonPositive().setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialogResultado.dismiss();
						ocultarTeclado();
						Intent i = new Intent(myContext, LoginActivity.class);
						startActivity(i);
					}
				});
				
				((DialogHolo)dialogResultado).getButtonNegative().setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialogResultado.dismiss();
						ocultarTeclado();
					}
				});
				dialogResultado.show();
				break;
			case 3:
				// Clears the input and reloads, which runs a fresh fetch and ends in case 0 again.
				ocultarTeclado();
				EditText et = (EditText) findViewById(R.id.editTextTextoMensaje);
				et.setText("");

				procesarComentarios();
				break;
			
			} //cierre switch

		}; //cierre manejador
		
	};

		
		private void mostrarOpcionesPostMuro(){
			dialogResultado = dialogOptionPost(myContext);
			dialogResultado.show();
		}
		
		
		/**
		 * Both this and the reply handler depend on postSelected from an earlier list tap and on
		 * dialogResultado holding the options dialog; the author link is passed as the user id.
		 */
		public void onButtonVerPerfil(View v) {
			dialogResultado.dismiss();
			final Intent i = new Intent(this, Profile.class);
			final Bundle extras = new Bundle();
			extras.putString("userId", postSelected.getLinkAutor());
			i.putExtras(extras);
			startActivity(i);
		}
		public void onButtonRespuesta(View v) {
			dialogResultado.dismiss();
			final Intent i = new Intent(this, RespuestaActivity.class);
			final Bundle extras = new Bundle();
			extras.putString("idPostPadre", postSelected.getId());
			extras.putString("idPropietarioMuro", postSelected.getLinkAutor());
			i.putExtras(extras);
			startActivity(i);
		}
	
}
