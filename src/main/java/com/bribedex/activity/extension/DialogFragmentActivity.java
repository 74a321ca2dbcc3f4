/*
 * Builds the activity's custom dialogs from layout resources, and adds two static helpers that
 * report the screen width and height. Each builder follows the same path: it calls ocultarTeclado,
 * inflates a layout, fills the header, message, icon and button views from the arguments, and
 * hides the parts not passed. It then wraps the view in a title-less Dialog or DialogHolo with a
 * transparent window background and returns it without showing it, so the caller must call show().
 * The DialogHolo builders pass their buttons and input fields to the dialog through its setters,
 * and the list-style builders size their header from the default display's width.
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
 * Extended by FragmentActivityBribeDex, so its subclasses inherit every dialog builder. The
 * builders use this activity's getWindowManager and findViewById, so they must run on a live
 * activity.
 */
public class DialogFragmentActivity extends UtilFragmentActivity {

	/**
	 * Builds a non-cancelable progress-style dialog that shows only textMsg. Neither the back key
	 * nor an outside touch dismisses it, so the caller has to dismiss it in code.
	 */
	protected Dialog customProgressDialog(Context context, String textMsg) {
		// ocultamos el teclado
		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE); 
		// The root passed to inflate is looked up in this activity's current content view, not in
		// the given context, so it depends on the layout the activity has set.
		final View layout = inflater.inflate(R.layout.alert_dialog_progress, (ViewGroup)findViewById(R.id.layout_root)); 
		// Messages under 200 characters get a fixed run of trailing spaces. A 199-character
		// message is padded and a 200-character one is not; null skips the step, so setText
		// receives null.
		if(textMsg!=null && textMsg.length() < 200) {
			textMsg = textMsg + "                                  ";
		}
		TextView text = (TextView)layout.findViewById(R.id.text); 
		text.setText(textMsg);
		Dialog alertDialog = new Dialog(context);
		// requestWindowFeature has to run before setContentView, because Android rejects window
		// feature requests once content has been added.
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent window background lets the inflated layout's own background form the
		// visible dialog instead of the default dialog frame.
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		alertDialog.setCancelable(false);
        alertDialog.setContentView(layout);
        return(alertDialog);
	}
	
	/**
	 * Message-only alert with the icon and both buttons hidden. The dialog is not cancelable, so
	 * with no button to press it closes only when code dismisses it.
	 */
	protected DialogHolo customAlertDialog(Context context, String textheader, String textMsg) {
		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE); 
		final View layout = inflater.inflate(R.layout.alert_dialog, (ViewGroup)findViewById(R.id.layout_root)); 
		
		if(textMsg!=null && textMsg.length() < 200) {
			textMsg = textMsg + "                                  ";
		}
		
		TextView text = (TextView)layout.findViewById(R.id.text); 
		text.setText(textMsg);
		
		// GONE rather than INVISIBLE, so the hidden icon takes up no space in the layout.
		ImageView image = (ImageView)layout.findViewById(R.id.headicon);
		image.setVisibility(View.GONE);
		
		Button buttonPositive = (Button)layout.findViewById(R.id.buttonactionPositive);
		buttonPositive.setVisibility(View.GONE);
		
		Button buttonNegative = (Button)layout.findViewById(R.id.buttonactionNegative);
		buttonNegative.setVisibility(View.GONE);
		
		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		alertDialog.setCancelable(false);
						
		alertDialog.setContentView(layout);
		
		return(alertDialog);
	}
	
	/**
	 * Same as the three-argument form, but shows headicon, a drawable resource id, in the header
	 * image. The buttons stay hidden and the dialog stays non-cancelable.
	 */
	protected DialogHolo customAlertDialog(Context context, String textheader, String textMsg, int headicon) {
		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE); 
		final View layout = inflater.inflate(R.layout.alert_dialog, (ViewGroup)findViewById(R.id.layout_root)); 
		
		if(textMsg!=null && textMsg.length() < 200) {
			textMsg = textMsg + "                                  ";
		}
		
		TextView text = (TextView)layout.findViewById(R.id.text); 
		text.setText(textMsg);
		
		ImageView image = (ImageView)layout.findViewById(R.id.headicon);
		image.setImageResource(headicon);
		
		Button buttonPositive = (Button)layout.findViewById(R.id.buttonactionPositive);
		buttonPositive.setVisibility(View.GONE);
		
		Button buttonNegative = (Button)layout.findViewById(R.id.buttonactionNegative);
		buttonNegative.setVisibility(View.GONE);
		
		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		alertDialog.setCancelable(false);
						
		alertDialog.setContentView(layout);
		
		return(alertDialog);
	}
	
	/**
	 * Adds a single positive button labelled textPositive and hides the negative one. The positive
	 * button is handed to the dialog with setButtonPositive.
	 */
	protected DialogHolo customAlertDialog(Context context, String textheader, String textMsg, int headicon, String textPositive) {
		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE); 
		final View layout = inflater.inflate(R.layout.alert_dialog, (ViewGroup)findViewById(R.id.layout_root)); 
		
		if(textMsg!=null && textMsg.length() < 200) {
			textMsg = textMsg + "                                  ";
		}
		
		TextView text = (TextView)layout.findViewById(R.id.text); 
		text.setText(textMsg);
		
		ImageView image = (ImageView)layout.findViewById(R.id.headicon);
		image.setImageResource(headicon);
		
		Button buttonPositive = (Button)layout.findViewById(R.id.buttonactionPositive);
		buttonPositive.setText(textPositive);
		
		Button buttonNegative = (Button)layout.findViewById(R.id.buttonactionNegative);
		buttonNegative.setVisibility(View.GONE);
		
		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		alertDialog.setCancelable(false);
		alertDialog.setButtonPositive(buttonPositive);
						
		alertDialog.setContentView(layout);
		
		return(alertDialog);
	}
	
	/**
	 * Two-button form: both buttons are labelled and handed to the dialog. The back key and
	 * outside touches still do not close it.
	 */
	protected DialogHolo customAlertDialog(Context context, String textheader, String textMsg, int headicon, String textPositive, String textNegative) {
		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE); 
		final View layout = inflater.inflate(R.layout.alert_dialog, (ViewGroup)findViewById(R.id.layout_root)); 
		
		if(textMsg!=null && textMsg.length() < 200) {
			textMsg = textMsg + "                                  ";
		}
		
		TextView text = (TextView)layout.findViewById(R.id.text);
		text.setText(textMsg);
		
		ImageView image = (ImageView)layout.findViewById(R.id.headicon);
		image.setImageResource(headicon);
		
		Button buttonPositive = (Button)layout.findViewById(R.id.buttonactionPositive);
		buttonPositive.setText(textPositive);
		
		Button buttonNegative = (Button)layout.findViewById(R.id.buttonactionNegative);
		buttonNegative.setText(textNegative);
		
		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		alertDialog.setCancelable(false);
		alertDialog.setButtonPositive(buttonPositive);
		alertDialog.setButtonNegative(buttonNegative);
					
		alertDialog.setContentView(layout);
		
		return(alertDialog);
	}
	
	
	/**
	 * Builds a dialog with header text, an icon, two labelled buttons and a comment EditText,
	 * which is handed to the dialog with setTextComment. Unlike the alert forms it is cancelable,
	 * so the back key dismisses it.
	 */
	protected DialogHolo customAlertCommentDialog(final Context context, String textheader, int headicon, String textPositive, String textNegative) {
		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE); 
		final View layout = inflater.inflate(R.layout.alert_dialog_comment, (ViewGroup)findViewById(R.id.layout_root)); 
		
		ImageView image = (ImageView)layout.findViewById(R.id.headicon);
		image.setImageResource(headicon);
		
		TextView headertext = (TextView)layout.findViewById(R.id.headtext);
		headertext.setText(textheader);
		
		Button buttonNegative = (Button)layout.findViewById(R.id.buttonactionNegative);
		buttonNegative.setText(textNegative);
		
		Button buttonPositive = (Button)layout.findViewById(R.id.buttonactionPositive);
		buttonPositive.setText(textPositive);
		
		EditText textComment = (EditText)layout.findViewById(R.id.textComment);
		
		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		alertDialog.setCancelable(true);
		alertDialog.setButtonPositive(buttonPositive);
		alertDialog.setButtonNegative(buttonNegative);
		alertDialog.setTextComment(textComment);
						
		alertDialog.setContentView(layout);
		
		return(alertDialog);
	}
	
	/**
	 * Same shape as the comment dialog, but with two input fields, textDni and textTelefono,
	 * passed over with setTextDni and setTextPhone. It is also cancelable.
	 */
	protected DialogHolo customAlertDataSubcriptionDialog(final Context context, String textheader, int headicon, String textPositive, String textNegative) {
		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE); 
		final View layout = inflater.inflate(R.layout.alert_dialog_data_subcription, (ViewGroup)findViewById(R.id.layout_root)); 
		
		ImageView image = (ImageView)layout.findViewById(R.id.headicon);
		image.setImageResource(headicon);
		
		TextView headertext = (TextView)layout.findViewById(R.id.headtext);
		headertext.setText(textheader);
		
		Button buttonNegative = (Button)layout.findViewById(R.id.buttonactionNegative);
		buttonNegative.setText(textNegative);
		
		Button buttonPositive = (Button)layout.findViewById(R.id.buttonactionPositive);
		buttonPositive.setText(textPositive);
		
		EditText textDni = (EditText)layout.findViewById(R.id.textDni);
		EditText textPhone = (EditText)layout.findViewById(R.id.textTelefono);
		
		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		alertDialog.setCancelable(true);
		alertDialog.setButtonPositive(buttonPositive);
		alertDialog.setButtonNegative(buttonNegative);
		alertDialog.setTextDni(textDni);
		alertDialog.setTextPhone(textPhone);
						
		alertDialog.setContentView(layout);
		
		return(alertDialog);
	}
	
	public DialogHolo dialogDescarga(Context context) {
		
		// la cabecera ocupa todo el ancho de la pantalla
		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE); 
		final View layout = inflater.inflate(R.layout.dialog_descargar, (ViewGroup)findViewById(R.id.layout_root_descargar)); 
		
		TextView text = (TextView)layout.findViewById(R.id.headtext);
		
		Display display = getWindowManager().getDefaultDisplay();
        int mwidth = display.getWidth();
		
        // The header's minimum width is the whole display width in pixels, for example 1080 on a
        // 1080-pixel-wide display, against 810 in the three-quarter dialogs below.
        text.setMinWidth(mwidth);
		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		alertDialog.setCancelable(true);
						
		alertDialog.setContentView(layout);
		
		return(alertDialog);
	}
	
	/**
	 * Wraps dialog_modalidad in a cancelable dialog. All of the content comes from the layout;
	 * only the header width is set here.
	 */
	public DialogHolo dialogModalidad(Context context) {
		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE); 
		final View layout = inflater.inflate(R.layout.dialog_modalidad, (ViewGroup)findViewById(R.id.layout_root_modalidad)); 
		
		TextView text = (TextView)layout.findViewById(R.id.headtext);
		
        Display display = getWindowManager().getDefaultDisplay();
        int mwidth = display.getWidth();
		
        // mwidth - mwidth/4 keeps three quarters of the width using integer division. For example
        // 1080 - 270 = 810 and 1081 - 270 = 811, so the rounding remainder goes to the header.
        text.setMinWidth(mwidth-(mwidth/4));
		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		alertDialog.setCancelable(true);
						
		alertDialog.setContentView(layout);
		
		return(alertDialog);
	}
	
	/**
	 * Same pattern as dialogModalidad, applied to dialog_tipoevento with its own root id.
	 */
	public DialogHolo dialogTipoEvento(Context context) {
		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE); 
		final View layout = inflater.inflate(R.layout.dialog_tipoevento, (ViewGroup)findViewById(R.id.layout_root_tipoevento)); 
		
		TextView text = (TextView)layout.findViewById(R.id.headtext);
		
        Display display = getWindowManager().getDefaultDisplay();
        int mwidth = display.getWidth();
        text.setMinWidth(mwidth-(mwidth/4));
		
		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		alertDialog.setCancelable(true);
						
		alertDialog.setContentView(layout);
		
		return(alertDialog);
	}
	
	/**
	 * Same pattern for dialog_dificultad, but it looks up the layout_root_modalidad root that
	 * dialogModalidad uses.
	 */
	public DialogHolo dialogDificultad(Context context) {
		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE); 
		final View layout = inflater.inflate(R.layout.dialog_dificultad, (ViewGroup)findViewById(R.id.layout_root_modalidad)); 
		
		TextView text = (TextView)layout.findViewById(R.id.headtext);
		
		Display display = getWindowManager().getDefaultDisplay();
        int mwidth = display.getWidth();
		
        text.setMinWidth(mwidth-(mwidth/4));
		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		alertDialog.setCancelable(true);
						
		alertDialog.setContentView(layout);
		
		return(alertDialog);
	}
	
	/**
	 * Same pattern for dialog_circular, using the layout_root_circular root.
	 */
	public DialogHolo dialogCircular(Context context) {
		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE); 
		final View layout = inflater.inflate(R.layout.dialog_circular, (ViewGroup)findViewById(R.id.layout_root_circular)); 
		
		TextView text = (TextView)layout.findViewById(R.id.headtext);
		
		Display display = getWindowManager().getDefaultDisplay();
        int mwidth = display.getWidth();
		text.setMinWidth(mwidth-(mwidth/4));
		
		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		alertDialog.setCancelable(true);
						
		alertDialog.setContentView(layout);
		
		return(alertDialog);
	}
	
	/**
	 * Same pattern for dialog_post, using the layout_root_optionpost root.
	 */
	public DialogHolo dialogOptionPost(Context context) {
		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE); 
		final View layout = inflater.inflate(R.layout.dialog_post, (ViewGroup)findViewById(R.id.layout_root_optionpost)); 
		                
		
		TextView text = (TextView)layout.findViewById(R.id.headtext);
		
        Display display = getWindowManager().getDefaultDisplay();
        int mwidth = display.getWidth();
		
		
        text.setMinWidth(mwidth-(mwidth/4));
		
		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		alertDialog.setCancelable(true);
						
		alertDialog.setContentView(layout);
		
		return(alertDialog);
	}
	
	
	/**
	 * Dialog para seleccionar un valor de rango
	 */
	protected DialogHolo dialogRange(Context context, String textheader, String textPositive, String textNegative) {
		// Range dialog: a numeric EditText with up and down controls that change it by one. It is
		// non-cancelable, and both buttons and the field are handed to the dialog, the field
		// through setRange.
		ocultarTeclado();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE); 
		final View layout = inflater.inflate(R.layout.dialog_rangenum, (ViewGroup)findViewById(R.id.layout_root)); 
		
		TextView headertext = (TextView)layout.findViewById(R.id.headtext);
		headertext.setText(textheader);
		
		Button buttonNegative = (Button)layout.findViewById(R.id.buttonactionNegative);
		buttonNegative.setText(textNegative);
		
		Button buttonPositive = (Button)layout.findViewById(R.id.buttonactionPositive);
		buttonPositive.setText(textPositive);
		
		// Declared final so that the two click listeners below can capture it.
		final EditText rangeValue = (EditText)layout.findViewById(R.id.rangeValue);
		
		LinearLayout bottonup = (LinearLayout)layout.findViewById(R.id.upRange);
		// Up control: parses the current text, treats empty or non-numeric text as 0, then adds
		// one. For example "5" becomes "6" and "abc" becomes "1".
		bottonup.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) {
				int range = 0;
				if(rangeValue != null && rangeValue.getText() != null) {
					String strRange = rangeValue.getText().toString();
					if(strRange != null) {
						try {
							range = Integer.parseInt(strRange);
						} catch (NumberFormatException e) {
							range = 0;
						}
						range++;
					}
					rangeValue.setText(String.valueOf(range));
				}
			}
		});
		
		
		LinearLayout bottondown = (LinearLayout)layout.findViewById(R.id.downRange);
		// Down control: parses the text the same way, subtracts one and clamps at 0. So "5"
		// becomes "4", "0" stays "0", and empty text gives -1, which is clamped to "0".
		bottondown.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) {
				int range = 0;
				if(rangeValue != null && rangeValue.getText() != null) {
					String strRange = rangeValue.getText().toString();
					if(strRange != null) {
						try {
							range = Integer.parseInt(strRange);
						} catch (NumberFormatException e) {
							range = 0;
						}
						range--;
					}
					if(range<0) {
						range = 0;
					}
				}
				rangeValue.setText(String.valueOf(range));
			}
		});
		

		Display display = getWindowManager().getDefaultDisplay();
        int mwidth = display.getWidth();
        
        // Header width is three quarters of the display width, as in the list dialogs.
        headertext.setMinWidth(mwidth-(mwidth/4));
		DialogHolo alertDialog = new DialogHolo(context);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		alertDialog.setCancelable(false);
		alertDialog.setButtonPositive(buttonPositive);
		alertDialog.setButtonNegative(buttonNegative);
		alertDialog.setRange(rangeValue);
						
		alertDialog.setContentView(layout);
		
		return(alertDialog);
	}
	
   /**
    * Returns the default display's width in pixels. It uses Display.getSize on API 13 and later
    * (SDK_INT > 12) and the older getWidth below that. The annotation silences lint for the newer
    * call, since the version test guards it. Being static, it needs only a Context.
    */
   @SuppressLint("NewApi")
   public static int getWidth(Context mContext){
       int width=0;
       WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
       Display display = wm.getDefaultDisplay();
       if(Build.VERSION.SDK_INT>12){
           Point size = new Point();
           display.getSize(size);
           width = size.x;
       }
       else{
           width = display.getWidth();  // deprecated
       }
       return width;
   }

   /**
    * Height counterpart of getWidth, with the same version split, reading size.y or getHeight.
    */
   @SuppressLint("NewApi")
   public static int getHeight(Context mContext){
       int height=0;
       WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
       Display display = wm.getDefaultDisplay();
       if(Build.VERSION.SDK_INT>12){
           Point size = new Point();
           display.getSize(size);
           height = size.y;
       }
       else{
           height = display.getHeight();  // deprecated
       }
       return height;
   }
}
