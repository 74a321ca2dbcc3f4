/*
 * Shows, in the text field, the "description" entry of the map the user picks from the suggestion
 * list, instead of the map's own string form.
 */
package es.vallatec.loc.droid.componets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.HashMap;

public class AddressAutoCompleteTextView extends AutoCompleteTextView {

	
	public AddressAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	
	@Override
  	protected CharSequence convertSelectionToString(Object selectedItem) 
  	{
			// Every suggestion item must be a HashMap, or this cast throws; a map with no
			// "description" key yields null text.
			HashMap<String,Object> hm = (HashMap<String,Object>) selectedItem;
  	
  			return (CharSequence) hm.get("description");
  	}
	
	
}
