/*
 * Shows one training session whose id arrives in the "trainerId" extra. onCreate shows a loading
 * panel and, when online, loads the trainer on a worker thread that posts message 0 to the
 * handler. The handler fills the labels and triggers message 3 through previsializarRutaProcess to
 * draw the route preview from the route's point string. Deletion runs from the option menu to
 * onButtonEliminar, which checks the session and authorship, then eliminarTrainer deletes on a
 * worker thread and posts message 4. The fields trainer, resultado and dialogResultado are shared
 * between those threads and the handler.
 */
package es.vallatec.loc.droid.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.bribedex.activity.extension.ActivityBribedex;
import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.adapter.OptionMenuHoloAdapter;
import es.vallatec.loc.droid.bean.Login;
import es.vallatec.loc.droid.bean.Track;
import es.vallatec.loc.droid.bean.Trainer;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.util.ArrayList;
import java.util.List;

public class TrainerActivity extends ActivityBribedex {

	private Dialog dialogProgress;
	/**
	 * Status returned by deleteTrainer; handler case 4 treats 0 as success and any other value as
	 * failure.
	 */
	private int resultado;
	
	/**
	 * Reused by every result popup; each new popup replaces the reference, and the click listeners
	 * read the field when clicked, so they dismiss whichever popup was stored last.
	 */
	private DialogHolo dialogResultado;
	private DialogHolo dialogResultadoDelete;

	private Dialog alertDialogOptionMoreOption;
	private Dialog dialogCarga = null;
	
	
	/**
	 * Read by onIrUsuario to open the author profile; starts as an empty Track.
	 */
	private Track track = new Track();
	/**
	 * Replaced by the load in cargarDatosTrainer; starting with an empty Trainer means reads
	 * before the load finishes see an object rather than null.
	 */
	private Trainer trainer = new Trainer();
	/**
	 * Used both to load the trainer and as the id passed to deleteTrainer.
	 */
	private String idTrainer;
	
	 
	ScrollView scrollTrainer;

	/**
	 * onCreate del activity
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView; requesting them
		// afterwards throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trainer);
		setMenuSlide((ScrollView) findViewById(R.id.scrollRuta), mActivity );
		
		Bundle bundle = getIntent().getExtras();
		
		mContext = this;
		mActivity = this;
		
		((ScrollView)findViewById(R.id.scrollRuta)).setVisibility(View.GONE);
		((LinearLayout)findViewById(R.id.layoutLoadingData)).setVisibility(View.VISIBLE);		
		
		idTrainer = (String) bundle.get("trainerId");
		
		// With no connection only showActiveNet runs, so the loading panel stays up and nothing is
		// fetched.
		if (!isOnline ()){
			showActiveNet ();
			
		}else{
			cargarDatosTrainer(idTrainer);
		}
	}
	@Override
	protected void onResume (){
		super.onResume ();
		// Runs on every return to the foreground, so the ad is rebuilt each time.
		crearPublicidad ();
		
		
	}
	
	/**
	 * Runs the service lookup off the main thread and passes control back with message 0; the
	 * handler is a field built with the activity, so handleMessage runs on the main thread, where
	 * views may be changed.
	 */
	private void cargarDatosTrainer (final String idTrainer){

		new Thread() {
			public void run() {
				((ScrollView)findViewById(R.id.scrollRuta)).setVisibility(View.GONE);
				trainer = trainerService.getTrainerForId(idTrainer);
				// Sent only after the assignment, so case 0 reads the loaded trainer.
				handler.sendEmptyMessage(0);

			}
		}
		.start();

	}
	
	
	private void noRouteShow(){

		MapView mapviewPreview01 = (MapView) findViewById(R.id.mapviewPreview);
		mapviewPreview01.setVisibility(View.GONE);

	}
	/**
	 * Called from handler case 3 only when a preview string exists: draws the path overlays,
	 * centres on the middle of the bounding box and zooms by the latitude span.
	 */
	private void previsializarRutaSmall(){

		MapView mapviewPreview01 = (MapView) findViewById(R.id.mapviewPreview);
		mapviewPreview01.setBuiltInZoomControls(true);
		GeoPoint srcGeoPoint = getStartGeoPoint();
		DrawKmlPath (null, Color.RED, mapviewPreview01);
		mapviewPreview01.getController().animateTo(srcGeoPoint);
		mapviewPreview01.getController().setZoom(calculeScaleMap());

	}

