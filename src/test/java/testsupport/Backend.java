package testsupport;

import android.content.Context;

import es.vallatec.loc.droid.activity.MainBribedexActivity;
import es.vallatec.loc.droid.connection.ConnectionBribedex;
import stub.backend.BackendServer;

/** Starts the backend replacement once per test JVM and points the app's host setting at it. */
public final class Backend {

	private static BackendServer server;

	private Backend() {
	}

	public static synchronized String start() {
		if (server == null) {
			server = BackendServer.start(0);
		}
		String url = "http://127.0.0.1:" + server.getPort();
		System.setProperty(ConnectionBribedex.HOST_SETTING, url);
		ConnectionBribedex.applyHostSetting();
		return url;
	}

	/** Opens the request cache database as MainBribedexActivity does, for tests that do not start it. */
	public static void openCache(Context context) {
		MainBribedexActivity.mDB = context.openOrCreateDatabase("BRIBEDEX_DB", Context.MODE_PRIVATE, null);
	}
}
