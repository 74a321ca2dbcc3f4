/*
 * Lists a user's badges in three tables: gold, silver and bronze. onCreate reads the "userId"
 * extra and starts a thread that fetches the badges into mBadgeUsers, then sends message 0. The
 * handler, on the main thread, uses only the first BadgeUser and calls createMetal for each of the
 * three metal types. createMetal adds a numbered row per badge, or one notice row when that type
 * has none. The type string "golden", "silver" or "bronze" picks the table that addMetal writes
 * to.
 */
package es.vallatec.loc.droid.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bribedex.activity.extension.ActivityBribedex;

import es.vallatec.loc.droid.bean.Badge;
import es.vallatec.loc.droid.bean.BadgeUser;

import java.util.List;

public class ProfileBadgeActivity extends ActivityBribedex {

	/************************************************************************/
	/*		ATTRIBUTES														*/
	/************************************************************************/
	
	private List<BadgeUser> mBadgeUsers;
	private String mUserId;

	/************************************************************************/
	/*		METHODS															*/
	/************************************************************************/
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_badge);

		setMenuSlide((ScrollView) findViewById(R.id.scroll_stadistics), mActivity);
		
		mContext = this;
		mActivity = this;
		
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras with a "userId" string; getExtras() returns null when there
		// are none, and this call would then throw.
		mUserId = extras.getString("userId");
		
		getBadgeUsers(mUserId);
		
	}
	
	private void getBadgeUsers(final String mUserId) {
		
		final Thread mThread = new Thread() {
			
            @Override
            public void run() {
				// Written off the main thread; the handler reads it only after message 0, which is
				// sent after this assignment.
				mBadgeUsers = userService.getBadges(mUserId);
				handler.sendEmptyMessage(0);
            }
        };
        
        // starts the thread
        mThread.start();
		
	}

	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				
				/********************************************************/
				// Generamos el listado de medallas
				/********************************************************/
				case 0:
					
					if(mBadgeUsers!=null && mBadgeUsers.size()>0){
						
						// Only the first BadgeUser is shown; any further entries are ignored.
						BadgeUser badgeUser = mBadgeUsers.get(0);
						
						createMetal(badgeUser, "golden");
						createMetal(badgeUser, "silver");
						createMetal(badgeUser, "bronze");

					} else {
						
						addNoGoldMetal();
						addNoSilverMetal();
						addNoBronzeMetal();

					}

					
					break;
					
				default :
					break;
				
			}																
			
		}
	};
	
	/**
	 * Calls getBadges twice for the same type. A null list and an empty list both produce the
	 * single notice row.
	 */
	private void createMetal(BadgeUser pBadgeUser, final String pTipoMetal) {

		String descripcion = "";

		if (pBadgeUser.getBadges(pTipoMetal) != null) {

			List<Badge> medallas  = pBadgeUser.getBadges(pTipoMetal);

			if(medallas!=null && medallas.size()>0){
			
				// Each badge becomes its own numbered row through addMetal.
				for (Badge medalla : medallas) {
					
					descripcion = medalla.getDescription();
					
					// Galardon
					addMetal(descripcion, pTipoMetal, true);
					
				}
				
			} else {
				// Notificacion
				addNoMetal(pTipoMetal);
			}

		} else {
			// No hay medallas de pTipoMetal
			addNoMetal(pTipoMetal);
		}
	}
	
	private void addNoGoldMetal() {
	}

	private void addNoSilverMetal() {
	}

	private void addNoBronzeMetal() {
	}
	
	/**
	 * Adds the notice with pEsMetal false, so the row is indented by three spaces instead of
	 * numbered.
	 */
	private void addNoMetal(final String pTipoMetal) {
		// Notificacion
		String infoNoMedallas = "no has conseguido todavia ninguna medalla";
		addMetal(infoNoMedallas, pTipoMetal, false);
	}
	
	/**
	 * Agrega una medalla a la tabla del metal indicado
	 * 
	 * @param data
	 */
	private void addMetal(final String data, final String pTipoMetal, final boolean pEsMetal) {

		// Stays null for any type other than the three known strings, and getChildCount below
		// would then throw.
		TableLayout tableGoldMetal = null;
		
		if ("golden".equals(pTipoMetal)) {
			tableGoldMetal = (TableLayout) findViewById(R.id.table_gold_metal);
		} else if ("silver".equals(pTipoMetal)) {
			tableGoldMetal = (TableLayout) findViewById(R.id.table_silver_metal);
		} else if ("bronze".equals(pTipoMetal)) {
			tableGoldMetal = (TableLayout) findViewById(R.id.table_bronze_metal);
		}

		LinearLayout linearLayoutBadge = new LinearLayout(mContext);
		LinearLayout.LayoutParams	lparamsBadge = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearLayoutBadge.setLayoutParams(lparamsBadge);
		linearLayoutBadge
			.setBackgroundColor(Color.parseColor("#FFFFFFFF"));

		// Numbers the row one past the rows already in the table: the first badge reads "1. ..."
		// and the third "3. ...".
		int numMetal = tableGoldMetal.getChildCount() + 1;
		
		// Texto medalla
		TextView textBadge = new TextView(mContext);
		
		if (pEsMetal) {
			textBadge.setText(numMetal + ". " + data);
		} else {
			textBadge.setText("   " + data);
		}
		
		textBadge.setTextColor(Color.parseColor("#222222"));
		linearLayoutBadge.addView(textBadge);
		
		TableRow tr = new TableRow(mContext);
		tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		tr.setGravity(Gravity.CENTER);
		// Weight 1 with FILL_PARENT stretches the badge cell across the whole row.
		tr.addView(linearLayoutBadge, new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1f));

		tableGoldMetal.addView(tr) ;
	}
	
}
