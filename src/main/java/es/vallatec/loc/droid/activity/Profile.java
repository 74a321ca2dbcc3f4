package es.vallatec.loc.droid.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.activity.extension.UtilActivity;
import com.bribedex.consts.MainConstants;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.adapter.OptionMenuHoloAdapter;
import es.vallatec.loc.droid.adapter.PostAdapter;
import es.vallatec.loc.droid.adapter.UsuariosAdapter;
import es.vallatec.loc.droid.bean.ListSerializable;
import es.vallatec.loc.droid.bean.Login;
import es.vallatec.loc.droid.bean.Photo;
import es.vallatec.loc.droid.bean.PhotoLoader;
import es.vallatec.loc.droid.bean.Post;
import es.vallatec.loc.droid.bean.User;
import es.vallatec.loc.droid.componets.DialogHolo;
import es.vallatec.loc.droid.componets.TabHorizontalScrollView;
import es.vallatec.loc.droid.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Clase donde se carga los datos del usuario.
 * 
 * <b><u>Metodos</u></b> 
 * 
 * -onCreate: metodo donde se carga  los datos de inicio mientras no recibamos respuesta del servidor se ven cargando.<br/>
 * -cargarDataPreview: se muestra datos cargados sin necesidad de capturar del servidor.<br/>
 * -setShowFollowingBotton: metodo que muestra el boton de seguir o dejar de seguir segun coincidan los id de usuario en Sesion y en Perfil.<br/>
 * -createTabs: se crean los container de cada tab con el layout correspondiente. 
 * -readProfileData: metodo que recoge datos de usuario.
 * -initContainerData: metodo que carga los datos del tab mostrado si aun no se han cargado.<br/>
 * -cargarAlbumUser: recoge datos de fotos de usuario.<br/>
 * -onOptionMiPerfil: se clickea el boton de opciones se muestra el layout con las opciones adicionales.<br/>
 * -optionMyProfile: opciones para menu miPerfil.<br/>
 * -optionOtherProfile: opciones para menu perfil de otro usuario.<br/>
 * -onButtonSeguir: metodo para seguir al usuario.<br/>
 * -onButtonNoSeguir: metodo para no seguir al usuario.<br/>
 * -onClickProfileTrack: se obtiene la activity de rutas de usuario. <br/>
 * -onCLickProfileEvent: se obtiene la activity de eventos de usuario.<br/>
 * -onCLickProfileTrainer: se obtiene la activity de entrenamiento de usuario.<br/>
 * -deleteAcount: metodo par borrar la cuenta de usuario<br/>
 * -onClickBasicData: se muestra el tab de datos basicos.
 * -loadBasicData: se cargan los datos del usuario.<br/>
 * -onClickFollowers: se muestra el tab de seguidores.<br/>
 * -loadFollowers: load seguidores.
 * -onClickFollowings: se muestra el tab de seguidos.<br/>
 * -loadFollowings: load seguidos.<br/>
 * -onClickWall: se muestra el tab de muro.<br/>
 * -loadWalls: load muro.
 * -onClickFullProfileImg: se muestra la foto de perfil a mostrarz completa.<br/>
 * -drawFollowers: se muestra la lista de seguidores.
 * -drawFollowings: se muestra la lista de seguidos.<br/>
 * -drawWalls: se muestra el muro.<br/>
 * -drawPhotos: se muestra el album de usuario.
 * -onClickShowAlbum: se clickea por si el usuario quiere ver el album completo.
 * -onClickBadge: se clickea por si el usuario quiere ver las medallas completas.
 * -onClickStadistics: se muestra las estadistcas de usuario.
 */
public class Profile extends ActivityBribedex {
	
	//Dialogs
	private DialogHolo mResultDialog;
	private Dialog dialogProgress;
	private int resultado;
	
	TabHorizontalScrollView mScrollHorizontal = null;
	private User mUser;
	private int mFollowAction = 1;
	/**
	 * Held per Profile instance. This instance's onCreate or setShowFollowingBotton decides the id
	 * that the follow, album, statistics and badge actions send.
	 */
	private String mUserId;
	private Collection<Photo> mUrlImages;
	private List<User> mFollowers;
	private List<User> mFollowings;
	private List<Post> mWalls;
	private boolean loadedFollowers;
	private boolean loadedFollowings;
	private boolean loadedWalls;
	
	private int MAX_RESULT_LIST = 10;

	LinearLayout profile_basicdata_linearlayout;
	LinearLayout profile_followers_linearlayout;
	LinearLayout profile_followings_linearlayout;
	LinearLayout profile_walls_linearlayout;
	
	private LinearLayout mListAlbum;
	