	/**
	 * Al presionar sobre el link de Usuario ir a su perfil
	 * @param view Vista de quien llama al metodo
	 */
	public void onIrUsuario(View view){
		
		
			// Opens the profile only when the track has a user with a non-empty id; otherwise the
			// click does nothing.
			if (track.getUser() != null && !"".equals(track.getUser().getIdUsuario())){
				Intent myIntent; 
				myIntent = new Intent(this, Profile.class); 
				
				Bundle mBundle = new Bundle ();
				mBundle.putSerializable("user", track.getUser());

				myIntent.putExtras(mBundle); 
				
				startActivity(myIntent);
			}
		
	}

	/**
	 * The worker thread only posts message 3; all drawing happens in the handler on the main
	 * thread.
	 */
	protected void previsializarRutaProcess(){ 
		
			new Thread() {
				public void run() {
					previsializarRutaShow();
				}
			}
			.start();
	}

	public void previsializarRutaShow(){
		handler.sendEmptyMessage(3);
		
	}


	/**
	 * Walks the same point string as getStartGeoPoint, keeping minimum and maximum in
	 * microdegrees, then divides the latitude span by 1000 to get thousandths of a degree. Spans
	 * under 25 give zoom 13, under 50 give 12, under 80 give 11, under 110 give 10, else 9.
	 * Example: latitudes 40.000 and 40.040 give a span of 40000, so escala01 is 40 and the zoom is
	 * 12. A parse error is swallowed; if it hits the first point all bounds stay 0 and the zoom is
	 * 13.
	 */
	private int calculeScaleMap (){
		int TopLat = 0; int BottomLat = 0;int TopLong = 0; int BottomLong = 0;
		try{
			String KMLPointPath = trainer.getRuta().getPointKMLPreview();

			// Only the first space-separated token is used; it is split on commas into entries of
			// the form longitude|latitude. Entry 1 seeds the bounds and the loop covers entries 1
			// to length-2.
			String[] Arrays01 = KMLPointPath.split(" ");

			if(KMLPointPath !=null ){
				String[] Arrays02 = Arrays01[0].split(",");

				String[] point01 = Arrays02[1].split("\\|");

				// Multiplying by 1,000,000 turns decimal degrees into the integer microdegrees
				// GeoPoint takes, e.g. 40.4168 becomes 40416800.
				TopLat = (int) (Double.parseDouble(point01[1]) * 1000000);
				BottomLat = (int) (Double.parseDouble(point01[1]) * 1000000);
				TopLong = (int) (Double.parseDouble(point01[0]) * 1000000);
				BottomLong = (int) (Double.parseDouble(point01[0]) * 1000000);

				for (int i = 1; i < Arrays02.length -1; i++) {
					String[] point = Arrays02[i].split("\\|");

					int latact = (int) (Double.parseDouble(point[1]) * 1000000);
					int longact = (int) (Double.parseDouble(point[0]) * 1000000);

					// The "Top" variables hold the minimum and the "Bottom" ones the maximum.
					if (latact < TopLat){
						TopLat = latact;
					}
					if (latact > BottomLat){
						BottomLat = latact;
					}
					if (longact < TopLong){
						TopLong = longact;
					}
					if (latact > BottomLong){
						BottomLong = longact;
					}


				}
			}

		}catch (Exception ex){

		}
		
		// Top is the minimum, so these differences are zero or negative; Math.abs below makes the
		// sign irrelevant.
		int escala01 = (TopLat - BottomLat) / 1000;
		int escala02 = (TopLong - BottomLong) / 1000;
		
		return (Math.abs(escala01) < 25)?13:
			(Math.abs(escala01) < 50)?12:
			(Math.abs(escala01) < 80)?11:
			(Math.abs(escala01) < 110)?10:
			9;
	
		
	}

