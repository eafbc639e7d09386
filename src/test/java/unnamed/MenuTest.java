/*
 * Checks the main menu by pressing keys and reading the canvas's private fields by reflection. It
 * covers the cursor's bounds, the speed item's range, the high score drawn under its item, and the
 * scrolling of the help and about panels. glyphPixels renders the canvas into an off-screen image
 * and counts the pixels in one row that match the glyph sheet's top-left colour, to tell whether
 * digits were drawn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuTest extends MidletTest {

	@Test
	public void upAndDownWalkTheItemsAndStopAtBothEndsWhileTheTrialMarqueeScrolls() throws Exception {
		start();
		toMenu();
		assertEquals(1, get("menuIndex"));
		press(KEY_UP);
		assertEquals(1, get("menuIndex"));
		// The cursor starts on item 1, and each down press moves it one item until item 8, where a
		// further press leaves it.
		for (int item = 2; item <= 8; item++) {
			press(KEY_DOWN);
			assertEquals(item, get("menuIndex"));
		}
		press(KEY_DOWN);
		assertEquals(8, get("menuIndex"));
		// the trial text is wider than the view, so it scrolls
		assertTrue(get("scrollWidth") > get("viewWidth"));
		int x = get("scrollX");
		// The marquee counts as moving only once scrollX has dropped by more than 3 pixels from
		// its first reading.
		waitUntil("the marquee to move", () -> get("scrollX") < x - 3);
	}

	@Test
	public void speedChangesTheFrameTimeByTwoFrom30To90() throws Exception {
		start();
		toMenu();
		choose(4);
		assertEquals(30, RecyclerCanvas.settings[4]);
		// At 30, the lower end, right has no effect; left adds 2 and right takes 2 off.
		press(KEY_RIGHT);
		assertEquals(30, RecyclerCanvas.settings[4]);
		press(KEY_LEFT);
		assertEquals(32, RecyclerCanvas.settings[4]);
		press(KEY_RIGHT);
		assertEquals(30, RecyclerCanvas.settings[4]);
		// Set directly to 88, one step below the upper end: left reaches 90, a second left stays
		// at 90, and right comes back to 88.
		RecyclerCanvas.settings[4] = 88;
		Thread.sleep(200);
		press(KEY_LEFT);
		assertEquals(90, RecyclerCanvas.settings[4]);
		press(KEY_LEFT);
		assertEquals(90, RecyclerCanvas.settings[4]);
		press(KEY_RIGHT);
		assertEquals(88, RecyclerCanvas.settings[4]);
	}

	@Test
	public void highScoreItemShowsTheStoredHighScore() throws Exception {
		host();
		store("recicler3", 4321);
		launch();
		toMenu();
		// Four down presses from item 1 land on item 5, the high score item.
		for (int item = 2; item <= 5; item++) {
			press(KEY_DOWN);
		}
		assertEquals(4321, RecyclerCanvas.settings[3]);
		// four digits of the flat placeholder font, 5 px each, in the row under the item's name
		int row = get("offsetY") + get("viewHeight") / 2 + 43;
		waitUntil("the high score drawn", () -> glyphPixels(row) == 4 * 5);
	}

	private int glyphPixels(int row) {
		Image glyphs = (Image) value(canvas, RecyclerCanvas.class, "glyphSheet");
		int[] colour = new int[1];
		// The glyph sheet's top-left pixel gives the colour the digits are counted by.
		glyphs.getRGB(colour, 0, 1, 0, 0, 1, 1);
		Image screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
		canvas.paint(screen.getGraphics());
		int[] line = new int[canvas.getWidth()];
		screen.getRGB(line, 0, line.length, 0, row, line.length, 1);
		int count = 0;
		for (int i = 0; i < line.length; i++) {
			if (line[i] == colour[0]) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void helpAndAboutPanelsScrollWithinTheirBoundsAndFiveReturns() throws Exception {
		start();
		toMenu();
		int helpLowest = 0;
		for (int item = 6; item <= 7; item++) {
			choose(item);
			final int panel = item;
			waitUntil("the panel", () -> get("phase") == panel && (Boolean) value(canvas, RecyclerCanvas.class, "textLayoutDone"));
			// The lowest dragY is 32 minus dragRangeTop, capped at 32, so a panel that fits cannot
			// scroll below its first line; for example, a dragRangeTop of 50 gives -18.
			int lowest = Math.min(32, 32 - get("dragRangeTop"));
			if (item == 6) {
				helpLowest = lowest;
			}
			canvas.keyPressed(KEY_DOWN);
			// Down is held until dragY reaches the lowest value and arrowFlags[4] clears; the
			// pause afterwards shows it scrolls no further.
			waitUntil("the lowest line", () -> get("dragY") == lowest && !((boolean[]) value(canvas, RecyclerCanvas.class, "arrowFlags"))[4]);
			Thread.sleep(200);
			assertEquals(lowest, get("dragY"));
			canvas.keyReleased(KEY_DOWN);
			canvas.keyPressed(KEY_UP);
			waitUntil("the first line", () -> get("dragY") == 32 && !((boolean[]) value(canvas, RecyclerCanvas.class, "arrowFlags"))[3]);
			Thread.sleep(200);
			assertEquals(32, get("dragY"));
			canvas.keyReleased(KEY_UP);
			// Fire on a panel leads back to phase 5, the menu, before the next item is chosen.
			press(KEY_FIRE);
			waitUntil("the menu", () -> get("phase") == 5);
		}
		// the help text is longer than its panel
		assertTrue(helpLowest < 0);
	}
}