    private  int indexPhoto;
    private Bitmap loadedImageProcess;  
	private ImageView imageViewProcess; 

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile);	
		setMenuSlide((ScrollView) findViewById(R.id.scroll_profile_data),mActivity);
		
		this.mContext = this;
		this.mActivity = this;
		
		// recoger datos
		Bundle bundle = getIntent().getExtras();
		
		// Read first from the "userId" extra. When a "user" extra is also present, its id replaces
		// this value two lines below.
		mUserId = bundle.getString("userId");
		if (bundle.containsKey("user")) { // arranco con datos disponibles sin esperar a consulta en servidor
			cargarDataPreview((User)bundle.getSerializable("user"));
			mUserId = ((User)(bundle.getSerializable("user"))).getIdUsuario();
		}
		else {
			mUserId = bundle.getString("userId");
			// si es un perfil propio quitar caja de seguir involutario
			if (SessionData.IDUSER.intValue() == Integer.valueOf(mUserId).intValue()) {
				setShowFollowingBotton(null);
			}
		}

		// Album and profile data load on two separate threads, so handler messages 1 and 0 can
		// arrive in either order. Neither drawing step may assume the other has finished.
		cargarAlbumUser(mUserId);

		// leemos los datos basicos del usuario
		readProfileData(mUserId);
		
		// tabs
		createTabs();
	}

	/**
	 * Cargar en la pantalla los datos previamente cargados.
	 */
	private void cargarDataPreview(User user) {
		if (user != null)
			setShowFollowingBotton(user);
		
		((TextView)findViewById(R.id.full_name)).setText(StringUtil.toTitleCase(user.getNameUser()));
		
		((TextView)findViewById(R.id.login_name)).setText(user.getLoginName());
		((TextView)findViewById(R.id.num_trainers)).setText(String.valueOf(user.getNumEntrenamientos()));
		((TextView)findViewById(R.id.num_events)).setText(String.valueOf(user.getNumEventos()));
		((TextView)findViewById(R.id.num_tracks)).setText(String.valueOf(user.getNumRutas()));
		((TextView)findViewById(R.id.num_followers)).setText(String.valueOf(user.getNumSeguidores()));
	}
	
	/**
	 * Mostrar u ocultar la caja de seguir segun sea el perfil propio o de otro usuario.
	 * @param user
	 */
	private void setShowFollowingBotton(User user) {
		// The id is replaced from the passed user only while the full profile is still unloaded or
		// the id is the literal text "null". After mUser arrives, the current id is kept.
		if (mUser == null || "null".equals(mUserId)) {
			if (user != null)
				mUserId = user.getIdUsuario();
		}
		
		if (SessionData.IDUSER.intValue() == Integer.valueOf(mUserId).intValue()) {
			((LinearLayout)findViewById(R.id.infoActionFollowing)).setVisibility(View.GONE);
		}
		else
		{
			((LinearLayout)findViewById(R.id.infoActionFollowing)).setVisibility(View.VISIBLE);
						
			if (user != null && user.isSeguido()) {
				((Button)findViewById(R.id.button_action_seguir)).setText("No Seguir");
				// mFollowAction 0 means the button will unfollow. onButtonFollow reads this value
				// to choose the request.
				mFollowAction = 0;
			}
			else
			{
				((Button)findViewById(R.id.button_action_seguir)).setText("Seguir");
				// mFollowAction 1 means the button will follow. This also applies when no user
				// data is available yet.
				mFollowAction = 1;
			}
		}
	}
	
	/**
	 * Cargar los tabs con los datos de los containers.
	 */
	private void createTabs() {
		
		mScrollHorizontal = (TabHorizontalScrollView) findViewById(R.id.slide_container);
		 List<LinearLayout> contentTabs = new ArrayList<LinearLayout>();
			
			//basic data
			profile_basicdata_linearlayout = (LinearLayout) View.inflate(mContext, R.layout.profile_basic_data, null);
			contentTabs.add(profile_basicdata_linearlayout);
			
			//followers
			profile_followers_linearlayout = (LinearLayout) View.inflate(mContext, R.layout.profile_followers, null);
			contentTabs.add(profile_followers_linearlayout);
			
			//followings
			profile_followings_linearlayout = (LinearLayout) View.inflate(mContext, R.layout.profile_followings, null);
			contentTabs.add(profile_followings_linearlayout);

			//walls
			profile_walls_linearlayout = (LinearLayout) View.inflate(mContext, R.layout.profile_walls, null);
			contentTabs.add(profile_walls_linearlayout);
			
			// The order of contentTabs fixes the tab indices used by setActiveTab and
			// initContainerData: 0 basic data, 1 followers, 2 followings, 3 walls.
			mScrollHorizontal.setContentTabs(contentTabs);
			
			List<Button> indicatorTabs = new ArrayList<Button>();
			List<LinearLayout> linearTabs = new ArrayList<LinearLayout>();
			linearTabs.add((LinearLayout)findViewById(R.id.selected_tab_basic_data));
			linearTabs.add((LinearLayout)findViewById(R.id.selected_tab_followers));
			linearTabs.add((LinearLayout)findViewById(R.id.selected_tab_followings));
			linearTabs.add((LinearLayout)findViewById(R.id.selected_tab_walls));
			indicatorTabs.add((Button)findViewById(R.id.btn_basic_data));
			indicatorTabs.add((Button)findViewById(R.id.btn_followers));
			indicatorTabs.add((Button)findViewById(R.id.btn_followings));
			indicatorTabs.add((Button)findViewById(R.id.btn_post));
			// The indicator buttons and tab layouts must follow the same order as contentTabs, or
			// the highlighted tab will not match the content shown.
			mScrollHorizontal.setTabIndicator(this,indicatorTabs,getResources().getColor(R.color.tab_text_active),getResources().getColor(R.color.tab_text_unactive),
					linearTabs,R.color.tab_btn_active,R.color.tab_btn_unactive);
	}
	
	/**
	 * Gestionar si hay que precargar informacion.
	 */
	@Override
	public void initContainerData(int indexContainer) {
		// Tab 0 has no branch here, because handler message 0 fills it through loadBasicData. The
		// other tabs load only the first time they are shown.
		if (indexContainer == 1) {  // followers
			if (!loadedFollowers)
				loadFollowers();
		}
		else if (indexContainer == 2) { // followings
			if (!loadedFollowings)
				loadFollowings();
		}
		else if (indexContainer == 3) { // walls
			if (!loadedWalls)
				loadWalls();
		}
	}
	
	/**
	 * Lectura de los datos ampliados del perfil.
	 * @param idUser
	 */
	private void readProfileData(final String idUser) {
		// Disparamos hilo para traer datos generales de la web
		new Thread() {
			@Override
			public void run() {				
				// Assigned on a worker thread and read on the main thread only after message 0 is
				// handled. The menu actions and other screens read mUser, so they need this call
				// to have finished.
				mUser = userService.getUserDataBasic(idUser);
				handler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * Obtener las fotos del album del usuario.
	 * @param idUser
	 */
	private void cargarAlbumUser(final String idUser) {
		// Disparamos hilo para traer datos generales de la web
		new Thread() {
			@Override
			public void run() {				
				// May be null or empty. drawPhotos then hides the album table instead of drawing
				// thumbnails.
				mUrlImages = userService.getPhotosUsuario(idUser);
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * Opciones para mi perfil 
	 * @param view
	 */
	public void onOptionMiPerfil(View view) {
			// Own profile when the session id equals the profile id. Otherwise the menu for
			// another user is offered, but only while a session id exists.
			if (SessionData.IDUSER.intValue() == Integer.valueOf(mUserId).intValue())
				optionMyProfile(view);
			else if (SessionData.IDUSER != null)
				optionOtherProfile(view);
	}


	/**
	 * Menu de opciones del perfil propio.
	 * @param view
	 */
	private void optionMyProfile(View view) {
		final List<String> options = new ArrayList<String>();
		options.add(getString(R.string.optionDelAccount));
		options.add(getString(R.string.optionStadistics));
		options.add(getString(R.string.optionMedal));
		new OptionMenuHoloAdapter(mContext,options);
		final DialogHolo alertDialogTrackOptions = DialogUtils.popUpMenu(mContext,view, options,true);
		alertDialogTrackOptions.getListMenuOptions().setOnItemClickListener(new AdapterView.OnItemClickListener() {
         
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int item, long id) {
    			alertDialogTrackOptions.hide();
				// Item positions match the order of the options list built above: 0 delete
				// account, 1 statistics, 2 badges.
				if(item == 0) {onButtonEliminarCuenta();}
		        else if (item == 1) {onClickStadistics(null);}
		        else if (item == 2) {onClickBadge(null);}
			}
		});
		alertDialogTrackOptions.show();
	}
	
	/**
	 * Menu de opciones del perfil de otro usuario.
	 * @param view
	 */
	private void optionOtherProfile(View view) {
		final List<String> options = new ArrayList<String>();
		options.add(getString(R.string.optionSendNotification));
		options.add(getString(R.string.optionStadistics));
		options.add(getString(R.string.optionMedal));
		// The follow or unfollow entry is added only with a logged-in session (non-null, non-zero
		// id and a session cookie). Only then can item 3 exist.
		if (SessionData.IDUSER != null && SessionData.IDUSER.intValue() != 0 && SessionData.jSessionId != null)
		{
         if (mFollowAction == 0)
        	 options.add(getString(R.string.optionNoSeguir));
         else
        	 options.add(getString(R.string.optionSeguir));
		}		
		new OptionMenuHoloAdapter(mContext,options);
		final DialogHolo alertDialogTrackOptions = DialogUtils.popUpMenu(mContext,view, options,true);
		alertDialogTrackOptions.getListMenuOptions().setOnItemClickListener(new AdapterView.OnItemClickListener() {
         
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int item, long id) {
    			alertDialogTrackOptions.hide();
    			if(item == 0) {onButtonEnviarNotificacion();}
    	        else if (item == 1) {onClickStadistics(null);}
    	        else if (item == 2) {onClickBadge(null);}
		        else if(item ==3)
		        {
		        	// The follow state is read at click time from mFollowAction, the state the
		        	// follow button uses too, so the menu and the follow button act alike.
		        	if (mFollowAction == 0)
		        		onButtonNoSeguir();
		        	else
		        		onButtonSeguir();
		        }
			}
		});
		alertDialogTrackOptions.show();
	}
	
	/**
	 * Button enviar notificacion a otro usuario (sin implementar).
	 */

	protected void onButtonEnviarNotificacion() {
	
	}
	/**
	 * Eliminar cuenta
	 */
	private void onButtonEliminarCuenta() {
		
		deleteAcount();
	}

	
	/**
	 * Dar de alta siguiendo a un usuario.
	 */
	private void onButtonSeguir() {
		// show dialog
		dialogProgress = DialogUtils.customProgressDialog(mContext,getString(R.string.addFollowingUser),mActivity);
		dialogProgress.show();
		
		new Thread() {
			@Override
			public void run() {				
				// The result is handed to the main thread through the shared field resultado.
				// handler3 treats 0 as success and any other value as an error.
				resultado = 	profileService.seguirUsuario(mUserId);
				// what 0 tells handler3 this was a follow request. what 1 marks an unfollow
				// request.
				handler3.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * Dar de baja a un usario siendo seguido.
	 */
	public void onButtonNoSeguir() {
		
		// show dialog
		dialogProgress = DialogUtils.customProgressDialog(mContext,getString(R.string.delFollowingUser),mActivity);
		dialogProgress.show();
		
		new Thread() {
			@Override
			public void run() {				
				resultado = 	profileService.noSeguirUsuario(mUserId);
				handler3.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * Ir a la pantalla de mis rutas.
	 * @param view
	 */
	public void onClickProfileTrack(View view) {
		Intent intent = new Intent(mContext,ProfileTrackActivity.class);            
		Bundle bundle = new Bundle();
		bundle.putSerializable("userId",mUserId);  
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}
	
	/**
	 * Ir a la pantalla de mis proximos eventos.
	 * @param view
	 */
	public void onCLickProfileEvent(View view) {
		Intent intent = new Intent(mContext,ProfileEventActivity.class);            
		Bundle bundle = new Bundle();
		bundle.putSerializable("userId",mUserId);  
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}
	
	/**
	 * Ir a la pantalla de mis ultimos entrenamientos.
	 * @param view
	 */
	public void onCLickProfileTrainer(View view) {
		Intent intent = new Intent(mContext,TrainersActivity.class);   
		Bundle bundle = new Bundle();
		// TrainersActivity receives the id as an int, so mUserId must parse as a number. The
		// other profile screens receive it as a String.
		bundle.putInt("userId",Integer.parseInt(mUserId));  
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
	}
	
	/**
	 * Borrar cuenta y de fichero que la almacena.
	 */
	public void deleteAcount(){
		// The account is changed only when the positive button is pressed. The negative button
		// just closes this dialog.
		mResultDialog = DialogUtils.customAlertDialog(mContext,"Eliminar Cuenta", "¿Estas seguro que deseas eliminar la cuenta?",R.drawable.iconapp, getString(R.string.aceptar),getString(R.string.cancelar),mActivity);
		mResultDialog.getButtonPositive().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deleteAccountFile();
			}
		});
		mResultDialog.getButtonNegative().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mResultDialog.dismiss();
			}
		});
		mResultDialog.show();
	}
	
	/**
	 * Guardar unos datos de acceso vacios en la configuracion.
	 */
	private void deleteAccountFile () {
	
		
		// Stores a login with empty user name and password, so the saved access data no longer
		// holds the account.
		Login user = new Login();
		user.setLogin("");
		user.setPassword("");
		guardarSettings(user, MODE_PRIVATE);
		// Message 3 replaces this confirmation dialog with the final notice, and that notice
		// closes the activity.
		handler.sendEmptyMessage(3);
	}

	/**
	 * Ir a la pantalla para ver la foto de perfil completa.
	 * @param view
	 */
	public void onClickFullProfileImg(View view) {
		if (mUser == null)
			return;
		Intent intent = new Intent(mContext,FullProfilePhotoActivity.class);            
		Bundle bundle = new Bundle();
		bundle.putSerializable("srcPhoto",mUser.getSrcMiFoto());  
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Click de datos basicos, ajustar el tab a esta posicion
	 * @param view
	 */
	public void onClickBasicData(View view) {
		// Tab indices follow the contentTabs order set in createTabs.
		mScrollHorizontal.setActiveTab(0);
	}
	
	/**
	 * Cargamos los datos basicos de la solapa basica.
	 */
	public void loadBasicData() {
		((TextView)findViewById(R.id.ranking_value)).setText(String.valueOf(mUser.getPosition()));
		// A null value, an empty string and the literal text "null" are all treated as not filled
		// in, and the default text is shown instead.
		if (mUser.getAboutMe() != null && !mUser.getAboutMe().equals("") && !mUser.getAboutMe().equals("null")) 		
			((TextView)profile_basicdata_linearlayout.findViewById(R.id.aboutMe)).setText(mUser.getAboutMe());
		else 
			((TextView)profile_basicdata_linearlayout.findViewById(R.id.aboutMe)).setText("Soy miembro de la red Bribedex");
				// The hidden flag takes precedence: when set, "oculto" is shown whatever mail
				// value exists.
				if (mUser.isMailOculto()) 
					((TextView)profile_basicdata_linearlayout.findViewById(R.id.contact)).setText("oculto");
				else {
					if (mUser.getMail() == null || mUser.getMail().equals("") || mUser.getMail().equals("null")) 		
						((TextView)profile_basicdata_linearlayout.findViewById(R.id.contact)).setText("no indicado");
					else ((TextView)profile_basicdata_linearlayout.findViewById(R.id.contact)).setText(String.valueOf(mUser.getMail()));
				}
				if (mUser.isDireccionOculta()) 
					((TextView)profile_basicdata_linearlayout.findViewById(R.id.address)).setText("oculto");
				else {
					if (mUser.getLocalizacion() == null || mUser.getLocalizacion().equals("") || mUser.getLocalizacion().equals("null")) 		
						((TextView)profile_basicdata_linearlayout.findViewById(R.id.address)).setText("no indicado");
					else ((TextView)profile_basicdata_linearlayout.findViewById(R.id.address)).setText(String.valueOf(mUser.getLocalizacion()));
				}
			if (mUser.getFechaNacimiento() == null) 
				((TextView)profile_basicdata_linearlayout.findViewById(R.id.birdDate)).setText("No indicada");
			else ((TextView)profile_basicdata_linearlayout.findViewById(R.id.birdDate)).setText(mUser.getFechaNacimiento());
			

			((LinearLayout)profile_basicdata_linearlayout.findViewById(R.id.marker_progress_basic_data)).setVisibility(View.GONE);
			((LinearLayout)profile_basicdata_linearlayout.findViewById(R.id.basic_data_section)).setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Click de seguidores, ajustar el tab a esta posicion
	 * @param view
	 */
	public void onClickFollowers(View view) {
		mScrollHorizontal.setActiveTab(1);
	}
	
	/**
	 * Cargar seguidores de usuarios.
	 */
	private void loadFollowers() {
			
		// Guarded by the flag that drawFollowers sets. Until the first result is drawn, repeated
		// tab visits can still start more requests.
		if (!loadedFollowers) {
			((LinearLayout)profile_followers_linearlayout.findViewById(R.id.marker_progress_followers)).setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					// Requests the first page only: offset 0 and at most MAX_RESULT_LIST (10)
					// entries.
					mFollowers = userService.getSeguidores(mUserId,0,MAX_RESULT_LIST);
					// Message 10 runs drawFollowers on the main thread.
					handler.sendEmptyMessage(10);
				}
			}.start();
		}
	}
	
	/**
	 * Click de seguidos, ajustar el tab a esta posicion
	 * @param view
	 */
	public void onClickFollowings(View view) {
		mScrollHorizontal.setActiveTab(2);
	}
	
	/**
	 * Cargar seguidos de usuario.
	 */
	private void loadFollowings() {
		if (!loadedFollowings) {
			((LinearLayout)profile_followings_linearlayout.findViewById(R.id.marker_progress_followings)).setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					mFollowings = userService.getSeguidos(mUserId,0,MAX_RESULT_LIST);
					// Message 11 runs drawFollowings on the main thread.
					handler.sendEmptyMessage(11);
				}
			}.start();
		}
	}
	
	/**
	 * Click de muro, ajustar el tab a esta posicion
	 * @param view
	 */
	public void onClickWall(View view) {
		mScrollHorizontal.setActiveTab(3);
	}
	
	/**
	 * Cargar datos del muro de usuario.
	 */
	private void loadWalls() {
		if (!loadedWalls) {
			((LinearLayout)profile_walls_linearlayout.findViewById(R.id.marker_progress_walls)).setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					mWalls = userService.obtenerPostsMuro(mUserId,0,MAX_RESULT_LIST);
					// Message 12 runs drawWalls on the main thread.
					handler.sendEmptyMessage(12);
				}
			}.start();
		}
	}
	
	/**
	 * Dibujar seguidores de usuario.
	 */
	public void drawFollowers() {
		if (!loadedFollowers) {
			// The flag is set before any row is added, so a later duplicate message does not
			// append the same rows twice.
			loadedFollowers = true;	
			if (mFollowers != null && mFollowers.size() > 0) {  				
				TableLayout listUsuariosAttach = (TableLayout) profile_followers_linearlayout.findViewById(R.id.listFollowers);
				UsuariosAdapter usuarioAdapter = new UsuariosAdapter(this,mFollowers,mContext,true);
				int i=0;
				for (i=0;i<mFollowers.size();i++) {
					 User user = mFollowers.get(i); 
					 // Each adapter view is created without a recycled view, because the rows go
					 // into a TableLayout and not into a list view.
					 View layoutItem = usuarioAdapter.getView(i, null,null);
					 TableRow tr = new TableRow(mContext);
					 tr.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					 tr.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					 tr.addView(layoutItem,new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1.0f));
					 tr.setFocusable(true);
					 tr.setClickable(true);
					 listUsuariosAttach.addView(tr);
				}	
				
				// After the loop, i equals the list size. "Show more" appears only when exactly 10
				// came back, meaning a full first page. For example, 10 results show it and 7 hide
				// it.
				if (i == MAX_RESULT_LIST) {
					((LinearLayout)profile_followers_linearlayout.findViewById(R.id.showMore)).setVisibility(View.VISIBLE);
				}
				else {	
					((LinearLayout)profile_followers_linearlayout.findViewById(R.id.showMore)).setVisibility(View.GONE);
				}
				
				((LinearLayout)profile_followers_linearlayout.findViewById(R.id.noFoundFollowers)).setVisibility(View.GONE);
				((LinearLayout)profile_followers_linearlayout.findViewById(R.id.containerFollowers)).setVisibility(View.VISIBLE);
			} else { // no hay seguidores
				((LinearLayout)profile_followers_linearlayout.findViewById(R.id.containerFollowers)).setVisibility(View.GONE);

				((LinearLayout)profile_followers_linearlayout.findViewById(R.id.noFoundFollowers)).setVisibility(View.VISIBLE);
				((LinearLayout)profile_followers_linearlayout.findViewById(R.id.showMore)).setVisibility(View.GONE);
			}
	
			((LinearLayout)profile_followers_linearlayout.findViewById(R.id.marker_progress_followers)).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Dibujar seguidos de usuario.
	 */
	public void drawFollowings() {
		if (!loadedFollowings) {
			loadedFollowings = true;
			if (mFollowings != null && mFollowings.size() > 0) {  				
				TableLayout listUsuariosAttach = (TableLayout) profile_followings_linearlayout.findViewById(R.id.listFollowings);
				UsuariosAdapter usuarioAdapter = new UsuariosAdapter(this,mFollowings,mContext,true);
				int i=0;
				for (i=0;i<mFollowings.size();i++) {
					 User user = mFollowings.get(i); 
					 View layoutItem = usuarioAdapter.getView(i, null,null);
					 TableRow tr = new TableRow(mContext);
					 tr.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					 tr.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					 tr.addView(layoutItem,new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1.0f));
					 tr.setFocusable(true);
					 tr.setClickable(true);
					 listUsuariosAttach.addView(tr);
				}		
				
				if (i == MAX_RESULT_LIST) {
					((LinearLayout)profile_followings_linearlayout.findViewById(R.id.showMoreFollowings)).setVisibility(View.VISIBLE);
				}
				else {	
					((LinearLayout)profile_followings_linearlayout.findViewById(R.id.showMoreFollowings)).setVisibility(View.GONE);
				}
				
				((LinearLayout)profile_followings_linearlayout.findViewById(R.id.noFoundFollowings)).setVisibility(View.GONE);
	
				((LinearLayout)findViewById(R.id.containerFollowings)).setVisibility(View.VISIBLE);

			} else { // no hay seguidos

				((LinearLayout)findViewById(R.id.containerFollowings)).setVisibility(View.GONE);

				((LinearLayout)profile_followings_linearlayout.findViewById(R.id.noFoundFollowings)).setVisibility(View.VISIBLE);
			}

			((LinearLayout)profile_followings_linearlayout.findViewById(R.id.marker_progress_followings)).setVisibility(View.GONE);
		}
	}

	/**
	 * Dibujar muro de usuario.
	 */
	public void drawWalls() {
		if (!loadedWalls) {
			loadedWalls = true;
			if (mWalls != null && mWalls.size() > 0) {  				
				TableLayout listWallsAttach = (TableLayout) profile_walls_linearlayout.findViewById(R.id.listWalls);
				PostAdapter oostAdapter = new PostAdapter(this,mWalls);
				int i=0;
				for (i=0;i<mWalls.size();i++) {
					Post post = mWalls.get(i); 
					 View layoutItem = oostAdapter.getView(i, null,null);
					 TableRow tr = new TableRow(mContext);
					 tr.setLayoutParams(new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					 tr.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
					 tr.addView(layoutItem,new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1.0f));
					 tr.setFocusable(true);
					 tr.setClickable(true);
					 listWallsAttach.addView(tr);
				}				
				
				// Same full-page rule as for followers: only a count of exactly MAX_RESULT_LIST
				// shows the link.
				if (i == MAX_RESULT_LIST) {
					((LinearLayout)profile_walls_linearlayout.findViewById(R.id.showMoreWalls)).setVisibility(View.VISIBLE);
				}
				else {	
					((LinearLayout)profile_walls_linearlayout.findViewById(R.id.showMoreWalls)).setVisibility(View.GONE);
				}		   
				((LinearLayout)profile_walls_linearlayout.findViewById(R.id.noFoundWalls)).setVisibility(View.GONE);
	
				((LinearLayout)profile_walls_linearlayout.findViewById(R.id.containerWalls)).setVisibility(View.VISIBLE);

			} else { // muro vacio

				((LinearLayout)profile_walls_linearlayout.findViewById(R.id.containerWalls)).setVisibility(View.GONE);

				((LinearLayout)profile_walls_linearlayout.findViewById(R.id.noFoundWalls)).setVisibility(View.VISIBLE);
			}
			
			((LinearLayout)profile_walls_linearlayout.findViewById(R.id.marker_progress_walls)).setVisibility(View.GONE);

		}
	}
	
	/**
	 * Click de mostrar todos los seguidores.
	 * @param view
	 */
	@SuppressLint("NewApi")
	public void onClickShowAllFollowers(View view) {
		Intent intent = new Intent(mContext,FollowersActivity.class);   
		Bundle bundle = new Bundle();
		// The follower list passed on holds only the first page already loaded. It is null if the
		// tab was never opened.
		bundle.putSerializable("userId", mUserId);  
		ListSerializable list = new ListSerializable();
		list.setListSerializable(mFollowers);
		bundle.putSerializable("followers", list);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_bottom,R.anim.slide_out_top);
	}
	
	/**
	 * Click de ver todos los seguidos.
	 * @param view
	 */
	public void onClickShowAllFollowings(View view) {
		Intent intent = new Intent(mContext,FollowedActivity.class);  
		Bundle bundle = new Bundle();
		bundle.putSerializable("userId", mUserId);  
		ListSerializable list = new ListSerializable();
		list.setListSerializable(mFollowings);
		bundle.putSerializable("followings", list);
		intent.putExtras(bundle);
		startActivity(intent);
		
	}
	
	/**
	 * Show complete wall
	 * @param view
	 */
	public void onClickShowAllWalls(View view) {
		Intent intent = new Intent(mContext,WallActivity.class);  
		Bundle bundle = new Bundle();
		bundle.putSerializable("userId", mUserId);  
		ListSerializable list = new ListSerializable();
		list.setListSerializable(mWalls);
		bundle.putSerializable("walls", list);
		intent.putExtras(bundle);
		startActivity(intent);
		
	}
	
	/**
	 * Metodo para manejar hilos.
	 */
	private Handler handler = new Handler()
	{
		// Message codes: 0 profile loaded, 1 album loaded, 3 account cleared, 10 followers, 11
		// followings, 12 wall. All view updates run here on the main thread.
		@Override
		 public void handleMessage(Message msg) {
			 switch (msg.what) {	
			 case 0: // datos basicos cargados			 
					// The follow button text and action are updated only with a logged-in session.
					// Without one, those set by setShowFollowingBotton remain.
					if (SessionData.IDUSER != null && SessionData.IDUSER.intValue() != 0 && SessionData.jSessionId != null)
					{
		             if (mUser.isSeguido())
		            	 ((Button) findViewById(R.id.button_action_seguir)).setText(getString(R.string.optionNoSeguir));
		             else
		            	 ((Button) findViewById(R.id.button_action_seguir)).setText(getString(R.string.optionSeguir));
		             mFollowAction = mUser.isSeguido() ? 0 : 1;
					}		 
					((TextView)findViewById(R.id.full_name)).setText(StringUtil.toTitleCase(mUser.getNameUser()));
					((TextView)findViewById(R.id.login_name)).setText(mUser.getLoginName());
					((TextView)findViewById(R.id.num_trainers)).setText(String.valueOf(mUser.getNumEntrenamientos()));
					((TextView)findViewById(R.id.num_events)).setText(String.valueOf(mUser.getNumEventos()));
					((TextView)findViewById(R.id.num_tracks)).setText(String.valueOf(mUser.getNumRutas()));
					((TextView)findViewById(R.id.num_followers)).setText(String.valueOf(mUser.getNumSeguidores()));

					// foto de perfil
					ImageView imgUser = (ImageView)findViewById(R.id.user_pic);
					UtilActivity.downloadFile(mUser.getSrcMiFoto(),imgUser,true);
					// The owner actions are shown only when the loaded profile id equals the id of
					// MainBribedexActivity.USER.
					if (MainBribedexActivity.USER != null && MainBribedexActivity.USER.getIdUsuario() != null && mUser.getIdUsuario().equals(MainBribedexActivity.USER.getIdUsuario()))
						((LinearLayout)findViewById(R.id.action_owner)).setVisibility(View.VISIBLE);
					else ((LinearLayout)findViewById(R.id.action_owner)).setVisibility(View.GONE);

					// loadBasicData reads mUser, so it must run after mUser has been assigned by
					// readProfileData.
					loadBasicData();
				
				 break;
			 case 1:
	
	
				 // dibujar fotos
				 drawPhotos();

				
				 break;
					
				case 3: // cuenta eliminada
					// The confirmation dialog is closed first, because mResultDialog is then
					// pointed at the new notice and the old one could no longer be dismissed.
					mResultDialog.dismiss();
					mResultDialog = DialogUtils.customAlertDialog(mContext,getString(R.string.DelAccountInfo), getString(R.string.DelAccount) ,R.drawable.iconapp, getString(R.string.aceptar),getString(R.string.cancelar),mActivity );
					mResultDialog.getButtonPositive().setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							mResultDialog.dismiss();
	    			    	ocultarTeclado();
	    			    	// Closing the activity is the last step after the account data has
	    			    	// been cleared.
	    			    	mActivity.finish();
						}
					});
					mResultDialog.show();

					
					break;
			 case 10: // seguidores
				drawFollowers();
				
				break;
			 case 11: // seguidos
				 drawFollowings();
				
				 break;
			case 12: // muro
						drawWalls();
					
					break; 				 	
			 }
		 }
	 };
	 
		/**
		 * Metodo para manejar hilos.
		 */
		Handler handler3 = new Handler()
		{
			// Handles follow requests: 0 follow, 1 unfollow. Both close the progress dialog first
			// and then report resultado. Code 10 redraws followers.
			@Override
			 public void handleMessage(Message msg) {
				 switch (msg.what) {	 
				 case 0: // seguir usuario
						 dialogProgress.dismiss();	
						 
				 // resultado 0 is success. Any other value shows the error dialog.
				 if (resultado == 0 ) { // ok
					   ((Button) findViewById(R.id.button_action_seguir)).setText(getString(R.string.optionNoSeguir));
					   mFollowAction = 0;
					   mResultDialog = DialogUtils.customAlertDialog(mContext,getString(R.string.FollowedStartInfo),  getString(R.string.FollowedStart),R.drawable.iconapp, getString(R.string.aceptar),mActivity);
					   mResultDialog.getButtonPositive().setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mResultDialog.dismiss();
							}
						});	
					   mResultDialog.show();
		
								}
								else { // error
									
									mResultDialog = DialogUtils.customAlertDialog(mContext,getString(R.string.error), getString(R.string.ErrorFollowedStart),R.drawable.iconapp, getString(R.string.aceptar),mActivity);
									   mResultDialog.getButtonPositive().setOnClickListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												mResultDialog.dismiss();
											}
										});	
									   mResultDialog.show();
		
								}
					break;
				 case 1: // dejar de seguir usuario
						 dialogProgress.dismiss();	
				 if (resultado == 0 ) { // ok
					   ((Button) findViewById(R.id.button_action_seguir)).setText(getString(R.string.optionSeguir));
					   mFollowAction = 1;
					   mResultDialog = DialogUtils.customAlertDialog(mContext,getString(R.string.aliveNoFollowing), getString(R.string.aliveNoFollowing) ,R.drawable.iconapp, getString(R.string.aceptar),mActivity );
					   mResultDialog.getButtonPositive().setOnClickListener(new View.OnClickListener() {
									
							@Override
							public void onClick(View v) {
								mResultDialog.dismiss();
							}
						});	
					   mResultDialog.show();
						}
						else { // error							
							   mResultDialog =DialogUtils.customAlertDialog(mContext,"Error", "No se ha podido eliminar de tu lista de seguidos" ,R.drawable.iconapp, "Aceptar",mActivity );
							   mResultDialog.getButtonPositive().setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										mResultDialog.dismiss();
									}
								});	
							   mResultDialog.show();
						}
					break;
					
					
				 case 10:
					drawFollowers();
					break;
				 }
			 }
		 };
		 

	 /**
	  * Asigna a cada ImageView del album la foto ya descargada.
	  */
	private Handler handlerPhotoHelper = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what carries the photo index. The buffer key is the cache prefix, an underscore
			// and that index, for example index 2 gives the prefix followed by "_2".
			int id = msg.what;
			PhotoLoader aux = mPhotoBuffer.get(MainConstants.CACHE_PROFILE_PHOTOS + "_" + id);
			ImageView imei = aux.getImageViewProcess();
			imei.setImageBitmap(aux.getLoadedImageProcess());
			
			// The entry is removed once its bitmap is set, so each message is used only once.
			mPhotoBuffer.remove(MainConstants.CACHE_PROFILE_PHOTOS + "_" + id);
		}
	};
								
	/**
	 * Draws up to six album thumbnails and asks showPicRemote to fill them. With no photos, the
	 * album table in the basic data tab is hidden.
	 */
	public void drawPhotos() {
				    			
		if (mUrlImages != null && mUrlImages.size() > 0) {  			 
			
		
			// Keyed by photo URL. Two photos with the same URL keep only the later ImageView.
			Map<String, ImageView> requiredPics = new HashMap<String, ImageView>();
			
			indexPhoto = 0;
			TableLayout layout = (TableLayout) findViewById(R.id.tableAlbum);
			LinearLayout listAlbum = (LinearLayout) findViewById(R.id.listAlbumImagen);
			Iterator<Photo> iteImage = mUrlImages.iterator();		
			indexPhoto = 0;
			while (iteImage.hasNext()) {
	    		ImageView iv1 = new ImageView(mContext);
	    		int width = getWidth(mContext);
	    		// Each thumbnail is square at a quarter of the screen width. For example, a width
	    		// of 720 gives 180 by 180.
	    		LayoutParams layoutParams = new LinearLayout.LayoutParams(width/4, width/4);
	    		iv1.setLayoutParams(layoutParams);
	    		iv1.setScaleType(ImageView.ScaleType.FIT_XY);
	    		iv1.setPadding(4, 0, 4, 0);
	    		// The view id is the photo position. The click handler passes it to
	    		// AlbumViewerActivity as indexPhoto.
	    		iv1.setId(indexPhoto);
	    	     // Clickable (ImageView)
	    		iv1.setOnClickListener(new View.OnClickListener() {     
				  @Override
	              public void onClick(View v) {
					Intent intent = new Intent(Profile.this,AlbumViewerActivity.class);            
					Bundle bundle = new Bundle();
					bundle.putSerializable("idUsuario",mUserId);	
					bundle.putSerializable("indexPhoto",v.getId());	
					intent.putExtras(bundle);
					startActivity(intent);

				  }
				});
				
				Photo img = iteImage.next();
				// A photo with no URL still gets an empty ImageView, but nothing is requested for
				// it.
				if (img != null && img.getUrlOriginalPhoto() != null)
					requiredPics.put(img.getUrlOriginalPhoto(), iv1);

	    		listAlbum.addView(iv1);

				indexPhoto++;
				// indexPhoto reaches 6 after the sixth view, so at most six thumbnails (indices 0
				// to 5) are added.
				if (indexPhoto > 5) {
					break;
				}
			}
			
			showPicRemote(requiredPics, MainConstants.CACHE_PROFILE_PHOTOS, imageViewProcess, loadedImageProcess, handlerPhotoHelper);

		} // fin if
		else {
			((TableLayout)profile_basicdata_linearlayout.findViewById(R.id.tableAlbum)).setVisibility(View.GONE);
		}
	
	}
	
	public void onClickShowAlbum(View view) {
		Intent intent = new Intent(this,AlbumPreviewActivity.class);  
		Bundle bundle = new Bundle();
		bundle.putString("idUsuario", mUserId);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void onClickEdit(View view) {
		Intent intent = new Intent(this,EditUserActivity.class);
		Bundle bundle = new Bundle();
		// Hands over the loaded profile object, which is null if message 0 has not been handled
		// yet.
		bundle.putSerializable("user", mUser);
        intent.putExtras(bundle);
		startActivity(intent);
	}
	
	public void onButtonFollow(View view) {
		// 0 means the user is currently followed, so the button unfollows. Any other value
		// follows.
		if (mFollowAction == 0)
			onButtonNoSeguir();
		else
			onButtonSeguir();
	}
	
	public void onClickStadistics(View view) {
		Intent intent = new Intent(this,ProfileStadisticsActivity.class);            
		Bundle bundle = new Bundle();
		bundle.putSerializable("userId",mUserId);  
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	public void onClickBadge(View view) {
		Intent intent = new Intent(this,ProfileBadgeActivity.class);            
		Bundle bundle = new Bundle();
		bundle.putSerializable("userId",mUserId);  
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
