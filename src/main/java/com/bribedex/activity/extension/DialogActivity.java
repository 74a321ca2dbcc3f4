/*
 * Builds the activity's custom dialogs. Each builder hides the keyboard, then inflates a layout
 * resource and fills its header, message, icon and button texts. The result is wrapped in a
 * title-less Dialog or DialogHolo with a transparent window background. Buttons and input fields
 * from the layout are handed to the DialogHolo, so the caller can reach the same views after the
 * builder returns. No builder shows its dialog; the caller does that. The two static helpers read
 * the default display's size in pixels, choosing the call by API level.
 */
package com.bribedex.activity.extension;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.componets.DialogHolo;

/**
 * Activity extension with custom dialog builders
 */

@SuppressLint("NewApi")
public class DialogActivity extends UtilActivity {

	
	/**
	 * Dialog with only progress and loading message
	 * @param context actual context
	 * @param strParmMessage validation text
	 */
	protected Dialog customProgressDialog(Context context,String strParmMessage) {

		// Inherited from UtilActivity and called first in every builder here, before any layout is
		// inflated.
		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		// The view with this id in the activity's current layout is passed as the parent. If the
		// lookup returns null, the inflater returns the new layout on its own, not attached to
		// anything.
		View layout = inflater.inflate(R.layout.alert_dialog_progress, (ViewGroup) findViewById(R.id.layout_root));

		String msg;
		// A message shorter than 200 characters gets a run of spaces appended; longer ones are
		// left as they are. For example, "Saved" (5 chars) gets the spaces, while a 250-char text
		// does not. A null message skips the padding, and TextView shows null as empty text.
		if (strParmMessage!=null && strParmMessage.length()<200){
			msg = strParmMessage
					+ "                                  ";
		}else{
			msg = strParmMessage;
		}
		
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(msg);

		// This is a plain Dialog, not a DialogHolo, so the caller gets no handle on buttons; the
		// progress layout is shown as is.
		Dialog alertDialog = new Dialog(context);

		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A ColorDrawable of color 0 is fully transparent, so only the inflated layout's own
		// background is drawn.
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// With cancelable false, neither the back key nor an outside touch dismisses it; the
		// caller must call dismiss() when loading ends.
		alertDialog.setCancelable(false);
		// Content is set last because requestWindowFeature must run before any content is added to
		// the window, or Android throws.
		alertDialog.setContentView(layout);
		return alertDialog;
	}
	
	/**
	 * custom dialog without header,tittle icon and buttons
	 * @param context actual context
	 * @param textheader header
	 * @param strParmMessage validation text
	 */
	protected DialogHolo customAlertDialog(Context context, String textheader,String strParmMessage) {

		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.alert_dialog, (ViewGroup) findViewById(R.id.layout_root));

		String msg;
		// Same padding rule as the progress dialog: only messages under 200 characters get
		// trailing spaces.
		if (strParmMessage!=null && strParmMessage.length()<200){
			msg = strParmMessage
					+ "                                  ";
		}else{
			msg = strParmMessage;
		}
		
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(msg);

	
		
		ImageView image = (ImageView) layout.findViewById(R.id.headicon);
		// This overload has no icon argument, so the header icon is removed from the layout with
		// GONE rather than left blank.
		image.setVisibility(View.GONE);
	
		
		//Positive button
		Button buttonPositive = (Button) layout.findViewById(R.id.buttonactionPositive);
		buttonPositive.setVisibility(View.GONE);
		
