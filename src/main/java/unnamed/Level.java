/*
 * Keeps fixed pools of every sprite type and runs one game step per update. Each step turns the
 * five held keys into paddle selection and hold counters, updates each active sprite and may spawn
 * a kind-13 token. It also advances two redraw timers to their caps and spawns a climber and
 * missile pair from a slot that still has quota. It then tests each soldier against the missiles
 * sharing its pairId. paint draws the pools in view coordinates, reset clears them and places the
 * paddles, and arrangeBombers lays the four bombers out in a new order.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Level {

	/**
	 * The pools are static so the static spawn and paint methods can reach them, and each new
	 * Level replaces them for every caller.
	 */
	public static Walker[] paddles;
	public static Bullet[] shots;
	private static Explosion[] explosions;
	public static Bomber[] bombers;
	public static Boss[] drones;
	private static Soldier[] soldiers;
	public static Missile[] missiles;
	private static BonusRoulette[] tokens;
	private static RecyclerCanvas game;

	public int timer;
	/**
	 * Indexed by setKey code: 0 and 1 pick a paddle, 2 and 3 set upHeld and downHeld, and 4 drives
	 * fireHeld.
	 */
	private boolean[] keyDown = { false, false, false, false, false };
	public int leftHold, rightHold, upHeld, downHeld, fireHeld;
	private int layout, lastLayout, spawnTimer;
	public int spawnInterval, spawnStart, liveClimbers;
	public int laneTimer, slowTimer;
	private boolean noTokenAlive;
	public byte[] offsets = { -4, -4, -3, -3, -2, -2, -2, 0, 0, 0, 0, 2, 2, 2, 3, 3, 4, 4 };

	/**
	 * game is assigned after the pools are built but before reset, which reads game.layoutMode and
	 * game.level.
	 */
	public Level(RecyclerCanvas c) {
		paddles = new Walker[2];
		for (int i = 0; i < paddles.length; i++) {
			paddles[i] = new Walker(c, this);
		}
		shots = new Bullet[4];
		for (int i = 0; i < shots.length; i++) {
			shots[i] = new Bullet(c, this);
		}
		explosions = new Explosion[4];
		for (int i = 0; i < explosions.length; i++) {
			explosions[i] = new Explosion(c, this);
		}
		bombers = new Bomber[4];
		for (int i = 0; i < bombers.length; i++) {
			bombers[i] = new Bomber(c, this);
		}
		drones = new Boss[4];
		for (int i = 0; i < drones.length; i++) {
			drones[i] = new Boss(c, this);
		}
		soldiers = new Soldier[10];
		for (int i = 0; i < soldiers.length; i++) {
			soldiers[i] = new Soldier(c, this);
		}
		missiles = new Missile[10];
		for (int i = 0; i < missiles.length; i++) {
			missiles[i] = new Missile(c, this);
		}
		tokens = new BonusRoulette[24];
		for (int i = 0; i < tokens.length; i++) {
			tokens[i] = new BonusRoulette(c, this);
		}
		game = c;
		reset();
	}

	public final void update() {
		// Keys 0 and 1 each select one paddle. When both are held, key 1 wins because it is
		// handled second. Hold counts stop at 20, fire stops at 10, and release zeros them.
		if (keyDown[0]) {
			paddles[0].selected = true;
			paddles[1].selected = false;
			if (leftHold < 20)
				leftHold++;
		} else {
			leftHold = 0;
		}
		if (keyDown[1]) {
			paddles[0].selected = false;
			paddles[1].selected = true;
			if (rightHold < 20)
				rightHold++;
		} else {
			rightHold = 0;
		}
		if (keyDown[2]) {
			upHeld = 1;
		} else {
			upHeld = 0;
		}
		if (keyDown[3]) {
			downHeld = 1;
		} else {
			downHeld = 0;
		}
		if (keyDown[4]) {
			if (fireHeld < 10)
				fireHeld++;
		} else {
			fireHeld = 0;
		}
		for (int i = 0; i < paddles.length; i++) {
			if (paddles[i].active)
				paddles[i].update();
		}
		for (int i = 0; i < shots.length; i++) {
			if (shots[i].active)
				shots[i].update();
		}
		for (int i = 0; i < explosions.length; i++) {
			if (explosions[i].active)
				explosions[i].update();
		}
		// reset leaves timer at 100, so this only counts up again once timer has been set lower.
		if (timer < 100)
			timer++;
		for (int i = 0; i < bombers.length; i++) {
			if (bombers[i].active)
				bombers[i].update();
		}
		for (int i = 0; i < drones.length; i++) {
			if (drones[i].active)
				drones[i].update();
		}
		for (int i = 0; i < soldiers.length; i++) {
			if (soldiers[i].active)
				soldiers[i].update();
		}
		for (int i = 0; i < missiles.length; i++) {
			if (missiles[i].active)
				missiles[i].update();
		}
		// Only an active kind-13 token blocks a new one. When none is live, an update spawns one
		// at 0,0 only if randomInRange(0, 50) returns 1, and a full pool drops it.
		noTokenAlive = true;
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i].active) {
				tokens[i].update();
			}
			if (tokens[i].kind == 13 && tokens[i].active) {
				noTokenAlive = false;
			}
		}
		if (noTokenAlive) {
			int tokenRoll = game.randomInRange(0, 50);
			if (tokenRoll == 1)
				spawnToken(13, 0, 0, 0, 0, 0);
		}
		// reset parks laneTimer at 700, where it stops. Once it is set lower it counts up one per
		// update and raises the redraw flags on each of the last three steps, so from 697 the
		// values 698, 699 and 700 each raise them.
		if (laneTimer < 700) {
			laneTimer++;
			if (laneTimer >= (700 - 2)) {
				game.redrawBackground = true;
				game.redrawLanes = true;
				game.redrawLine = true;
			}
		}
		// Same scheme as laneTimer, capped at 600.
		if (slowTimer < 600) {
			slowTimer++;
			if (slowTimer >= (600 - 2)) {
				game.redrawBackground = true;
				game.redrawLanes = true;
				game.redrawLine = true;
			}
		}
		int bomberWidth;
		if (game.layoutMode == 1)
			bomberWidth = 15;
		else if (game.layoutMode == 2)
			bomberWidth = 19;
		else
			bomberWidth = 23;
		// The range keeps a bomber-wide sprite inside the margins; in mode 1 with margin 5 and
		// viewWidth 128 it is 5 to 108.
		int bombX = game.randomInRange(game.margin, game.viewWidth - game.margin - bomberWidth);
		int slot = game.randomInRange(0, 3);
		// rnd becomes the pairId shared by the climber and the missile spawned together.
		int rnd = game.randomInRange(0, 999);
		spawnTimer++;
		// Re-roll until a slot with quota left is found; give up after too many tries
		while ((slot == 0 && game.quotaA <= 0) || (slot == 1 && game.quotaB <= 0)
				|| (slot == 2 && game.quotaC <= 0) || (slot == 3 && game.quotaD <= 0)) {
			// randomTries lives on the canvas, is shared with arrangeBombers and is not cleared
			// here. Once it passes 1000, any pick of an empty slot ends at once as slot 4, which
			// spawns nothing, and this also ends the loop when all four quotas are used up.
			game.randomTries++;
			if (game.randomTries > 1000) {
				slot = 4;
			} else {
				slot = game.randomInRange(0, 3);
			}
		}
		// With no live climber it spawns on every update. Otherwise it spawns once every
		// spawnInterval updates.
		if (liveClimbers == 0)
			spawnTimer = spawnInterval;
		if (spawnTimer >= spawnInterval) {
			// Slot k pairs climber kind 5+k with missile kind 9+k. Both use the same x, the bottom
			// edge of the view and the same random pairId. If a pool is full, that half is
			// dropped.
			switch (slot) {
			case 0:
				spawnSoldier(5, bombX, game.viewHeight, rnd);
				spawnMissile(9, bombX, game.viewHeight, rnd);
				break;
			case 1:
				spawnSoldier(6, bombX, game.viewHeight, rnd);
				spawnMissile(10, bombX, game.viewHeight, rnd);
				break;
			case 2:
				spawnSoldier(7, bombX, game.viewHeight, rnd);
				spawnMissile(11, bombX, game.viewHeight, rnd);
				break;
			case 3:
				spawnSoldier(8, bombX, game.viewHeight, rnd);
				spawnMissile(12, bombX, game.viewHeight, rnd);
				break;
			default:
				break;
			}
			spawnTimer = 0;
		}
		// Every soldier is checked against every missile, 10 by 10 tests per update.
		for (int i = 0; i < soldiers.length; i++) {
			for (int mi = 0; mi < missiles.length; mi++) {
				if (soldiers[i].active && missiles[mi].active) {
					// Only pairs with the same pairId are tested, and only a checkHit result
					// of 2 triggers onHit.
					if (soldiers[i].pairId == missiles[mi].pairId) {
						if (missiles[mi].checkHit(soldiers[i].kind, soldiers[i].x, soldiers[i].y,
								soldiers[i].frameWidth, soldiers[i].frameHeight) == 2) {
							missiles[mi].onHit(soldiers[i].kind, soldiers[i].alive, soldiers[i].x, soldiers[i].y,
									soldiers[i].frameWidth, soldiers[i].frameHeight);
						}
					}
				}
			}
		}
	}

	// Each sprite is shifted by the view offset for drawing and shifted back afterwards
	public static void paint(Graphics g) {
		// Draw order sets layering, from shots at the back to bombers and their quota digits on
		// top. The offset must be taken off again because x and y are play coordinates used by
		// update.
		for (int i = 0; i < shots.length; i++) {
			if (shots[i].visible) {
				shots[i].x = game.offsetX + shots[i].x;
				shots[i].y = game.offsetY + shots[i].y;
				shots[i].paint(g);
				shots[i].x = shots[i].x - game.offsetX;
				shots[i].y = shots[i].y - game.offsetY;
			}
		}
		for (int i = 0; i < explosions.length; i++) {
			if (explosions[i].visible) {
				explosions[i].x = game.offsetX + explosions[i].x;
				explosions[i].y = game.offsetY + explosions[i].y;
				explosions[i].paint(g);
				explosions[i].x = explosions[i].x - game.offsetX;
				explosions[i].y = explosions[i].y - game.offsetY;
			}
		}
		for (int i = 0; i < paddles.length; i++) {
			if (paddles[i].visible) {
				paddles[i].x = game.offsetX + paddles[i].x;
				paddles[i].y = game.offsetY + paddles[i].y;
				paddles[i].paint(g);
				paddles[i].x = paddles[i].x - game.offsetX;
				paddles[i].y = paddles[i].y - game.offsetY;
			}
		}
		for (int i = 0; i < drones.length; i++) {
			// Drones of any other kind are still updated but are not drawn here.
			if (drones[i].kind == 4 && drones[i].visible) {
				drones[i].x = game.offsetX + drones[i].x;
				drones[i].y = game.offsetY + drones[i].y;
				drones[i].paint(g);
				drones[i].x = drones[i].x - game.offsetX;
				drones[i].y = drones[i].y - game.offsetY;
			}
		}
		String amount;
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i].kind >= 13 && tokens[i].kind <= 16) {
				if (tokens[i].visible) {
					tokens[i].x = game.offsetX + tokens[i].x;
					tokens[i].y = game.offsetY + tokens[i].y;
					// Kind 16 is drawn as its amount in digits at the token's position instead of
					// as an image, while kinds 13 to 15 use their image.
					if (tokens[i].kind == 16) {
						amount = String.valueOf(tokens[i].amount);
						game.drawNumber(g, amount, tokens[i].x, tokens[i].y, amount.length(), 1);
					} else {
						tokens[i].paint(g);
					}
					tokens[i].x = tokens[i].x - game.offsetX;
					tokens[i].y = tokens[i].y - game.offsetY;
				}
			}
		}
		for (int i = 0; i < soldiers.length; i++) {
			// These draw checks test kind and visible, not active.
			if (soldiers[i].kind >= 5 && soldiers[i].kind <= 8) {
				if (soldiers[i].visible) {
					soldiers[i].x = game.offsetX + soldiers[i].x;
					soldiers[i].y = game.offsetY + soldiers[i].y;
					soldiers[i].paint(g);
					soldiers[i].x = soldiers[i].x - game.offsetX;
					soldiers[i].y = soldiers[i].y - game.offsetY;
				}
			}
		}
		for (int i = 0; i < missiles.length; i++) {
			if (missiles[i].kind >= 9 && missiles[i].kind <= 12) {
				if (missiles[i].visible) {
					missiles[i].x = game.offsetX + missiles[i].x;
					missiles[i].y = game.offsetY + missiles[i].y;
					missiles[i].paint(g);
					missiles[i].x = missiles[i].x - game.offsetX;
					missiles[i].y = missiles[i].y - game.offsetY;
				}
			}
		}
		for (int i = 0; i < bombers.length; i++) {
			if (bombers[i].kind >= 0 && bombers[i].kind <= 3) {
				if (bombers[i].visible) {
					bombers[i].x = game.offsetX + bombers[i].x;
					bombers[i].y = game.offsetY + bombers[i].y;
					bombers[i].paint(g);
					// The digit is centred across the frame and sits 3 pixels above its bottom
					// edge; with frameWidth 15 and a glyph 5 wide, textX is x + 7 - 2 = x + 5.
					int textX = bombers[i].x + ((bombers[i].frameWidth / 2) - (game.glyphWidth / 2));
					int textY = bombers[i].y + (bombers[i].frameHeight - game.glyphHeight - 3);
					// Each kind shows its own quota, and a quota at or below zero draws nothing.
					if (bombers[i].kind == 0 && game.quotaA > 0) {
						game.drawNumber(g, String.valueOf(game.quotaA), textX, textY, 1, 0);
					}
					if (bombers[i].kind == 1 && game.quotaB > 0) {
						game.drawNumber(g, String.valueOf(game.quotaB), textX, textY, 1, 0);
					}
					if (bombers[i].kind == 2 && game.quotaC > 0) {
						game.drawNumber(g, String.valueOf(game.quotaC), textX, textY, 1, 0);
					}
					if (bombers[i].kind == 3 && game.quotaD > 0) {
						game.drawNumber(g, String.valueOf(game.quotaD), textX, textY, 1, 0);
					}
					bombers[i].x = bombers[i].x - game.offsetX;
					bombers[i].y = bombers[i].y - game.offsetY;
				}
			}
		}
	}

	/**
	 * Returns the level to its start: paddles at the two side edges, every pooled sprite
	 * deactivated, timers parked at their caps, then a new bomber layout. Bombers are arranged
	 * last because the deactivation loop would otherwise hide them again.
	 */
	public final void reset() {
		timer = 100;
		leftHold = rightHold = upHeld = downHeld = fireHeld = 0;
		if (game.layoutMode == 1) {
			// Each paddle's y is half the view height less 7, 8 or 10 by mode, and the right
			// paddle sits 14, 19 or 21 pixels in from the right edge.
			paddles[0].reset(2, true, false, 0, game.viewHeight / 2 - 7);
			paddles[1].reset(1, false, false, game.viewWidth - 14, game.viewHeight / 2 - 7);
		} else if (game.layoutMode == 2) {
			paddles[0].reset(2, true, false, 2, game.viewHeight / 2 - 8);
			paddles[1].reset(1, false, false, game.viewWidth - 19, game.viewHeight / 2 - 8);
		} else {
			paddles[0].reset(2, true, false, 2, game.viewHeight / 2 - 10);
			paddles[1].reset(1, false, false, game.viewWidth - 21, game.viewHeight / 2 - 10);
		}
		for (int i = 0; i < shots.length; i++) {
			if (shots[i].active)
				shots[i].deactivate();
		}
		for (int i = 0; i < explosions.length; i++) {
			if (explosions[i].active)
				explosions[i].deactivate();
		}
		layout = 0;
		// lastLayout starts at 1, so the first arrangeBombers after reset skips layout 1 unless
		// randomTries is already past 1000.
		lastLayout = 1;
		// The spawn gap shrinks by one update per game level, so level 10 gives 240. At level 250
		// or more the interval is 0 or below, and every update spawns.
		spawnTimer = 250 - game.level;
		spawnInterval = spawnTimer;
		spawnStart = spawnTimer;
		liveClimbers = 0;
		laneTimer = 700;
		slowTimer = 600;
		noTokenAlive = false;
		for (int i = 0; i < bombers.length; i++) {
			if (bombers[i].active)
				bombers[i].deactivate();
		}
		for (int i = 0; i < drones.length; i++) {
			if (drones[i].active)
				drones[i].deactivate();
		}
		for (int i = 0; i < soldiers.length; i++) {
			if (soldiers[i].active)
				soldiers[i].deactivate();
		}
		for (int i = 0; i < missiles.length; i++) {
			if (missiles[i].active)
				missiles[i].deactivate();
		}
		for (int i = 0; i < tokens.length; i++) {
			if (tokens[i].active)
				tokens[i].deactivate();
		}
		arrangeBombers();
	}

	/**
	 * Each spawn helper fills the first inactive slot and quietly drops the request when its pool
	 * is full.
	 */
	public static void spawnShot(int direction, int xx, int yy) {
		for (int i = 0; i < shots.length; i++) {
			if (!shots[i].active) {
				shots[i].launch(direction, xx, yy);
				break;
			}
		}
	}

	public static void spawnExplosion(int kd, int xx, int yy, int ww, int hh) {
		for (int i = 0; i < explosions.length; i++) {
			if (!explosions[i].active) {
				explosions[i].setUp(kd, xx, yy, ww, hh);
				break;
			}
		}
	}

	/**
	 * code must be 0 to 4; any other value throws ArrayIndexOutOfBoundsException.
	 */
	public final void setKey(int code, boolean down) {
		keyDown[code] = down;
	}

	/**
	 * Columns step by 23, 31 or 39 pixels against frame widths of 15, 19 and 23, leaving gaps of
	 * 8, 12 and 16. bombers[k] always gets kind k; only its column changes.
	 */
	public final void arrangeBombers() {
		int[] columns = new int[4];
		int baseY;
		if (game.layoutMode == 1) {
			columns[0] = 19;
			columns[1] = 42;
			columns[2] = 65;
			columns[3] = 88;
			baseY = 98;
		} else if (game.layoutMode == 2) {
			columns[0] = 28;
			columns[1] = 59;
			columns[2] = 90;
			columns[3] = 121;
			baseY = 155;
		} else {
			columns[0] = 34;
			columns[1] = 73;
			columns[2] = 112;
			columns[3] = 151;
			baseY = 196;
		}
		// Pick a layout other than the last one; after too many tries any layout is accepted
		do {
			layout = game.randomInRange(0, 3);
			game.randomTries++;
			if (game.randomTries > 1000) {
				lastLayout = 1000;
			}
		} while (layout == lastLayout);
		lastLayout = layout;
		// Left to right the kinds run 0 1 2 3, 1 0 3 2, 2 3 0 1, or 3 2 1 0, and any layout other
		// than 0 to 2 takes the last order.
		if (layout == 0) {
			bombers[0].reset(0, columns[0], baseY);
			bombers[1].reset(1, columns[1], baseY);
			bombers[2].reset(2, columns[2], baseY);
			bombers[3].reset(3, columns[3], baseY);
		} else if (layout == 1) {
			bombers[1].reset(1, columns[0], baseY);
			bombers[0].reset(0, columns[1], baseY);
			bombers[3].reset(3, columns[2], baseY);
			bombers[2].reset(2, columns[3], baseY);
		} else if (layout == 2) {
			bombers[2].reset(2, columns[0], baseY);
			bombers[3].reset(3, columns[1], baseY);
			bombers[0].reset(0, columns[2], baseY);
			bombers[1].reset(1, columns[3], baseY);
		} else {
			bombers[3].reset(3, columns[0], baseY);
			bombers[2].reset(2, columns[1], baseY);
			bombers[1].reset(1, columns[2], baseY);
			bombers[0].reset(0, columns[3], baseY);
		}
	}

	public static void spawnDrone(int kind) {
		for (int i = 0; i < drones.length; i++) {
			if (!drones[i].active) {
				drones[i].start(kind);
				break;
			}
		}
	}

	private static void spawnSoldier(int kd, int xx, int yy, int pairId) {
		for (int i = 0; i < soldiers.length; i++) {
			if (!soldiers[i].active) {
				soldiers[i].spawn(kd, xx, yy, pairId);
				break;
			}
		}
	}

	private static void spawnMissile(int kd, int xx, int yy, int pairId) {
		for (int i = 0; i < missiles.length; i++) {
			if (!missiles[i].active) {
				missiles[i].spawn(kd, xx, yy, pairId);
				break;
			}
		}
	}

	public static void spawnToken(int kd, int xx, int yy, int ww, int hh, int amt) {
		for (int i = 0; i < tokens.length; i++) {
			if (!tokens[i].active) {
				tokens[i].setUp(kd, xx, yy, ww, hh, amt);
				break;
			}
		}
	}

}
