/*
 * Part of the working replacement for the app's REST backend (the real one can't be had): reads
 * the GPX/KML files the app uploads, works out the figures the app shows (distance, ascent,
 * descent, altitudes, speeds, time, bounds, preview points), writes the route back as GPX or KML
 * and draws the elevation picture (PNG). Plain JVM only.
 */
package stub.backend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an uploaded GPX or KML byte array with a SAX handler and keeps one list of points: track
 * points if there are any, else route points, else LineString coordinates, else any other points.
 * The constructor then runs compute once, which fills the distance, ascent, descent, altitude
 * range, bounding box, elapsed seconds and speeds in a single pass, so later changes to pts are
 * not reflected in them. Maximum speed is taken only over stretches of at least 5 s between timed
 * points. These figures feed preview, toGpx, toKml and png, and parse and the picture helpers
 * return null instead of throwing when reading, drawing or encoding fails.
 */
final class TrackFile {

	/** One point: degrees, metres (NaN if unknown) and epoch ms (-1 if unknown). */
	static final class Pt {
		final double lat, lon, ele;
		final long time;

		Pt(double lat, double lon, double ele, long time) {
			this.lat = lat;
			this.lon = lon;
			this.ele = ele;
			this.time = time;
		}
	}

	final List<Pt> pts;
	String name, format;
	double distanceKm, ascent, descent, vMax, vAvg;
	Double altMax, altMin;
	long seconds;
	double latMin, latMax, lonMin, lonMax;

	TrackFile(List<Pt> pts, String name) {
		this.pts = pts;
		this.name = name;
		compute();
	}

	/** Reads a GPX or KML document; null when it is neither or holds no points. */
	static TrackFile parse(byte[] data) {
		try {
			SAXParserFactory f = SAXParserFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Reader h = new Reader();
			f.newSAXParser().parse(new InputSource(new ByteArrayInputStream(data)), h);
			List<Pt> pts = !h.trk.isEmpty() ? h.trk : !h.rte.isEmpty() ? h.rte : !h.line.isEmpty() ? h.line : h.other;
			if (h.root == null || pts.isEmpty()) {
				return null;
			}
			TrackFile tf = new TrackFile(pts, h.name);
			tf.format = h.root;
			return tf;
		} catch (Exception e) {
			return null;
		}
	}

	/** SAX reader for gpx (trkpt/rtept/wpt) and kml (coordinates, LineString first). */
	private static final class Reader extends DefaultHandler {
		String root, name;
		final List<Pt> trk = new ArrayList<Pt>(), rte = new ArrayList<Pt>(), line = new ArrayList<Pt>(), other = new ArrayList<Pt>();
		private final StringBuilder text = new StringBuilder();
		private String kind;
		private double lat, lon, ele;
		private long time;
		private int inLine;

		@Override
		public void startElement(String uri, String local, String qName, Attributes a) {
			String n = local == null || local.isEmpty() ? qName : local;
			text.setLength(0);
			if (root == null) {
				root = "gpx".equals(n) || "kml".equals(n) ? n : null;
				if (root == null) {
					throw new IllegalArgumentException("no es gpx ni kml");
				}
			}
			if ("trkpt".equals(n) || "rtept".equals(n) || "wpt".equals(n)) {
				kind = n;
				lat = Double.parseDouble(a.getValue("lat").trim());
				lon = Double.parseDouble(a.getValue("lon").trim());
				ele = Double.NaN;
				time = -1;
			} else if ("LineString".equals(n)) {
				inLine++;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String local, String qName) {
			String n = local == null || local.isEmpty() ? qName : local;
			String t = text.toString().trim();
			if ("name".equals(n) && name == null && t.length() > 0 && kind == null) {
				name = t;
			} else if ("ele".equals(n) && kind != null) {
				try {
					ele = Double.parseDouble(t);
				} catch (NumberFormatException e) {
					ele = Double.NaN;
				}
			} else if ("time".equals(n) && kind != null) {
				time = parseTime(t);
			} else if (n.equals(kind)) {
				Pt p = new Pt(lat, lon, ele, time);
				("trkpt".equals(kind) ? trk : "rtept".equals(kind) ? rte : other).add(p);
				kind = null;
			} else if ("LineString".equals(n)) {
				inLine--;
			} else if ("coordinates".equals(n)) {
				for (String tuple : t.split("\\s+")) {
					String[] c = tuple.split(",");
					if (c.length >= 2) {
						try {
							double e = c.length > 2 ? Double.parseDouble(c[2]) : Double.NaN;
							(inLine > 0 ? line : other).add(new Pt(Double.parseDouble(c[1]), Double.parseDouble(c[0]), e, -1));
						} catch (NumberFormatException ex) {
							// tupla no valida
						}
					}
				}
			}
			text.setLength(0);
		}
	}

