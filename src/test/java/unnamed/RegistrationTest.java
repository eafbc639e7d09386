/*
 * Walks a trial copy through the registration pad. Typing back the shown six-digit challenge is
 * refused, and the registered flag stays 0 both in settings and in recicler0. The pad's delete and
 * back keys are then checked. cursorTo only ever presses right until the position matches, so a
 * lower target is reached only if the cursor wraps.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RegistrationTest extends MidletTest {

	private void cursorTo(int target) throws Exception {
		while (get("puzzleCursor") != target) {
			press(KEY_RIGHT);
		}
	}

	private String typed() {
		return (String) value(null, RecyclerCanvas.class, "typedAnswer");
	}

	@Test
	public void everyCodeIsRefusedAndThePadDeletesAndGoesBack() throws Exception {
		start();
		waitUntil("the language screen", () -> get("phase") == 3);
		press(KEY_FIRE);
		waitUntil("the registration screen", () -> get("phase") == 9);
		// The registration screen opens with its cursor on 1, and fire there opens the digit pad
		// with the cursor on 0.
		assertEquals(1, get("puzzleCursor"));
		press(KEY_FIRE);
		waitUntil("the digit pad", () -> get("puzzleMode") == 2 && get("puzzleCursor") == 0);
		// the challenge shown on the screen, typed back
		String challenge = ((String[]) value(null, RecyclerCanvas.class, "labels"))[get("wordIndex")];
		for (int i = 0; i < 6; i++) {
			// Pad positions 0 to 9 are the digits, so each challenge character maps to its
			// position by subtracting '0'; position 10 deletes and 11 goes back.
			cursorTo(challenge.charAt(i) - '0');
			press(KEY_FIRE);
		}
		waitUntil("the refusal mark", () -> get("checkResult") == 1);
		assertEquals(challenge, typed());
		assertEquals(0, RecyclerCanvas.settings[0]);
		assertEquals(0, stored("recicler0"));
		cursorTo(10);
		press(KEY_FIRE);
		waitUntil("one digit deleted", () -> typed().length() == 5 && get("checkResult") == 0);
		cursorTo(11);
		press(KEY_FIRE);
		waitUntil("back to the choice", () -> get("puzzleMode") == 1 && get("puzzleCursor") == 1);
		assertEquals(0, RecyclerCanvas.settings[0]);
	}
}
