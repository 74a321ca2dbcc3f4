package es.vallatec.loc.droid.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Backend;

/**
 * Starts the app as its host would: the backend replacement on 127.0.0.1, the host setting pointed
 * at it, MainBribedexActivity launched, the main looper run until the home feeds answered. Prints
 * the texts on the screen and writes it to target/bribedex-home.png. Not part of the test run
 * (see README, "Programs").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppDriver {

	@Test
	public void run() throws Exception {
		System.out.println("Backend: " + Backend.start());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		MainBribedexActivity home = Robolectric.buildActivity(MainBribedexActivity.class, launch).setup().get();

		long end = System.currentTimeMillis() + 30000;
		while (!answered(home) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// the pictures of the tiles come after the lists
		for (long stop = System.currentTimeMillis() + 2000; System.currentTimeMillis() < stop;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		View screen = home.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(screen, texts);
		System.out.println("Textos en pantalla:" + texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			StringBuilder dialogTexts = new StringBuilder();
			collect(dialog.getWindow().getDecorView(), dialogTexts);
			System.out.println("Diálogo abierto encima:" + dialogTexts);
		}

		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/bribedex-home.png").getAbsoluteFile();
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Pantalla: " + png);
	}

	/** The main view is up and every feed has either drawn its tiles/rows or hidden its table. */
	private static boolean answered(MainBribedexActivity a) {
		return a.findViewById(R.id.main_view).getVisibility() == View.VISIBLE
				&& ((ViewGroup) a.findViewById(R.id.listComentarios)).getChildCount() > 0
				&& drawn(a, R.id.table_album_photos_last, R.id.list_imagen_album)
				&& drawn(a, R.id.table_top_users, R.id.list_album_image_users)
				&& drawn(a, R.id.table_popular_events, R.id.list_album_image_event);
	}

	private static boolean drawn(MainBribedexActivity a, int table, int list) {
		return a.findViewById(table).getVisibility() == View.GONE
				|| ((ViewGroup) a.findViewById(list)).getChildCount() > 0;
	}

	private static void collect(View v, StringBuilder texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.append("\n  ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
