/*
 * A Dialog that holds references to its own widgets and to the picked year, month and day. The
 * code that builds the dialog and the code that reads it share these through getters and setters.
 * Nothing is filled in by the constructor, so each getter returns null, or 0 for the ints, until
 * its setter has been called. The class adds no layout or behaviour of its own.
 */
package es.vallatec.loc.droid.componets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

public class DialogHolo extends Dialog {
	
	/**
	 * Root view of the dialog's content, stored only when setView is called.
	 */
	private View view;
	private EditText comment;
	private Button ButtonNegative;
	private Button buttonPositive;
	private EditText textComment;
	private EditText textDni;
	private EditText textPhone;
	private EditText range;
	private RatingBar ratingBar;	
	/**
	 * Starts at 0 and changes only through setValueRange; nothing here ties it to the range
	 * EditText.
	 */
	private int valueRange=0;
	/**
	 * Package-private, so other classes in this package can reach the list directly as well as
	 * through the accessors.
	 */
	ListView listMenuOptions;
	
	private EditText rangeYear;
	private EditText rangeMonth;
	/**
	 * The date parts are plain ints with no range check; they stay 0 until set.
	 */
	private int selectedYear;
	private int selectedMonth;
	private int selectedDay;

	
	public EditText getComment() {
		return comment;
	}
	public void setComment(EditText comment) {
		this.comment = comment;
	}

	public int getSelectedYear() {
		return selectedYear;
	}
	public void setSelectedYear(int selectedYear) {
		this.selectedYear = selectedYear;
	}
	public int getSelectedMonth() {
		return selectedMonth;
	}
	public void setSelectedMonth(int selectedMonth) {
		this.selectedMonth = selectedMonth;
	}
	public int getSelectedDay() {
		return selectedDay;
	}
	public void setSelectedDay(int selectedDay) {
		this.selectedDay = selectedDay;
	}

	
	public EditText getRangeYear() {
		return rangeYear;
	}

	public void setRangeYear(EditText rangeYear) {
		this.rangeYear = rangeYear;
	}
	
	public EditText getRangeMonth() {
		return rangeMonth;
	}

	public void setRangeMonth(EditText rangeMonth) {
		this.rangeMonth = rangeMonth;
	}

	public ListView getListMenuOptions() {
		return listMenuOptions;
	}

	public void setListMenuOptions(ListView listMenuOptions) {
		this.listMenuOptions = listMenuOptions;
	}

	/**
	 * Only passes the context to Dialog; every widget field is null until its setter runs.
	 */
	public DialogHolo(Context context) {
		super(context);
		
	}
	
	public Button getButtonNegative() {
		return ButtonNegative;
	}
	public void setButtonNegative(Button buttonNegative) {
		ButtonNegative = buttonNegative;
	}
	public Button getButtonPositive() {
		return buttonPositive;
	}
	public void setButtonPositive(Button buttonPositive) {
		this.buttonPositive = buttonPositive;
	}
	public EditText getTextComment() {
		return textComment;
	}
	public void setTextComment(EditText textComment) {
		this.textComment = textComment;
	}
	public EditText getRange() {
		return range;
	}
	public void setRange(EditText range) {
		this.range = range;
	}
	public EditText getTextDni() {
		return textDni;
	}
	public void setTextDni(EditText textDni) {
		this.textDni = textDni;
	}
	public EditText getTextPhone() {
		return textPhone;
	}
	public void setTextPhone(EditText textPhone) {
		this.textPhone = textPhone;
	}
	public View getView() {
		return view;
	}
	public void setView(View view) {
		this.view = view;
	}
	public int getValueRange() {
		return valueRange;
	}
	public void setValueRange(int valueRange) {
		this.valueRange = valueRange;
	}
	
	/**
	 * Only delegates, so dismissing behaves exactly as in Dialog.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	public RatingBar getRatingBar() {
		return ratingBar;
	}
	public void setRatingBar(RatingBar ratingBar) {
		this.ratingBar = ratingBar;
	}
}
