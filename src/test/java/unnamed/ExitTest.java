/*
 * Checks how the MIDlet ends from the main menu's exit item (item 8) and through destroyApp. With
 * no setting changed it quits at once. After a speed change it first runs a round of saving dots
 * that writes the speed into recicler4 and the sound flag into recicler5. destroyApp stops the
 * canvas's game thread and clears its reference.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import x.g.Recicler;

public class ExitTest extends MidletTest {

	/**
	 * True only while the emulator's current MIDlet is the game's Recicler, so it turns false once
	 * the MIDlet has ended.
	 */
	private static boolean midletRuns() {
		return MIDletBridge.getCurrentMIDlet() instanceof Recicler;
	}

	@Test
	public void exitWithNothingChangedQuitsAtOnce() throws Exception {
		start();
		toMenu();
		// The thread is kept before exit is chosen, because the wait below needs this same thread
		// to die.
		Thread thread = canvas.gameThread;
		choose(8);
		waitUntil("the MIDlet to end", () -> !midletRuns() && !thread.isAlive());
		// no saving round of dots
		assertFalse((Boolean) value(canvas, RecyclerCanvas.class, "savingOnExit"));
	}

	@Test
	public void exitAfterASpeedChangeStoresItWhileTheDotsFillThenQuits() throws Exception {
		start();
		toMenu();
		choose(4);
		press(KEY_LEFT);
		// One left press takes the frame time from 30 to 32, so the exit has a change to store.
		assertEquals(32, RecyclerCanvas.settings[4]);
		while (get("menuIndex") != 8) {
			press(KEY_DOWN);
		}
		// Press and release are split so that savingOnExit and the still-running MIDlet can be
		// checked in between.
		canvas.keyPressed(KEY_FIRE);
		assertTrue((Boolean) value(canvas, RecyclerCanvas.class, "savingOnExit"));
		assertTrue(midletRuns());
		canvas.keyReleased(KEY_FIRE);
		waitUntil("the dots to fill", () -> get("subPhase") >= 4);
		assertEquals(32, stored("recicler4"));
		waitUntil("the MIDlet to end", () -> !midletRuns());
		assertEquals(1, stored("recicler5"));
	}

	@Test
	public void destroyAppStopsTheGameThread() throws Exception {
		start();
		play();
		Thread thread = canvas.gameThread;
		MIDletBridge.getMIDletAccess().destroyApp(true);
		assertFalse(canvas.running);
		assertFalse(thread.isAlive());
		assertNull(canvas.gameThread);
	}
}
