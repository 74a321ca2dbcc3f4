/*
 * Base activity that keeps small XML settings files in app-private storage and reads them back
 * with a DOM parser, falling back to empty or default objects when reading fails. It holds service
 * instances and a current user in static fields, so every activity that extends it shares them. A
 * touch listener opens a lazily built slide menu when a touch lands near the left edge, then
 * forwards touches to the menu's list. Plus and minus handlers change a number in an EditText that
 * they find by fixed positions in the view tree.
 */
package com.bribedex.activity.extension;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.bribedex.gps.GpsConfig;
import com.bribedex.session.SessionData;

import es.vallatec.loc.droid.activity.R;
import es.vallatec.loc.droid.bean.Login;
import es.vallatec.loc.droid.bean.MenuOptionItem;
import es.vallatec.loc.droid.bean.User;
import es.vallatec.loc.droid.componets.DialogMenuHolo;
import es.vallatec.loc.droid.connection.CommentService;
import es.vallatec.loc.droid.connection.ConnectionBribedex;
import es.vallatec.loc.droid.connection.EventService;
import es.vallatec.loc.droid.connection.ICommentService;
import es.vallatec.loc.droid.connection.IConnectionBribedex;
import es.vallatec.loc.droid.connection.IEventService;
import es.vallatec.loc.droid.connection.ILocationService;
import es.vallatec.loc.droid.connection.IPhotoService;
import es.vallatec.loc.droid.connection.IProfileService;
import es.vallatec.loc.droid.connection.ITrackService;
import es.vallatec.loc.droid.connection.ITrainerService;
import es.vallatec.loc.droid.connection.IUserService;
import es.vallatec.loc.droid.connection.LocationService;
import es.vallatec.loc.droid.connection.PhotoService;
import es.vallatec.loc.droid.connection.ProfileService;
import es.vallatec.loc.droid.connection.TrackService;
import es.vallatec.loc.droid.connection.TrainerService;
import es.vallatec.loc.droid.connection.UserService;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class ActivityBribedex extends DialogActivity {

	public static final String OXPL = "Bribedex";

	/**
	 * The colours are parsed from hex strings once, when the class loads. They are static but not
	 * final, so code anywhere can reassign them for every activity.
	 */
	public static int COLOR_BLUE_HOLO = Color.parseColor("#33B5E5");
	public static int COLOR_BLUE_HOLO_LIGHT = Color
			.parseColor("#ff33b5e5");
	public static int COLOR_BLUE_HOLO_SELECTOR = Color.parseColor("#0F21C1");
	public static int COLOR_WHITE_HOLO = Color.parseColor("#FFFFFF");
	public static int COLOR_GREEN_HOLO = Color.parseColor("#ff669900");
	public static int COLOR_BLACK_HOLO = Color.parseColor("#000000");
	public static int COLOR_BACKGROUND_2 = Color.parseColor("#525252");

	public static int DIFICULTAD_FACIL = Color.parseColor("#1A5106");
	public static int DIFICULTAD_MEDIA = Color.parseColor("#6D620A");
	public static int DIFICULTAD_DIFICIL = Color.parseColor("#7F0303");

	public static int COLOR_GRAY_TAB = Color.parseColor("#999999");
	public static int COLOR_TAB_TEXT_SELECTED = Color
			.parseColor("#000000");
	public static int COLOR_TAB_TEXT_UNSELECTED = Color
			.parseColor("#444444");

	public static int COLOR_BLACK_LIGHT_TAB = Color.parseColor("#333333");

	public static int COLOR_GREEN_TAB = Color.parseColor("#ff669900");

	public static int COLOR_RED_DARK = Color.parseColor("#ffcc0000");

	/**
	 * Each service is created once, when the class is initialised, so any state it keeps is shared
	 * by every screen that uses these fields.
	 */
	public static IConnectionBribedex connectionBribeDex = new ConnectionBribedex();

	public static ITrackService trackService = new TrackService();

	public static IUserService userService = new UserService();

	public static IProfileService profileService = new ProfileService();

	public static ITrainerService trainerService = new TrainerService();

	public static IEventService eventService = new EventService();

	public static ILocationService locationService = new LocationService();

	public static IPhotoService photoService = new PhotoService();

	public static ICommentService commentService = new CommentService();

	public static final int IMAGE_MAX_SIZE = 1000;
	
	public static final int THUMBNAIL_SIZE = 3000;
	
	public static User USER;

	/**
	 * Both are passed to DialogUtils.menuSlide in onSlideMenu, but this class never assigns them,
	 * so they must be set before the menu first opens.
	 */
	protected Context mContext;
	protected Activity mActivity;

	/**
	 * Null until the first onSlideMenu call, then reused; the touch listener tests it for null and
	 * isShowing before touching it.
	 */
	protected DialogMenuHolo mDialogSlideMenu;

	public static final int SWIPE_MIN_DISTANCE = 100;
	public static final int SWIPE_THRESHOLD_VELOCITY = 60;
	public static final int SWIPE_MAX_OFF_PATH = 250;

	/**
	 * The blank credentials are written before the delete, so if the delete fails a later
	 * leerSettings finds empty login fields. The result is deleteFile's, which is false when there
	 * was no file to remove.
	 */
	public boolean eliminarCuenta() {
		SessionData.COOKIESession = null;
		SessionData.jSessionId = null;
		Login user = new Login();
		user.setId("");
		user.setLogin("");
		user.setPassword("");
		this.guardarSettings(user, MODE_PRIVATE);
		return deleteFile("setting.txt");
	}

	/**
	 * Fields are copied by tag name, so tag order in the file does not matter. If any step throws
	 * (no file, bad XML), the method returns a fresh Login, so it never returns null.
	 */
	public Login leerSettings() {
		Login user = null;
		try {

			FileInputStream fIn = openFileInput("setting.txt");
			// The size that available() reports sets the buffer length, and one read fills it.
			int longitud = fIn.available();
			byte[] buffer = new byte[longitud];
			fIn.read(buffer);
			fIn.close();

			String result = new String(buffer);

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(stringToInputString(result));

			user = new Login();

			// An empty element such as <login></login> has no child text node, so the field keeps
			// its Login default. The parser turns entities written by escapeXml back into
			// characters.
			if (doc.getElementsByTagName("login") != null
					&& doc.getElementsByTagName("login").item(0) != null
					&& doc.getElementsByTagName("login").item(0)
							.getFirstChild() != null) {
				user.setLogin(doc.getElementsByTagName("login").item(0)
						.getFirstChild().getNodeValue());
			}
			if (doc.getElementsByTagName("password") != null
					&& doc.getElementsByTagName("password").item(0) != null
					&& doc.getElementsByTagName("password").item(0)
							.getFirstChild() != null) {
				user.setPassword(doc.getElementsByTagName("password").item(0)
						.getFirstChild().getNodeValue());
			}

			if (doc.getElementsByTagName("id") != null
					&& doc.getElementsByTagName("id").item(0) != null
					&& doc.getElementsByTagName("id").item(0)
							.getFirstChild() != null) {
				user.setId(doc.getElementsByTagName("id").item(0)
						.getFirstChild().getNodeValue());
			}

			if (doc.getElementsByTagName("validada") != null
					&& doc.getElementsByTagName("validada").item(0) != null
					&& doc.getElementsByTagName("validada").item(0)
							.getFirstChild() != null) {
				// The comparison is case-sensitive and rejects only "false" and "", so "true"
				// gives true, and so does "FALSE".
				if (!"".equals(doc.getElementsByTagName("validada").item(0)
						.getFirstChild().getNodeValue())
						&& !"false".equals(doc.getElementsByTagName("validada")
								.item(0).getFirstChild().getNodeValue())) {
					user.setValidada(true);
				} else {
					user.setValidada(false);
				}
			}

		} catch (Exception e) {

			e.printStackTrace();
			user = new Login();
		}
		return user;
	}

	/**
	 * Writes a fixed XML layout; mode goes straight to openFileOutput. Exceptions are printed and
	 * swallowed, so a caller cannot tell that a write failed.
	 */
	public void guardarSettings(Login user, int mode) {
		try {
			FileOutputStream fOut = openFileOutput("setting.txt", mode);
			PrintStream ps = new PrintStream(fOut);
			ps.println("<?xml version='1.0' encoding='utf-8'?>");
			ps.println("<Properties xmlns:android='http://schemas.android.com/apk/res/android'>");
			ps.print("<login>");
			ps.print(escapeXml(user.getLogin()));
			ps.println("</login>");
			ps.print("<password>");
			ps.print(escapeXml(user.getPassword()));
			ps.println("</password>");
			ps.print("<validada>");
			// print(boolean) writes "true" or "false", which is the text the validada check in
			// leerSettings reads back.
			ps.print(user.isValidada());
			ps.println("</validada>");
			ps.print("<id>");
			ps.print(escapeXml(user.getId()));
			ps.println("</id>");
			ps.println("</Properties>");
			ps.flush();
			ps.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Escapes the five XML special characters, so "a&b<c" becomes "a&amp;b&lt;c". String.valueOf
	 * turns a null argument into the text "null", which is then stored and read back as those four
	 * letters.
	 */
	private static String escapeXml(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Writes a marker file; isInicialize checks only that it can be opened and never reads its
	 * content.
	 */
	public void guardarInicialice(int mode) {
		try {
			FileOutputStream fOut = openFileOutput("incialize.txt", mode);
			PrintStream ps = new PrintStream(fOut);
			ps.println("<?xml version='1.0' encoding='utf-8'?>");
			ps.println("<Properties xmlns:android='http://schemas.android.com/apk/res/android'>");
			ps.print("<incialice>");
			ps.print("true");
			ps.println("</incialice>");
			ps.print("<password>");
			ps.println("</password>");
			ps.println("</Properties>");
			ps.flush();
			ps.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * openFileInput throws when the file is absent; the empty catch turns that into false.
	 */
	public boolean isInicialize() {
		boolean exists = false;
		try {

			FileInputStream fIn = openFileInput("incialize.txt");

			if (fIn != null) {
				exists = true;
				fIn.close();
			}

		} catch (Exception e) {

		}
		return exists;
	}

	public void showCuentaNovalidada() {
		String texto = getString(R.string.fallovalidacioncuenta);
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(this, texto, duration);
		toast.show();
	}

	/**
	 * On any exception the ImageView is left showing whatever it had before; the initial Picture
	 * is replaced by the one getGraphic returns.
	 */
	protected void downloadFileSVG2(String imageHttpAddress, ImageView imageView) {
		Drawable mDrawable;
		Picture picture = new Picture();
		try {
			picture = trackService.getGraphic(imageHttpAddress);
			mDrawable = new PictureDrawable(picture);
			imageView.setImageDrawable(mDrawable);
		} catch (Exception e) {

		}
	}

	public void onDelOne(View view) {
		// The handler climbs three parents from the clicked view, then takes child 2, child 0 and
		// child 0. The layout must keep those positions, or the casts and lookups fail.
		ViewGroup viewGralFilter = (ViewGroup) view.getParent().getParent()
				.getParent();

		ViewGroup viewContainerMin = (ViewGroup) viewGralFilter.getChildAt(2);

		ViewGroup viewDelete = (ViewGroup) viewContainerMin.getChildAt(0);

		EditText valueMinDistance = (EditText) viewDelete.getChildAt(0);

		int actualValue = 0;

		// Empty or non-numeric text counts as 0, so "" becomes "-1". There is no lower bound, so
		// "0" also becomes "-1".
		if (valueMinDistance != null && valueMinDistance.getText() != null) {
			try {
				actualValue = Integer.parseInt(valueMinDistance.getText()
						.toString());
			} catch (NumberFormatException e) {
				actualValue = 0;
			}
		}

		actualValue--;

		valueMinDistance.setText(String.valueOf(actualValue));
	}

	public void onAddOne(View view) {

		ViewGroup viewGralFilter = (ViewGroup) view.getParent().getParent()
				.getParent();

		ViewGroup viewContainerMin = (ViewGroup) viewGralFilter.getChildAt(2);

		ViewGroup viewDelete = (ViewGroup) viewContainerMin.getChildAt(0);

		EditText valueMinDistance = (EditText) viewDelete.getChildAt(0);

		int actualValue = 0;

		// Mirrors onDelOne: "abc" becomes "1", and Integer.MAX_VALUE wraps to Integer.MIN_VALUE
		// under int arithmetic.
		if (valueMinDistance != null && valueMinDistance.getText() != null) {
			try {
				actualValue = Integer.parseInt(valueMinDistance.getText()
						.toString());
			} catch (NumberFormatException e) {
				actualValue = 0;
			}
		}

		actualValue++;

		valueMinDistance.setText(String.valueOf(actualValue));
	}

	/**
	 * Reads the settings file on every call. It returns -1 unless a session cookie is present and
	 * SessionData.IDUSER is set and not -1; otherwise it asks userService with the stored login
	 * and password.
	 */
	public int getIdUsuario() {
		Login login = leerSettings();
		int valor = -1;
		if (SessionData.COOKIESession != null && SessionData.IDUSER != null
				&& SessionData.IDUSER != -1) {

			valor = userService
					.getIdUser(login.getLogin(), login.getPassword());
		}
		return valor;
	}

	/**
	 * Does nothing in this class; a subclass can override it.
	 */
	public void crearPublicidad() {

	}

	/**
	 * Does nothing in this class; a subclass can override it.
	 */
	public void onClickRowOption(Integer idItem, View view, int position) {

	}

	/**
	 * Does nothing in this class; a subclass can override it.
	 */
	public void initContainerData(int id) {

	}

	public void onSlideMenu(View view) {

		// The dialog is built once, so the view and options from the first call stay in use for
		// later calls.
		if (mDialogSlideMenu == null) {

			List<MenuOptionItem> options = new ArrayList<MenuOptionItem>();

			MenuOptionItem item = new MenuOptionItem(R.drawable.home_user,
					"Mi Perfil");
			options.add(item);

			item = new MenuOptionItem(R.drawable.home_search, "Busqueda");
			options.add(item);

			item = new MenuOptionItem(R.drawable.home_maps, "Mis Rutas");
			options.add(item);

			item = new MenuOptionItem(R.drawable.home_events, "Mi Eventos");
			options.add(item);

			item = new MenuOptionItem(R.drawable.home_trainer, "Mis Entrenos");
			options.add(item);

			// This entry reuses the home_trainer icon of the entry before it.
			item = new MenuOptionItem(R.drawable.home_trainer, "Crear ruta");
			options.add(item);
			
			mDialogSlideMenu = DialogUtils.menuSlide(mActivity, mContext, view,
					options, true);
		}

		mDialogSlideMenu.show();

	}

	public void setMenuSlide(View view, Activity activity) {

		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				ListView listView;
				boolean doit = false;
				// A touch near the left edge opens the slide menu
				if (event.getX() < 70
						&& (mDialogSlideMenu == null || !mDialogSlideMenu
								.isShowing())) {
					// onSlideMenu creates the dialog if needed, so mDialogSlideMenu is non-null on
					// the next line. doit stays false in this branch, so the touch is not reported
					// as consumed.
					onSlideMenu(view);
					listView = (ListView) mDialogSlideMenu
							.getHorizontalScrollView().findViewById(
									R.id.listOptionMenu);
					listView.onTouchEvent(event);

				} else if (mDialogSlideMenu != null
						&& mDialogSlideMenu.isShowing()) {
					listView = (ListView) mDialogSlideMenu
							.getHorizontalScrollView().findViewById(
									R.id.listOptionMenu);
					if (mDialogSlideMenu != null
							&& mDialogSlideMenu.getHorizontalScrollView() != null) {
						listView.onTouchEvent(event);

					}
					// While the menu is showing, every touch is forwarded to its list and reported
					// as consumed.
					doit = true;
				}

				else {
					// Touches away from the edge, with the menu closed, are left for the view's
					// normal handling.
					doit = false;
				}

				return doit;
			}

		});
	}

	public void onClickRowGeneral(Integer idItem, int id) {

	}

	/* SETTINGS GPS */
	public GpsConfig leerSettingsGpsConfig() {
		// A missing file or a non-numeric value falls into the catch, which resets both fields to
		// defaults. For example, <sync>1</sync><metric>x</metric> yields SYNC_AUTOMATIC, not sync
		// 1. A missing tag with no exception keeps whatever GpsConfig's constructor sets.
		GpsConfig gpsConfig = null;
		try {

			FileInputStream fIn = openFileInput("settingGpsConfig.txt");
			int longitud = fIn.available();
			byte[] buffer = new byte[longitud];
			fIn.read(buffer);
			fIn.close();

			String result = new String(buffer);

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(stringToInputString(result));
			gpsConfig = new GpsConfig();

			if (doc.getElementsByTagName("sync") != null
					&& doc.getElementsByTagName("sync").item(0) != null
					&& doc.getElementsByTagName("sync").item(0).getFirstChild() != null) {
				// Integer.valueOf throws NumberFormatException on text such as "" or "1.5", which
				// sends control to the catch.
				gpsConfig.setSync(Integer.valueOf(doc.getElementsByTagName("sync")
						.item(0).getFirstChild().getNodeValue()));
			}
			
			if (doc.getElementsByTagName("metric") != null
					&& doc.getElementsByTagName("metric").item(0) != null
					&& doc.getElementsByTagName("metric").item(0).getFirstChild() != null) {
				gpsConfig.setMetric(Integer.valueOf(doc.getElementsByTagName("metric")
						.item(0).getFirstChild().getNodeValue()));
			}

		} catch (Exception e) {

			e.printStackTrace();
			gpsConfig = new GpsConfig();
			gpsConfig.setSync(GpsConfig.SYNC_AUTOMATIC);
			gpsConfig.setMetric(GpsConfig.METRIC_STANDARD);
		}
		return gpsConfig;
	}
	
	/**
	 * The int values are written as decimal text, which leerSettingsGpsConfig parses back with
	 * Integer.valueOf. Errors are printed, not thrown.
	 */
	public void guardarSettingsGpsConfig(GpsConfig gpsConfig, int mode) {
		try {
			FileOutputStream fOut = openFileOutput("settingGpsConfig.txt", mode);
			PrintStream ps = new PrintStream(fOut);
			ps.println("<?xml version='1.0' encoding='utf-8'?>");
			ps.println("<Properties xmlns:android='http://schemas.android.com/apk/res/android'>");
			ps.print("<sync>");
			ps.print(gpsConfig.getSync());
			ps.println("</sync>");
			ps.print("<metric>");
			ps.print(gpsConfig.getMetric());
			ps.println("</metric>");
			ps.println("</Properties>");
			ps.flush();
			ps.close();
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}


	/**
	 * The file path of a picked image, read from the MediaStore DATA column; null when the
	 * provider answers no row.
	 */
	protected String pickedImagePath(Uri uri) {
		// The projection holds only the DATA column, so column index 0 below is that column.
		Cursor cursor = getContentResolver().query(uri,
				new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
		// A resolver that cannot answer returns no cursor, which also yields null.
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			// The finally block closes the cursor on both the found and the not-found path.
			cursor.close();
		}
	}
}