	/**
	 * Returns the centre of the route's bounding box, e.g. latitudes 40.00 and 40.04 give 40.02,
	 * that is 40020000 microdegrees. If parsing fails at the first point the result is (0, 0).
	 */
	private GeoPoint getStartGeoPoint(){

		int TopLat = 0; int BottomLat = 0;int TopLong = 0; int BottomLong = 0;
		try{
			String KMLPointPath = trainer.getRuta().getPointKMLPreview();

			String[] Arrays01 = KMLPointPath.split(" ");

			if(KMLPointPath !=null ){
				String[] Arrays02 = Arrays01[0].split(",");

				String[] point01 = Arrays02[1].split("\\|");

				TopLat = (int) (Double.parseDouble(point01[1]) * 1000000);
				BottomLat = (int) (Double.parseDouble(point01[1]) * 1000000);
				TopLong = (int) (Double.parseDouble(point01[0]) * 1000000);
				BottomLong = (int) (Double.parseDouble(point01[0]) * 1000000);

				for (int i = 1; i < Arrays02.length -1; i++) {
					String[] point = Arrays02[i].split("\\|");

					int latact = (int) (Double.parseDouble(point[1]) * 1000000);
					int longact = (int) (Double.parseDouble(point[0]) * 1000000);

					if (latact < TopLat){
						TopLat = latact;
					}
					if (latact > BottomLat){
						BottomLat = latact;
					}
					if (longact < TopLong){
						TopLong = longact;
					}
					if (longact > BottomLong){
						BottomLong = longact;
					}


				}
			}

		}catch (Exception ex){

		}
		
		int latitud = 0; int longitud = 0;
		// Two microdegree values sum to at most 360,000,000 in magnitude, well inside int range.
		latitud = (TopLat + BottomLat) / 2;
		longitud = (TopLong + BottomLong) / 2;

		GeoPoint startGP = new GeoPoint(latitud, longitud);
		return startGP;
	}


	/**
	 * Appends a MODE_START marker at entry 1 of the point list, then one MODE_PATH segment in
	 * colorRGB from each point to the next. Overlays are added to the map's existing list, so each
	 * call adds another set. Parse errors stop drawing silently, keeping overlays added so far.
	 */
	private void DrawKmlPath (GeoPoint dest, int colorRGB, MapView mMapView01) {

		try{
			String KMLPointPath = trainer.getRuta().getPointKMLPreview();

			String[] Arrays01 = KMLPointPath.split(" ");

			if(KMLPointPath !=null ){
				String[] Arrays02 = Arrays01[0].split(",");

				String[] pointStart01 = Arrays02[1].split("\\|");

				int latitudconv = (int) (Double.parseDouble(pointStart01[1]) * 1000000);
				int longitudconv = (int) (Double.parseDouble(pointStart01[0]) * 1000000);

				GeoPoint gp1;
				GeoPoint gp2 = new GeoPoint(latitudconv, longitudconv);

				MyOverLay overla = new MyOverLay (gp2, gp2, MyOverLay.MODE_START);
				List<Overlay> listOfOverlays = mMapView01.getOverlays();
				listOfOverlays.add(overla);

				for (int i = 1; i < Arrays02.length -1; i++) {
					String[] point = Arrays02[i].split("\\|");

					// The previous end point becomes the new start, so segments join into one
					// continuous line.
					gp1 = gp2;

					latitudconv = (int) (Double.parseDouble(point[1]) * 1000000);
					longitudconv = (int) (Double.parseDouble(point[0]) * 1000000);
					gp2 = new GeoPoint(latitudconv, longitudconv);

					MyOverLay ml = new MyOverLay (gp1, gp2, MyOverLay.MODE_PATH, colorRGB);
					listOfOverlays.add(ml);

				}

			}

		}catch (Exception ex){

		}


	}