	/** ISO-8601 (Z, offset or none = UTC, with or without millis) or epoch milliseconds. */
	static long parseTime(String s) {
		if (s == null || s.isEmpty()) {
			return -1;
		}
		if (s.matches("\\d{9,}")) {
			return Long.parseLong(s);
		}
		try {
			return OffsetDateTime.parse(s).toInstant().toEpochMilli();
		} catch (Exception e) {
			// sin zona
		}
		try {
			return LocalDateTime.parse(s).toInstant(ZoneOffset.UTC).toEpochMilli();
		} catch (Exception e) {
			return -1;
		}
	}

	static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371.0088 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private void compute() {
		latMin = lonMin = Double.MAX_VALUE;
		latMax = lonMax = -Double.MAX_VALUE;
		Pt prev = null, mark = null;
		double sinceMark = 0;
		long first = -1, last = -1;
		for (Pt p : pts) {
			latMin = Math.min(latMin, p.lat);
			latMax = Math.max(latMax, p.lat);
			lonMin = Math.min(lonMin, p.lon);
			lonMax = Math.max(lonMax, p.lon);
			if (!Double.isNaN(p.ele)) {
				altMax = altMax == null ? p.ele : Math.max(altMax, p.ele);
				altMin = altMin == null ? p.ele : Math.min(altMin, p.ele);
			}
			if (p.time >= 0) {
				first = first < 0 ? p.time : first;
				last = p.time;
			}
			if (prev != null) {
				double d = km(prev.lat, prev.lon, p.lat, p.lon);
				distanceKm += d;
				if (!Double.isNaN(p.ele) && !Double.isNaN(prev.ele)) {
					double dz = p.ele - prev.ele;
					if (dz > 0) {
						ascent += dz;
					} else {
						descent -= dz;
					}
				}
				if (mark != null) {
					sinceMark += d;
				}
			}
			// velocidad maxima sobre tramos de al menos 5 s para no tomar saltos del GPS
			if (p.time >= 0) {
				if (mark == null || p.time < mark.time) {
					mark = p;
					sinceMark = 0;
				} else if (p.time - mark.time >= 5000) {
					vMax = Math.max(vMax, sinceMark / ((p.time - mark.time) / 3600000.0));
					mark = p;
					sinceMark = 0;
				}
			}
			prev = p;
		}
		seconds = first >= 0 && last > first ? (last - first) / 1000 : 0;
		vAvg = seconds > 0 ? distanceKm / (seconds / 3600.0) : 0;
	}

	/** Point string read by the app: "0,lon|lat,...,lon|lat,0" with at most max points. */
	String preview(int max) {
		StringBuilder sb = new StringBuilder("0");
		int step = Math.max(1, (pts.size() + max - 1) / max);
		for (int i = 0; i < pts.size(); i += step) {
			append(sb, pts.get(i));
		}
		if ((pts.size() - 1) % step != 0) {
			append(sb, pts.get(pts.size() - 1));
		}
		return sb.append(",0").toString();
	}

	private static void append(StringBuilder sb, Pt p) {
		sb.append(',').append(num(p.lon, 6)).append('|').append(num(p.lat, 6));
	}

	static String num(double v, int decimals) {
		String s = String.format(Locale.ROOT, "%." + decimals + "f", v);
		if (s.indexOf('.') >= 0) {
			s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
		}
		return s;
	}

	static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	String toGpx(String title) {
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<gpx version=\"1.1\" creator=\"stub.backend\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n");
		sb.append(" <trk>\n  <name>").append(xml(title)).append("</name>\n  <trkseg>\n");
		for (Pt p : pts) {
			sb.append("   <trkpt lat=\"").append(num(p.lat, 7)).append("\" lon=\"").append(num(p.lon, 7)).append("\">");
			if (!Double.isNaN(p.ele)) {
				sb.append("<ele>").append(num(p.ele, 1)).append("</ele>");
			}
			if (p.time >= 0) {
				sb.append("<time>").append(iso.format(new Date(p.time))).append("</time>");
			}
			sb.append("</trkpt>\n");
		}
		return sb.append("  </trkseg>\n </trk>\n</gpx>\n").toString();
	}

