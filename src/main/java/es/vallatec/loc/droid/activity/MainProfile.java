/*
 * Shows a user's profile as two swipeable tabs, "Rutas" and "Muro". onCreate reads the profile's
 * user id from the launching intent's extras. It then wires a ViewPager to MainProfileAdapter and
 * binds a TabPageIndicator to that pager. The adapter builds the data fragment for the first tab
 * and the wall fragment for the second. CONTENT gives both the tab count and the tab titles.
 */
package es.vallatec.loc.droid.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.bribedex.activity.extension.FragmentActivityBribeDex;
import com.bribedex.activity.fragment.MainProfileDataFragment;
import com.bribedex.activity.fragment.MainProfileWallFragment;
import com.viewpagerindicator.TabPageIndicator;

import es.vallatec.loc.droid.bean.User;

import java.util.HashMap;
import java.util.Map;

/**
 * MainProfile
 * <p/>
 * Actividad principal para mostrar el perfil del usuario
 */
public class MainProfile extends FragmentActivityBribeDex {
    /**
     * Tab order here fixes which fragment getItem creates: index 0 is the data tab and index 1 the
     * wall tab.
     */
    private static final String[] CONTENT = new String[]{"Rutas", "Muro"};
    private Context mContext = null;
    private static String userId = null;
    private Map<Integer, Boolean> tabstatusMap = new HashMap<Integer, Boolean>();
    private User user = new User();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_profile);
        mContext = this;

        //Carga parametros
        Bundle bundle = this.getIntent().getExtras();
        // The launching intent must carry extras; the id is kept in a static field shared by every
        // instance of this activity.
        userId = bundle.getString("userId");

        //Carga En funcionalidad de tabs
        FragmentPagerAdapter adapter = new MainProfileAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        // The indicator builds its tabs from the pager's adapter, so the adapter is set first.
        indicator.setViewPager(pager);
        mContext = this;
    }

    class MainProfileAdapter extends FragmentPagerAdapter {
        public MainProfileAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // With getCount at 2, position is only 0 or 1, so the modulo leaves it
                    // unchanged.
                    fragment = MainProfileDataFragment.newInstance(CONTENT[position % CONTENT.length]);
                    break;
                case 1:
                    fragment = MainProfileWallFragment.newInstance(CONTENT[position % CONTENT.length]);
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles appear upper-cased on the tabs, for example "RUTAS" and "MURO".
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }

    }

}