	/**
	 * Builds a one-item popup whose position 0 starts the delete flow.
	 */
	public void onclickOptionRuta(View view){
		
		final DialogHolo alertDialogTrackOptions;
		List<String> options = new ArrayList<String>();
		options.add(getString(R.string.optionDelete));
		
		OptionMenuHoloAdapter adapter = new OptionMenuHoloAdapter(mContext, options);
		
		
		alertDialogTrackOptions = DialogUtils.popUpMenu(mContext, view, options,  true);
		alertDialogTrackOptions.getListMenuOptions().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

				// Hidden before acting so the popup does not stay over the dialogs
				// onButtonEliminar opens.
				alertDialogTrackOptions.hide();
				
				if (position == 0){
					onButtonEliminar();
				}
				

			}
		});
		alertDialogTrackOptions.show();
		
	}
	
	
	/**
	 * Same delete menu as an AlertDialog; it is returned unshown, so the caller must call show().
	 */
	@SuppressLint("NewApi")
	public AlertDialog createDialogOptionRutaCustom() {

		
	
		List<String> options = new ArrayList<String>();
		options.add("Eliminar");
		
		OptionMenuHoloAdapter adapter = new OptionMenuHoloAdapter(mContext, options);
			
			
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		
		
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				
				if (item == 0){
					onButtonEliminar();
				}

			}
		});
		return builder.create();
	}
	
	
	
	
	/**
	 * With no session cookie or user id (null or -1) posts message 2, the login prompt. Otherwise
	 * it looks up the id from the stored login and compares its string form with
	 * trainer.getLinkAutor(); only a match, e.g. id 57 against "57", goes on to delete.
	 */
	public void onButtonEliminar(){

		
		Login user = leerSettings();
		
		
		if (SessionData.COOKIESession == null || 
				SessionData.IDUSER == null || 
				SessionData.IDUSER == -1){

			handler.sendEmptyMessage(2);
			
		}else{
			
			int idUser = userService.getIdUser (user.getLogin(), user.getPassword());
			
			if (String.valueOf(idUser).equals(trainer.getLinkAutor())){
				
				eliminarTrainer();
				
				
			}else{
				
				dialogResultado = customAlertDialog(mContext, "Error", "Esta intentando eliminar una ruta que no es suya", R.drawable.iconapp,"Aceptar");
				dialogResultado.getButtonPositive().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogResultado.dismiss();
					}
				});
				dialogResultado.show();
			}
			
		}

		
	}
	

	/**
	 * Acción del botón Eliminar: borra el entreno actual.
	 */
	public void eliminarTrainer(){

		
		// Stays open until handler case 4 dismisses it.
		dialogProgress = customProgressDialog(mContext, "Se eliminando la ruta, espere");
		dialogProgress.show();
		
		
		new Thread() {
			public void run() {

				// A thread cannot return a value, so the status goes into the field, and message
				// 4, sent afterwards, reads it.
				resultado = trainerService.deleteTrainer(SessionData.jSessionId, idTrainer);
				
				handler.sendEmptyMessage(4);
			}
		}.start();;

	}
	

	public void onButtonAbrirGoogleEarthClick(View view) {

		new Thread() {
			public void run() {
				abrirConGoogleMaps();

			}
		}.start();

	}

	/**
	 * Passes the raw point string under "pathRuta" to MiMapActivity.
	 */
	public void abrirConGoogleMaps() {

		Bundle mBundle = new Bundle ();
		mBundle.putString("pathRuta",trainer.getRuta().getPointKMLPreview());

		Intent myIntent; 
		myIntent = new Intent(this, MiMapActivity.class); 
		myIntent.putExtras(mBundle); 

		startActivity(myIntent);


	}

	
	
	
	/**
	 * Message codes: 0 fills the view after loading, 2 asks the user to log in, 3 draws or hides
	 * the map preview, 4 reports the delete result.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Used by case 2 as the context for starting LoginActivity.
			Context context = getApplicationContext();

			switch (msg.what) {
			case 0:

				((ScrollView)findViewById(R.id.scrollRuta)).setVisibility(View.VISIBLE);
				((LinearLayout)findViewById(R.id.layoutLoadingData)).setVisibility(View.GONE);		
				
				((TextView)findViewById(R.id.nameRuta)).setText(trainer.getName());

				// Message 3 is queued behind this one, so the map preview is drawn after the
				// labels are filled.
				previsializarRutaProcess (); // Cargamos la ruta si existe de PointKml
				
				// Location and the options button are shown only when the route and its location
				// exist; otherwise the text "No disponible" and the no-track legend appear.
				if (trainer.getRuta() != null &&
						trainer.getRuta().getLocalizacion() != null){
					
					((TextView)findViewById(R.id.localizacion)).setText(trainer.getRuta().getLocalizacion());
					((TextView)findViewById(R.id.leyendanotrack)).setVisibility(View.GONE);	
					((LinearLayout)findViewById(R.id.btnOptionExpanded)).setVisibility(View.VISIBLE);
					
				}else{
					((TextView)findViewById(R.id.localizacion)).setText("No disponible");
					((TextView)findViewById(R.id.leyendanotrack)).setVisibility(View.VISIBLE);	
					((LinearLayout)findViewById(R.id.btnOptionExpanded)).setVisibility(View.GONE);
				
				}
				

				// Each missing statistic is shown as "0"; unit labels are fixed text set
				// regardless.
				if (trainer.getDistanciaTotal() != null){
					((TextView)findViewById(R.id.distanciaTotal)).setText(trainer.getDistanciaTotal());

				}else{
					((TextView)findViewById(R.id.distanciaTotal)).setText("0");
				}
				
				((TextView)findViewById(R.id.medidaDistanciaTotal)).setText("km");

				if (trainer.getAltitudMin() != null){
					((TextView)findViewById(R.id.altitudMin)).setText(trainer.getAltitudMin());

				}else{
					((TextView)findViewById(R.id.altitudMin)).setText("0");
				}
				
				((TextView)findViewById(R.id.medidaAltitudMin)).setText("metros");

				if (trainer.getAltitudMax() != null){
					((TextView)findViewById(R.id.altitudMax)).setText(trainer.getAltitudMax());

				}else{
					((TextView)findViewById(R.id.altitudMax)).setText("0");
				}
				
				((TextView)findViewById(R.id.medidaAltitudMax)).setText("metros");

				if (trainer.getDesnivelSubiendo() != null){
					((TextView)findViewById(R.id.desnivelSubiendo)).setText(trainer.getDesnivelSubiendo());

				}else{
					((TextView)findViewById(R.id.desnivelSubiendo)).setText("0");
				}
				
				((TextView)findViewById(R.id.medidaDesnivelSubiendo)).setText("metros");

				if (trainer.getDesnivelBajando() != null){
					((TextView)findViewById(R.id.desnivelBajando)).setText(trainer.getDesnivelBajando());

				}else{
					((TextView)findViewById(R.id.desnivelBajando)).setText("0");
				}
				
				((TextView)findViewById(R.id.medidaDesnivelBajando)).setText("metros");

				if (trainer.getVelocidadMedia() != null){
					((TextView)findViewById(R.id.velocidadMedia)).setText(trainer.getVelocidadMedia());

				}else{
					((TextView)findViewById(R.id.velocidadMedia)).setText("0");
				}
				

				if (trainer.getVelocidadMaxima() != null){
					((TextView)findViewById(R.id.velocidadMaxima)).setText(trainer.getVelocidadMaxima());

				}else{
					((TextView)findViewById(R.id.velocidadMaxima)).setText("0");
				}

				((TextView)findViewById(R.id.medidaVelocidadMaxima)).setText("km/h");
				((TextView)findViewById(R.id.medidaVelocidadMedia)).setText("km/h");

				ImageView imgIcoActividad = (ImageView) findViewById(R.id.imgTipoRuta);
				
				// Values "1" to "4" pick an icon; any other non-null value keeps the layout's
				// image. A null value only makes the image visible.
				if (trainer.getPicto() != null){
										
					if (trainer.getPicto().equals("1")){
						imgIcoActividad.setImageResource(R.drawable.sport1);		
					}else if (trainer.getPicto().equals("2")){					
						imgIcoActividad.setImageResource(R.drawable.sport2);	
					}else if (trainer.getPicto().equals("3")){
						imgIcoActividad.setImageResource(R.drawable.sport3);	
					}else if (trainer.getPicto().equals("4")){
						imgIcoActividad.setImageResource(R.drawable.sport4);	
					}
					
				}else{
					imgIcoActividad.setVisibility(View.VISIBLE);
				}
				
				((TextView)findViewById(R.id.duraccion)).setText(trainer.getDuracionStr());
					
				((TextView)findViewById(R.id.fecha)).setText(trainer.getFechaEntrenoStr() + " " + trainer.getHoraEntrenoStr());
				
				((TextView)findViewById(R.id.nameAutor)).setText(trainer.getAuthor());
			

				break;
			case 2:

				// Accept dismisses and opens LoginActivity; cancel only dismisses. Both hide the
				// keyboard.
				dialogResultado = customAlertDialog(TrainerActivity.this.mContext, getString(R.string.buttonValidar), getString(R.string.noValitateToTrack), R.drawable.iconapp, getString(R.string.aceptar), getString(R.string.cancelar));

				dialogResultado.getButtonPositive().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogResultado.dismiss();
						ocultarTeclado();
						startActivity(new Intent(context, LoginActivity.class));
					}
				});


				dialogResultado.getButtonNegative().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogResultado.dismiss();
						ocultarTeclado();
					}
				});

				
				dialogResultado.show();
				break;
			case 3:

				// The map is shown only when the route has a preview string. In the else branch
				// the options button is set visible and then gone, so it ends hidden.
				if (trainer.getRuta() != null &&
						trainer.getRuta().getPointKMLPreview() != null){
					
					((LinearLayout)findViewById(R.id.noMapviewPreview)).setVisibility(View.GONE);
					((MapView) findViewById(R.id.mapviewPreview)).setVisibility(View.VISIBLE);
					((LinearLayout)findViewById(R.id.btnOptionExpanded)).setVisibility(View.VISIBLE);
					
					previsializarRutaSmall();
					
				}else{
					((LinearLayout)findViewById(R.id.noMapviewPreview)).setVisibility(View.VISIBLE);
					((LinearLayout)findViewById(R.id.btnOptionExpanded)).setVisibility(View.VISIBLE);
					
					((MapView) findViewById(R.id.mapviewPreview)).setVisibility(View.GONE);
					((LinearLayout)findViewById(R.id.btnOptionExpanded)).setVisibility(View.GONE);
					noRouteShow();
				}
				break;		
			case 4:

				dialogProgress.dismiss();
				
				// On success the accept button reports result 3 with RESULT_OK and finishes; on
				// failure it only closes the popup.
				if (resultado == 0){ 
					
					dialogResultado = customAlertDialog(TrainerActivity.this.mContext, "Borrada", "Se ha borrado su ruta correctamente", R.drawable.iconapp,getString(R.string.aceptar));
					dialogResultado.getButtonPositive().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogResultado.dismiss();		
							
							Intent returnIntent = new Intent();
							returnIntent.putExtra("result",3);
							setResult(RESULT_OK,returnIntent);
							finish();
						}
					});
	
				}else{ 
					dialogResultado = customAlertDialog(TrainerActivity.this.mContext, "Error", "No se ha borrado su ruta correctamente", R.drawable.iconapp,getString(R.string.aceptar));
					dialogResultado.getButtonPositive().setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialogResultado.dismiss();
						}
					});
				}
				// Shown for both outcomes, since each branch has just stored its popup in
				// dialogResultado.
				dialogResultado.show();
				
				

				break;

			}

		}
	};

}
