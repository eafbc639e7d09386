package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScreenSizeTest extends MidletTest {

	private void assertRoundRuns() throws Exception {
		Soldier climber = (Soldier) climbers()[0];
		int y = climber.y;
		waitUntil("a climber to climb", () -> climber.y < y);
	}

	@Test
	public void smallScreenPlaysInLayoutOne() throws Exception {
		start("--resizableDevice", "128", "128");
		play();
		assertEquals(1, canvas.layoutMode);
		assertEquals(122, canvas.viewWidth);
		assertEquals(128, canvas.viewHeight);
		assertEquals(15, Level.bombers[0].frameWidth);
		assertEquals(14, Level.paddles[0].frameWidth);
		assertEquals(15, climbers()[0].frameWidth);
		assertRoundRuns();
	}

	@Test
	public void largeScreenPlaysInLayoutThree() throws Exception {
		start("--resizableDevice", "240", "320");
		play();
		assertEquals(3, canvas.layoutMode);
		assertEquals(208, canvas.viewWidth);
		assertEquals(261, canvas.viewHeight);
		assertEquals(23, Level.bombers[0].frameWidth);
		assertEquals(19, Level.paddles[0].frameWidth);
		assertEquals(23, climbers()[0].frameWidth);
		assertRoundRuns();
	}
}
