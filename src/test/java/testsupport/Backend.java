package testsupport;

import android.content.Context;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.robolectric.RuntimeEnvironment;

import es.vallatec.loc.droid.activity.MainBribedexActivity;
import es.vallatec.loc.droid.connection.ConnectionBribedex;
import stub.backend.BackendServer;

/** Starts the backend replacement once per test JVM and points the app's host setting at it. */
public final class Backend {

	private static BackendServer server;
	private static String url;

	private Backend() {
	}

	public static synchronized String start() {
		if (server == null) {
			server = BackendServer.start(0);
		}
		url = "http://127.0.0.1:" + server.getPort();
		System.setProperty(ConnectionBribedex.HOST_SETTING, url);
		ConnectionBribedex.applyHostSetting();
		return url;
	}

	/** start(), and the request cache open on the application, for tests of services and screens other than the main one. */
	public static String startWithRequestCache() {
		String started = start();
		openCache(RuntimeEnvironment.getApplication());
		return started;
	}

	/** The backend's answer to a GET of the path, as text (after start()). */
	public static String fetch(String path) throws Exception {
		InputStream in = new URL(url + path).openStream();
		return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
	}

	/** Opens the request cache database as MainBribedexActivity does, for tests that do not start it. */
	public static void openCache(Context context) {
		MainBribedexActivity.mDB = context.openOrCreateDatabase("BRIBEDEX_DB", Context.MODE_PRIVATE, null);
	}
}
