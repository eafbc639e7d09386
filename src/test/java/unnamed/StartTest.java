/*
 * Follows the start-up path through the intro images, the title, the language grid, loading and
 * the registration screen to the main menu. On the way it checks the values read from the intro
 * data, the language texts, and the settings loaded from recicler0 to recicler5, with a high score
 * of 250 stored before launch.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends MidletTest {

	@Test
	public void introTitleLanguageAndLoadingReachRegistrationThenTheMenu() throws Exception {
		host();
		store("recicler3", 250);
		launch();
		waitUntil("the first intro image", () -> get("imageIndex") == 1);
		// xgx1.dat: two images of 30 frames, on black and on white
		assertArrayEquals(new int[] { 2, 30, 0, 0, 0, 255, 255, 255 }, (int[]) value(canvas, RecyclerCanvas.class, "wordNumbers"));
		waitUntil("the second intro image", () -> get("imageIndex") == 2 && get("paletteIndex") == 5);
		waitUntil("the title", () -> get("phase") == 2);
		waitUntil("the language grid of two cells", () -> get("phase") == 3 && get("cellCount") == 2);
		// With two cells, right moves from 1 to 2, and two left presses leave the index at 2
		// again.
		press(KEY_RIGHT);
		assertEquals(2, get("langIndex"));
		press(KEY_LEFT);
		press(KEY_LEFT);
		assertEquals(2, get("langIndex"));
		press(KEY_FIRE);
		waitUntil("the loading screen", () -> get("phase") == 4);
		waitUntil("the settings", () -> get("subPhase") == 1);
		waitUntil("the registration screen", () -> get("phase") == 9);
		// idioma2.utf, English, and the settings from recicler0 to recicler5
		assertEquals("New game", ((String[]) value(null, RecyclerCanvas.class, "texts"))[1]);
		// Not registered, level 1, score 0, the stored high score 250, the frame time 30 that host
		// stored, and sound on.
		assertArrayEquals(new int[] { 0, 1, 0, 250, 30, 1 }, RecyclerCanvas.settings);
		// Loading writes level 1 back into recicler1.
		assertEquals(1, stored("recicler1"));
		press(KEY_DOWN);
		press(KEY_FIRE);
		waitUntil("the last loading dot", () -> get("subPhase") == 5);
		waitUntil("the main menu", () -> get("phase") == 5);
	}
}
