/*
 * Shows a static FAQ screen with the action-bar home button enabled, and sends a tap on that
 * button back to StartTrackerMainActivity.
 */
package com.bribedex.gps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.bribedex.common.Utilities;

import es.vallatec.loc.droid.activity.R;

public class ActivityFaq extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utilities.LogDebug("Faqtivity.onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq);
		setTitle(R.string.faq_title);
		// getActionBar returns null when the theme has no action bar, so the up arrow is enabled
		// only when a bar exists.
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;
	    final int itemId = item.getItemId();
	    Utilities.LogInfo("Option item selected - "+item.getTitle());
	    switch (itemId)
	    {
	        case android.R.id.home:
	             // app icon in action bar clicked; go home
	             intent = new Intent(this, StartTrackerMainActivity.class);
	             intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // reuse the existing activity instead of creating another
	             startActivity(intent);
	             break;
	    }
	    // Reached for every item, home included, so the base class still sees the selection after
	    // the navigation has started.
	    return super.onOptionsItemSelected(item);
	}
	
}
