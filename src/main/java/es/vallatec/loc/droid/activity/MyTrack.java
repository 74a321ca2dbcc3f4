/*
 * Hosts a four-tab pager of track lists and lets the user filter the current tab by modality and
 * difficulty and choose its sort order. MyTrackAdapter builds one fragment per tab. The options
 * popup opens dialogs whose handlers update the current tab's filter, obtained from
 * getSelectedFilterTab, and then call refresh. Filters are kept in static fields of the fragment
 * classes, so they persist across activity instances. onSubirRutas either launches track creation
 * with request code 2 or posts message 0 for a login prompt, and onActivityResult routes request
 * codes 2 and 20 to the owner and favorites fragments found by their pager tags.
 */
package es.vallatec.loc.droid.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import com.bribedex.activity.extension.DialogUtils;
import com.bribedex.activity.extension.FragmentActivityBribeDex;
import com.bribedex.activity.fragment.FollowingTracksFragment;
import com.bribedex.activity.fragment.MyFavoritesFragment;
import com.bribedex.activity.fragment.MyTrackOwnerFragment;
import com.bribedex.activity.fragment.NearTrackFragment;
import com.bribedex.session.SessionData;
import com.viewpagerindicator.TabPageIndicator;

import es.vallatec.loc.droid.R;
import es.vallatec.loc.droid.adapter.OptionMenuHoloAdapter;
import es.vallatec.loc.droid.bean.FilterTrack;
import es.vallatec.loc.droid.bean.Track;
import es.vallatec.loc.droid.bean.User;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTrack extends FragmentActivityBribeDex {	
	/**
	 * Reassigned each time the adapter builds tab 1, so it refers to the latest favorites fragment
	 * created.
	 */
	public static MyFavoritesFragment myFavoritesFragment;
    private static final String[] CONTENT = new String[] { "MIS RUTAS", "FAVORITAS", "CERCANAS", "SEGUIDOS" };
    protected static final String TAG = null;
    private FragmentPagerAdapter mAdapter;
    private ViewPager mPager;
    /**
     * Static, so it is shared by all instances and overwritten on each launch.
     */
    private static String userId;
    private Map<Integer,Boolean>tabstatusMap = new HashMap<Integer,Boolean> ();
    private Context mContext;
    private Activity mActivity;
    private User user = new User();
    private DialogHolo dialogResultado;
    private DialogHolo alertDialogModalidad;
    private DialogHolo alertDialogDificultad;
    private DialogHolo mAlertDialogOrderFilter;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Has to precede setContentView, because Android refuses window features after content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mytrack);
		mContext=this;
		mActivity=this;
		Bundle extras = getIntent().getExtras();
		// getExtras is null if the intent has no extras, so the caller must always supply a bundle
		// containing userId.
		userId = extras.getString("userId");
        mAdapter = new MyTrackAdapter(getSupportFragmentManager());
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        mContext=this;
	}	
	
	/**
	 * getItem runs only for a tab whose tagged fragment is not already held by the fragment
	 * manager.
	 */
	class MyTrackAdapter extends FragmentPagerAdapter {

        public MyTrackAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f;
            switch (position) {
				case 0:
					// initialize is invoked on the class itself, before the instance is
					// constructed.
					MyTrackOwnerFragment.initialize();
					f = new MyTrackOwnerFragment();
					break;
				case 1:
					MyFavoritesFragment.initialize();
					myFavoritesFragment = new MyFavoritesFragment();
					f = myFavoritesFragment;
					break;
				case 2:
					f = new NearTrackFragment();
					break;
				case 3:
					f = new FollowingTracksFragment();
					break;
				default:
					throw new IllegalArgumentException("not this many fragments: " + position);
            }
            return f;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            // Takes the position modulo the title count; for example, position 5 with four titles
            // gives index 1, FAVORITAS.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }
	
	/**
	 * The click index follows insertion order: 0 modality, 1 level, 2 sort order.
	 */
	public void onclickOptions(View view){
		// Current Options
		List<String> options = new ArrayList<String>();
		options.add(getString(R.string.optionModality));
		options.add(getString(R.string.optionLevel));
		options.add(getString(R.string.optionShort));

		
		new OptionMenuHoloAdapter(mContext, options);
				
		final DialogHolo alertDialogTrackOptions = DialogUtils.popUpMenu(mContext, view, options,true);		
		alertDialogTrackOptions.getListMenuOptions().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView,
					int seleccionado, long id) {
				alertDialogTrackOptions.hide();
				if (seleccionado==0){
					onButtonModalitySelector();
				}else if(seleccionado==1){
					onButtonDifficultySelector();
				}else if(seleccionado==2){
					onOptionOrderFilter();
				}
				else if(seleccionado==3){
					onButtonKmSelector();
				}
				else if(seleccionado==4){
					onButtonKmSelector();
				}
			}
		});		
		alertDialogTrackOptions.show();
	}
	
	private void onOptionOrderFilter() {
		// Stored because onButtonDateOrder, onButtonRankingOrder and onButtonValorationOrder
		// dismiss this field, so they rely on this method having run first.
		mAlertDialogOrderFilter = DialogUtils.dialogOrderFilter(mContext, this);
		mAlertDialogOrderFilter.show();
	}

	public void onButtonKmSelector(){

	}

	public void onButtonModalitySelector(){
		// Kept in a field for the modality handlers, which dismiss it after writing the filter.
		alertDialogModalidad = DialogUtils.dialogModalidad(mContext, this);
		alertDialogModalidad.show();
	}
	
	private void onButtonDifficultySelector(){
		alertDialogDificultad = DialogUtils.dialogDificultad(mContext, this);
		alertDialogDificultad.show();
	}

	
	/**
	 * Modality codes are -1 for any, 1 Mtb, 2 Ciclismo, 4 Running and 3 Senderismo; each handler
	 * then dismisses the dialog and refreshes the visible tab.
	 */
	public void onButtonCualquierModalidad(View view){
		getSelectedFilterTab().setTipoModalidad(-1);
		alertDialogModalidad.dismiss();
		refresh();
	}

	public void onButtonMtb(View view){
		getSelectedFilterTab().setTipoModalidad(1);
		alertDialogModalidad.dismiss();
		refresh();
	}
	public void onButtonCiclismo(View view){
		getSelectedFilterTab().setTipoModalidad(2);
		alertDialogModalidad.dismiss();
		refresh();
	}
	public void onButtonRunning(View view){
		getSelectedFilterTab().setTipoModalidad(4);
		alertDialogModalidad.dismiss();
		refresh();
	}
	public void onButtonSenderismo(View view){
		getSelectedFilterTab().setTipoModalidad(3);
		alertDialogModalidad.dismiss();
		refresh();
	}
	
	/**
	 * Difficulty codes are -1 for any, 1 Facil, 2 Media and 3 Dificil, with the same
	 * dismiss-then-refresh order.
	 */
	public void onButtonCualquieraDificultad(View view){
		getSelectedFilterTab().setTipoDificultad(-1);
		alertDialogDificultad.dismiss();		
		refresh();
	}

	public void onButtonFacil(View view){
		getSelectedFilterTab().setTipoDificultad(1);
		alertDialogDificultad.dismiss();		
		refresh();
	}
	public void onButtonMedia(View view){
		getSelectedFilterTab().setTipoDificultad(2);
		alertDialogDificultad.dismiss();
		refresh();
	}
	public void onButtonDificil(View view){
		getSelectedFilterTab().setTipoDificultad(3);
		alertDialogDificultad.dismiss();
		refresh();
	}

	/**
	 * Lazily creates the current tab's static filter via initFilterTrack and returns it; an index
	 * outside 0 to 3 yields null.
	 */
	public FilterTrack getSelectedFilterTab(){
		FilterTrack mFilterTrack=null;
		int selectedTab = mPager.getCurrentItem();
		if(selectedTab==0){
			if (MyTrackOwnerFragment.mFilterTrack==null){
				MyTrackOwnerFragment.mFilterTrack = initFilterTrack();
			}
			mFilterTrack = MyTrackOwnerFragment.mFilterTrack;

		}else if(selectedTab==1){
			if (MyFavoritesFragment.mFilterTrack==null){
				MyFavoritesFragment.mFilterTrack = initFilterTrack();
			}
			mFilterTrack = MyFavoritesFragment.mFilterTrack;
		}else if(selectedTab==2){
			if (NearTrackFragment.mFilterTrack==null){
				NearTrackFragment.mFilterTrack = initFilterTrack();
			}
			mFilterTrack = NearTrackFragment.mFilterTrack;
		}else if(selectedTab==3){
			if (FollowingTracksFragment.mFilterTrack==null){
				FollowingTracksFragment.mFilterTrack = initFilterTrack();
			}
			mFilterTrack = FollowingTracksFragment.mFilterTrack;
		}

		return mFilterTrack;
	}
		
	public void refresh(){
		// The FragmentPagerAdapter tag format android:switcher:<pager id>:<position> identifies
		// the fragment of the visible page.
		Fragment f = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + mPager.getCurrentItem());			
		// Returns early when that page has no fragment yet or its view has not been created.
		if (f == null || f.getView() == null) {
			return;
		}
		
		int selectedTab = mPager.getCurrentItem();
		// Any exception from a cast or a reload is caught and discarded, and a selected index of 3
		// matches no branch.
		try {
			if(selectedTab==0){
				MyTrackOwnerFragment myTrackTab = (MyTrackOwnerFragment)f;
				myTrackTab.refresh();
			}else if(selectedTab==1){
				MyFavoritesFragment myFavoriteTab = (MyFavoritesFragment)f;
				myFavoriteTab.refresh();
			}else if(selectedTab==2){
				NearTrackFragment nearTrackFragment = (NearTrackFragment)f;
				nearTrackFragment.refresh();
			}	
		} catch (Exception e) {

		}
		

	}

	
	/**
	 * Calls refreshView, not refresh, on the visible page when it is the favorites or the owner
	 * fragment; for other fragment types both casts fail and are swallowed.
	 */
	public void refreshNotify(){
		Fragment f = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + mPager.getCurrentItem());			
		if (f == null || f.getView() == null) {
			return;
		}
		
		int selectedTab = mPager.getCurrentItem();
		// Only the cast matching the current tab's fragment succeeds
		try {
			MyFavoritesFragment myFavoriteTab = (MyFavoritesFragment)f;
			myFavoriteTab.refreshView();
		} catch (Exception e) {

		}
		
		try {
			MyTrackOwnerFragment myTrackTab = (MyTrackOwnerFragment)f;
			myTrackTab.refreshView();
		} catch (Exception e) {

		}
	}

	
	public FilterTrack initFilterTrack(){
		FilterTrack mFilterTrack = new FilterTrack();
		
		// -1 matches what the "any" buttons write, so a new filter has no modality or difficulty
		// limit; the order type stays at FilterTrack's own default.
		mFilterTrack.setTipoDificultad(-1);
		mFilterTrack.setTipoModalidad(-1);

		return mFilterTrack;
	}
    
    public void onSubirRutas(View view){
		// Creation requires a session cookie and a user id that is set and not -1.
		if (SessionData.COOKIESession!=null && SessionData.IDUSER!=null && SessionData.IDUSER != -1){ 	
			Intent intent = new Intent(this, AltaDatosBasicosTrackActivity.class);	
    		Bundle b= new Bundle();
    		b.putString("idUsuario", String.valueOf(SessionData.IDUSER));
    	 	intent.putExtras(b);
    	 	// Request code 2 makes onActivityResult refresh the owner tab with the new track.
    	 	startActivityForResult(intent, 2);
		}
		else{
			// Deferred through the handler, whose message 0 builds the login prompt.
			handler.sendEmptyMessage(0);
		}  	
    }
    
    /**
     * Handles only message 0: a not-logged-in dialog whose positive button opens LoginActivity and
     * whose negative button just closes it.
     */
    private Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
			switch(msg.what) {			

				case 0:
					dialogResultado = DialogUtils.customAlertDialog(mContext,"Sin logear", "No estas logeado en el sistema", R.drawable.iconapp, "Aceptar", "Cancelar",(Activity)mContext);
					dialogResultado.getButtonPositive().setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogResultado.dismiss();
				    	    Intent intent = new Intent(MyTrack.this, LoginActivity.class);
				        	Bundle bundle = new Bundle();
				        	intent.putExtras(bundle);
				        	MyTrack.this.startActivity(intent);
						}
					});
					dialogResultado.getButtonNegative().setOnClickListener(new View.OnClickListener() {
			    		public void onClick(View v) {
			    			dialogResultado.dismiss();
			    		}
			    	});
					dialogResultado.show();
					break;
					
	         	}
        }
    };
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Any exception thrown while routing the result below is caught and discarded at the end
		// of the method.
		try {
			
			// Tab fragments are looked up by pager tag: position 0 for the owner list and 1 for
			// favorites.
			Fragment fragmentOwner = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
			Fragment fragmentFavorites = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
			int selectedTab = mPager.getCurrentItem();
			if(requestCode==2){
				if (selectedTab==0){
					((MyTrackOwnerFragment)fragmentOwner).refreshAdd();
				}else
				{
					((MyTrackOwnerFragment)fragmentOwner).refreshAddNoTab();
				}
				
			}
			else if (requestCode==20){
				// Result 21 removes a track from the owner list: on tab 0 by the returned row
				// position, elsewhere by the integer trackId extra.
				if (data != null && (data.getIntExtra("result", 0) == 21)){
					if (selectedTab==0){
						String trackDeleteId = data.getStringExtra("trackId");
						Integer rowPostion = data.getIntExtra("rowPosition", 0);
						((MyTrackOwnerFragment)fragmentOwner).setRowPosition(rowPostion);
						((MyTrackOwnerFragment)fragmentOwner).refreshDelete();
					}else{
						Integer trackDeleteId = data.getIntExtra("trackId", 0);
						((MyTrackOwnerFragment)fragmentOwner).refreshDelete(trackDeleteId);
					}						
				}
				
				// Result 22 removes a favorite: on tab 1 the id comes from the serialized Track's
				// getId, parsed with Integer.valueOf; otherwise it comes from the integer trackId
				// extra, which defaults to 0.
				if (data != null && (data.getIntExtra("result", 0) == 22)){
					if (selectedTab==1){
						Track track = (Track) data.getSerializableExtra("track");
						Integer trackId = Integer.valueOf(track.getId());
						Integer rowPosition = data.getIntExtra("rowPosition", 0);
						((MyFavoritesFragment)fragmentFavorites).refreshDeleteFavoriteTrack(trackId);
					}else{
						Integer trackFarvoriteDeleteId = data.getIntExtra("trackId", 0);
						((MyFavoritesFragment)fragmentFavorites).refreshDeleteFavoriteTrack(trackFarvoriteDeleteId);
					}
					
				}
				
				else if (data != null && (data.getIntExtra("result", 0) == 23)){
					// Result 23 adds the serialized Track to the favorites list.
					String trackAddFavoriteTrack = data.getStringExtra("trackId");
					Track track = (Track) data.getSerializableExtra("track");
					((MyFavoritesFragment)fragmentFavorites).refreshAdd(track);
				}
	
		}
		} catch (Exception e) {}
	}    

	/**
	 * Order codes are 0 date, 1 ranking and 2 valoration; each handler dismisses the sort dialog
	 * built by onOptionOrderFilter and reloads the visible tab.
	 */
	public void onButtonDateOrder(View view){
		// getSelectedFilterTab creates the filter when absent, so for tabs 0 to 3 the order type
		// is always set on an existing filter.
		FilterTrack mFilterTrack = getSelectedFilterTab();
		mFilterTrack.setOrderType(0);
		mAlertDialogOrderFilter.dismiss();
		refresh();
	}

	public void onButtonRankingOrder(View view){
		FilterTrack mFilterTrack = getSelectedFilterTab();
		mFilterTrack.setOrderType(1);
		mAlertDialogOrderFilter.dismiss();
		refresh();
	}
	public void onButtonValorationOrder(View view){
		FilterTrack mFilterTrack = getSelectedFilterTab();
		mFilterTrack.setOrderType(2);
		mAlertDialogOrderFilter.dismiss();
		refresh();
	}
}
