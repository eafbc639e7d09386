/*
 * Plays the first round and checks its rules by setting up situations between frames. hold(true)
 * stops the updates, fields and sprite positions are changed, and hold(false) lets the loop act on
 * them. The tests cover shots and their energy cost, drones and the roulette's prizes, bins taking
 * or bouncing items, climbers destroying drones, and the energy drain. The helpers work on Level's
 * fixed sprite pools, where a slot is in use while its active flag is set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Test;

public class PlayTest extends MidletTest {

	/**
	 * Counts the slots of the pool whose active flag is set.
	 */
	private static int active(Sprite[] pool) {
		int count = 0;
		for (int i = 0; i < pool.length; i++) {
			if (pool[i].active) {
				count++;
			}
		}
		return count;
	}

	private static Sprite firstActive(Sprite[] pool) {
		for (int i = 0; i < pool.length; i++) {
			if (pool[i].active) {
				return pool[i];
			}
		}
		return null;
	}

	/** A new roulette, in place of the live one, so that it lives its whole time. */
	private static BonusRoulette roulette() {
		// The live roulette is switched off first, so token(13) then returns the new one.
		if (token(13) != null) {
			token(13).deactivate();
		}
		Level.spawnToken(13, 0, 0, 0, 0, 0);
		return token(13);
	}

	/** Fires from the selected left paddle and returns its shot. */
	private Bullet fire() throws Exception {
		canvas.keyPressed(KEY_FIRE);
		// Waits until any shot slot becomes active, then releases fire and returns that first
		// active shot.
		waitUntil("the shot", () -> firstActive(Level.shots) != null);
		canvas.keyReleased(KEY_FIRE);
		return (Bullet) firstActive(Level.shots);
	}

	/** An item of the kind, falling onto the bin from just above it. */
	private Missile drop(int kind, Bomber bin) {
		Missile item = null;
		// Takes the first free missile slot.
		for (int i = 0; item == null; i++) {
			if (!Level.missiles[i].active) {
				item = Level.missiles[i];
			}
		}
		item.spawn(kind, 0, 0, -1);
		// Centred on the bin horizontally, with its bottom 12 pixels above the bin's top, and
		// falling at the canvas's driftSpeed.
		item.setPosition(bin.x + bin.frameWidth / 2 - item.frameWidth / 2, bin.y - 12 - item.frameHeight);
		item.setSpeed(0, canvas.driftSpeed);
		return item;
	}

	@Test
	public void shotsCostEnergyCrossTheFieldDestroyDronesAndHitTheRoulette() throws Exception {
		start();
		play();
		Walker paddle = Level.paddles[0];
		assertTrue(paddle.selected);
		hold(true);
		canvas.calmTicks = 0;
		// the roulette out of the shot's row, so that no other appears meanwhile
		roulette().setPosition(canvas.margin, canvas.viewHeight - canvas.barHeight - 30);
		int energy = canvas.energy;
		hold(false);
		Bullet shot = fire();
		// Each shot costs 2 energy.
		assertEquals(energy - 2, canvas.energy);
		waitUntil("the shot to cross", () -> !shot.active);
		// The shot must get past the middle of the view before it goes inactive.
		assertTrue(shot.x > canvas.viewWidth / 2);

		hold(true);
		Level.spawnDrone(4);
		// The drone is placed 40 pixels right of the paddle in its row, where the next shot meets
		// it.
		Boss drone = (Boss) firstActive(Level.drones);
		drone.setPosition(paddle.x + 40, paddle.y);
		hold(false);
		Bullet second = fire();
		waitUntil("the drone destroyed", () -> !drone.active);
		assertFalse(second.active);

		hold(true);
		canvas.calmTicks = 0;
		BonusRoulette roulette = roulette();
		roulette.setPosition(paddle.x + 40, paddle.y);
		energy = canvas.energy;
		int score = canvas.score;
		int drones = active(Level.drones);
		int binX = Level.bombers[0].x;
		hold(false);
		fire();
		waitUntil("the prize shown", () -> token(14) != null);
		BonusRoulette prize = token(14);
		// The prize's frame cell in its sheet gives its digit, with five cells to a row; originX
		// of two frame widths and originY of one frame height give 2 + 5 = 7, which waits on
		// slowTimer below 600.
		int digit = prize.originX / prize.frameWidth + 5 * (prize.originY / prize.frameHeight);
		// The energy after this shot's cost of 2; prizes 0 and 1 add 5 to it or take 5 from it.
		int spent = energy - 2;
		// One check per digit, in digit order, so prizes[digit] is the effect expected of the
		// prize shown.
		BooleanSupplier[] prizes = {
				() -> canvas.energy == spent + 5,
				() -> canvas.energy == spent - 5,
				() -> level().laneTimer < 700,
				() -> active(Level.drones) == drones + 1,
				() -> canvas.quotaA + canvas.quotaB + canvas.quotaC + canvas.quotaD == 8,
				() -> canvas.quotaA + canvas.quotaB + canvas.quotaC + canvas.quotaD == 0,
				() -> level().timer < 100,
				() -> level().slowTimer < 600,
				() -> Level.bombers[0].x != binX,
				() -> canvas.score == score + 2500 };
		waitUntil("prize " + digit, prizes[digit]);
	}

	private static BonusRoulette token(int kind) {
		for (int i = 0; i < tokens().length; i++) {
			if (tokens()[i].active && tokens()[i].kind == kind) {
				return tokens()[i];
			}
		}
		return null;
	}

	@Test
	public void binsTakeTheirOwnItemsBounceOthersAndLostItemsBringDronesThatClimbersDestroy() throws Exception {
		start();
		play();
		hold(true);
		canvas.calmTicks = 0;
		int energy = canvas.energy;
		int score = canvas.score;
		// bin k takes item kind 9 + k
		drop(9, Level.bombers[0]);
		hold(false);
		// A collected item of the right kind adds 4 energy and leaves quotaA at 0.
		int gained = energy + 4;
		waitUntil("the item collected", () -> canvas.energy == gained);
		assertEquals(0, canvas.quotaA);
		waitUntil("100 points through the burst", () -> canvas.score == score + 100);

		hold(true);
		canvas.calmTicks = 0;
		energy = canvas.energy;
		int drones = active(Level.drones);
		// Kind 9 belongs to bin 0 only, so dropping it onto bin 2 makes it bounce away.
		Missile wrong = drop(9, Level.bombers[2]);
		int x = wrong.x;
		hold(false);
		waitUntil("the item bounced off", () -> wrong.x != x);
		// A lost item costs 8 energy and brings one more active drone, while quotaC stays at 1.
		int lost = energy - 8;
		waitUntil("the item lost", () -> canvas.energy == lost);
		assertEquals(1, canvas.quotaC);
		assertEquals(drones + 1, active(Level.drones));

		hold(true);
		Soldier climber = (Soldier) firstActive(climbers());
		// The climber is moved to y 120 and the drone is centred on it, so the climber meets the
		// drone in the next frames.
		climber.y = 120;
		Boss drone = (Boss) firstActive(Level.drones);
		drone.setPosition(climber.x + climber.frameWidth / 2 - drone.frameWidth / 2,
				climber.y + climber.frameHeight / 2 - drone.frameHeight / 2);
		hold(false);
		waitUntil("the drone destroyed by the climber", () -> !drone.active);
		// done: gone, or spawned again at the bottom
		waitUntil("the climber done", () -> !climber.active || climber.y > 120);
	}

	@Test
	public void energyDrainsWhileAPaddleChasesAndFasterWhenEnraged() throws Exception {
		start();
		play();
		hold(true);
		canvas.calmTicks = 0;
		int energy = canvas.energy;
		hold(false);
		// With calmTicks zeroed, energy drops by one while a paddle chases.
		waitUntil("energy to drain", () -> canvas.energy == energy - 1);
		assertEquals(0, canvas.angryTicks);
		canvas.keyPressed(KEY_LEFT);
		// Holding left enrages the paddle once leftHold passes 2.
		waitUntil("the paddle enraged", () -> level().leftHold > 2);
		hold(true);
		int calm = canvas.calmTicks;
		int enraged = canvas.energy;
		// angryTicks is zeroed and calmTicks is noted, so the next drop in energy can be traced to
		// the enraged count.
		canvas.angryTicks = 0;
		hold(false);
		waitUntil("energy to drain", () -> canvas.energy == enraged - 1);
		// the enraged count drained it, the calm one stood still
		assertEquals(calm, canvas.calmTicks);
	}
}
