/*
 * Checks that PullLayoutXMLParser reads each bundled layout_N.xml, for N from 1 to 9, into layouts
 * that each hold exactly N items, scaled by the given factor. It also checks that malformed markup
 * makes parse throw.
 */
package net.fenvaro.photogrid.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Rect;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PullLayoutXMLParserTest {

	@Test
	public void shippedLayoutsParseIntoCellsOfTheirCount() throws Exception {
		for (int count = 1; count <= 9; count++) {
			List<LayoutParams> layouts = new PullLayoutXMLParser().parse(RuntimeEnvironment.getApplication()
					.getAssets().open("layouts/layout_" + count + ".xml"), 2f);
			// Files for two or more cells must offer at least two alternative layouts; the
			// one-cell file may hold only one.
			assertTrue(count == 1 || layouts.size() >= 2);
			for (LayoutParams lp : layouts)
				assertEquals(count, lp.getItems().size());
			if (count == 2) {
				// At scale 2, the first two-cell layout is 600 wide and its first cell spans to x
				// 296 and y 600.
				assertEquals(600, layouts.get(0).getWidth());
				assertEquals(new Rect(0, 0, 296, 600), layouts.get(0).getItems().get(0).getRect());
				// Two-cell layout 3 pairs an inner-mode item with a polygon-shaded one, the
				// frame-and-diamond case that GroupViewTest renders.
				assertEquals("polygon", layouts.get(3).getItems().get(1).getShader());
				assertTrue(layouts.get(3).getItems().get(0).isModeInner());
			}
		}
	}

	@Test
	public void malformedLayoutsThrow() {
		// Cases: an unclosed item, a rect of three numbers, an item without a rect, a two-point
		// polygon, an empty layout, and no layout at all.
		for (String xml : new String[] { "<layouts><layout><item rect=\"0,0,10,10\"></layout></layouts>",
				"<layouts><layout><item rect=\"0,0,10\" /></layout></layouts>", "<layouts><layout><item /></layout></layouts>",
				"<layouts><layout><item rect=\"0,0,9,9\" polygon=\"0,0 5,5\" /></layout></layouts>",
				"<layouts><layout></layout></layouts>", "<layouts />" }) {
			try {
				new PullLayoutXMLParser().parse(new ByteArrayInputStream(xml.getBytes()), 1f);
				// fail throws AssertionError, an Error rather than an Exception, so it escapes the
				// catch and a parse that succeeds still fails the test.
				fail(xml);
			} catch (Exception expected) {
			}
		}
	}
}