	String toKml(String title) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\">\n <Document>\n  <name>").append(xml(title)).append("</name>\n");
		sb.append("  <Placemark>\n   <name>").append(xml(title)).append("</name>\n   <LineString>\n    <coordinates>\n");
		for (Pt p : pts) {
			sb.append("     ").append(num(p.lon, 7)).append(',').append(num(p.lat, 7)).append(',')
					.append(num(Double.isNaN(p.ele) ? 0 : p.ele, 1)).append('\n');
		}
		return sb.append("    </coordinates>\n   </LineString>\n  </Placemark>\n </Document>\n</kml>\n").toString();
	}

	private static final int W = 600, H = 200, L = 50, R = 10, T = 25, B = 25;

	/** Elevation profile as (x, y) pixel pairs over distance. */
	private double[][] profile() {
		double lo = altMin == null ? 0 : altMin, hi = altMax == null ? 1 : altMax;
		if (hi - lo < 10) {
			hi = lo + 10;
		}
		double[][] xy = new double[pts.size()][2];
		double d = 0;
		for (int i = 0; i < pts.size(); i++) {
			Pt p = pts.get(i);
			if (i > 0) {
				d += km(pts.get(i - 1).lat, pts.get(i - 1).lon, p.lat, p.lon);
			}
			double e = Double.isNaN(p.ele) ? lo : p.ele;
			xy[i][0] = L + (distanceKm > 0 ? d / distanceKm : 0) * (W - L - R);
			xy[i][1] = H - B - (e - lo) / (hi - lo) * (H - T - B);
		}
		return xy;
	}

	private String[] labels(String title) {
		return new String[] { title == null ? "" : title,
				altMax == null ? "Sin datos de altitud" : num(altMax, 0) + " m",
				altMin == null ? "" : num(altMin, 0) + " m",
				num(distanceKm, 2) + " km" };
	}

	/** The elevation picture as PNG; null if java.awt can't draw here. */
	byte[] png(String title) {
		try {
			String[] lab = labels(title);
			BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, W, H);
			g.setColor(new Color(0xf1f8e9));
			g.fillRect(L, T, W - L - R, H - T - B);
			g.setColor(new Color(0x9e9e9e));
			g.drawRect(L, T, W - L - R, H - T - B);
			double[][] xy = profile();
			int[] xs = new int[xy.length], ys = new int[xy.length];
			for (int i = 0; i < xy.length; i++) {
				xs[i] = (int) Math.round(xy[i][0]);
				ys[i] = (int) Math.round(xy[i][1]);
			}
			g.setColor(new Color(0x2e7d32));
			g.setStroke(new BasicStroke(2));
			g.drawPolyline(xs, ys, xs.length);
			g.setColor(new Color(0x424242));
			g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
			g.drawString(lab[1], 2, T + 10);
			g.drawString(lab[2], 2, H - B);
			g.drawString(lab[3], W - R - 70, H - 6);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 13));
			g.drawString(lab[0], L, 16);
			g.dispose();
			return write(img, "png");
		} catch (Throwable e) {
			return null;
		}
	}

	/** A plain banner picture (coloured box with the title) for a seeded event. */
	static byte[] banner(String title, String color) {
		try {
			BufferedImage img = new BufferedImage(480, 200, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(Color.decode(color));
			g.fillRect(0, 0, 480, 200);
			g.setColor(Color.WHITE);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
			g.drawString(title, 16, 110);
			g.dispose();
			return write(img, "png");
		} catch (Throwable e) {
			return null;
		}
	}

	/** The picture scaled down to fit max x max; null if it can't be decoded. */
	static byte[] scale(byte[] data, int max, String format) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
			if (src == null) {
				return null;
			}
			double k = Math.min(1.0, (double) max / Math.max(src.getWidth(), src.getHeight()));
			int w = Math.max(1, (int) Math.round(src.getWidth() * k)), h = Math.max(1, (int) Math.round(src.getHeight() * k));
			BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = dst.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(src, 0, 0, w, h, null);
			g.dispose();
			return write(dst, format);
		} catch (Throwable e) {
			return null;
		}
	}

	private static byte[] write(BufferedImage img, String format) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!ImageIO.write(img, format, out)) {
			return null;
		}
		return out.toByteArray();
	}
}
