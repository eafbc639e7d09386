/*
 * Starts the MIDlet on a resizable device of the given size and checks the layout chosen for it:
 * mode, view size and sprite frame widths. For example, 128 by 128 gives mode 1, a view of 122 by
 * 128 and a bin 15 pixels wide. It then waits for the first climber to move up.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScreenSizeTest extends MidletTest {

	/** Plays on a screen of the size and checks the layout's view and frame widths. */
	private void assertLayout(String width, String height, int mode, int viewWidth, int viewHeight, int binWidth,
			int paddleWidth, int climberWidth) throws Exception {
		start("--resizableDevice", width, height);
		play();
		assertEquals(mode, canvas.layoutMode);
		assertEquals(viewWidth, canvas.viewWidth);
		assertEquals(viewHeight, canvas.viewHeight);
		assertEquals(binWidth, Level.bombers[0].frameWidth);
		assertEquals(paddleWidth, Level.paddles[0].frameWidth);
		Soldier climber = climbers()[0];
		assertEquals(climberWidth, climber.frameWidth);
		int y = climber.y;
		// Climbing lowers y, so any y below the starting one shows movement.
		waitUntil("a climber to climb", () -> climber.y < y);
	}

	@Test
	public void smallScreenPlaysInLayoutOne() throws Exception {
		assertLayout("128", "128", 1, 122, 128, 15, 14, 15);
	}

	@Test
	public void largeScreenPlaysInLayoutThree() throws Exception {
		assertLayout("240", "320", 3, 208, 261, 23, 19, 23);
	}
}
