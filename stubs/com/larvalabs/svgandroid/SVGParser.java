/*
 * Stand-in for com.larvalabs.svgandroid.SVGParser of svg-android (1.x API), which no package
 * registry serves. Only the members the project uses. It understands the plain SVG of a chart:
 * <svg width height viewBox>, <g transform>, <rect>, <line>, <circle>, <polyline>, <polygon>,
 * <path d> (M L H V Z, absolute and relative) and <text>, with fill, stroke, stroke-width,
 * font-size and text-anchor given as attributes or in style. Anything else is skipped.
 */
package com.larvalabs.svgandroid;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SVGParser {

	private static final Pattern NUMBER = Pattern
			.compile("[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");
	private static final Pattern PATH_TOKEN = Pattern
			.compile("[MmLlHhVvZz]|[-+]?(?:\\d+\\.?\\d*|\\.\\d+)(?:[eE][-+]?\\d+)?");

	private SVGParser() {
	}

	/** Parses the SVG document; throws a RuntimeException if it cannot be read. */
	public static SVG getSVGFromInputStream(InputStream in) {
		try {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(in, null);
			Picture picture = new Picture();
			Canvas canvas = null;
			// Styles inherited from the enclosing elements (svg, g), innermost last.
			List<Map<String, String>> styles = new ArrayList<Map<String, String>>();
			Map<String, String> textStyle = null;
			float textX = 0, textY = 0;
			StringBuilder text = null;

			for (int ev = xpp.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xpp.next()) {
				if (ev == XmlPullParser.START_TAG) {
					String name = xpp.getName();
					Map<String, String> style = style(xpp, styles);
					styles.add(style);
					if (canvas == null) {
						if (!"svg".equals(name)) {
							continue;
						}
						float[] vb = numbers(xpp.getAttributeValue(null, "viewBox"));
						float w = num(xpp.getAttributeValue(null, "width"), vb.length == 4 ? vb[2] : 100);
						float h = num(xpp.getAttributeValue(null, "height"), vb.length == 4 ? vb[3] : 100);
						canvas = picture.beginRecording(Math.round(w), Math.round(h));
						canvas.save();
						if (vb.length == 4 && vb[2] > 0 && vb[3] > 0) {
							canvas.scale(w / vb[2], h / vb[3]);
							canvas.translate(-vb[0], -vb[1]);
						}
						continue;
					}
					canvas.save();
					transform(canvas, xpp.getAttributeValue(null, "transform"));
					if ("rect".equals(name)) {
						float x = attr(xpp, "x"), y = attr(xpp, "y");
						Path p = new Path();
						p.addRect(x, y, x + attr(xpp, "width"), y + attr(xpp, "height"), Path.Direction.CW);
						draw(canvas, p, style);
					} else if ("line".equals(name)) {
						Path p = new Path();
						p.moveTo(attr(xpp, "x1"), attr(xpp, "y1"));
						p.lineTo(attr(xpp, "x2"), attr(xpp, "y2"));
						draw(canvas, p, style);
					} else if ("circle".equals(name)) {
						Path p = new Path();
						p.addCircle(attr(xpp, "cx"), attr(xpp, "cy"), attr(xpp, "r"), Path.Direction.CW);
						draw(canvas, p, style);
					} else if ("polyline".equals(name) || "polygon".equals(name)) {
						float[] pts = numbers(xpp.getAttributeValue(null, "points"));
						Path p = new Path();
						for (int i = 0; i + 1 < pts.length; i += 2) {
							if (i == 0) {
								p.moveTo(pts[i], pts[i + 1]);
							} else {
								p.lineTo(pts[i], pts[i + 1]);
							}
						}
						if ("polygon".equals(name)) {
							p.close();
						}
						draw(canvas, p, style);
					} else if ("path".equals(name)) {
						draw(canvas, path(xpp.getAttributeValue(null, "d")), style);
					} else if ("text".equals(name)) {
						textStyle = style;
						textX = attr(xpp, "x");
						textY = attr(xpp, "y");
						text = new StringBuilder();
					}
				} else if (ev == XmlPullParser.TEXT && text != null) {
					text.append(xpp.getText());
				} else if (ev == XmlPullParser.END_TAG) {
					if ("text".equals(xpp.getName()) && text != null && canvas != null) {
						drawText(canvas, text.toString().trim(), textX, textY, textStyle);
						text = null;
					}
					if (!styles.isEmpty()) {
						styles.remove(styles.size() - 1);
					}
					if (canvas != null) {
						canvas.restore();
					}
				}
			}
			if (canvas == null) {
				throw new RuntimeException("SVG sin elemento <svg>");
			}
			picture.endRecording();
			return new SVG(picture);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The presentation attributes of the element, over those inherited from its parents. */
	private static Map<String, String> style(XmlPullParser xpp, List<Map<String, String>> styles) {
		Map<String, String> s = new HashMap<String, String>();
		if (!styles.isEmpty()) {
			s.putAll(styles.get(styles.size() - 1));
		}
		String[] keys = { "fill", "stroke", "stroke-width", "font-size", "text-anchor" };
		for (String k : keys) {
			String v = xpp.getAttributeValue(null, k);
			if (v != null) {
				s.put(k, v.trim());
			}
		}
		String css = xpp.getAttributeValue(null, "style");
		if (css != null) {
			for (String decl : css.split(";")) {
				int i = decl.indexOf(':');
				if (i > 0) {
					s.put(decl.substring(0, i).trim(), decl.substring(i + 1).trim());
				}
			}
		}
		return s;
	}

	private static void draw(Canvas canvas, Path path, Map<String, String> style) {
		Integer fill = color(style.containsKey("fill") ? style.get("fill") : "black");
		if (fill != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fill);
			canvas.drawPath(path, paint);
		}
		Integer stroke = color(style.get("stroke"));
		if (stroke != null) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(stroke);
			paint.setStrokeWidth(num(style.get("stroke-width"), 1));
			canvas.drawPath(path, paint);
		}
	}

	private static void drawText(Canvas canvas, String s, float x, float y, Map<String, String> style) {
		Integer fill = color(style.containsKey("fill") ? style.get("fill") : "black");
		if (fill == null || s.length() == 0) {
			return;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(fill);
		paint.setTextSize(num(style.get("font-size"), 12));
		String anchor = style.get("text-anchor");
		if ("middle".equals(anchor)) {
			paint.setTextAlign(Paint.Align.CENTER);
		} else if ("end".equals(anchor)) {
			paint.setTextAlign(Paint.Align.RIGHT);
		}
		canvas.drawText(s, x, y, paint);
	}

	/** A colour (#rgb, #rrggbb, rgb(r,g,b) or a name); null for none or an unknown value. */
	private static Integer color(String v) {
		if (v == null || v.length() == 0 || "none".equals(v) || "transparent".equals(v)) {
			return null;
		}
		try {
			if (v.startsWith("#") && v.length() == 4) {
				v = "#" + v.charAt(1) + v.charAt(1) + v.charAt(2) + v.charAt(2) + v.charAt(3) + v.charAt(3);
			}
			if (v.startsWith("rgb(")) {
				float[] c = numbers(v);
				return Color.rgb((int) c[0], (int) c[1], (int) c[2]);
			}
			return Color.parseColor(v);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Applies translate(..), scale(..) and matrix(..) of a transform attribute. */
	private static void transform(Canvas canvas, String t) {
		if (t == null) {
			return;
		}
		Matcher m = Pattern.compile("(translate|scale|matrix)\\s*\\(([^)]*)\\)").matcher(t);
		while (m.find()) {
			float[] a = numbers(m.group(2));
			if (a.length == 0) {
				continue;
			}
			if ("translate".equals(m.group(1))) {
				canvas.translate(a[0], a.length > 1 ? a[1] : 0);
			} else if ("scale".equals(m.group(1))) {
				canvas.scale(a[0], a.length > 1 ? a[1] : a[0]);
			} else if (a.length == 6) {
				android.graphics.Matrix matrix = new android.graphics.Matrix();
				matrix.setValues(new float[] { a[0], a[2], a[4], a[1], a[3], a[5], 0, 0, 1 });
				canvas.concat(matrix);
			}
		}
	}

	/** A path from the M, L, H, V and Z commands (upper case absolute, lower case relative). */
	private static Path path(String d) {
		Path p = new Path();
		if (d == null) {
			return p;
		}
		Matcher m = PATH_TOKEN.matcher(d);
		List<String> tokens = new ArrayList<String>();
		while (m.find()) {
			tokens.add(m.group());
		}
		char cmd = 'M';
		float x = 0, y = 0, startX = 0, startY = 0;
		int i = 0;
		while (i < tokens.size()) {
			String tok = tokens.get(i);
			if (Character.isLetter(tok.charAt(0))) {
				cmd = tok.charAt(0);
				i++;
				if (cmd == 'Z' || cmd == 'z') {
					p.close();
					x = startX;
					y = startY;
				}
				continue;
			}
			boolean rel = Character.isLowerCase(cmd);
			switch (Character.toUpperCase(cmd)) {
			case 'M':
			case 'L':
				if (i + 1 >= tokens.size()) {
					return p;
				}
				float nx = Float.parseFloat(tokens.get(i));
				float ny = Float.parseFloat(tokens.get(i + 1));
				x = rel ? x + nx : nx;
				y = rel ? y + ny : ny;
				i += 2;
				if (Character.toUpperCase(cmd) == 'M') {
					p.moveTo(x, y);
					startX = x;
					startY = y;
					// Further pairs after a moveto are lineto.
					cmd = rel ? 'l' : 'L';
				} else {
					p.lineTo(x, y);
				}
				break;
			case 'H':
				float hx = Float.parseFloat(tokens.get(i++));
				x = rel ? x + hx : hx;
				p.lineTo(x, y);
				break;
			case 'V':
				float vy = Float.parseFloat(tokens.get(i++));
				y = rel ? y + vy : vy;
				p.lineTo(x, y);
				break;
			default:
				// Unsupported command: its numbers are skipped.
				i++;
			}
		}
		return p;
	}

	private static float attr(XmlPullParser xpp, String name) {
		return num(xpp.getAttributeValue(null, name), 0);
	}

	/** The leading number of a value such as "12", "12.5px" or "40%"; def when there is none. */
	private static float num(String v, float def) {
		if (v == null) {
			return def;
		}
		Matcher m = NUMBER.matcher(v);
		return m.find() ? Float.parseFloat(m.group()) : def;
	}

	private static float[] numbers(String v) {
		if (v == null) {
			return new float[0];
		}
		List<Float> list = new ArrayList<Float>();
		Matcher m = NUMBER.matcher(v);
		while (m.find()) {
			list.add(Float.parseFloat(m.group()));
		}
		float[] r = new float[list.size()];
		for (int i = 0; i < r.length; i++) {
			r[i] = list.get(i);
		}
		return r;
	}
}
