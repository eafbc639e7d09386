/*
 * Checks a round from start to end. It covers loading and the level banner, completing a level in
 * a trial copy and in a registered one, game over, the pause routes, and continuing a stored game,
 * along with what each of these writes to the record stores. startRegistered and the continue
 * tests store values between host and launch, so the game reads them as it loads. gameOver sets
 * the score and zero energy while the updates are held.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RoundTest extends MidletTest {

	/** A registered copy: the flag stored by test code alone, before the MIDlet starts. */
	private void startRegistered() throws Exception {
		host();
		store("recicler0", 1);
		launch();
	}

	private void assertQuotas(int quota) {
		assertEquals(quota, canvas.quotaA);
		assertEquals(quota, canvas.quotaB);
		assertEquals(quota, canvas.quotaC);
		assertEquals(quota, canvas.quotaD);
	}

	private void waitForMainMenu() throws Exception {
		// minOption 1 tells the main menu apart from the pause menu, which the sound test waits
		// for with minOption 0.
		waitUntil("the main menu", () -> get("phase") == 5 && get("screen") == 2 && get("minOption") == 1);
	}

	/** Energy runs out with the score, then the banner and the menu. */
	private void gameOver(int score) throws Exception {
		play();
		hold(true);
		canvas.score = score;
		canvas.energy = 0;
		hold(false);
		waitUntil("the game over banner", () -> canvas.gamePhase == 5);
		waitForMainMenu();
	}

	@Test
	public void newGameLoadsThenShowsTheLevelBannerThenPlays() throws Exception {
		start();
		toMenu();
		// Fire is held on item 1 so that the loading dots, subPhase 3, can be seen before the
		// release.
		canvas.keyPressed(KEY_FIRE);
		waitUntil("the loading dots", () -> get("subPhase") == 3);
		canvas.keyReleased(KEY_FIRE);
		waitUntil("the level banner", () -> get("screen") == 4 && canvas.gamePhase == 1);
		assertEquals(1, canvas.level);
		waitUntil("play", () -> canvas.gamePhase == 2);
		// Level one begins with each quota at 1, 20 energy and a score of 0.
		assertQuotas(1);
		assertEquals(20, canvas.energy);
		assertEquals(0, canvas.score);
		assertTrue(Level.paddles[0].selected);
		assertTrue(Level.bombers[3].active);
	}

	@Test
	public void trialLevelCompleteShowsTheEndBannerAndReturnsToTheMenu() throws Exception {
		start();
		play();
		hold(true);
		// Zeroing all four quotas completes the level; a trial copy then shows the end banner and
		// stores level 1.
		canvas.quotaA = canvas.quotaB = canvas.quotaC = canvas.quotaD = 0;
		hold(false);
		waitUntil("the end banner", () -> canvas.gamePhase == 6);
		waitForMainMenu();
		assertEquals(1, stored("recicler1"));
	}

	@Test
	public void registeredLevelCompleteStoresLevelAndScoreAndPlaysTheNextLevel() throws Exception {
		startRegistered();
		play();
		hold(true);
		canvas.score = 1234;
		canvas.quotaA = canvas.quotaB = canvas.quotaC = canvas.quotaD = 0;
		hold(false);
		waitUntil("the level complete banner", () -> canvas.gamePhase == 4);
		// A registered copy goes on to level 2, keeping the score, storing level and score, and
		// giving new quotas from 1 to 3.
		waitUntil("level 2", () -> canvas.level == 2 && canvas.gamePhase == 2);
		assertEquals(2, stored("recicler1"));
		assertEquals(1234, stored("recicler2"));
		assertEquals(1234, canvas.score);
		assertTrue(canvas.quotaA >= 1 && canvas.quotaA <= 3);
	}

	@Test
	public void registeredGameOverStoresTheHighScoreAndReturnsToTheMenu() throws Exception {
		startRegistered();
		gameOver(777);
		assertEquals(777, stored("recicler3"));
		assertEquals(777, RecyclerCanvas.settings[3]);
	}

	@Test
	public void trialGameOverStoresNothing() throws Exception {
		start();
		gameOver(777);
		// A trial copy leaves the high score store at 0 after game over.
		assertEquals(0, stored("recicler3"));
	}

	@Test
	public void anotherKeyIdlenessAndHideNotifyPauseAndResumeReturnsToTheRound() throws Exception {
		start();
		play();
		// Star opens the pause menu on index 0, and up cannot move below it.
		press(KEY_STAR);
		waitUntil("the pause menu", () -> get("phase") == 5 && get("screen") == 2 && get("menuIndex") == 0);
		press(KEY_UP);
		assertEquals(0, get("menuIndex"));
		press(KEY_DOWN);
		press(KEY_UP);
		assertEquals(0, get("menuIndex"));
		// Energy, the paddle's position and the quotas are noted to show that resuming keeps the
		// round as it was.
		int energy = canvas.energy;
		int y = Level.paddles[0].y;
		canvas.calmTicks = 0;
		press(KEY_FIRE);
		waitUntil("the round again", () -> get("screen") == 4);
		assertEquals(2, canvas.gamePhase);
		assertEquals(energy, canvas.energy);
		assertEquals(y, Level.paddles[0].y);
		assertQuotas(1);

		// no key and a still paddle: the idle count reaches 800
		waitUntil("the idle pause", () -> get("phase") == 5 && get("screen") == 2 && get("menuIndex") == 0);
		// The idle count stops at exactly 800 when the pause opens.
		assertEquals(800, canvas.idleTimer);
		press(KEY_FIRE);
		waitUntil("the round again", () -> get("screen") == 4 && canvas.gamePhase == 2);

		// hideNotify alone opens the pause menu; showNotify comes before fire resumes the round.
		canvas.hideNotify();
		waitUntil("the pause menu", () -> get("phase") == 5 && get("screen") == 2 && get("menuIndex") == 0);
		canvas.showNotify();
		press(KEY_FIRE);
		waitUntil("the round again", () -> get("screen") == 4 && canvas.gamePhase == 2);
	}

	@Test
	public void registeredContinueStartsFromTheStoredLevelAndScore() throws Exception {
		host();
		store("recicler0", 1);
		// Continue, item 2, takes level 7 and score 4321 from these stores in a registered copy.
		store("recicler1", 7);
		store("recicler2", 4321);
		launch();
		toMenu();
		choose(2);
		waitUntil("play", () -> get("screen") == 4 && canvas.gamePhase == 2);
		assertEquals(7, canvas.level);
		assertEquals(4321, canvas.score);
	}

	@Test
	public void trialContinueStartsAtLevelOne() throws Exception {
		host();
		// The same stores without the registered flag are ignored: continue starts at level 1 with
		// score 0.
		store("recicler1", 7);
		store("recicler2", 4321);
		launch();
		toMenu();
		choose(2);
		waitUntil("play", () -> get("screen") == 4 && canvas.gamePhase == 2);
		assertEquals(1, canvas.level);
		assertEquals(0, canvas.score);
		assertQuotas(1);
	}
}
