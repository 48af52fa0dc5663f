package net.fenvaro.photogrid.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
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
			try (InputStream is = RuntimeEnvironment.getApplication().getAssets()
					.open("layouts/layout_" + count + ".xml")) {
				List<LayoutParams> layouts = new PullLayoutXMLParser().parse(is, 2f);
				assertTrue(count == 1 || layouts.size() >= 2);
				for (LayoutParams lp : layouts)
					assertEquals(count, lp.getItems().size());
			}
		}
		List<LayoutParams> two = new PullLayoutXMLParser().parse(
				RuntimeEnvironment.getApplication().getAssets().open("layouts/layout_2.xml"), 2f);
		LayoutParams sides = two.get(0);
		assertEquals(600, sides.getWidth());
		assertEquals(600, sides.getHeight());
		assertEquals(new Rect(0, 0, 296, 600), sides.getItems().get(0).getRect());
		assertEquals("rect", sides.getItems().get(0).getShader());
		// the diamond arrangement: a frame showing outside the diamond, and the diamond itself
		FixedItemParam frame = two.get(3).getItems().get(0);
		FixedItemParam diamond = two.get(3).getItems().get(1);
		assertEquals("polygon", diamond.getShader());
		assertTrue(frame.isModeInner());
		assertFalse(diamond.isModeInner());
		RectF bounds = new RectF();
		diamond.getClipPath(244, 244).computeBounds(bounds, true);
		assertEquals(new RectF(0, 0, 244, 244), bounds);
	}

	@Test
	public void malformedLayoutsThrow() {
		String[] bad = {
				"<layouts><layout><item rect=\"0,0,10,10\"></layout></layouts>",
				"<layouts><layout><item rect=\"0,0,10\" /></layout></layouts>",
				"<layouts><layout><item /></layout></layouts>",
				"<layouts><layout><item rect=\"0,0,10,10\" polygon=\"0,0 5,5\" /></layout></layouts>",
				"<layouts><layout></layout></layouts>",
				"<layouts />" };
		for (String xml : bad) {
			try {
				new PullLayoutXMLParser().parse(new ByteArrayInputStream(xml.getBytes()), 1f);
				fail(xml);
			} catch (Exception expected) {
			}
		}
	}
}
