/*
 * Shows a user's profile statistics and lets the user filter them by time interval, by sport
 * modality and by a track or trainer tab. Each filter tap stores its choice in a field.
 * getStadistics then picks the track or trainer fetch from sessionId and passes the current
 * modality and interval. Each fetch takes a new request number, calls the user service on a worker
 * thread and posts the result to the handler. The handler fills the views on the main thread only
 * when that number still matches requestSeq, while the highlight helpers recolor the filter
 * buttons separately.
 */
package es.vallatec.loc.droid.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;

import es.vallatec.loc.droid.bean.Stadistics;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ProfileStadisticsActivity extends ActivityBribedex {

	/**
	 * Last result the handler accepted; replaced on every message that passes the request check.
	 */
	private Stadistics stadistics;
	/**
	 * Modality filter sent to the service; it starts at -1, the same value the
	 * onButtonCualquierModalidad button sets, and activateSportSelected lights the fifth sport
	 * view for it.
	 */
	private int modalityId = -1;
	private int sessionId = 0;// 0 is Track
	/**
	 * Interval filter sent to the service; it is -1 until an interval button sets it to a value
	 * from 1 to 5.
	 */
	private int intervalId = -1;
	private String mUserId;
	/**
	 * Number of the latest fetch; it is only incremented and read on the main thread, so the
	 * handler can compare against it without locking.
	 */
	private int requestSeq = 0;
	private DialogHolo mAlertDialogModalidad;
	/**
	 * Built during activity construction without a looper argument, so messages run on the thread
	 * that created the activity. what 0 carries a track result, what 1 a trainer result, and arg1
	 * carries the request number.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A reply whose number is not the latest is dropped, so a slow earlier fetch
				// cannot overwrite the figures for a newer filter.
				if (msg.arg1 != requestSeq) {
					break;
				}
				stadistics = (Stadistics) msg.obj;
				SimpleDateFormat shf = new SimpleDateFormat("HH:mm");
				shf.setTimeZone(TimeZone.getTimeZone("UTC"));
				// Shows at most two decimals with no trailing zeros; with the distance divided by
				// 1000, 12340 shows 12.34 and 5000 shows 5.
				DecimalFormat df = new DecimalFormat("#.##");
				((TextView) findViewById(R.id.num_session))
						.setText(String.valueOf(stadistics
								.getNumTrackSessions()));
				((TextView) findViewById(R.id.distancia_total))
						.setText(df.format((double) stadistics
								.getTotalDistance() / (double) 1000));
				// Total time is divided by 60000 into whole minutes, then split into hours and
				// minutes. For example, 5400000 gives 90 minutes and shows 01:30; hours are not
				// capped, so 1500 minutes shows 25:00.
				long totalMinutes = stadistics.getTotalTime() / 60000;
				String time = String.format("%02d:%02d", totalMinutes / 60, totalMinutes % 60);
				((TextView) findViewById(R.id.tiempo_total)).setText(time);
				double velocidadMedia = 0;
				// The stored average speed is divided by the overall session count, for example 60
				// over 3 sessions shows 20; with no sessions the guard leaves 0.
				if (stadistics.getNumSessions() != 0) {
					velocidadMedia = stadistics.getAverageSpeed()
							/ stadistics.getNumSessions();
				}
				((TextView) findViewById(R.id.velocidad_media)).setText(df
						.format(velocidadMedia));
				((TextView) findViewById(R.id.up_hill)).setText(df
						.format(stadistics.getTotalUpHill()));
				((TextView) findViewById(R.id.down_hill)).setText(df
						.format(stadistics.getTotalDownHill()));
				((TextView) findViewById(R.id.visitas_totales))
						.setText(String.valueOf(stadistics.getTotalViews()));
				break;
			// Same layout as case 0, except that the session count comes from
			// getNumTrainerSession; speed still divides by getNumSessions.
			case 1:
				if (msg.arg1 != requestSeq) {
					break;
				}
				stadistics = (Stadistics) msg.obj;
				SimpleDateFormat shf1 = new SimpleDateFormat("HH:mm");
				shf1.setTimeZone(TimeZone.getTimeZone("UTC"));
				DecimalFormat df1 = new DecimalFormat("#.##");
				((TextView) findViewById(R.id.num_session))
						.setText(String.valueOf(stadistics
								.getNumTrainerSession()));
				((TextView) findViewById(R.id.distancia_total))
						.setText(df1.format((double) stadistics
								.getTotalDistance() / (double) 1000));
				long totalMinutes1 = stadistics.getTotalTime() / 60000;
				String time1 = String.format("%02d:%02d", totalMinutes1 / 60, totalMinutes1 % 60);
				((TextView) findViewById(R.id.tiempo_total)).setText(time1);
				double velocidadMedia1 = 0;
				if (stadistics.getNumSessions() != 0) {
					velocidadMedia1 = stadistics.getAverageSpeed()
							/ stadistics.getNumSessions();
				}
				((TextView) findViewById(R.id.velocidad_media)).setText(df1
						.format(velocidadMedia1));
				((TextView) findViewById(R.id.up_hill)).setText(df1
						.format(stadistics.getTotalUpHill()));
				((TextView) findViewById(R.id.down_hill)).setText(df1
						.format(stadistics.getTotalDownHill()));
				((TextView) findViewById(R.id.visitas_totales))
						.setText(String.valueOf(stadistics.getTotalViews()));
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features can no longer be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_stadistics);
		super.setMenuSlide((ScrollView)findViewById(R.id.scroll_stadistics),mActivity);
		mContext = this;
		mActivity = this;
		// The launching intent must carry a userId extra holding a number, because both fetch
		// methods parse it with Integer.parseInt on their worker thread.
		Bundle extras = getIntent().getExtras();
        mUserId = extras.getString("userId");
		// The first fetch uses the starting state: track tab, modality -1 and interval -1.
		getStadistics( mUserId, modalityId,intervalId);
	}

	/**
	 * Dispatches on sessionId: 0 fetches track statistics and any other value fetches trainer
	 * statistics; the parameters shadow the fields of the same names.
	 */
	private void getStadistics(final String mUserId, final Integer modalityId,final Integer intervalId) {
		if(this.sessionId==0){
			getTrackStadistics(mUserId, modalityId, intervalId);
		}else{
			getTrainerStadistics(mUserId, modalityId, intervalId);
		}

	}
	
	private void getTrackStadistics(final String mUserId, final Integer modalityId,final Integer intervalId){
		// The number is taken on the main thread before the worker starts. If two taps start
		// requests 3 and 4 and the reply for 3 arrives last, it no longer matches requestSeq 4 and
		// is ignored.
		final int request = ++requestSeq;
		new Thread() {
			@Override
			public void run() {
				// Runs off the main thread and only hands the result to the handler. Views are
				// updated once the handler gets message 0. The handler only shows the result of
				// the latest request.
				Stadistics result = userService.findTrackStadistisByUser(Integer.parseInt(mUserId),modalityId,intervalId);
				handler.obtainMessage(0, request, 0, result).sendToTarget();
			}
		}.start();
	}

	private void getTrainerStadistics(final String mUserId, final Integer modalityId,final Integer intervalId){
		final int request = ++requestSeq;
		new Thread() {
			@Override
			public void run() {
				Stadistics result = userService.findTrainerStadistisByUser(Integer.parseInt(mUserId),modalityId,intervalId);
				// Posts with what 1, so the handler reads the trainer session count instead of the
				// track one.
				handler.obtainMessage(1, request, 0, result).sendToTarget();
			}
		}.start();
	}

	//Controladores de click sobre los botones
	public void onButtononeMount(View view) {
		// The interval buttons set ids 1 to 5 in this order, refetch with the current tab and
		// modality, then recolor the interval row.
		intervalId = 1;
		getStadistics(mUserId, modalityId,intervalId);
		activateTimeSelected(intervalId);
	}

	public void onButtonthreeMount(View view) {
		intervalId = 2;
		getStadistics(mUserId, modalityId,intervalId);
		activateTimeSelected(intervalId);
	}

	public void onButtonsixMount(View view) {
		intervalId = 3;
		getStadistics(mUserId, modalityId,intervalId);
		activateTimeSelected(intervalId);
	}

	public void onButtononeYear(View view) {
		intervalId = 4;
		getStadistics(mUserId, modalityId,intervalId);
		activateTimeSelected(intervalId);
	}

	public void onButtontwoYear(View view) {
		intervalId = 5;
		getStadistics(mUserId, modalityId,intervalId);
		activateTimeSelected(intervalId);
	}
	
	/**
	 * The sport buttons set modality -1 or 1 to 4, refetch with the current tab and interval, then
	 * recolor the sport row.
	 */
	public void onButtonCualquierModalidad(View view) {
		modalityId = -1;
		getStadistics(mUserId, modalityId, intervalId);
		activateSportSelected(modalityId);
	}

	public void onButtonMtb(View view) {
		modalityId = 1;
		getStadistics(mUserId, modalityId, intervalId);
		activateSportSelected(modalityId);
	}

	public void onButtonCiclismo(View view) {
		modalityId = 2;
		getStadistics(mUserId, modalityId, intervalId);
		activateSportSelected(modalityId);
	}

	public void onButtonSenderismo(View view) {
		modalityId = 3;
		getStadistics(mUserId, modalityId, intervalId);
		activateSportSelected(modalityId);
	}

	public void onButtonRunning(View view) {
		modalityId = 4;
		getStadistics(mUserId, modalityId, intervalId);
		activateSportSelected(modalityId);
	}
	
	public void onClickTrack(View view){		
		// sessionId is set before getStadistics because that method picks the fetch from it; the
		// tab colors are swapped, then the figures reload for the current filters.
		sessionId=0;
		((LinearLayout) findViewById(R.id.selected_tab_track)).setBackgroundColor(Color.parseColor("#ff33b5e5"));
		((LinearLayout) findViewById(R.id.selected_tab_trainer)).setBackgroundColor(Color.parseColor("#ff888888"));
		getStadistics(mUserId, modalityId, intervalId);
	}

	public void onClickTrainer(View view){	
		sessionId=1;
		((LinearLayout) findViewById(R.id.selected_tab_track)).setBackgroundColor(Color.parseColor("#ff888888"));
		((LinearLayout) findViewById(R.id.selected_tab_trainer)).setBackgroundColor(Color.parseColor("#ff33b5e5"));
		getStadistics(mUserId, modalityId, intervalId);
	}
	
	/**
	 * Greys all five sport views, then lights the one matching the id: 1 to 4 map to views 1 to 4
	 * and -1 maps to view 5.
	 */
	public void activateSportSelected(int idSelected) {

		((ImageView) findViewById(R.id.selected_sport1)).setBackgroundColor(Color.parseColor("#ff888888"));
		((ImageView) findViewById(R.id.selected_sport2)).setBackgroundColor(Color.parseColor("#ff888888"));
		((ImageView) findViewById(R.id.selected_sport3)).setBackgroundColor(Color.parseColor("#ff888888"));
		((ImageView) findViewById(R.id.selected_sport4)).setBackgroundColor(Color.parseColor("#ff888888"));
		((ImageView) findViewById(R.id.selected_sport5)).setBackgroundColor(Color.parseColor("#ff888888"));
		if (idSelected == 1) {
			((ImageView) findViewById(R.id.selected_sport1)).setBackgroundColor(Color.parseColor("#ff33b5e5"));
		}
		if (idSelected == 2) {
			((ImageView) findViewById(R.id.selected_sport2)).setBackgroundColor(Color.parseColor("#ff33b5e5"));
		}
		if (idSelected == 3) {
			((ImageView) findViewById(R.id.selected_sport3)).setBackgroundColor(Color.parseColor("#ff33b5e5"));
		}
		if (idSelected == 4) {
			((ImageView) findViewById(R.id.selected_sport4)).setBackgroundColor(Color.parseColor("#ff33b5e5"));
		}
		if (idSelected == -1) {
			((ImageView) findViewById(R.id.selected_sport5)).setBackgroundColor(Color.parseColor("#ff33b5e5"));
		}
		
	}

	/**
	 * Uses the same pattern for the interval buttons: ids 1 to 4 light buttons 1 to 4 and -1
	 * lights button 5.
	 */
	public void activateTimeSelected(int idSelected) {
		((Button) findViewById(R.id.selected_time1)).setBackgroundColor(Color.parseColor("#ff888888"));
		((Button) findViewById(R.id.selected_time2)).setBackgroundColor(Color.parseColor("#ff888888"));
		((Button) findViewById(R.id.selected_time3)).setBackgroundColor(Color.parseColor("#ff888888"));
		((Button) findViewById(R.id.selected_time4)).setBackgroundColor(Color.parseColor("#ff888888"));
		((Button) findViewById(R.id.selected_time5)).setBackgroundColor(Color.parseColor("#ff888888"));
		if (idSelected == 1) {
			((Button) findViewById(R.id.selected_time1)).setBackgroundColor(Color.parseColor("#ff33b5e5"));
		}
		if (idSelected == 2) {
			((Button) findViewById(R.id.selected_time2)).setBackgroundColor(Color.parseColor("#ff33b5e5"));
		}
		if (idSelected == 3) {
			((Button) findViewById(R.id.selected_time3)).setBackgroundColor(Color.parseColor("#ff33b5e5"));
		}
		if (idSelected == 4) {
			((Button) findViewById(R.id.selected_time4)).setBackgroundColor(Color.parseColor("#ff33b5e5"));
		}
		if (idSelected == -1) {
			((Button) findViewById(R.id.selected_time5)).setBackgroundColor(Color.parseColor("#ff33b5e5"));
		}
		
	}	
}
