package es.vallatec.loc.droid.util;

/**
 * Utilidades de texto.
 */
public class StringUtil {

	/**
	 * Pone en mayuscula la primera letra de cada palabra: "ruta del río" -> "Ruta Del Río".
	 * El resto de letras se deja como esta. Devuelve null si el texto es null.
	 */
	public static String toTitleCase(String texto) {
		if (texto == null) return null;
		StringBuilder sb = new StringBuilder(texto.length());
		boolean inicioPalabra = true;
		for (int i = 0; i < texto.length(); i++) {
			char c = texto.charAt(i);
			if (Character.isWhitespace(c)) {
				inicioPalabra = true;
				sb.append(c);
			} else if (inicioPalabra) {
				sb.append(Character.toTitleCase(c));
				inicioPalabra = false;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
