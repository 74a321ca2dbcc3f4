/*
 * Static factory methods build the app's dialogs from layout resources. The dialog builders
 * inflate a layout, fill in header text, icon and button labels, and hide the parts a variant does
 * not use. They then wrap the view in a DialogHolo, a DialogMenuHolo, or a plain Dialog for the
 * progress case, with no title and a transparent window background. Widgets the caller needs later
 * (buttons, text inputs, rating bar, option list) are handed to the dialog through its setters, so
 * the caller reaches them through the returned object. Picker dialogs snap their lists to whole
 * rows when scrolling stops and store the chosen value on the dialog. Most builders return an
 * unshown dialog; dialogDate, popUpMenu and menuSlide call show() themselves.
 */
package com.bribedex.activity.extension;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;

import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.adapter.OptionMenuHoloAdapter;
import es.vallatec.loc.droid.adapter.OptionMenuSlideAdapter;
import es.vallatec.loc.droid.adapter.RangeAdapter;
import es.vallatec.loc.droid.bean.MenuOptionItem;
import es.vallatec.loc.droid.componets.DialogHolo;
import es.vallatec.loc.droid.componets.DialogMenuHolo;
import es.vallatec.loc.droid.componets.MenuHorizontalScrollView;
import es.vallatec.loc.droid.util.DateUtils;

import java.util.List;

/**
 * Lint's NewApi check is silenced for the whole class; the one call above the older API levels,
 * Display.getSize, sits behind an explicit SDK_INT test in getWidth and getHeight.
 */
@SuppressLint("NewApi")
public class DialogUtils {

	/**
	 * Height in dp that popUpMenu uses as the menu's top offset when actionBar is true. It is
	 * converted to pixels with the display density, so 42 at density 2.0 gives 84 px. It is public
	 * and not final, so any caller can change the offset for menus built afterwards.
	 */
	public static int MEASURE_ACTIONBAR_DP = 42;

