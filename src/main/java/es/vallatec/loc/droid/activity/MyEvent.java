/*
 * Hosts a three-tab pager of event lists and lets the user narrow the current tab by modality and
 * difficulty. MyEventAdapter builds one fragment per tab. The options popup opens filter dialogs,
 * and their button handlers write into the filter of the tab currently shown. Each filter lives in
 * a static field of its fragment class, created lazily by getSelectedFilterTab through
 * initFilterEvent, so it outlives any one instance of this activity. After a change, refresh finds
 * the visible fragment by its pager tag and asks it to reload, and onActivityResult uses the same
 * tags to pass results from child screens to the owner tab.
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
import com.bribedex.activity.fragment.FollowingEventFragment;
import com.bribedex.activity.fragment.MyEventOwnerFragment;
import com.bribedex.activity.fragment.NearEventFragment;
import com.viewpagerindicator.TabPageIndicator;

import es.vallatec.loc.droid.R;
import es.vallatec.loc.droid.adapter.OptionMenuHoloAdapter;
import es.vallatec.loc.droid.bean.FilterEvento;
import es.vallatec.loc.droid.bean.User;
import es.vallatec.loc.droid.componets.DialogHolo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyEvent extends FragmentActivityBribeDex {	
	/**
	 * Reassigned every time the adapter builds tab 0, so it points at the most recently created
	 * owner fragment.
	 */
	public static MyEventOwnerFragment myEventOwnerFragment;
    private static final String[] CONTENT = new String[] { "MIS EVENTOS", "CERCANOS", "SEGUIDOS" };
    private FragmentPagerAdapter mAdapter;
    private ViewPager mPager;
    /**
     * Static, so the value from the last launch is shared by every instance of this activity.
     */
    private static String userId;
    private Map<Integer,Boolean>tabstatusMap = new HashMap<Integer,Boolean> ();
    private Context mContext;
    private Activity mActivity;
    private User user = new User();
    private DialogHolo dialogResultado;
    private DialogHolo alertDialogModalidad;
    private DialogHolo alertDialogDificultad;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myevent);
		mContext=this;
		mActivity=this;
		Bundle extras = getIntent().getExtras();
		// getExtras returns null when the launching intent carries no extras, so callers must
		// always pass a bundle holding userId.
		userId = extras.getString("userId");
        mAdapter = new MyEventAdapter(getSupportFragmentManager());
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        mContext=this;  
	}	
	
	/**
	 * FragmentPagerAdapter calls getItem only when no fragment is yet stored under a tab's tag, so
	 * each case runs once per tab while the fragment manager keeps that fragment.
	 */
	class MyEventAdapter extends FragmentPagerAdapter {
        public MyEventAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f;
            switch (position) {
				case 0:
					myEventOwnerFragment = new MyEventOwnerFragment();
					myEventOwnerFragment.initialize();
					f = myEventOwnerFragment;
					break;
				case 1:
					f = new NearEventFragment();
					break;
				case 2:
					FollowingEventFragment followingEventFragment = new FollowingEventFragment();
					followingEventFragment.initialize();
					f = followingEventFragment;
					break;
				default:
					throw new IllegalArgumentException("not this many fragments: " + position);
            }
            return f;
        }        

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any index inside the title array; for example, position 4 with
            // three titles yields index 1, CERCANOS.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            // The tab count comes from the title array, so adding a title without a matching
            // getItem case makes getItem throw for that position.
            return CONTENT.length;
        }
    }
	
	/**
	 * Entry order fixes the click index: 0 modality, 1 level, 2 distance; index 3 matches no
	 * branch in the listener and only hides the popup.
	 */
	public void onclickOptions(View view){
		// Current Options
		List<String> options = new ArrayList<String>();
		options.add(getString(R.string.optionModality));
		options.add(getString(R.string.optionLevel));
		options.add(getString(R.string.optionDistance));
		options.add(getString(R.string.optionShowComments));
		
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
				}
				else if(seleccionado==2){
					onButtonKmSelector();
				}
			}
		});		
		alertDialogTrackOptions.show();
	}
	
	public void onButtonKmSelector(){

	}

	public void onButtonModalitySelector(){
		// Kept in a field because the modality handlers below dismiss it, so they rely on this
		// method having run first.
		alertDialogModalidad = DialogUtils.dialogModalidad(mContext, this);
		alertDialogModalidad.show();
	}
	
	private void onButtonDifficultySelector(){
		alertDialogDificultad = DialogUtils.dialogDificultad(mContext, this);
		alertDialogDificultad.show();
	}

	
	/**
	 * Modality codes written by these handlers are -1 for any, 1 Mtb, 2 Ciclismo, 4 Running and 3
	 * Senderismo; each handler then dismisses the dialog and reloads the visible tab.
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
	 * Returns the filter of the page the pager shows, creating it with initFilterEvent on first
	 * use; for an index outside 0 to 2 it returns null.
	 */
	public FilterEvento getSelectedFilterTab(){
		FilterEvento mFilterEvent=null;
		int selectedTab = mPager.getCurrentItem();
		if(selectedTab==0){
			if (MyEventOwnerFragment.mFilterEvent==null){
				MyEventOwnerFragment.mFilterEvent = initFilterEvent();
			}
			mFilterEvent = MyEventOwnerFragment.mFilterEvent;

		}else if(selectedTab==1){
			if (NearEventFragment.mFilterEvent==null){
				NearEventFragment.mFilterEvent = initFilterEvent();
			}
			mFilterEvent = NearEventFragment.mFilterEvent;
		}else if(selectedTab==2){
			if (FollowingEventFragment.mFilterEvent==null){
				FollowingEventFragment.mFilterEvent = initFilterEvent();
			}
			mFilterEvent = FollowingEventFragment.mFilterEvent;
		}
		return mFilterEvent;
	}
		
	public void refresh(){
		// FragmentPagerAdapter tags each fragment as android:switcher:<pager id>:<position>, so
		// this finds the current page's fragment without holding a reference to it.
		Fragment f = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + mPager.getCurrentItem());			
		// Skips the reload when the page's fragment was never created or its view is not built
		// yet.
		if (f == null || f.getView() == null) {
			return;
		}
		
		int selectedTab = mPager.getCurrentItem();

		if(selectedTab==0){
			MyEventOwnerFragment myEventTab = (MyEventOwnerFragment)f;
			myEventTab.refresh();
		}else if(selectedTab==1){
			NearEventFragment nearEventTab = (NearEventFragment)f;
			nearEventTab.refresh();
		}else if(selectedTab==2){
			FollowingEventFragment followingEventTab = (FollowingEventFragment)f;
			followingEventTab.refresh();
		}

	}
	
	/**
	 * -1 is the same "any" value the Cualquier buttons write, so a fresh filter restricts nothing.
	 */
	public FilterEvento initFilterEvent(){
		FilterEvento mFilterEvent = new FilterEvento();
		
		mFilterEvent.setTipoDificultad(-1);
		mFilterEvent.setTipoModalidad(-1);
		mFilterEvent.setTipoEvento(-1);

		return mFilterEvent;
	}
    
    public void onSubirEventos(View view){
    }
    
    /**
     * Message 0 shows a not-logged-in prompt: the positive button opens LoginActivity and the
     * negative one only closes the prompt.
     */
    private Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
			switch(msg.what) {			

				case 0:
					dialogResultado = DialogUtils.customAlertDialog(mContext,"Sin logear", "No estas logeado en el sistema", R.drawable.iconapp, "Aceptar", "Cancelar",(Activity)mContext);
					dialogResultado.getButtonPositive().setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialogResultado.dismiss();
				    	    Intent intent = new Intent(MyEvent.this, LoginActivity.class);
				        	Bundle bundle = new Bundle();
				        	intent.putExtras(bundle);
				        	MyEvent.this.startActivity(intent);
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
		
		// Looked up by pager tag rather than through the static field, so this is the fragment the
		// manager currently holds for tab 0.
		Fragment fragmentOwner = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		Fragment fragmentFavorites = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		int selectedTab = mPager.getCurrentItem();

		// For request code 2, refreshAdd runs when tab 0 is visible and refreshAddNoTab runs
		// otherwise.
		if(requestCode==2){
			if (selectedTab==0){
				((MyEventOwnerFragment)fragmentOwner).refreshAdd();
			}else
			{
				((MyEventOwnerFragment)fragmentOwner).refreshAddNoTab();
			}
			
		}
		else if (requestCode==20){
			// A missing intent, or a result extra other than 21, leaves the lists untouched.
			if (data != null && (data.getIntExtra("result", 0) == 21)){
				if (selectedTab==0){
					String trackDeleteId = data.getStringExtra("trackId");
					Integer rowPosition = data.getIntExtra("rowPosition", 0);			
				}else{
					((MyEventOwnerFragment)fragmentOwner).notificationChangeStatusEvent();
				}						
			}
		}		
	}    
}
