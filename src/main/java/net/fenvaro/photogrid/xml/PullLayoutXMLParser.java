/*
 * Reads the layout XML in a single pass over its pull events. A layout start tag opens a fresh
 * cell list, each item tag appends one FixedItemParam to it, and the layout end tag turns the list
 * into a LayoutParams. Rect and polygon numbers are split on commas or whitespace and multiplied
 * by density before rounding, so "0,0,100,50" at density 2 gives Rect(0,0,200,100). It throws
 * XmlPullParserException for an item outside a layout, a rect that is not four values rising left
 * to right and top to bottom, a polygon with fewer than three points or an odd count, an empty
 * layout, or a file with no layout.
 */
package net.fenvaro.photogrid.xml;

import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads {@code <layouts><layout><item rect="l,t,r,b" [polygon="x,y x,y ..."] [inner="true"]/>
 * </layout></layouts>}. A missing or bad value throws.
 */
public class PullLayoutXMLParser implements LayoutXMLParser {

	@Override
	public List<LayoutParams> parse(InputStream is, float density) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		List<LayoutParams> layouts = new ArrayList<>();
		List<FixedItemParam> items = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && "layout".equals(parser.getName())) {
				items = new ArrayList<>();
			} else if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
				float[] r = numbers(parser.getAttributeValue(null, "rect"), density);
				// items is null before the first layout and again after each layout closes, so an
				// item tag outside a layout fails here.
				if (items == null || r.length != 4 || r[2] <= r[0] || r[3] <= r[1])
					throw new XmlPullParserException("bad item", parser, null);
				String polygon = parser.getAttributeValue(null, "polygon");
				PointF[] points = null;
				if (polygon != null) {
					float[] p = numbers(polygon, density);
					if (p.length < 6 || p.length % 2 != 0)
						throw new XmlPullParserException("bad polygon", parser, null);
					points = new PointF[p.length / 2];
					for (int i = 0; i < points.length; i++)
						points[i] = new PointF(p[2 * i], p[2 * i + 1]);
				}
				items.add(new FixedItemParam(new Rect(Math.round(r[0]), Math.round(r[1]),
						Math.round(r[2]), Math.round(r[3])), points,
						"true".equals(parser.getAttributeValue(null, "inner"))));
			} else if (event == XmlPullParser.END_TAG && "layout".equals(parser.getName())) {
				if (items.isEmpty())
					throw new XmlPullParserException("empty layout", parser, null);
				layouts.add(new LayoutParams(items));
				items = null;
			}
		}
		if (layouts.isEmpty())
			throw new XmlPullParserException("no layout");
		return layouts;
	}

	private static float[] numbers(String value, float density) {
		// Trimming first keeps split from yielding an empty leading token, so "10, 20" gives two
		// parts; a blank value leaves one empty part, which parseFloat rejects.
		String[] parts = value.trim().split("[,\\s]+");
		float[] result = new float[parts.length];
		for (int i = 0; i < parts.length; i++)
			result[i] = Float.parseFloat(parts[i]) * density;
		return result;
	}
}
