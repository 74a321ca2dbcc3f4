/*
 * Robolectric tests of the app's dialogs. Each test builds an activity and clicks a view to open a
 * DialogHolo or DialogMenuHolo, then takes that dialog as the latest one from ShadowDialog. It
 * checks the dialog's texts and list rows, and what accepting it writes back to the screen. setUp
 * starts the test backend and clears SessionData.IDUSER, so every test runs without a session.
 * Dialog work is posted to the main looper, so each click is followed by idle() before the dialog
 * is read.
 */
package com.bribedex.activity.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.activity.AltaUserActivity;
import es.vallatec.loc.droid.activity.LoginActivity;
import es.vallatec.loc.droid.activity.ProfileBadgeActivity;
import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.activity.Search;
import es.vallatec.loc.droid.componets.DialogHolo;
import es.vallatec.loc.droid.componets.DialogMenuHolo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormatSymbols;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

	@Before
	public void setUp() {
		Backend.start();
		// With no user id, the "Mis Rutas" option is expected to show the login alert rather than
		// open the list.
		SessionData.IDUSER = null;
	}

	/** The slide menu's "Mis Rutas" without a session opens the login alert; each button opens its screen. */
	@Test
	public void loginAlertShowsItsTextsAndItsButtonsAct() {
		ProfileBadgeActivity a = Robolectric.buildActivity(ProfileBadgeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProfileBadgeActivity.class).putExtra("userId", "1")).setup().get();
		View content = a.findViewById(R.id.scroll_stadistics);
		// A single ACTION_DOWN at (10, 100) on the statistics scroll view is what opens the menu
		// dialog in this test. The dialog is then read back as the latest one.
		content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
		idle();
		DialogMenuHolo menu = (DialogMenuHolo) ShadowDialog.getLatestDialog();
		ListView options = menu.getListMenuOptions();
		// Row index 2 is expected to be "Mis Rutas"; adding or reordering menu options shifts it
		// and breaks this assertion and the clicks below.
		assertEquals("Mis Rutas", ((TextView) options.getChildAt(2).findViewById(R.id.option)).getText().toString());

		String[] expected = { "Iniciar sesión", "Registrarse" };
		Class<?>[] opens = { LoginActivity.class, AltaUserActivity.class };
		int[] buttons = { R.id.buttonactionPositive, R.id.buttonactionNegative };
		// Two rounds with the same checks: round 0 presses the positive button and expects
		// LoginActivity, round 1 presses the negative button and expects AltaUserActivity. The
		// alert is reopened each round because a press dismisses it.
		for (int i = 0; i < 2; i++) {
			options.getChildAt(2).findViewById(R.id.row_simple).performClick();
			idle();
			DialogHolo alert = (DialogHolo) ShadowDialog.getLatestDialog();
			assertTrue(alert.isShowing());
			assertEquals("Aviso", text(alert, R.id.headtext));
			assertTrue(text(alert, R.id.text).startsWith(a.getString(R.string.noLogin)));
			assertEquals(expected[0], alert.getButtonPositive().getText().toString());
			assertEquals(expected[1], alert.getButtonNegative().getText().toString());
			assertEquals(View.VISIBLE, alert.getButtonNegative().getVisibility());

			alert.findViewById(buttons[i]).performClick();
			idle();
			assertFalse(alert.isShowing());
			// getNextStartedActivity removes the intent it returns, so round 1 sees only the
			// activity started by its own click.
			assertEquals(opens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Search's distance pickers: the value set is the row the list snapped to, or the first row without a scroll. */
	@Test
	public void rangePickerReturnsTheRowItShows() {
		Search s = Robolectric.buildActivity(Search.class).setup().get();
		idle();
		s.findViewById(R.id.distanciaminimaTrack).performClick();
		idle();
		DialogHolo d = (DialogHolo) ShadowDialog.getLatestDialog();
		ListView list = (ListView) d.findViewById(R.id.listRange);
		int h = list.getChildAt(0).getHeight();
		// Scrolls five and two thirds rows. The snap settles on a whole row, and the middle row
		// then reads "6".
		fling(list, 5 * h + 2 * h / 3);
		String shown = middleRow(list);
		assertEquals("6", shown);
		d.getButtonPositive().performClick();
		// Accepting writes the shown value plus " km", which proves the value taken is the row the
		// list snapped to.
		assertEquals(shown + " km", ((TextView) s.findViewById(R.id.distanciaminimaTrack)).getText().toString());

		// the maximum list starts at the minimum: accepted without a scroll it gives the row it opened on
		s.findViewById(R.id.distanciamaximaTrack).performClick();
		idle();
		d = (DialogHolo) ShadowDialog.getLatestDialog();
		// Reopened without any scroll, the maximum list sits on the current minimum of 6.
		assertEquals("6", middleRow((ListView) d.findViewById(R.id.listRange)));
		d.getButtonPositive().performClick();
		assertEquals("6 km", ((TextView) s.findViewById(R.id.distanciamaximaTrack)).getText().toString());
	}

	/** Search's event date: the picker opens on the set date, returns it, and keeps the day within the month picked. */
	@Test
	public void datePickerReturnsTheDateItShows() {
		// Date(year - 1900, 0-based month, day) gives 31 January 2020. fechaEvento is static, so
		// it is set before the activity is built and reset at the end of the test.
		Search.fechaEvento = new Date(2020 - 1900, 0, 31);
		Search s = Robolectric.buildActivity(Search.class).setup().get();
		idle();
		TextView field = (TextView) s.findViewById(R.id.textFechaEvento);
		// Month names come from the default locale, the same source the assertions compare the
		// month list against.
		String[] months = new DateFormatSymbols(Locale.getDefault()).getMonths();

		DialogHolo d = openDate(field);
		assertEquals("31", middleRow((ListView) d.findViewById(R.id.listDay)));
		assertEquals(months[0], middleRow((ListView) d.findViewById(R.id.listMonth)));
		assertEquals("2020", middleRow((ListView) d.findViewById(R.id.listYear)));
		d.getButtonPositive().performClick();
		assertEquals("31/01/2020", field.getText().toString());

		// one month on: February 2020 has 29 days, so day 31 becomes 29
		d = openDate(field);
		ListView month = (ListView) d.findViewById(R.id.listMonth);
		// One row height plus 10 px snaps one month forward, from January to February.
		fling(month, month.getChildAt(0).getHeight() + 10);
		idle();
		assertEquals(months[1], middleRow(month));
		// February 2020 has 29 days, so day 31 is clamped to 29 and the header text follows the
		// clamped date.
		assertEquals("29", middleRow((ListView) d.findViewById(R.id.listDay)));
		assertEquals("29 de " + months[1] + " de 2020", text(d, R.id.headtext));
		d.getButtonPositive().performClick();
		assertEquals("29/02/2020", field.getText().toString());

		// reopened on 29 February 2020 the day list holds that month's days only
		d = openDate(field);
		ListView day = (ListView) d.findViewById(R.id.listDay);
		// 29 days plus two rows that are not days. A count of 33 would mean the list still held
		// January's 31 days.
		assertEquals(29 + 2, day.getAdapter().getCount());
		assertEquals("29", middleRow(day));
		// Restores the static date so that later tests do not start on 29 February 2020.
		Search.fechaEvento = new Date();
	}

	/** The sport dialog's Senderismo row reaches the screen's handler. */
	@Test
	public void modalityDialogSenderismoRowActs() {
		Search s = Robolectric.buildActivity(Search.class).setup().get();
		idle();
		s.findViewById(R.id.tipoDeporte).performClick();
		idle();
		DialogHolo d = (DialogHolo) ShadowDialog.getLatestDialog();
		// The rows are the children of modalityAll's parent, and each row's first child holds its
		// label.
		ViewGroup rows = (ViewGroup) d.findViewById(R.id.modalityAll).getParent();
		View senderismo = null;
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			if ("Senderismo".equals(((TextView) row.getChildAt(0)).getText().toString())) {
				senderismo = row;
			}
		}
		// performClick returns true only when a click listener ran, so this also checks that the
		// row has a handler.
		assertTrue(senderismo.performClick());
		idle();
		assertFalse(d.isShowing());
		assertEquals("Senderismo", ((TextView) s.findViewById(R.id.tipoDeporte)).getText().toString());
	}

	private static DialogHolo openDate(TextView field) {
		field.performClick();
		idle();
		return (DialogHolo) ShadowDialog.getLatestDialog();
	}

	/** Scrolls the list as a fling does and lets it settle, so its snapping runs. */
	private static void fling(ListView list, int dy) {
		// The smooth scroll runs on the main looper's clock, so idling for 1000 ms lets the 200 ms
		// scroll and the snap after it finish.
		list.smoothScrollBy(dy, 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		idle();
	}

	/** Text of the row drawn in the middle of the three visible rows. */
	private static String middleRow(ListView list) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// The middle of the three visible rows is the one whose top, less the scroll offset,
			// lies exactly one row height down. With rows of unequal height, nothing matches and
			// the method returns null.
			if (row.getTop() - list.getScrollY() == row.getHeight()) {
				return ((TextView) row.findViewById(R.id.numrange)).getText().toString();
			}
		}
		return null;
	}

	private static String text(android.app.Dialog d, int id) {
		// Trimmed so that leading or trailing spaces in a layout text do not fail the equality
		// checks.
		return ((TextView) d.findViewById(id)).getText().toString().trim();
	}

	private static void idle() {
		// Runs only the tasks already due on the main looper; delayed ones need idleFor, as fling
		// does.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
