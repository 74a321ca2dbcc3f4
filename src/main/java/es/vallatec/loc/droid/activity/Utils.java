package es.vallatec.loc.droid.activity;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Utilidades de ficheros.
 */
public class Utils {

	/**
	 * Writes the text (a downloaded GPX) into the stream as UTF-8. The stream is flushed but not
	 * closed; the caller closes it.
	 * 
	 * @param text
	 *            String con el contenido
	 * @param os
	 *            OutputStream destino
	 * @throws IOException
	 *             if the stream cannot be written (for example, it is already closed)
	 */
	public static void CopyStream(String text, OutputStream os) throws IOException {
		if (text == null) {
			throw new IOException("Sin contenido que escribir");
		}
		os.write(text.getBytes("UTF-8"));
		os.flush();
	}
}
