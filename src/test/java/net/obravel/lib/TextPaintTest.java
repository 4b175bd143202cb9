/*
 * Checks SQTextPaint, a shared singleton that lays out pushed text runs and paints them into a
 * 4-byte-per-pixel image. Each test pushes runs, calls drawTextToImage, then checks the image
 * bytes, imageSize and the per-line rectangles bounds gives back. clean() empties the runs and
 * centres both alignments (1) before each test and between cases within one.
 */
package net.obravel.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextPaintTest
{
	private final SQTextPaint m_paint = SQTextPaint.getInstance();
	private byte[] m_image;

	@Before
	public void clean()
	{
		m_paint.cleanTextProperty();
		m_paint.setTextAlignment(1);
		m_paint.setVertialTextAlignment(1);
	}

	private SQTextProperty run(String text, int size)
	{
		// The run is pushed before the caller styles it further; the green and yellow counts in
		// drawsRunsToAnRgbaImage rely on later changes still being drawn.
		SQTextProperty run = m_paint.newTextProperty();
		run.setText(text);
		run.setTextSize(size);
		run.setTextColor(255, 0, 0);
		m_paint.pushTextInfo(run);
		return run;
	}

	private Rect draw(float width, float height)
	{
		m_image = m_paint.drawTextToImage(width, height);
		return m_paint.imageSize();
	}

	/** Pixels of this opaque colour; with rgb -1, the box around every painted pixel. */
	private Object pixels(int rgb)
	{
		// A byte offset maps to pixel i / 4; with width 90, i = 400 is pixel 100, so x = 10 and y
		// = 1.
		int width = m_paint.imageSize().width(), count = 0;
		Rect box = null;
		for (int i = 0; i < m_image.length; i += 4)
		{
			// RGBA or BGRA, as the host's bitmap orders it
			int a = m_image[i + 3] & 0xFF, g = (m_image[i + 1] & 0xFF) << 8;
			// Green is byte 1 in both orders; only red and blue swap.
			int rgba = (m_image[i] & 0xFF) << 16 | g | (m_image[i + 2] & 0xFF);
			int bgra = (m_image[i + 2] & 0xFF) << 16 | g | (m_image[i] & 0xFF);
			if (rgb == -1 && a != 0)
			{
				int x = i / 4 % width, y = i / 4 / width;
				if (box == null) box = new Rect(x, y, x + 1, y + 1);
				else box.union(x, y);
			}
			// Only fully opaque pixels count, so anti-aliased edges never match a colour.
			count += a == 255 && (rgba == rgb || bgra == rgb) ? 1 : 0;
		}
		// Returns a Rect or an Integer, so callers cast.
		return rgb == -1 ? box : count;
	}

	private Rect painted()
	{
		return (Rect) pixels(-1);
	}

	@Test
	public void drawsRunsToAnRgbaImage()
	{
		run("Hello", 24);
		SQTextProperty world = run("World", 32);
		world.setTextColor(0, 255, 0);
		world.setStrokeEnable(true);
		world.setStrokeWidth(2);
		world.setStrokeColor(255, 255, 0);
		// Width 90 with height 0 fixes the image width and lets the height follow the layout, so
		// the image holds 90 × height × 4 bytes.
		Rect size = draw(90, 0);
		assertEquals(90 * size.height() * 4, m_image.length);
		assertTrue((Integer) pixels(0xFF0000) > 20);
		assertTrue((Integer) pixels(0x00FF00) > 20);
		assertTrue((Integer) pixels(0xFFFF00) > 20);
		// "World" starts on the first line and wraps to the second
		assertEquals(2, m_paint.bounds(1).size());
		assertTrue(m_paint.bounds(1).get(1).top >= m_paint.bounds(0).get(0).bottom);
		assertTrue(size.contains(painted()));
	}

	@Test
	public void wrapsAtTheWidthAndAtNewLines()
	{
		SQTextProperty text = run("aaaaa", 24);
		// Width 0 measures the natural width, five glyphs truncated as a whole: with w = 13.3 that
		// is (int) 66.5 = 66; -1 gives the same.
		Rect measured = draw(0, 0);
		float w = text.charWidth(0);
		assertEquals(new Rect(0, 0, (int) (5 * w), measured.height()), measured);
		assertEquals(measured, draw(-1, -1));
		// a paint that has not drawn yet measures the same
		m_paint.setPaint(null);
		assertEquals(measured, m_paint.measureText(-1));

		clean();
		text = run("aaaaa", 24);
		// A width of 2.5w fits two glyphs per line, so "aaaaa" lays out as 2, 2 and 1.
		draw(2.5f * w, 0);
		ArrayList<Rect> lines = text.bounds();
		assertEquals(3, lines.size());
		assertEquals((int) (2 * w), lines.get(0).width());
		assertEquals((int) (2 * w), lines.get(1).width());
		assertEquals((int) w, lines.get(2).width());

		clean();
		// The newline breaks the line, leaving "aa" alone on the second.
		text = run("a\naa", 24);
		draw(0, 0);
		assertEquals(2, text.bounds().size());
		assertEquals((int) (2 * w), text.bounds().get(1).width());
	}

	@Test
	public void alignmentMovesTheText()
	{
		run("aa", 24);
		Rect[] boxes = new Rect[3];
		// Alignments 0, 1 and 2 put the text left and top, centred within 3 px, and right and
		// bottom of a 100 × 100 image.
		for (int align = 0; align < 3; align++)
		{
			m_paint.setTextAlignment(align);
			m_paint.setVertialTextAlignment(align);
			draw(100, 100);
			boxes[align] = painted();
		}
		assertTrue(boxes[0].left < 5 && boxes[2].right > 95);
		assertTrue(Math.abs(boxes[1].centerX() - 50) < 3);
		assertTrue(boxes[0].top < boxes[1].top && boxes[1].top < boxes[2].top);
	}

	@Test
	public void lineSpacingMovesLaterLines()
	{
		SQTextProperty text = run("a\na", 24);
		Rect packed = draw(0, 0);
		int secondTop = text.bounds().get(1).top;
		clean();
		text = run("a\na", 24);
		m_paint.setLineSpacing(10);
		Rect spaced = draw(0, 0);
		// Spacing 10 adds 10 to the image height and to the second line's top.
		assertEquals(packed.height() + 10, spaced.height());
		assertEquals(secondTop + 10, text.bounds().get(1).top);
	}

	@Test
	public void runIsDrawnInItsFont()
	{
		run("HHHH", 48).setFontName("monospace");
		draw(0, 0);
		int regular = (Integer) pixels(0xFF0000);
		clean();
		run("HHHH", 48).setFontName("monospace Bold");
		draw(0, 0);
		// The bold font paints more than 20 extra red pixels.
		assertTrue((Integer) pixels(0xFF0000) > regular + 20);
		// characters are measured in the run's font too: monospace gives 'i' the width of 'W'
		clean();
		SQTextProperty mono = run("iW", 48);
		mono.setFontName("monospace");
		draw(0, 0);
		assertEquals(mono.charWidth(1), mono.charWidth(0), 0);
		// and outlined in it: the stroke of a monospace '.' hugs the dot
		clean();
		SQTextProperty dot = run(".", 48);
		dot.setFontName("monospace");
		draw(0, 0);
		Rect fill = painted();
		dot.setStrokeEnable(true);
		dot.setStrokeWidth(2);
		dot.setStrokeColor(255, 255, 0);
		draw(0, 0);
		// A 2 px stroke may widen the painted box but must not reach more than 3 px left of the
		// fill.
		assertTrue(painted().contains(fill) && painted().left >= fill.left - 3);
	}

	@Test
	public void nodeReservesItsWidth()
	{
		run("a", 24);
		SQTextProperty node = run("", 0);
		node.setNodeInfo(30, 60);
		run("a", 24);
		draw(0, 0);
		// The empty run with node info 30 × 60 reserves that slot; every row inside it, 2 px in
		// from each side, keeps alpha 0.
		Rect slot = node.bounds().get(0);
		assertEquals(30, slot.width());
		assertEquals(60, slot.height());
		assertTrue(m_paint.imageSize().height() >= 60);
		for (int y = 0; y < m_paint.imageSize().height(); y++)
			for (int x = slot.left + 2; x < slot.right - 2; x++)
				assertEquals(0, m_image[(y * m_paint.imageSize().width() + x) * 4 + 3]);
	}

	@Test
	public void underlineSitsBelowTheStrikeLine()
	{
		int[] lineRows = new int[2];
		for (int strike = 0; strike < 2; strike++)
		{
			clean();
			SQTextProperty text = run("__", 24);
			text.setTextColor(0, 0, 0);
			text.setBaselineEnable(strike == 0);
			text.setDeleteLineEnable(strike == 1);
			text.setLineColor(0, 255, 0);
			Rect size = draw(0, 0);
			// Byte 1 is green in either order; the scan down the middle column keeps the last row
			// above 100, so the underline must lie over 5 rows below the strike line.
			for (int y = 0; y < size.height(); y++)
				if ((m_image[(y * size.width() + size.width() / 2) * 4 + 1] & 0xFF) > 100)
					lineRows[strike] = y;
		}
		assertTrue(lineRows[1] > 0 && lineRows[0] > lineRows[1] + 5);
	}
}