	/**
	 * Builds a title-less, non-cancelable plain Dialog that shows only a message. The back key
	 * cannot close it, so the caller must dismiss it in code once the work ends. It is returned
	 * unshown.
	 */
	public static Dialog customProgressDialog(Context context, String textMsg, Activity activity) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_dialog_progress,(ViewGroup) activity.findViewById(R.id.layout_root));

		String s = textMsg; 
		// Messages shorter than 200 characters get a fixed run of trailing spaces appended. A null
		// message, or one of 200 or more characters, is set exactly as given.
		if(s!=null&&s.length()<200){
			s= s+"                                  "; 
		}
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(s);

		Dialog alertDialog = new Dialog(context);
		// requestWindowFeature has to run before setContentView. Android rejects feature requests
		// once content has been added, so moving this call below setContentView throws at runtime.
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ColorDrawable(0) is fully transparent. Only the inflated layout's own background is
		// drawn, without the default dialog frame behind it.
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(false);
		alertDialog.setContentView(layout);
		return alertDialog;
	}

	/**
	 * Message-only variant: the icon and both buttons are hidden and the dialog is not cancelable.
	 * It therefore has no built-in way to close and must be dismissed in code.
	 */
	protected static DialogHolo customAlertDialog(Context context,String textheader, String textMsg, Activity activity) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_dialog,(ViewGroup) activity.findViewById(R.id.layout_root));

		String s = textMsg; 
		if(s!=null&&s.length()<200){
			s= s+"                                  "; 
		}
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(s);

		ImageView image = (ImageView) layout.findViewById(R.id.headicon);
		image.setVisibility(View.GONE);

		Button buttonPositive = (Button) layout.findViewById(R.id.buttonactionPositive);
		buttonPositive.setVisibility(View.GONE);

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
	 * Same message-only, non-cancelable layout as above, except that the header icon shows the
	 * drawable resource id passed in.
	 */
	protected static DialogHolo customAlertDialog(Context context,String textheader, String textMsg,int icon, Activity activity) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_dialog,(ViewGroup) activity.findViewById(R.id.layout_root));

		String s = textMsg; 
		if(s!=null&&s.length()<200){
			s= s+"                                  "; 
		}
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(s);

		ImageView image = (ImageView) layout.findViewById(R.id.headicon);
		image.setImageResource(icon);

		Button buttonPositive = (Button) layout.findViewById(R.id.buttonactionPositive);
		buttonPositive.setVisibility(View.GONE);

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
	 * Single-button alert that the back key cannot cancel; it delegates with cancelable set to
	 * false.
	 */
	public static DialogHolo customAlertDialog(Context context,String textheader, String textMsg,int icon, String textPositive, Activity activity) {
		return customAlertDialog(context,textheader,textMsg,icon,textPositive,activity,false);
	}

	/**
	 * Single-button alert: the header, message, icon and positive label are filled in and the
	 * negative button is hidden. The positive button is passed to the dialog with
	 * setButtonPositive, which is how the returned dialog receives the only visible button. The
	 * cancelable argument decides whether the back key closes it.
	 */
	public static DialogHolo customAlertDialog(Context context,String textheader, String textMsg,int icon, String textPositive, Activity activity,boolean cancelable) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_dialog,(ViewGroup) activity.findViewById(R.id.layout_root));

		String s = textMsg; 
		if(s!=null&&s.length()<200){
			s= s+"                                  "; 
		}
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(s);
		TextView text1 = (TextView) layout.findViewById(R.id.headtext);
		text1.setText(textheader);

		ImageView image = (ImageView) layout.findViewById(R.id.headicon);
		image.setImageResource(icon);

		Button buttonPositive = (Button) layout.findViewById(R.id.buttonactionPositive);
		buttonPositive.setText(textPositive);

		Button buttonNegative = (Button) layout.findViewById(R.id.buttonactionNegative); 
		buttonNegative.setVisibility(View.GONE);

		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(cancelable);
		alertDialog.setButtonPositive(buttonPositive);
		alertDialog.setContentView(layout);
		return alertDialog;
	}

	/**
	 * Two-button alert that the back key cannot cancel; it delegates with cancelable set to false.
	 */
	public static DialogHolo customAlertDialog(Context context,String textheader, String textMsg,int icon, String textPositive,String textNegative, Activity activity) {

		return customAlertDialog(context,textheader,textMsg,icon,textPositive,textNegative,activity,false);
	}

	/**
	 * Two-button alert: both labels are set and both buttons are passed to the dialog. The message
	 * gets the same padding as the other variants: trailing spaces when it is shorter than 200
	 * characters.
	 */
	public static DialogHolo customAlertDialog(Context context,String textheader, String textMsg,int icon, String textPositive,String textNegative, Activity activity,boolean cancelable) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_dialog,(ViewGroup) activity.findViewById(R.id.layout_root));

		TextView text = (TextView) layout.findViewById(R.id.headtext);
		text.setText(textheader);
		String s = textMsg; 
		if(s!=null&&s.length()<200){
			s= s+"                                  "; 
		}
		TextView text1 = (TextView) layout.findViewById(R.id.text);
		text1.setText(s);

		ImageView image = (ImageView) layout.findViewById(R.id.headicon);
		image.setImageResource(icon);

		Button buttonPositive = (Button) layout.findViewById(R.id.buttonactionPositive);
		buttonPositive.setText(textPositive);
		Button buttonNegative = (Button) layout.findViewById(R.id.buttonactionNegative); 
		buttonNegative.setText(textNegative);

		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(false);
		alertDialog.setButtonPositive(buttonPositive);
		alertDialog.setButtonNegative(buttonNegative);
		alertDialog.setContentView(layout);
		// This second setCancelable call overrides the false set a few lines above, so the
		// cancelable argument is what takes effect.
		alertDialog.setCancelable(cancelable);

		return alertDialog;
	}

	/**
	 * Comment-entry dialog. The header, icon, two labelled buttons and the comment EditText are
	 * all handed to the dialog. It is cancelable, so the back key dismisses it without either
	 * button being pressed.
	 */
	protected static DialogHolo customAlertCommentDialog(Context context,String textheader, int icon, String textPositive,String textNegative, Activity activity) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_dialog_comment,(ViewGroup) activity.findViewById(R.id.layout_root));


		ImageView image = (ImageView) layout.findViewById(R.id.headicon);
		image.setImageResource(icon);

		TextView text = (TextView) layout.findViewById(R.id.headtext);
		text.setText(textheader);

		Button buttonNegative = (Button) layout.findViewById(R.id.buttonactionNegative);
		buttonNegative.setText(textNegative);

		Button buttonPositive = (Button) layout.findViewById(R.id.buttonactionPositive);
		buttonPositive.setText(textPositive);

		EditText textComment = (EditText) layout.findViewById(R.id.textComment);

		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(true);
		alertDialog.setButtonPositive(buttonPositive);
		alertDialog.setButtonNegative(buttonNegative);
		alertDialog.setTextComment(textComment);

		alertDialog.setContentView(layout);
		return alertDialog;
	}


	/**
	 * Two-field entry dialog. The two EditTexts from the layout are passed to the dialog with
	 * setTextDni and setTextPhone, alongside both labelled buttons. It is cancelable.
	 */
	public static DialogHolo customAlertDataSubcriptionDialog(Context context,String textheader, int icon, String textPositive,String textNegative, Activity activity) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_dialog_data_subcription,(ViewGroup) activity.findViewById(R.id.layout_root));


		ImageView image = (ImageView) layout.findViewById(R.id.headicon);
		image.setImageResource(icon);

		TextView text = (TextView) layout.findViewById(R.id.headtext);
		text.setText(textheader);

		Button buttonNegative = (Button) layout.findViewById(R.id.buttonactionNegative);
		buttonNegative.setText(textNegative);

		Button buttonPositive = (Button) layout.findViewById(R.id.buttonactionPositive);
		buttonPositive.setText(textPositive);

		EditText textDni = (EditText) layout.findViewById(R.id.textDni);
		EditText textPhone = (EditText) layout.findViewById(R.id.textTelefono);

		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(true);
		alertDialog.setButtonPositive(buttonPositive);
		alertDialog.setButtonNegative(buttonNegative);
		alertDialog.setTextDni(textDni);
		alertDialog.setTextPhone(textPhone);

		alertDialog.setContentView(layout);
		return alertDialog;
	}


	/**
	 * Fixed-content dialog whose header minimum width is the full display width in pixels, for
	 * example 1080 on a 1080-pixel-wide screen. This pushes the dialog toward the full screen
	 * width.
	 */
	public static DialogHolo dialogDescarga(Context context, Activity activity) {

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_descargar,(ViewGroup) activity.findViewById(R.id.layout_root_descargar));

		TextView text = (TextView) layout.findViewById(R.id.headtext);
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		int mwidth;
		mwidth = display.getWidth();
		text.setMinWidth(mwidth);

		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(true);
		alertDialog.setContentView(layout);

		return alertDialog;
	}

	/**
	 * Delegates with all set to true, so the modalityAll row of the layout stays visible.
	 */
	public static DialogHolo dialogModalidad(Context context, Activity activity) {
		return dialogModalidad(context, activity,true);
	}

	/**
	 * The header minimum width is three quarters of the display width, using integer division:
	 * 1080 - 1080/4 = 810, and 720 gives 540.
	 */
	public static DialogHolo dialogOrderFilter(Context context, Activity activity) {

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_order_filter,(ViewGroup) activity.findViewById(R.id.layout_root_order_filter));

		TextView text = (TextView) layout.findViewById(R.id.headtext);
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		int mwidth;
		mwidth = display.getWidth();
		text.setMinWidth(mwidth-(mwidth/4));

		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(true);
		alertDialog.setContentView(layout);

		return alertDialog;
	}


	/**
	 * Uses the shorter display side, so the dialog keeps the same width in portrait and landscape.
	 * The header minimum is five sixths of that side: a 1920x1080 screen gives 1080 - 180 = 900.
	 */
	public static DialogHolo dialogModalidad(Context context, Activity activity,boolean all) {

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_modalidad,(ViewGroup) activity.findViewById(R.id.layout_root_modalidad));

		TextView text = (TextView) layout.findViewById(R.id.headtext);
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		int mwidth;
		if(display.getWidth()<display.getHeight()){
			mwidth = display.getWidth();
		}else{
			mwidth = display.getHeight();
		}
		text.setMinWidth(mwidth-(mwidth/6));

		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(true);
		alertDialog.setContentView(layout);
		// With all set to false, the modalityAll row is set to GONE rather than INVISIBLE, so it
		// also gives up its space in the table.
		if(!all){
			TableRow modalityAll = (TableRow) layout.findViewById(R.id.modalityAll);
			modalityAll.setVisibility(View.GONE);
		}

		return alertDialog;
	}

	/**
	 * Delegates with all set to true, keeping the eventAll row visible.
	 */
	public static DialogHolo dialogTipoEvento(Context context, Activity activity) {

		return dialogTipoEvento(context,activity,true);

	}

	public static DialogHolo dialogTipoEvento(Context context, Activity activity, boolean all) {

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_tipoevento,(ViewGroup) activity.findViewById(R.id.layout_root_tipoevento));

		TextView text = (TextView) layout.findViewById(R.id.headtext);
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		int mwidth;
		if(display.getWidth()<display.getHeight()){
			mwidth = display.getWidth();
		}else{
			mwidth = display.getHeight();
		}
		text.setMinWidth(mwidth-(mwidth/6));

		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(true);
		alertDialog.setContentView(layout);
		if(!all){
			TableRow eventAll = (TableRow) layout.findViewById(R.id.eventAll);
			eventAll.setVisibility(View.GONE);
		}

		return alertDialog;
	}

	/**
	 * Delegates with all set to false. Unlike the dialogModalidad and dialogTipoEvento defaults,
	 * this one hides the dificultAll row.
	 */
	public static DialogHolo dialogDificultad(Context context, Activity activity) {

		return dialogDificultad(context,activity,false);

	}

	/**
	 * Same sizing as dialogModalidad: five sixths of the shorter display side, so a 720x1280
	 * screen gives 720 - 120 = 600. The dificultAll row is hidden only when all is false.
	 */
	public static DialogHolo dialogDificultad(Context context, Activity activity,boolean all) {

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_dificultad,(ViewGroup) activity.findViewById(R.id.layout_root_modalidad));

		TextView text = (TextView) layout.findViewById(R.id.headtext);
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		int mwidth;
		if(display.getWidth()<display.getHeight()){
			mwidth = display.getWidth();
		}else{
			mwidth = display.getHeight();
		}
		text.setMinWidth(mwidth-(mwidth/6));

		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(true);
		alertDialog.setContentView(layout);

		if(!all){
			TableRow dificultAll = (TableRow) layout.findViewById(R.id.dificultAll);
			dificultAll.setVisibility(View.GONE);
		}

		return alertDialog;
	}

	/**
	 * Fixed-content dialog sized from the shorter display side, like dialogModalidad, but with no
	 * optional row to hide.
	 */
	public static DialogHolo dialogCircular(Context context, Activity activity) {

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_circular,(ViewGroup) activity.findViewById(R.id.layout_root_circular));

		TextView text = (TextView) layout.findViewById(R.id.headtext);
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		int mwidth;
		if(display.getWidth()<display.getHeight()){
			mwidth = display.getWidth();
		}else{
			mwidth = display.getHeight();
		}
		text.setMinWidth(mwidth-(mwidth/6));

		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(true);
		alertDialog.setContentView(layout);

		return alertDialog;
	}

	/**
	 * Same construction and sizing as dialogCircular, applied to the post options layout.
	 */
	public static DialogHolo dialogOptionPost(Context context, Activity activity) {

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_post,(ViewGroup) activity.findViewById(R.id.layout_root_optionpost));

		TextView text = (TextView) layout.findViewById(R.id.headtext);
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		int mwidth;
		if(display.getWidth()<display.getHeight()){
			mwidth = display.getWidth();
		}else{
			mwidth = display.getHeight();
		}
		text.setMinWidth(mwidth-(mwidth/6));

		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(true);
		alertDialog.setContentView(layout);

		return alertDialog;
	}

	/**
	 * Single-list picker. listRange fills a RangeAdapter, and the chosen value is stored with
	 * setValueRange each time scrolling stops. Every entry that can be selected is parsed with
	 * Integer.valueOf, so a non-numeric entry throws NumberFormatException when it is reached. The
	 * list needs at least two entries, because index 1 is read immediately.
	 */
	public static DialogHolo dialogRange(Context context, String textheader,String textPositive,String textNegative, Activity activity, final List<String> listRange){

		// The dialog is created before the views and declared final, because the scroll listener
		// below captures it to store each new value.
		final DialogHolo alertDialog = new DialogHolo(context); 

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_range_simple,(ViewGroup) activity.findViewById(R.id.layout_range_simple));

		TextView text = (TextView) layout.findViewById(R.id.headtext);
		text.setText(textheader);


		Button buttonNegative = (Button) layout.findViewById(R.id.buttonactionNegative);
		buttonNegative.setText(textNegative);
		alertDialog.setButtonNegative(buttonNegative);

		Button buttonPositive = (Button) layout.findViewById(R.id.buttonactionPositive);
		buttonPositive.setText(textPositive);

		alertDialog.setButtonPositive(buttonPositive);

		final RangeAdapter adapter = new RangeAdapter(context, listRange);
		final ListView listRangeView = (ListView) layout.findViewById(R.id.listRange);


		listRangeView.setAdapter(adapter);
		// the list opens on its first value (the row below the top "--"), so that is the value until a scroll
		alertDialog.setValueRange(Integer.valueOf(listRange.get(1)));
		listRangeView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// once scrolling stops, snap to the nearest row and take it as the selected value
				if(scrollState==OnScrollListener.SCROLL_STATE_IDLE){

					// Child 0 is the partly scrolled top row. All rows are assumed to share its
					// height, and at least one row must be laid out, otherwise c is null.
					View c = listRangeView.getChildAt(0);
					// scrolly rebuilds the total scroll distance from the first visible position
					// times the row height, plus how far the top row is pushed up. With a row
					// height of 100, first visible position 3 and a top of -40, scrolly is 40 +
					// 300 = 340 and the offset is 40.
					int scrolly = -c.getTop() + listRangeView.getFirstVisiblePosition() * c.getHeight();
					int offset = scrolly%c.getHeight();
					int mSelectedItem;
					// An offset over half a row rounds forward. A top of -70 gives scrolly 370 and
					// offset 70 > 50, so the list is shifted by 30 and the index is 370/100 + 2 =
					// 5. An offset of 40 rounds back: the list is shifted by -40 and the index is
					// 340/100 + 1 = 4. The +1 picks the row below the top one, so scrolly 0 gives
					// index 1, matching the opening value.
					if(offset>c.getHeight()/2){
						listRangeView.scrollTo(0, c.getHeight()-offset);
						mSelectedItem=(scrolly/c.getHeight())+2; 	
					}else{
						listRangeView.scrollTo(0, -offset);
						mSelectedItem=(scrolly/c.getHeight())+1;  	
					}

					// The value is overwritten on every stop, so the last place the list came to
					// rest is what the dialog holds.
					alertDialog.setValueRange(Integer.valueOf(listRange.get(mSelectedItem)));

				}
			}
		});

		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(true);
		alertDialog.setContentView(layout);

		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeWidth(10);

		return alertDialog;

	}

	/**
	 * Three-column date picker for day, month and year. It opens on actDay, actMonth and actYear
	 * and is shown before returning. actMonth is zero-based: the day list is built for actMonth+1,
	 * and the dialog stores actMonth+1 as its month. The selected day, month and year live on the
	 * dialog, and each column's listener reads all three back from it to keep the header and day
	 * in step.
	 */
	public static DialogHolo dialogDate(Context context, String textheader,String textPositive,String textNegative, Activity activity,final int actDay, final int actMonth, final int actYear){

		final DialogHolo alertDialog = new DialogHolo(context); 

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_date_simple,(ViewGroup) activity.findViewById(R.id.layout_range_simple));

		// Declared final because the listeners rewrite this header through updateHeadDate. Until
		// the first scroll stops, it shows textheader.
		final TextView text = (TextView) layout.findViewById(R.id.headtext);
		text.setText(textheader); 

		Display display = activity.getWindowManager().getDefaultDisplay(); 
		int w;
		// Shorter display side again; five sixths of it sets the header minimum here and both
		// container widths further down.
		if(display.getWidth()<display.getHeight()){
			w = display.getWidth();
		}else{
			w = display.getHeight();
		}
		text.setMinWidth(w-(w/6));


		Button buttonNegative = (Button) layout.findViewById(R.id.buttonactionNegative);
		buttonNegative.setText(textNegative);
		alertDialog.setButtonNegative(buttonNegative);


		Button buttonPositive = (Button) layout.findViewById(R.id.buttonactionPositive);
		buttonPositive.setText(textPositive);
		alertDialog.setButtonPositive(buttonPositive);


		final List<String> listYear= DateUtils.getYearList();
		final List<String> listMonth = DateUtils.getMonthList();
		// The day list is built once, for the opening month and year, and the day listener reads
		// its entries from this list. Later month or year changes pass listDayView to
		// DateUtils.changeDateUpdateDay; this method never rebuilds listDay itself.
		final List<String> listDay = DateUtils.getDayList(actMonth+1, actYear);


		final RangeAdapter adapterDay = new RangeAdapter(context, listDay);
		final RangeAdapter adapterMonth = new RangeAdapter(context, listMonth);
		final RangeAdapter adapterYear = new RangeAdapter(context, listYear);

		final ListView listDayView = (ListView) layout.findViewById(R.id.listDay);
		final ListView listMonthView = (ListView) layout.findViewById(R.id.listMonth);
		final ListView listYearView = (ListView) layout.findViewById(R.id.listYear);


		listYearView.setAdapter(adapterYear);
		listYearView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int mSelectedItem;
				if(scrollState==OnScrollListener.SCROLL_STATE_IDLE){
					// Same row snapping as in dialogRange. The entry at the snapped index of
					// listYear is parsed and stored as the year.
					View c = listYearView.getChildAt(0);
					int scrolly = -c.getTop() + listYearView.getFirstVisiblePosition() * c.getHeight();
					int offset = scrolly%c.getHeight();

					if(offset>c.getHeight()/2){
						listYearView.scrollTo(0, c.getHeight()-offset);
						mSelectedItem=(scrolly/c.getHeight())+2; 	
					}else{
						listYearView.scrollTo(0, -offset);
						mSelectedItem=(scrolly/c.getHeight())+1;  	
					}
					int yearSelected = Integer.valueOf(listYear.get(mSelectedItem));
					alertDialog.setSelectedYear(yearSelected);

					// After a year change, the day returned for the stored day, month and year is
					// compared with the stored day. Only a smaller result moves the day list (to
					// position newday-1, since day 1 sits at position 0) and the stored day. The
					// header is rebuilt in either case.
					int newday= DateUtils.changeDateUpdateDay(alertDialog.getSelectedDay(), alertDialog.getSelectedMonth(),alertDialog.getSelectedYear(),listDayView);
					if(newday<alertDialog.getSelectedDay()){
						listDayView.setSelection(newday-1);
						alertDialog.setSelectedDay(newday);
					}
					updateHeadDate(text, listMonth, alertDialog.getSelectedDay(), alertDialog.getSelectedMonth(), alertDialog.getSelectedYear());
				}
			}
		});


		listMonthView.setAdapter(adapterMonth);
		listMonthView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if(scrollState==OnScrollListener.SCROLL_STATE_IDLE){

					View c = listMonthView.getChildAt(0);
					int scrolly = -c.getTop() + listMonthView.getFirstVisiblePosition() * c.getHeight();
					int offset = scrolly%c.getHeight();
					int mSelectedItem;
					if(offset>c.getHeight()/2){
						listMonthView.scrollTo(0, c.getHeight()-offset);
						mSelectedItem=(scrolly/c.getHeight())+2; 	
					}else{
						listMonthView.scrollTo(0, -offset);
						mSelectedItem=(scrolly/c.getHeight())+1;  	
					}
					// The snapped index itself is stored as the month, not an entry of listMonth.
					// updateHeadDate then reads listMonth at that index, so the index and the
					// stored month line up: index 3 is stored as 3 and shown as listMonth.get(3).
					alertDialog.setSelectedMonth(mSelectedItem);					
					// Same day check as in the year column: the day is only ever moved down, to
					// the returned value.
					int newday= DateUtils.changeDateUpdateDay(alertDialog.getSelectedDay(),alertDialog.getSelectedMonth(),alertDialog.getSelectedYear(),listDayView);
					if(newday<alertDialog.getSelectedDay()){
						listDayView.setSelection(newday-1);
						alertDialog.setSelectedDay(newday);
					}
					updateHeadDate(text, listMonth, alertDialog.getSelectedDay(), alertDialog.getSelectedMonth(), alertDialog.getSelectedYear());
				}
			}
		});

		listDayView.setAdapter(adapterDay);
		listDayView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if(scrollState==OnScrollListener.SCROLL_STATE_IDLE){

					View c = listDayView.getChildAt(0);
					int scrolly = -c.getTop() + listDayView.getFirstVisiblePosition() * c.getHeight();
					int offset = scrolly%c.getHeight();
					int mSelectedItem;
					if(offset>c.getHeight()/2){
						listDayView.scrollTo(0, c.getHeight()-offset);
						mSelectedItem=(scrolly/c.getHeight())+2; 	
					}else{
						listDayView.scrollTo(0, -offset);
						mSelectedItem=(scrolly/c.getHeight())+1;  	
					}
					// The day column updates only the stored day and the header; it never changes
					// the stored month or year.
					alertDialog.setSelectedDay(Integer.valueOf(listDay.get(mSelectedItem)));
					updateHeadDate(text, listMonth, alertDialog.getSelectedDay(), alertDialog.getSelectedMonth(), alertDialog.getSelectedYear());
				}
			}
		});


		// Both containers get the same five-sixths width as the header minimum, so the three
		// columns and the header share one width.
		LinearLayout containerDay = (LinearLayout) layout.findViewById(R.id.container_dialog);
		containerDay.getLayoutParams().width = w-(w/6);

		LinearLayout containerDialog = (LinearLayout) layout.findViewById(R.id.layout_range_simple);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w-(w/6), LayoutParams.WRAP_CONTENT);
		containerDialog.setLayoutParams(layoutParams);

		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(true);
		alertDialog.setContentView(layout);

		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.RED);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeWidth(10);

		// Opening positions: the day list at actDay-1, the month list at actMonth, and the year
		// list at the year's offset from 1900. The stored values are set separately, with the
		// month stored one-based.
		listDayView.setSelection(actDay-1);
		listMonthView.setSelection(actMonth);
		listYearView.setSelection(actYear-1900);
		alertDialog.setSelectedDay(actDay);
		alertDialog.setSelectedMonth(actMonth+1);
		alertDialog.setSelectedYear(actYear);

		// Shown here, so callers receive a dialog that is already visible.
		alertDialog.show();
		return alertDialog;

	}
	/**
	 * Drop-down option menu anchored to the top right of the screen and shown before returning.
	 * pContext must be an Activity, because it is cast in order to call findViewById; any other
	 * Context throws ClassCastException.
	 */
	@SuppressLint("NewApi")
	public static DialogHolo popUpMenu(Context pContext,View view, List<String> options, boolean actionBar){
		Activity activity=(Activity)pContext;
		LayoutInflater inflater = (LayoutInflater)pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_menu,(ViewGroup) ((Activity)pContext).findViewById(R.id.layout_option_menu));
		ListView listMenuOptions = (ListView) layout.findViewById(R.id.listOptionMenu);

		OptionMenuHoloAdapter adapter = new OptionMenuHoloAdapter(pContext, options);

		float widthDialog = DialogUtils.getWidth(pContext);
		float f = DialogUtils.getHeight(pContext);
		listMenuOptions.setAdapter(adapter);

		int[] loc = new int[2];

		view.getLocationOnScreen(loc);
		WindowManager.LayoutParams WMLP = new WindowManager.LayoutParams();
		int actionBarMeasure  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MEASURE_ACTIONBAR_DP, pContext.getResources().getDisplayMetrics());

		// With an action bar, the menu starts just below it. Otherwise it starts 8 px below the
		// top of the anchor view's on-screen position, so an anchor at y 200 gives y 208.
		if(actionBar){
			WMLP.y = actionBarMeasure;
		}else{
			WMLP.y   = loc[1]+8;   //y position	
		}


		Paint mPaint = new Paint();

		//normal device
		if(widthDialog<=480){
			// Screens up to 480 px wide get two thirds of the width (480 gives 320); wider screens
			// get half (1080 gives 540). The float is truncated to an int when the list's layout
			// params are built.
			widthDialog = widthDialog / 1.5f ;	
		}else{	    //high device
			widthDialog = widthDialog / 2f ;	
		}

		// Top and right gravity make WMLP.y an offset from the top edge and keep the list against
		// the right edge.
		WMLP.gravity = Gravity.TOP|Gravity.RIGHT;

		WMLP.height =  LayoutParams.MATCH_PARENT; 
		final LinearLayout.LayoutParams WMLPList = new LinearLayout.LayoutParams((int)widthDialog, LayoutParams.MATCH_PARENT);
		listMenuOptions.setLayoutParams(WMLPList);

		DialogHolo alertDialog = new DialogHolo(pContext);

		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The dim is removed and blur is requested, so the activity stays visible behind the menu.
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		// Applies the freshly built WMLP, with its gravity, y offset and match-parent height,
		// after the title feature has been requested.
		alertDialog.getWindow().setAttributes(WMLP);
		alertDialog.setCancelable(true); 
		// Both the back key and a touch outside the list close the menu.
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setContentView(layout);
		alertDialog.setListMenuOptions(listMenuOptions);
		alertDialog.setView(layout);

		alertDialog.show();
		return alertDialog;
	}



	/**
	 * Width in pixels of the default display. From API 13, Display.getSize fills a Point; below
	 * that, the older Display.getWidth is used. The SDK check keeps getSize from being called on
	 * versions where it does not exist.
	 */
	public static int getWidth(Context mContext){
		int width = 0;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (Build.VERSION.SDK_INT > 12){


			Point size = new Point();
			display.getSize(size);
			width = size.x;
		}
		else{
			width = display.getWidth();  // deprecated
		}
		return width;
	}

	@SuppressLint("NewApi")
	public static int getHeight(Context mContext){
		int height = 0;
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (Build.VERSION.SDK_INT > 12){

			Point size = new Point();
			display.getSize(size);
			height = size.y;
		}
		else{
			height = display.getHeight();  // deprecated
		}
		return height;
	}


	/**
	 * Returns the longest option, keeping the first one on ties because the comparison is strict;
	 * a null or empty list gives an empty string. When the longest option is shorter than 7
	 * characters, the 7-character "0123456" is returned instead, so non-empty input never yields
	 * fewer than 7 characters. For example, ["Edit","Share"] gives "0123456" and
	 * ["Preferences","Help"] gives "Preferences". A null element throws NullPointerException.
	 */
	private static String maxLeght(List<String> options){

		String maxStrLeght= "";
		int maxLeght=0;

		if (!(options==null||options.size()==0)) {
			for (String option : options) { 
				if(option.length()> maxLeght){
					maxStrLeght = option;
					maxLeght = option.length();
				}
			} 
		}else{
			return maxStrLeght;
		}
		if(maxLeght<7){
			maxStrLeght="0123456";
		} 
		return maxStrLeght;

	}
	/**
	 * Integer.parseInt with a fallback. Text that is not a valid int (null, an empty string,
	 * letters, or a number beyond the int range) gives 0. A leading sign is accepted, so "-3"
	 * gives -3.
	 */
	private static int parseRange(String strRange) {
		try {
			return Integer.parseInt(strRange);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Non-cancelable dialog with a year counter and a month counter. Each counter is an EditText
	 * with up and down tap areas: up adds one to the parsed value with no upper limit, and down
	 * subtracts one and clamps at 0. Both fields and both buttons are handed to the dialog for the
	 * caller to use.
	 */
	public static DialogHolo dialogRangeCalendar(Context context, String textheader,String textPositive,String textNegative, Activity activity) {

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_rangecalendartrainer,(ViewGroup) activity.findViewById(R.id.layout_root));

		TextView text = (TextView) layout.findViewById(R.id.headtext);
		text.setText(textheader);


		Button buttonNegative = (Button) layout.findViewById(R.id.buttonactionNegative);
		buttonNegative.setText(textNegative);

		Button buttonPositive = (Button) layout.findViewById(R.id.buttonactionPositive);
		buttonPositive.setText(textPositive);


		final EditText rangeValueYear = (EditText) layout.findViewById(R.id.rangeValueYear);

		LinearLayout bottonupYear = (LinearLayout) layout.findViewById(R.id.upRangeYear); 
		bottonupYear.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				// Examples: "4" becomes 5, "" becomes 1, and "99999999999" becomes 1 because it
				// does not fit in an int and parses as 0.
				int range = 0 ;
				if(rangeValueYear!=null&&rangeValueYear.getText()!=null){
					String strRange = rangeValueYear.getText().toString();
					if(strRange!=null){
						// Empty or non-numeric text counts as 0.
						range = parseRange(strRange)+1;
					}
					rangeValueYear.setText(String.valueOf(range));
				}
			}

		});

		LinearLayout bottondownYear = (LinearLayout) layout.findViewById(R.id.downRangeYear); 
		bottondownYear.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				int range=0 ;
				if(rangeValueYear!=null&&rangeValueYear.getText()!=null){
					String strRange= rangeValueYear.getText().toString();
					if(strRange!=null){
						range = parseRange(strRange)-1;
					}
					// The clamp keeps the field from going negative: "0" gives -1 and then 0, and
					// non-numeric text also gives -1 and then 0.
					if(range<0){
						range = 0;
					}
				}
				rangeValueYear.setText(String.valueOf(range));

			}
		});



		final EditText rangeValueMonth = (EditText) layout.findViewById(R.id.rangeValueMonth);

		LinearLayout bottonupMonth = (LinearLayout) layout.findViewById(R.id.upRangeMonth); 
		bottonupMonth.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) { 
				int range = 0 ;
				if(rangeValueMonth!=null&&rangeValueYear.getText()!=null){
					String strRange = rangeValueMonth.getText().toString();
					if(strRange!=null){
						range = parseRange(strRange)+1;
					}
					rangeValueMonth.setText(String.valueOf(range));
				}
			}
		});

		LinearLayout bottondownMonth = (LinearLayout) layout.findViewById(R.id.downRangeMonth); 
		bottondownMonth.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				int range=0 ;
				if(rangeValueMonth!=null&&rangeValueMonth.getText()!=null){
					String strRange= rangeValueMonth.getText().toString();
					if(strRange!=null){
						range = parseRange(strRange)-1;
					}
					if(range<0){
						range=0;
					}
				}
				rangeValueMonth.setText(String.valueOf(range));
			}
		});

		// The header minimum width is three quarters of the full display width, not of the shorter
		// side.
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		int mwidth;
		mwidth = display.getWidth();
		text.setMinWidth(mwidth-(mwidth/4));

		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Not cancelable: the back key does nothing, so the dialog closes only through what the
		// caller wires to the buttons.
		alertDialog.setCancelable(false);
		alertDialog.setButtonPositive(buttonPositive);
		alertDialog.setButtonNegative(buttonNegative);
		alertDialog.setRangeYear(rangeValueYear);
		alertDialog.setRangeMonth(rangeValueMonth);
		alertDialog.setContentView(layout);

		return alertDialog;
	}


	/**
	 * Fixed-content dialog at three quarters of the display width. The layout is set as the
	 * content and also passed to the dialog with setView.
	 */
	public static DialogHolo dialogSync(Context context, Activity activity) {

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_sync,(ViewGroup) activity.findViewById(R.id.layout_root_sync));

		TextView text = (TextView) layout.findViewById(R.id.headtext);
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		int mwidth;
		mwidth = display.getWidth();
		text.setMinWidth(mwidth-(mwidth/4));

		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(true);
		alertDialog.setContentView(layout);
		alertDialog.setView(layout);

		return alertDialog;
	}

	/**
	 * Inflates the same dialog_sync layout as dialogSync, with the same sizing and setup; only the
	 * root id passed to the inflater differs.
	 */
	public static DialogHolo dialogMetrics(Context context, Activity activity) {

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_sync,(ViewGroup) activity.findViewById(R.id.layout_root_metrics));

		TextView text = (TextView) layout.findViewById(R.id.headtext);
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		int mwidth;
		mwidth = display.getWidth();
		text.setMinWidth(mwidth-(mwidth/4));

		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(true);
		alertDialog.setContentView(layout);
		alertDialog.setView(layout);

		return alertDialog;
	}

	/**
	 * Styled-message variant: the Spanned text is set as given, with no space padding. The icon is
	 * hidden, the positive button is forced visible and the negative one hidden, and cancelability
	 * comes from the argument.
	 */
	public static DialogHolo customAlertDialog(Context mContext,String textheader, Spanned textMsg,int icon, String textPositive, Activity mActivity,boolean cancelable) {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_dialog,(ViewGroup) mActivity.findViewById(R.id.layout_root));

		TextView textHeader = (TextView) layout.findViewById(R.id.headtext);
		textHeader.setText(textheader);
		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(textMsg);

		ImageView image = (ImageView) layout.findViewById(R.id.headicon);
		image.setVisibility(View.GONE);

		Button buttonPositive = (Button) layout.findViewById(R.id.buttonactionPositive);
		buttonPositive.setVisibility(View.VISIBLE);
		buttonPositive.setText(textPositive);
		Button buttonNegative = (Button) layout.findViewById(R.id.buttonactionNegative); 
		buttonNegative.setVisibility(View.GONE);

		DialogHolo alertDialog = new DialogHolo(mContext);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(cancelable);
		alertDialog.setContentView(layout);
		alertDialog.setButtonPositive(buttonPositive);

		return alertDialog;
	}
	/**
	 * Full-screen side menu built from a header, an option list and a MenuHorizontalScrollView,
	 * and shown before returning. Tapping the area outside the menu, or the header, runs
	 * hideMenuSlidePopUp, which plays the slide-out animation and then dismisses the dialog.
	 */
	@SuppressLint("NewApi")
	public static DialogMenuHolo menuSlide(final Activity pActivity,final Context pContext,View view, List<MenuOptionItem> options, boolean actionBar){

		// Created first and declared final, because the click listeners and the adapter below
		// capture it.
		final DialogMenuHolo alertDialog= new DialogMenuHolo(pContext);
		Activity activity=(Activity)pContext;
		LayoutInflater inflater = (LayoutInflater)pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.slide_navegation,(ViewGroup) ((Activity)pContext).findViewById(R.id.layout_option_menu));
		ListView listMenuOptions = (ListView) layout.findViewById(R.id.listOptionMenu);
		LinearLayout slideHeader = (LinearLayout) layout.findViewById(R.id.side_header);
		// Header height of 50 dp in pixels, for example 150 at density 3.0. The header width is
		// set to twice the display width.
		final float ht_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, pContext.getResources().getDisplayMetrics());
		LinearLayout.LayoutParams WMLPList = new LinearLayout.LayoutParams(DialogUtils.getWidth(pContext)*2, (int)ht_px);
		slideHeader.setLayoutParams(WMLPList);
		alertDialog.setSlideHeader(slideHeader);
		WindowManager.LayoutParams WMLP = new WindowManager.LayoutParams();

		WMLP.gravity = Gravity.TOP | Gravity.LEFT;

		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// The window fills the screen with a transparent background and no dim, so the activity
		// shows around the menu panel.
		alertDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		alertDialog.getWindow().setAttributes(WMLP);
		// Sets the DialogAnimation style on the window's attributes object for its enter and exit
		// animations.
		alertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		alertDialog.setCancelable(true); 

		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setContentView(layout);
		alertDialog.setListMenuOptions(listMenuOptions);
		alertDialog.setView(layout);

		LinearLayout outSideView = (LinearLayout) layout.findViewById(R.id.side_navigation_outside_view);
		final MenuHorizontalScrollView scrollView = (MenuHorizontalScrollView) layout.findViewById(R.id.container);
		// The scroll view and the dialog are given references to each other: setDialog here, and
		// setHorizontalScrollView before show.
		scrollView.setDialog(alertDialog);

		// The adapter receives the activity, the context and the dialog as well as the options.
		OptionMenuSlideAdapter adapter = new OptionMenuSlideAdapter(pActivity, pContext, options, alertDialog);
		listMenuOptions.setAdapter(adapter);

		outSideView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hideMenuSlidePopUp(pContext, alertDialog,scrollView);
			}

		});

		slideHeader.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hideMenuSlidePopUp(pContext, alertDialog,scrollView);
			}

		});

		alertDialog.setHorizontalScrollView(scrollView);
		alertDialog.show();
		return alertDialog;
	}



	/**
	 * Writes the header as "<day> de <month name> de <year>", with selectedMonth used directly as
	 * an index into listMonth. Day 7 with month 3 gives "7 de " + listMonth.get(3) + " de "
	 * followed by the year. A month outside the list throws IndexOutOfBoundsException.
	 */
	public static void updateHeadDate(TextView text,List<String> listMonth,int selectedDay,int selectedMonth,int selectedYear){
		text.setText(selectedDay +" de "+listMonth.get(selectedMonth) +" de "+selectedYear);
	}

	/**
	 * Starts a 400 ms slide-out animation on the scroll view and returns at once. A new background
	 * thread sleeps for 370 ms and then dismisses the dialog, 30 ms before the animation would
	 * end.
	 */
	public static void hideMenuSlidePopUp(final Context pContext,final DialogMenuHolo alertDialog,final MenuHorizontalScrollView scrollView){

		Animation animationFalling = AnimationUtils.loadAnimation(pContext,R.anim.slide_out_hmenu);
		animationFalling.setDuration(400);
		scrollView.startAnimation(animationFalling); 


		// dismiss shortly before the slide-out animation ends
		new Thread(){
			public void run() {

				try {
					sleep(370);
					alertDialog.dismiss();	

				} catch (InterruptedException e) {
					// If the sleeping thread is interrupted, the stack trace is printed and the
					// dialog is not dismissed.
					e.printStackTrace();
				}
			}
		}.start();


	}


	/**
	 * Rating dialog. The header is fixed text padded with trailing spaces, the icon is hidden, and
	 * both buttons are shown with the given labels. The RatingBar and the comment EditText are
	 * handed to the dialog together with the buttons. It is cancelable.
	 */
	public static DialogHolo createDialogTrackRating(Context mContext,Activity mActivity,String btnOk, String btnCancel){
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.alert_dialog_rating,(ViewGroup) mActivity.findViewById(R.id.layout_root));

		TextView textheader = (TextView) layout.findViewById(R.id.headtext);
		textheader.setText("Da tu valoraci\u00f3n                                          ");
		TextView text = (TextView) layout.findViewById(R.id.text);

		ImageView image = (ImageView) layout.findViewById(R.id.headicon);
		image.setVisibility(View.GONE);

		Button buttonPositive = (Button) layout.findViewById(R.id.buttonactionPositive);
		buttonPositive.setVisibility(View.VISIBLE);
		buttonPositive.setText(btnOk);
		Button buttonNegative = (Button) layout.findViewById(R.id.buttonactionNegative); 
		buttonNegative.setVisibility(View.VISIBLE);
		buttonNegative.setText(btnCancel);
		DialogHolo alertDialog = new DialogHolo(mContext);

		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		alertDialog.setCancelable(true);

		RatingBar ratingBar = (RatingBar) layout.findViewById(R.id.ratingBar);
		EditText commentEdit = (EditText) layout.findViewById(R.id.comentario);

		alertDialog.setRatingBar(ratingBar);
		alertDialog.setComment(commentEdit);
		alertDialog.setButtonPositive(buttonPositive);
		alertDialog.setButtonNegative(buttonNegative);
		alertDialog.setContentView(layout);
		return alertDialog;
	}
}
