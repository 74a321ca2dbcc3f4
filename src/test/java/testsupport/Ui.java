package testsupport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;

import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.bean.Post;
import es.vallatec.loc.droid.componets.DialogHolo;

/** Driving the screens under Robolectric: running the main looper, waiting for the workers, finding and clicking views. */
public final class Ui {

	private Ui() {
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (what the worker threads post), at most ten seconds. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		waitUntil("condition", condition);
	}

	public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		idle();
		assertTrue("Not met in time: " + what, condition.call());
	}

	/** Waits until the activity starts another one, and answers its intent. */
	public static Intent waitForStartedActivity(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitUntil("started activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits until the latest dialog shows that text, and answers it. */
	public static DialogHolo waitForDialogShowing(String text) throws Exception {
		waitUntil("dialog showing " + text, dialogShowsText(text));
		return (DialogHolo) ShadowDialog.getLatestDialog();
	}

	/** Clicks the row (the view with a click listener) of the latest dialog that shows the text. */
	public static void chooseInLatestDialog(String text) {
		View v = findByText(latestDialogView(), text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		idle();
	}

	public static Callable<Boolean> visible(final Activity activity, final int id) {
		return () -> activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	public static View latestDialogView() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The latest dialog is showing, with a view whose whole text is the given one. */
	public static Callable<Boolean> dialogShowsText(final String text) {
		return () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && findByText(d.getWindow().getDecorView(), text) != null;
		};
	}

	/** The latest dialog is showing, with the given text somewhere among its texts. */
	public static Callable<Boolean> dialogContainsText(final String text) {
		return () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && allTexts(d.getWindow().getDecorView()).contains(text);
		};
	}

	/** The comment list (R.id.listComentarios) of the activity holds a post with that text. */
	public static Callable<Boolean> postListed(final Activity activity, final String text) {
		return () -> {
			ListView list = (ListView) activity.findViewById(R.id.listComentarios);
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (text.equals(((Post) list.getAdapter().getItem(i)).getTexto())) {
					return true;
				}
			}
			return false;
		};
	}

	/** All texts under the view, one a line. */
	public static String allTexts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(allTexts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/** The first text view under v whose text, trimmed, is the given one; null if none. */
	public static View findByText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = findByText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static void clickText(Activity activity, String text) {
		clickText(activity.getWindow().getDecorView(), text);
	}

	public static void clickText(Dialog dialog, String text) {
		clickText(dialog.getWindow().getDecorView(), text);
	}

	/** Clicks the clickable view that shows the text (or holds a view showing it), then runs the main looper. */
	public static void clickText(View root, String text) {
		View v = findByText(root, text);
		assertNotNull(text, v);
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		assertTrue(text + " clickable", v.isClickable());
		v.performClick();
		idle();
	}

	/** Opens the activity's "Opciones" menu and picks the option showing that text. */
	public static void chooseMenuOption(Activity activity, String option) {
		clickText(activity, "Opciones");
		chooseOption(option);
	}

	/** Picks the option of the latest pop-up menu (R.id.listOptionMenu) that shows that text. */
	public static void chooseOption(String option) {
		ListView list = (ListView) latestDialogView().findViewById(R.id.listOptionMenu);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (allTexts(list.getAdapter().getView(i, null, list)).contains(option)) {
				list.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError("No option " + option);
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the dialog's view, trimmed. */
	public static String trimmedText(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString().trim();
	}

	public static void type(Activity activity, int id, String value) {
		type(activity.getWindow().getDecorView(), id, value);
	}

	public static void type(View root, int id, String value) {
		((EditText) root.findViewById(id)).setText(value);
	}
}
