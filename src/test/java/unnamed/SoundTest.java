/*
 * Checks the sound through SoundCanvas's static players, of which slots 0 to 3 are read. With
 * sound on, each shot starts track 2, and the player is replaced by a new one once it ends. With
 * sound off, set through menu item 3, no player starts during a held shot, and exiting from the
 * pause menu stores 0 in recicler5.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest extends MidletTest {

	private static Player[] players() {
		return (Player[]) value(null, SoundCanvas.class, "sounds");
	}

	private static boolean anyStarted() {
		for (int i = 0; i < 4; i++) {
			if (players()[i] != null && players()[i].getState() == Player.STARTED) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void withSoundOnAShotPlaysItsTrackEachTime() throws Exception {
		start();
		play();
		assertEquals(1, RecyclerCanvas.settings[5]);
		for (int shot = 1; shot <= 2; shot++) {
			Player player = players()[2];
			assertNotNull(player);
			press(KEY_FIRE);
			waitUntil("track 2 to start", () -> player.getState() == Player.STARTED);
			// the ended player is closed and track 2 loaded again
			waitUntil("track 2 to end and be ready again", () -> players()[2] != player && players()[2] != null);
		}
		assertEquals(2, canvas.gamePhase);
		assertEquals(true, canvas.running);
	}

	@Test
	public void withSoundSwitchedOffNoTrackPlaysAndExitStoresTheSetting() throws Exception {
		start();
		toMenu();
		choose(3);
		assertEquals(0, RecyclerCanvas.settings[5]);
		choose(1);
		waitUntil("play", () -> get("screen") == 4 && canvas.gamePhase == 2);
		canvas.keyPressed(KEY_FIRE);
		// For 600 ms every player is polled without pause, to catch a track that starts only
		// briefly.
		long end = System.currentTimeMillis() + 600;
		while (System.currentTimeMillis() < end) {
			if (anyStarted()) {
				throw new AssertionError("a track played with sound off");
			}
		}
		canvas.keyReleased(KEY_FIRE);
		// Holding fire fired once: 20 energy minus 2.
		assertEquals(18, canvas.energy);
		press(KEY_STAR);
		waitUntil("the pause menu", () -> get("phase") == 5 && get("minOption") == 0);
		choose(8);
		waitUntil("the MIDlet to end", () -> !canvas.running);
		assertEquals(0, stored("recicler5"));
	}
}