		//Negative button
		Button buttonNegative = (Button) layout.findViewById(R.id.buttonactionNegative);
		// Both buttons are GONE and the dialog is not cancelable, so only code can close this
		// dialog.
		buttonNegative.setVisibility(View.GONE);
	
	
		// Set up in the same order as every builder: no title first, then background, cancel rule,
		// and content view last.
		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(false);
		alertDialog.setContentView(layout);
		return alertDialog;
	}
	
	/**
	 * custom dialog with icon and without buttons
	 * @param context actual context
	 * @param textheader header
	 * @param strParmMessage validation text
	 * @param idIcon icon resource id
	 */
	protected DialogHolo customAlertDialog(Context context, String textheader,String strParmMessage,int idIcon) {

		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.alert_dialog, (ViewGroup) findViewById(R.id.layout_root));

		String msg;
		if (strParmMessage!=null && strParmMessage.length()<200){
			msg = strParmMessage
					+ "                                  ";
		}else{
			msg = strParmMessage;
		}
		
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(msg);

	
		
		ImageView image = (ImageView) layout.findViewById(R.id.headicon);
		// idIcon must be a drawable resource id from the app's resources; it replaces whatever
		// image the layout declares.
		image.setImageResource(idIcon);
	
		
		//Positive button
		Button buttonPositive = (Button) layout.findViewById(R.id.buttonactionPositive);
		// Neither button is shown, so this dialog, like the one above, can only be closed from
		// code.
		buttonPositive.setVisibility(View.GONE);
		
		//Negative button
		Button buttonNegative = (Button) layout.findViewById(R.id.buttonactionNegative);
		buttonNegative.setVisibility(View.GONE);
	
	
		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(false);
		alertDialog.setContentView(layout);
		return alertDialog;
	}
	
	/**
	 * custom dialog with header, icon and positive button
	 * @param context actual context
	 * @param textheader header
	 * @param strParmMessage validation text
	 * @param idIcon icon resource id
	 * @param strParmButtonPositive text positive button
	 */
	protected DialogHolo customAlertDialog(Context context, String textheader,String strParmMessage,int idIcon,String strParmButtonPositive) {

		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.alert_dialog, (ViewGroup) findViewById(R.id.layout_root));

		String msg;
		if (strParmMessage!=null && strParmMessage.length()<200){
			msg = strParmMessage
					+ "                                  ";
		}else{
			msg = strParmMessage;
		}
		
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(msg);
		
		TextView header = (TextView) layout.findViewById(R.id.headtext);
		// This overload writes textheader into the headtext view; the comment, subscription and
		// range builders do the same.
		header.setText(textheader);

		ImageView image = (ImageView) layout.findViewById(R.id.headicon);
		image.setImageResource(idIcon);
	
		
		//Positive button
		Button buttonPositive = (Button) layout.findViewById(R.id.buttonactionPositive);
		// The Button found in the inflated layout is the same object later handed to the dialog.
		// Its text and any listener the caller adds apply to the shown view.
		buttonPositive.setText(strParmButtonPositive);
		Button buttonNegative = (Button) layout.findViewById(R.id.buttonactionNegative);
		// Only the positive button stays visible in this overload.
		buttonNegative.setVisibility(View.GONE);
	
		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(false);
		// Passed before setContentView, so the dialog holds the button by the time the caller gets
		// it back.
		alertDialog.setButtonPositive(buttonPositive);
		alertDialog.setContentView(layout);
		return alertDialog;
	}
	
	/**
	 * custom dialog with icon, parametrize button and without tittle
	 * @param context actual context
	 * @param textheader header
	 * @param strParmMessage validation text
	 * @param idIcon icon resource id
	 * @param strParmButtonPositive text positive button
	 * @param strParmButtonNegative text negative button
	 */
	protected DialogHolo customAlertDialog(Context context, String textheader,String strParmMessage,int idIcon,String strParmButtonPositive,String strParmButtonNegative){

		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// msg is declared before inflation here, but the same under-200-characters padding rule
		// applies.
		String msg;
		
		View layout = inflater.inflate(R.layout.alert_dialog, (ViewGroup) findViewById(R.id.layout_root));
		if (strParmMessage!=null && strParmMessage.length()<200){
			msg = strParmMessage
					+ "                                  ";
		}else{
			msg = strParmMessage;
		}
		
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(msg);

	
		
		ImageView image = (ImageView) layout.findViewById(R.id.headicon);
		image.setImageResource(idIcon);
	
		
		//Positive button
		Button buttonPositive = (Button) layout.findViewById(R.id.buttonactionPositive);
		buttonPositive.setText(strParmButtonPositive);
		//Negative button 
		Button buttonNegative = (Button) layout.findViewById(R.id.buttonactionNegative);
		// Both button texts come from the caller; a null text shows as an empty button.
		buttonNegative.setText(strParmButtonNegative);
	
	
		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(false);
		alertDialog.setButtonPositive(buttonPositive);
		// Both buttons go to the DialogHolo so the caller can attach the actions it needs through
		// it.
		alertDialog.setButtonNegative(buttonNegative);
		alertDialog.setContentView(layout);
		return alertDialog;
	}
	
	/**
	 * custom comment dialog with header, icon and buttons
	 * @param context actual context
	 * @param textheader header
	 * @param idIcon icon resource id
	 * @param strParmButtonPositive text positive button
	 * @param strParmButtonNegative text negative button
	 */
	protected DialogHolo customAlertCommentDialog(Context context, String textheader, int idIcon,String strParmButtonPositive,String strParmButtonNegative){

		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		
		View layout = inflater.inflate(R.layout.alert_dialog_comment, (ViewGroup) findViewById(R.id.layout_root));

		ImageView image = (ImageView) layout.findViewById(R.id.headicon);
		image.setImageResource(idIcon);
	
		TextView text = (TextView) layout.findViewById(R.id.headtext);
		text.setText(textheader);

		//Negative button 
		Button buttonNegative = (Button) layout.findViewById(R.id.buttonactionNegative);
		buttonNegative.setText(strParmButtonNegative);
		//Positive button
		Button buttonPositive = (Button) layout.findViewById(R.id.buttonactionPositive);
		buttonPositive.setText(strParmButtonPositive);
		
		// The comment field is looked up here and passed to the dialog below, so the caller can
		// read what the user typed.
		EditText textComment = (EditText)layout.findViewById(R.id.textComment);
		

		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// This dialog is cancelable, so the back key or an outside touch closes it without either
		// button firing.
		alertDialog.setCancelable(true);
		alertDialog.setButtonPositive(buttonPositive);
		alertDialog.setButtonNegative(buttonNegative);
		alertDialog.setTextComment(textComment);
		alertDialog.setContentView(layout);
		return alertDialog;
	}
	
	/**
	 * custom subscription data dialog with header, icon, buttons and id/phone fields
	 * @param context actual context
	 * @param textheader header
	 * @param idIcon icon resource id
	 * @param strParmButtonPositive text positive button
	 * @param strParmButtonNegative text negative button
	 */
	protected DialogHolo customAlertDataSubcriptionDialog(Context context, String textheader, int idIcon,String strParmButtonPositive,String strParmButtonNegative){

		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		
		View layout = inflater.inflate(R.layout.alert_dialog_data_subcription, (ViewGroup) findViewById(R.id.layout_root));

		ImageView image = (ImageView) layout.findViewById(R.id.headicon);
		image.setImageResource(idIcon);
	
		TextView text = (TextView) layout.findViewById(R.id.headtext);
		text.setText(textheader);

		//Negative button 
		Button buttonNegative = (Button) layout.findViewById(R.id.buttonactionNegative);
		buttonNegative.setText(strParmButtonNegative);
		//Positive button
		Button buttonPositive = (Button) layout.findViewById(R.id.buttonactionPositive);
		buttonPositive.setText(strParmButtonPositive);
		
		EditText textDni = (EditText)layout.findViewById(R.id.textDni);
		// Both input fields come from the subscription layout; they are handed to the dialog below
		// with setTextDni and setTextPhone.
		EditText textPhone = (EditText)layout.findViewById(R.id.textTelefono);
		

		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Cancelable like the comment dialog, so it can be closed without entering data.
		alertDialog.setCancelable(true);
		alertDialog.setButtonPositive(buttonPositive);
		alertDialog.setButtonNegative(buttonNegative);
		alertDialog.setTextDni(textDni);
		alertDialog.setTextPhone(textPhone);
		// Content is set after every view reference has been handed over, so the dialog's setters
		// see the same views that get shown.
		alertDialog.setContentView(layout);
		return alertDialog;
	}
	
	/**
	 * Download dialog
	 */
	public DialogHolo dialogDescarga(Context context) {

		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		// This layout uses its own root id, not the layout_root shared by the alert builders.
		View layout = inflater.inflate(R.layout.dialog_descargar, (ViewGroup) findViewById(R.id.layout_root_descargar));

		TextView txt = (TextView) layout.findViewById(R.id.headtext);
		Display display = getWindowManager().getDefaultDisplay(); 
		   // Display.getWidth() gives the default display's width in raw pixels.
		   int mwidth = display.getWidth();
		  
		   // The header's minimum width is the full display width, which stretches the dialog
		   // across the screen. The other list dialogs use three quarters instead.
		   txt.setMinWidth(mwidth);
		DialogHolo alertDialog = new DialogHolo(context);

		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(true);
		alertDialog.setContentView(layout);
		return alertDialog;
	}
	
	/**
	 * GPX modality dialog
	 */
	public DialogHolo dialogModalidadGpx(Context context) {

		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.dialog_modalidad_gpx, (ViewGroup) findViewById(R.id.layout_root_modalidad_gpx));

		TextView txt = (TextView) layout.findViewById(R.id.headtext);
		Display display = getWindowManager().getDefaultDisplay(); 
		   int mwidth = display.getWidth();
		   // The minimum width is the display width minus a quarter, using integer division. For
		   // example, 1080 px gives 1080 - 270 = 810, and 1081 px gives 1081 - 270 = 811.
		   txt.setMinWidth(mwidth-((mwidth/4)));
		DialogHolo alertDialog = new DialogHolo(context);

		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(true);
		alertDialog.setContentView(layout);
		return alertDialog;
	}
	
	/**
	 * Event type dialog
	 */
	public DialogHolo dialogTipoEvento(Context context) {

		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.dialog_tipoevento, (ViewGroup) findViewById(R.id.layout_root_tipoevento));

		TextView txt = (TextView) layout.findViewById(R.id.headtext);
		Display display = getWindowManager().getDefaultDisplay(); 
		   int mwidth = display.getWidth();
		   // Same three-quarter minimum width as the GPX dialog.
		   txt.setMinWidth(mwidth-((mwidth/4)));
		DialogHolo alertDialog = new DialogHolo(context);

		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(true);
		alertDialog.setContentView(layout);
		return alertDialog;
	}
	
	/**
	 * Difficulty dialog
	 */
	public DialogHolo dialogDificultad(Context context) {

		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.dialog_dificultad, (ViewGroup) findViewById(R.id.layout_root_modalidad));

		TextView txt = (TextView) layout.findViewById(R.id.headtext);
		Display display = getWindowManager().getDefaultDisplay(); 
		int mwidth = display.getWidth();
		// Three-quarter width again; this layout's root id is layout_root_modalidad.
		txt.setMinWidth(mwidth-((mwidth/4)));
		DialogHolo alertDialog = new DialogHolo(context);

		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(true);
		alertDialog.setContentView(layout);
		return alertDialog;
	}
	
	
	/**
	 * Circular route dialog
	 */
	public DialogHolo dialogCircular(Context context) {

		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.dialog_circular, (ViewGroup) findViewById(R.id.layout_root_circular));

		TextView txt = (TextView) layout.findViewById(R.id.headtext);
		Display display = getWindowManager().getDefaultDisplay(); 
	    int mwidth = display.getWidth();
	    // Same three-quarter width rule as the other list dialogs.
	    txt.setMinWidth(mwidth-((mwidth/4)));
        
		DialogHolo alertDialog = new DialogHolo(context);
		
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(true);
		alertDialog.setContentView(layout);
		return alertDialog;
	}
	
	/**
	 * Dialog with order by and mode to enjoy data filter
	 */
	public DialogHolo dialogOrderFilter(Context context) {

		ocultarTeclado();
		
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.dialog_order_filter, (ViewGroup) findViewById(R.id.layout_root_order_filter));
		
		TextView txt = (TextView) layout.findViewById(R.id.headtext);
		Display display = getWindowManager().getDefaultDisplay(); 
	    int mwidth = display.getWidth();
	    // Same three-quarter width rule.
	    txt.setMinWidth(mwidth-((mwidth/4)));
        
		DialogHolo alertDialog = new DialogHolo(context);
		
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(true);
		alertDialog.setContentView(layout);
		return alertDialog;
	}
	
	/**
	 * Dialog with post options
	 */
	public DialogHolo dialogOptionPost(Context context) {

		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.dialog_post, (ViewGroup) findViewById(R.id.layout_root_optionpost));

		TextView txt = (TextView) layout.findViewById(R.id.headtext);
		Display display = getWindowManager().getDefaultDisplay(); 
		   int mwidth = display.getWidth();
		   // Same three-quarter width rule.
		   txt.setMinWidth(mwidth-((mwidth/4)));
		DialogHolo alertDialog = new DialogHolo(context);

		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(true);
		alertDialog.setContentView(layout);
		return alertDialog;
	}
	
	/**
	 * dialog with the range number
	 * @param context actual context
	 * @param textheader header
	 * @param strParmButtonPositive text positive button
	 * @param strParmButtonNegative text negative button
	 */
	protected DialogHolo dialogRange(Context context, String textheader,String strParmButtonPositive,String strParmButtonNegative){

		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		
		
		View layout = inflater.inflate(R.layout.dialog_rangenum, (ViewGroup) findViewById(R.id.layout_root));
		
		TextView text = (TextView) layout.findViewById(R.id.headtext);
		text.setText(textheader);

		//Negative button 
		Button buttonNegative = (Button) layout.findViewById(R.id.buttonactionNegative);
		buttonNegative.setText(strParmButtonNegative);
		//Positive button
		Button buttonPositive = (Button) layout.findViewById(R.id.buttonactionPositive);
		buttonPositive.setText(strParmButtonPositive);
		
		//Range value
		final EditText rangeValue= (EditText) layout.findViewById(R.id.rangeValue);
		
		//up button event
		LinearLayout bottonup = (LinearLayout) layout.findViewById(R.id.upRange);
		// Up handler: reads the field, adds one, and writes the result back as text.
		bottonup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			 // Starts at 0, so an empty field becomes "0" on the first tap instead of "1".
			 int range=0;
			
			 if (rangeValue!=null && rangeValue.getText()!=null){
				 String strRange=rangeValue.getText().toString();
				 if (strRange!=null && strRange.length()>0){
					 // Integer.parseInt throws NumberFormatException on non-numeric text, so the
					 // field is expected to hold digits only.
					 range=Integer.parseInt(strRange);
					 // At Integer.MAX_VALUE the increment wraps to Integer.MIN_VALUE.
					 range++;
				 }
				// Written back only inside the null check, so a missing field is left alone.
				rangeValue.setText(String.valueOf(range));
			 }
			}
		});
		
		//down button event
		LinearLayout bottondown = (LinearLayout) layout.findViewById(R.id.downRange);
		// Down handler: subtracts one but never goes below zero.
		bottondown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			 int range=0;
			
			 if (rangeValue!=null && rangeValue.getText()!=null){
				 String strRange=rangeValue.getText().toString();
				 if (strRange!=null && strRange.length()>0){
					 range=Integer.parseInt(strRange);
					 range--;
					 // Clamp at zero. For example, "5" becomes 4, "0" becomes -1 and is reset to
					 // 0, and an empty field stays at 0.
					 if (range<0){
						 range=0;
					 }
				}
			 }
			 // Unlike the up handler, this write sits outside the null check, so it also runs for
			 // an empty field and sets "0".
			 rangeValue.setText(String.valueOf(range));
			}
		});

		Display display = getWindowManager().getDefaultDisplay(); 
		   int mwidth = display.getWidth();
		   // The header gets the same three-quarter display width as the list dialogs, measured
		   // after the listeners are attached.
		   text.setMinWidth(mwidth-((mwidth/4)));
		   
		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Not cancelable, so the dialog closes only through the buttons the caller wires up or
		// through code.
		alertDialog.setCancelable(false);
		alertDialog.setButtonPositive(buttonPositive);
		alertDialog.setButtonNegative(buttonNegative);
		// The range field goes to the dialog so the caller can read the final number from it.
		alertDialog.setRange(rangeValue);
		alertDialog.setContentView(layout);
		return alertDialog;
	}
	
	/**
	 * get width from window screen, depending android api   12 or minor
	 * @param mContext actual context
	 * @return width in px compatible with the api
	 */
	public static int getWidth(Context mContext){

		int width;

		// The WindowManager is taken from the passed context, so this static method needs no
		// activity instance.
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();

		// API 13 and later provide Display.getSize, which fills a Point; older versions fall back
		// to the deprecated getWidth.
		if(Build.VERSION.SDK_INT>12){
			Point size = new Point();
			display.getSize(size);
			// size.x holds the width in pixels after getSize fills the Point.
			width = size.x;}
		else{
			// Only reached on API 12 or lower, where getSize is not available.
			width = display.getWidth();}  // Deprecated

		return width;
	}

	/**
	 * get height from window screen, depending android api   12 or minor
	 * @param mContext actual context
	 * @return height in px compatible with the api
	 */
	@SuppressLint("NewApi")
	public static int getHeight(Context mContext){

		int height;

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();

		// Same API 13 threshold as getWidth; here size.y gives the height in pixels.
		if(Build.VERSION.SDK_INT>12)		{
			Point size = new Point();
			display.getSize(size);
			height = size.y;}
		else{
			// Only reached on API 12 or lower, where getSize is not available.
			height = display.getHeight(); } // Deprecated

		return height;
	}
}
