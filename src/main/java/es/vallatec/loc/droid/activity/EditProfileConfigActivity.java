package es.vallatec.loc.droid.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;

import com.bribedex.activity.extension.ActivityBribedex;

import es.vallatec.loc.droid.R;
import es.vallatec.loc.droid.bean.ProfileStatusConfig;
import es.vallatec.loc.droid.componets.DialogHolo;

public class EditProfileConfigActivity extends ActivityBribedex{
	
	/**
	 * Shared between threads: it is written by the fetch thread, read by handler case 0, changed
	 * by onButtonProcess and sent by the save thread. It is null until the fetch finishes, so
	 * saving before then would dereference null.
	 */
	private ProfileStatusConfig profileStatusConfig;
	/**
	 * Created in proccessChangeConfig and dismissed in handler case 1, so it must be assigned
	 * before the save thread posts its message.
	 */
	private Dialog dialogCarga;
	private DialogHolo dialogResultado;
	private LinearLayout layoutLoadingData;
	private Context myContext;
	private ScrollView scrollDatosConfig;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
	 * the main thread. This lets the worker threads hand results over here, where the views can be
	 * touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				scrollDatosConfig.setVisibility(View.VISIBLE);
				layoutLoadingData.setVisibility(View.GONE);
				// This group has only two buttons, so only -1 and 1 are handled. A 0 or any other
				// value leaves both buttons as the layout set them.
				if (profileStatusConfig.getValueNotifierNewSeguidor() == -1) {
					((RadioButton) findViewById(R.id.radioNotSeguimientoTodos)).setChecked(false);
					((RadioButton) findViewById(R.id.radioNotSeguimientoNinguno)).setChecked(true);
				} else if (profileStatusConfig.getValueNotifierNewSeguidor() == 1) {
					((RadioButton) findViewById(R.id.radioNotSeguimientoTodos)).setChecked(true);
					((RadioButton) findViewById(R.id.radioNotSeguimientoNinguno)).setChecked(false);
				}
				if (profileStatusConfig.getValueNotifierNewEvent() == -1) {
					((RadioButton) findViewById(R.id.radioNotEventosTodos)).setChecked(false);
					((RadioButton) findViewById(R.id.radioNotEventosNinguno)).setChecked(true);
					((RadioButton) findViewById(R.id.radioNotEventosAlgunos)).setChecked(false);
				} else if (profileStatusConfig.getValueNotifierNewEvent() == 1) {
					((RadioButton) findViewById(R.id.radioNotEventosTodos)).setChecked(true);
					((RadioButton) findViewById(R.id.radioNotEventosNinguno)).setChecked(false);
					((RadioButton) findViewById(R.id.radioNotEventosAlgunos)).setChecked(false);
				} else if (profileStatusConfig.getValueNotifierNewEvent() == 0) {
					((RadioButton) findViewById(R.id.radioNotEventosTodos)).setChecked(false);
					((RadioButton) findViewById(R.id.radioNotEventosNinguno)).setChecked(false);
					((RadioButton) findViewById(R.id.radioNotEventosAlgunos)).setChecked(true);
				}
				if (profileStatusConfig.getValueNotifierMobileEvent() == -1) {
					((RadioButton) findViewById(R.id.radioNotEventoTodosMobile)).setChecked(false);
					((RadioButton) findViewById(R.id.radioNotEventoNingunoMobile)).setChecked(true);
					((RadioButton) findViewById(R.id.radioNotEventoAlgunosMobile)).setChecked(false);
				} else if (profileStatusConfig.getValueNotifierMobileEvent() == 1) {
					((RadioButton) findViewById(R.id.radioNotEventoTodosMobile)).setChecked(true);
					((RadioButton) findViewById(R.id.radioNotEventoNingunoMobile)).setChecked(false);
					((RadioButton) findViewById(R.id.radioNotEventoAlgunosMobile)).setChecked(false);
				} else if (profileStatusConfig.getValueNotifierMobileEvent() == 0) {
					((RadioButton) findViewById(R.id.radioNotEventoTodosMobile)).setChecked(false);
					((RadioButton) findViewById(R.id.radioNotEventoNingunoMobile)).setChecked(false);
					((RadioButton) findViewById(R.id.radioNotEventoAlgunosMobile)).setChecked(true);
				}
				if (profileStatusConfig.getValueNotifierNewTrack() == -1) {
					((RadioButton) findViewById(R.id.radioNotTrackTodos)).setChecked(false);
					((RadioButton) findViewById(R.id.radioNotTrackNinguno)).setChecked(true);
					((RadioButton) findViewById(R.id.radioNotTrackAlgunos)).setChecked(false);
				} else if (profileStatusConfig.getValueNotifierNewTrack() == 1) {
					((RadioButton) findViewById(R.id.radioNotTrackTodos)).setChecked(true);
					((RadioButton) findViewById(R.id.radioNotTrackNinguno)).setChecked(false);
					((RadioButton) findViewById(R.id.radioNotTrackAlgunos)).setChecked(false);
				} else if (profileStatusConfig.getValueNotifierNewTrack() == 0) {
					((RadioButton) findViewById(R.id.radioNotTrackTodos)).setChecked(false);
					((RadioButton) findViewById(R.id.radioNotTrackNinguno)).setChecked(false);
					((RadioButton) findViewById(R.id.radioNotTrackAlgunos)).setChecked(true);
				}
				if (profileStatusConfig.getValueNotifierMobileTrack() == -1) {
					((RadioButton) findViewById(R.id.radioNotTrackTodosMobile)).setChecked(false);
					((RadioButton) findViewById(R.id.radioNotTrackNingunoMobile)).setChecked(true);
					((RadioButton) findViewById(R.id.radioNotTrackAlgunosMobile)).setChecked(false);
				} else if (profileStatusConfig.getValueNotifierMobileTrack() == 1) {
					((RadioButton) findViewById(R.id.radioNotTrackTodosMobile)).setChecked(true);
					((RadioButton) findViewById(R.id.radioNotTrackNingunoMobile)).setChecked(false);
					((RadioButton) findViewById(R.id.radioNotTrackAlgunosMobile)).setChecked(false);
				} else if (profileStatusConfig.getValueNotifierMobileTrack() == 0) {
					((RadioButton) findViewById(R.id.radioNotTrackTodosMobile)).setChecked(false);
					((RadioButton) findViewById(R.id.radioNotTrackNingunoMobile)).setChecked(false);
					((RadioButton) findViewById(R.id.radioNotTrackAlgunosMobile)).setChecked(true);
				}
				if (profileStatusConfig.getValueNotifierNewInvitationEvent() == -1) {
					((RadioButton) findViewById(R.id.radioNotInvitacionesTodos)).setChecked(false);
					((RadioButton) findViewById(R.id.radioNotInvitacionesNinguno)).setChecked(true);
					((RadioButton) findViewById(R.id.radioNotInvitacionesAlgunos)).setChecked(false);
				} else if (profileStatusConfig.getValueNotifierNewInvitationEvent() == 1) {
					((RadioButton) findViewById(R.id.radioNotInvitacionesTodos)).setChecked(true);
					((RadioButton) findViewById(R.id.radioNotInvitacionesNinguno)).setChecked(false);
					((RadioButton) findViewById(R.id.radioNotInvitacionesAlgunos)).setChecked(false);
				} else if (profileStatusConfig.getValueNotifierNewInvitationEvent() == 0) {
					((RadioButton) findViewById(R.id.radioNotInvitacionesTodos)).setChecked(false);
					((RadioButton) findViewById(R.id.radioNotInvitacionesNinguno)).setChecked(false);
					((RadioButton) findViewById(R.id.radioNotInvitacionesAlgunos)).setChecked(true);
				}	
				break;
			case 1:
				// The progress dialog is closed before the result dialog opens, so the two never
				// show together.
				dialogCarga.dismiss();
				dialogResultado = customAlertDialog(myContext,
						"Cuenta modificada","La cuenta ha sido modificada con existo en bribedex", R.drawable.iconapp, "Aceptar");
				// The positive button only closes the dialog; the saved data needs no further
				// step.
				dialogResultado.getButtonPositive().setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialogResultado.dismiss();
					}
				});
				dialogResultado.show();
				break;
			default:
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before content is set, so this call
		// comes before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editprofileconfig);

		scrollDatosConfig = (ScrollView) findViewById(R.id.scrollDatosConfig);
		layoutLoadingData = (LinearLayout) findViewById(R.id.layoutLoadingData);
		// The form stays hidden behind the loading layout until handler message 0 swaps them.
		scrollDatosConfig.setVisibility(View.GONE);
		layoutLoadingData.setVisibility(View.VISIBLE);
		
		myContext = this;
		// When offline, no fetch starts, so the loading layout stays visible and
		// profileStatusConfig stays null.
		if (!isOnline()) {
			showActiveNet();
		} else {
			recuperarDatosProfileConfig();
		}
	}
	
	public void recuperarDatosProfileConfig(){
		// The network call runs off the main thread. The result is stored in the field first, then
		// message 0 is sent, so the handler always sees the loaded object.
		Thread t = new Thread() {
			public void run() {
				profileStatusConfig = profileService.getProfileStatusConfig();
				handler.sendEmptyMessage(0);
			}
		};
		t.start();
	}

	/**
	 * Takes a View, as a click callback does. It maps the checked button of each group back to its
	 * code and stores it in profileStatusConfig, then starts the save.
	 */
	public void onButtonProcess(View view) {
		int value = -1;
		if (((RadioButton) findViewById(R.id.radioNotSeguimientoTodos)).isChecked()) {
			value = 1;
		} else {
			value = -1;
		}
		profileStatusConfig.setValueNotifierNewSeguidor(value);

		// value is reset to -1 for each group, so a group with no checked button saves -1. The
		// Algunos test is a separate if, so it wins last. Example: with only Algunos checked, the
		// first two tests fail and value ends as 0.
		value = -1;
		if (((RadioButton) findViewById(R.id.radioNotEventosTodos)).isChecked()) {
			value = 1;
		} else if (((RadioButton) findViewById(R.id.radioNotEventosNinguno)).isChecked()) {
			value = -1;
		} 
		if (((RadioButton) findViewById(R.id.radioNotEventosAlgunos)).isChecked()) {
			value = 0;
		} 
		profileStatusConfig.setValueNotifierNewEvent(value);

		// Same three-way read as the group above, for the mobile event buttons.
		value = -1;
		if (((RadioButton) findViewById(R.id.radioNotEventoTodosMobile)).isChecked()) {
			value = 1;
		} else if (((RadioButton) findViewById(R.id.radioNotEventoNingunoMobile)).isChecked()) {
			value = -1;
		}
		if (((RadioButton) findViewById(R.id.radioNotEventoAlgunosMobile)).isChecked()) {
			value = 0;
		}
		profileStatusConfig.setValueNotifierMobileEvent(value);
		
		// Same three-way read, for the track buttons.
		value = -1;
		if (((RadioButton) findViewById(R.id.radioNotTrackTodos)).isChecked()) {
			value = 1;
		} else if (((RadioButton) findViewById(R.id.radioNotTrackNinguno)).isChecked()) {
			value = -1;
		} 
		if (((RadioButton) findViewById(R.id.radioNotTrackAlgunos)).isChecked()) {
			value = 0;
		} 
		profileStatusConfig.setValueNotifierNewTrack(value);

		// Same three-way read, for the mobile track buttons.
		value = -1;
		if (((RadioButton) findViewById(R.id.radioNotTrackTodosMobile)).isChecked()) {
			value = 1;
		} else if (((RadioButton) findViewById(R.id.radioNotTrackNingunoMobile)).isChecked()) {
			value = -1;
		}
		if (((RadioButton) findViewById(R.id.radioNotTrackAlgunosMobile)).isChecked()) {
			value = 0;
		}
		profileStatusConfig.setValueNotifierMobileTrack(value);
		
		// Same three-way read, for the invitation buttons.
		value = -1;
		if (((RadioButton) findViewById(R.id.radioNotInvitacionesTodos)).isChecked()) {
			value = 1;
		} else if (((RadioButton) findViewById(R.id.radioNotInvitacionesNinguno)).isChecked()) {
			value = -1;
		}
		if (((RadioButton) findViewById(R.id.radioNotInvitacionesAlgunos)).isChecked()) {
			value = 0;
		}
		profileStatusConfig.setValueNotifierNewInvitationEvent(value);

		// Runs only after every group has been written into profileStatusConfig, so the save sends
		// the complete set of choices.
		proccessChangeConfig();
	}
	
	public void proccessChangeConfig() {
		dialogCarga = customProgressDialog(myContext,"Se esta guardando los cambios en su configuracion2, espere"
			);
		// The dialog is shown before the save thread starts. The handler can then dismiss it
		// whenever message 1 arrives.
		dialogCarga.show();
		changeConfigInServer();
	}

	public void changeConfigInServer() {
		Thread t = new Thread() {
			public void run() {
				// The save runs on a worker thread. Message 1 is posted only after this call
				// returns, and the code shown does not check whether it succeeded before the
				// handler reports success.
				profileService.saveProfileStatusConfig(profileStatusConfig);
				handler.sendEmptyMessage(1);
			}
		};
		t.start();
	}
}
