/*
 * Shows the replies to one parent post and lets a user with a session post a new reply. onCreate
 * reads the parent post id and the reply target from the intent extras, shows the searching layout
 * and starts a background fetch of the replies. Worker threads report back through the handler
 * with message codes: 0 means the replies are loaded, 2 means there is no valid session, and 3
 * means a reply was sent, which triggers a reload. The posts and comentario fields carry data
 * between the UI thread and the worker threads.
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
import android.widget.Toast;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.adapter.PostAdapter;
import es.vallatec.loc.droid.bean.Login;
import es.vallatec.loc.droid.bean.Post;

import java.util.Collection;
import java.util.List;

public class RespuestaActivity extends ActivityBribedex {


	private AlertDialog alertDialog;

	private Dialog dialogCarga = null;

	
	/**
	 * Set by the fetch thread before it sends message 0, and read by the handler for that message;
	 * it is null until the first fetch completes.
	 */
	private Collection<Post> posts = null;
	private String idPostPadre = null;
	
	String comentario;
	String idReplyToUser;
	ListView listViewComentarios;
	LinearLayout listViewSearch;
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commentviewer);
		
		Bundle bundle = getIntent().getExtras();
		
		// The activity must be started with extras; idPostPadre and idReplyToUser are later passed
		// to the comment service calls.
		this.idPostPadre =(String) bundle.get("idPostPadre");
		
		this.idReplyToUser= bundle.getString("idPropietarioMuro");
		
		listViewComentarios = (ListView)findViewById(R.id.listComentarios);
		// The list stays hidden and the searching layout stays visible until message 0 swaps them.
		listViewComentarios.setVisibility(View.GONE);
		
		listViewSearch = (LinearLayout)findViewById(R.id.layoutSearchingData);
		listViewSearch.setVisibility(View.VISIBLE);
		
		procesarRespuestaComentarios();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		crearPublicidad();
	}


	private void procesarRespuestaComentarios(){

		new Thread() {
			@Override
			public void run() {

				// This call runs off the UI thread; the result is stored before message 0 is sent,
				// so the handler reads the fetched collection.
				posts = commentService.getCommentsRespuesta(null, idPostPadre);
				handler.sendEmptyMessage(0);
			}
		}.start();

	}

	
	
	public void onButtonSendComment(View v){
		
		CharSequence text = getString(R.string.commentsend);
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(this, text, duration);
		toast.show();
		
		subirComentarios();
		
	}
		
	
	
	private void subirComentarios() {
		new Thread() {
			@Override
			public void run() {

				Login user = leerSettings();
				
				LinearLayout linearLayoutCarga = (LinearLayout)findViewById(R.id.layoutFavorivas);

				// A session counts as missing when the cookie or user id is null or the id is -1;
				// in that case message 2 shows the not-allowed toast and the service is not
				// contacted.
				if (SessionData.COOKIESession == null || SessionData.IDUSER==null || SessionData.IDUSER==-1) {
					handler.sendEmptyMessage(2);
				}else{
					profileService.getValidSession(user.getLogin(), user.getPassword());
				}			

			}
		}.start();
	}
	
	public void onButtonSendClick(View v){
		
		
		EditText textLugar = (EditText) findViewById(R.id.editTextTextoMensaje);

		// The text is read on the UI thread and kept in a field so the worker thread can send it.
		comentario = textLugar.getText().toString();
		
		CharSequence text = "enviando comentario";
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(this, text, duration);
		toast.show();
		
		subirReplyComentarios();

	}
	
	private void subirReplyComentarios() {
		new Thread() {
			@Override
			public void run() {

				Login user = leerSettings();
				
				LinearLayout linearLayoutCarga = (LinearLayout)findViewById(R.id.layoutFavorivas);

				if (SessionData.COOKIESession == null || SessionData.IDUSER==null || SessionData.IDUSER==-1) {
					handler.sendEmptyMessage(2);
				}else{
					profileService.getValidSession(user.getLogin(), user.getPassword());
					// The reply targets the user from the idPropietarioMuro extra under the parent
					// post and carries the session user id; message 3 is sent once this call
					// returns.
					commentService.sendResponseCommentoToPost(idReplyToUser, idPostPadre,SessionData.IDUSER.toString(), comentario);
					handler.sendEmptyMessage(3);
				}			

			}
		}.start();
	}
	
	
	
	AlertDialog alert = null;
	

	/**
	 * Because the handler is created on the UI thread, handleMessage runs where views may be
	 * touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			Context context = getApplicationContext();

			int duration;


			ListView listComentarios = (ListView)findViewById(R.id.listComentarios);

			switch (msg.what) {
			case 0:
				
				// The collection is cast to List, so the service result must be a List for the
				// adapter.
				PostAdapter adapter = new PostAdapter(RespuestaActivity.this, ((List)posts));
				
				
				
				listComentarios.setAdapter(adapter);
				listComentarios.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						
						// Tapping a reply opens the author's profile, passing getLinkAutor as
						// userId.
						Post post = (Post) parent.getAdapter().getItem(position);
						
						Intent intent = new Intent(RespuestaActivity.this, Profile.class);
						Bundle bundle = new Bundle();
						bundle.putString("userId", post.getLinkAutor());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});

				
				
				listViewComentarios.setVisibility(View.VISIBLE);
				listViewSearch.setVisibility(View.GONE);
				
				break;
			case 2: /*sin sesión válida no se permite comentar*/
				CharSequence text = getString(R.string.noallowcoment);
				duration = Toast.LENGTH_SHORT;

				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
				break;

			case 3:

				 text = "Comentario subido";
				duration = Toast.LENGTH_SHORT;

				 toast = Toast.makeText(context, text, duration);
				toast.show();
				// Fetching again after a send makes the new reply appear in the list.
				procesarRespuestaComentarios();
				break;

		
			}

		}

	};

	

}
