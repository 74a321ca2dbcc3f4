/*
 * Helpers that subclasses use to prepare Apache HttpClient requests and read their responses. The
 * cookie setters empty the client's cookie store and then add the one session cookie held in
 * SessionData, so each request carries only that session. The header setters turn off the
 * expect-continue handshake and set encoding and language parameters. The stream helpers turn a
 * body into a String or a byte array and return null when reading fails. replaceTilde swaps
 * characters from one fixed string for ASCII letters.
 */
package es.vallatec.loc.droid.connection;

import com.bribedex.session.SessionData;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.AbstractHttpClient;

/**
 * Clase con metodos para la comunicacion con bribedex
 * 
 * 
 */
public class BaseService {

	/**
	 * Establece la cookie para el POST
	 * 
	 * @param httpClient
	 */
	protected void setCookiePost(HttpPost httppost, HttpClient httpClient) {
		// Turning off expect-continue makes the client send the body at once instead of first
		// waiting for a 100 Continue reply.
		httppost.getParams().setParameter("http.protocol.expect-continue",
				false);
		((AbstractHttpClient) httpClient).getCookieStore().clear();
		((AbstractHttpClient) httpClient).getCookieStore().addCookie(
				SessionData.COOKIESession);
		
	}

	/**
	 * The client must be an AbstractHttpClient, such as DefaultHttpClient, or the casts throw
	 * ClassCastException; the store is cleared first so that older cookies cannot go out beside
	 * the session cookie.
	 */
	protected void setCookieGet(HttpClient httpclient, HttpGet httpget) {
		httpget.addHeader("Keep-Alive", "115");
		httpget.getParams().setParameter("http.protocol.expect-continue",
				false);
		((AbstractHttpClient) httpclient).getCookieStore().clear();
		((AbstractHttpClient) httpclient).getCookieStore().addCookie(
				SessionData.COOKIESession);
	}
	
	protected void setHeaderPost(HttpPost httppost) {
		httppost.getParams().setParameter("http.protocol.expect-continue",
				false);

		httppost.getParams().setParameter("Accept-Encoding", "gzip,deflate");
		httppost.getParams()
				.setParameter("Accept-Language",
						"en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");
		
	}

	protected void setHeaderGet(HttpGet httpget) {
		httpget.getParams().setParameter("http.protocol.expect-continue",
				false);

		httpget.getParams().setParameter("Accept-Encoding", "gzip,deflate");
		httpget.getParams().setParameter("Accept-Language",
						"en-us,es-es;q=0.8,es;q=0.5,en;q=0.3");

	}
	/**
	 * Reads line by line through an 8192-char buffer in the platform default charset and adds '\n'
	 * after every line, so CRLF endings come back as LF and the text always ends in a newline; an
	 * empty stream gives "".
	 */
	protected String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(
				new InputStreamReader(is), 8192);
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + '\n');
			}
		} catch (IOException e) {
			e.printStackTrace();
			// On a read error any partial text is dropped and null is returned, after the finally
			// block has closed the stream.
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	/**
	 * Remove raros caracteres de una cadena y los sustituye por otros
	 */
    protected static String replaceTilde(String input) {
        String original = "\u221a\u00a2\u00ac\u00c4\u00ac\u00b0\u221a\u00e3\u00ac\u00dc\u221a\u00d6\u00ac\u2020\u221a\u00d6\u00ac\u03a9\u221a\u00d8\u00ac\u00f8\u00ac\u03a9\u221a\u00a2\u00ac\u00c4\u00ac\u00f2\u221a\u00a2\u00ac\u00c4\u00ac\u00f4\u221a\u00a2\u00ac\u00c4\u00ac\u00fa\u221a\u00a2\u00ac\u00c4\u00ac\u00a2\u221a\u00a2\u00ac\u00c4\u00ac\u00ee\u221a\u00e3\u00ac\u00fa\u221a\u00d6\u00ac\u00b0\u221a\u00d6\u00ac\u00ec\u221a\u00d8\u00ac\u00f8\u00ac\u03a9u\u221a\u00a2\u00ac\u00c4\u00ac\u00ec\u221a\u00c9\u00ac\u00df\u221a\u00c9\u00ac\u00e3\u221a\u00a2\u00ac\u00c7\u00ac\u00a8\u221a\u00dc\u00ac\u00ed\u221a\u00c9\u00ac\u00a9\u221a\u00c9\u00ac\u00ae\u221a\u00c9\u00ac\u2122\u221a\u00c9\u00ac\u2260\u221a\u00c9\u00ac\u00a8\u221a\u00c9\u00ac\u00c6\u221a\u00c9\u00ac\u00b1\u221a\u00a2\u00ac\u00c4\u00ac\u00b6\u221a\u00c9\u00ac\u2264\u221a\u00c9\u00ac\u00a5\u221a\u00a2\u00ac\u00c4\u00ac\u2020\u221a\u00a2\u00ac\u00c4\u00ac\u00fb\u221a\u00d8\u00ac\u00f8\u00ac\u03a9\u221a\u00a2\u00ac\u00c4\u00ac\u00f6";
        String ascii =    "aaaeeeiiiooouuunAAAEEEIIIOOOUUUNcC";
        String output = input;
        // Each character of the first string becomes the character at the same index of the
        // second; replacements run one after another over the whole text, so a later pass also
        // sees characters written by an earlier one.
        for (int i = 0; i < original.length(); i++) {
           output = output.replace(original.charAt(i), ascii.charAt(i));
        }
        
        return output;
    }
    

	/**
	 * Transforma un InputStream a un Vector de Bytes
	 */
    protected byte[] toByteArray(InputStream in) {
    	// Stays null and is returned for any exception, so callers get null rather than partial
    	// bytes.
    	byte [] res = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			byte[] buf = new byte[1024];
			for (;;) {
				int read = -1;
				// read may fill only part of buf, so only the first read bytes are written; the
				// loop ends when it returns -1 at end of stream.
				read = in.read(buf);
				         
				if (read == -1) {
					break;
				}
				bos.write(buf, 0, read);
			}
			return bos.toByteArray();
		} catch (Exception e) {
			return res;
		}

	}
	
}
