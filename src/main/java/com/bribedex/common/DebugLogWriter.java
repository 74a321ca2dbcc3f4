package com.bribedex.common;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Anade un mensaje al fichero de log de depuracion (bribedex/debug.log en el almacenamiento
 * externo). Los errores de E/S se ignoran.
 */
public class DebugLogWriter implements Runnable {

	private static final Object LOCK = new Object();

	private final String message;

	public DebugLogWriter(String message) {
		this.message = message;
	}

	@Override
	public void run() {
		synchronized (LOCK) {
			Writer writer = null;
			try {
				File dir = new File(Environment.getExternalStorageDirectory(), "bribedex");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File log = new File(dir, "debug.log");
				writer = new FileWriter(log, true);
				String fecha = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
				writer.write(fecha + " " + message + "\n");
			} catch (Exception e) {
				// el log de depuracion nunca debe romper la aplicacion
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						// ignorado
					}
				}
			}
		}
	}
}
