package es.vallatec.loc.droid.parser;

import es.vallatec.loc.droid.bean.Cordenada;
import es.vallatec.loc.droid.bean.DatoRuta;
import es.vallatec.loc.droid.bean.PlaceMark;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Genera un documento GPX 1.1 a partir de un DatoRuta: limites y titulo en metadata, los
 * placemarks como wpt y los puntos como trk/trkseg/trkpt (lat, lon, ele y time si lo hay).
 * Es la contrapartida de ParserGPXtoData, que lee lo que aqui se escribe.
 */
public class ParserDataToGPX {

	private String gpx;

	/**
	 * Cada llamada sustituye el resultado anterior.
	 */
	public void parser(DatoRuta datoRuta){
		List<Cordenada> puntos = datoRuta.getListaCodenadas();
		List<PlaceMark> placeMarks = datoRuta.getListaPlaceMark();
		String titulo = escapar(datoRuta.getTitulo());

		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<gpx version=\"1.1\" creator=\"trackinglocdroid\"")
			.append(" xmlns=\"http://www.topografix.com/GPX/1/1\"")
			.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
			.append(" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">\n");

		setMetadata(sb, titulo, puntos);
		setWaypoints(sb, placeMarks);

		// El nombre de la ruta va en trk/name, despues de los wpt: ParserGPXtoData toma como
		// titulo el ultimo elemento name que lee.
		sb.append("<trk>\n");
		if (titulo != null) {
			sb.append("<name>").append(titulo).append("</name>\n");
		}
		sb.append("<trkseg>\n");
		if (puntos != null) {
			for (Cordenada cordenada : puntos) {
				if (cordenada == null) continue;
				sb.append("<trkpt").append(getLatLon(cordenada)).append(">");
				setEleTime(sb, cordenada);
				sb.append("</trkpt>\n");
			}
		}
		sb.append("</trkseg>\n");
		sb.append("</trk>\n");
		sb.append("</gpx>\n");

		this.gpx = sb.toString();
	}

	private void setMetadata(StringBuilder sb, String titulo, List<Cordenada> puntos) {
		sb.append("<metadata>\n");
		if (titulo != null) {
			sb.append("<name>").append(titulo).append("</name>\n");
		}
		if (puntos != null && !puntos.isEmpty()) {
			double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
			double minLon = Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;
			boolean hayPuntos = false;
			for (Cordenada c : puntos) {
				if (c == null) continue;
				hayPuntos = true;
				minLat = Math.min(minLat, c.getLat());
				maxLat = Math.max(maxLat, c.getLat());
				minLon = Math.min(minLon, c.getLon());
				maxLon = Math.max(maxLon, c.getLon());
			}
			if (hayPuntos) {
				sb.append("<bounds minlat=\"").append(numero(minLat))
					.append("\" minlon=\"").append(numero(minLon))
					.append("\" maxlat=\"").append(numero(maxLat))
					.append("\" maxlon=\"").append(numero(maxLon)).append("\"/>\n");
			}
		}
		sb.append("</metadata>\n");
	}

	private void setWaypoints(StringBuilder sb, List<PlaceMark> placeMarks) {
		if (placeMarks == null) return;
		for (PlaceMark placeMark : placeMarks) {
			if (placeMark == null || placeMark.getCordenada() == null) continue;
			Cordenada cordenada = placeMark.getCordenada();
			sb.append("<wpt").append(getLatLon(cordenada)).append(">");
			setEleTime(sb, cordenada);
			if (placeMark.getNombre() != null) {
				sb.append("<name>").append(escapar(placeMark.getNombre())).append("</name>");
			}
			sb.append("</wpt>\n");
		}
	}

	private String getLatLon(Cordenada cordenada) {
		return " lat=\"" + numero(cordenada.getLat()) + "\" lon=\"" + numero(cordenada.getLon()) + "\"";
	}

	/**
	 * La hora se escribe en UTC (ISO 8601); un tiempo 0 significa que el punto no tiene hora
	 * (por ejemplo, si viene de un KML) y no se escribe.
	 */
	private void setEleTime(StringBuilder sb, Cordenada cordenada) {
		sb.append("<ele>").append(numero(cordenada.getEle())).append("</ele>");
		if (cordenada.getTime() != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			sb.append("<time>").append(sdf.format(new Date(cordenada.getTime()))).append("</time>");
		}
	}

	// Sin notacion cientifica ni separador decimal del locale: 0.0001 -> "0.0001"
	private String numero(double valor) {
		if (Double.isNaN(valor) || Double.isInfinite(valor)) return "0";
		return BigDecimal.valueOf(valor).toPlainString();
	}

	// Escapa los caracteres especiales de XML del texto
	private String escapar(String texto){
		if (texto==null) return null;
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public String getGpx() {
		return gpx;
	}
}
