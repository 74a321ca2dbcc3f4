package es.vallatec.loc.droid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bribedex.session.SessionData;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class TabPageIndicatorThemeTest {

	/** The four tabbed screens show one tab per page, styled by the library's Widget.TabPageIndicator, and a tab turns the page. */
	@Test
	public void tabbedScreensShowTheLibraryTabs() {
		Backend.start();
		SessionData.IDUSER = 1;
		Class<?>[] screens = { Search.class, MyTrack.class, MyEvent.class, MainProfile.class };
		for (Class<?> screen : screens) {
			@SuppressWarnings("unchecked")
			Class<Activity> c = (Class<Activity>) screen;
			Activity a = Robolectric.buildActivity(c,
					new Intent(RuntimeEnvironment.getApplication(), c).putExtra("userId", "1")).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
			TabPageIndicator indicator = (TabPageIndicator) a.findViewById(R.id.indicator);
			ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
			assertEquals(screen.getSimpleName(), pager.getAdapter().getCount(), tabs.getChildCount());
			int padding = Math.round(22 * a.getResources().getDisplayMetrics().density);
			for (int i = 0; i < tabs.getChildCount(); i++) {
				TextView tab = (TextView) tabs.getChildAt(i);
				assertEquals(pager.getAdapter().getPageTitle(i).toString().toUpperCase(), tab.getText().toString());
				assertEquals(padding, tab.getPaddingLeft());
				assertNotNull(tab.getBackground());
			}
			tabs.getChildAt(1).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(1, pager.getCurrentItem());
			assertTrue(tabs.getChildAt(1).isSelected());
		}
		SessionData.IDUSER = null;
	}
}
