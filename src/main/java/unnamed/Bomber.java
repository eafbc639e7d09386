/*
 * Shows one of four fixed icons whose kind, 0 to 3, picks its column in the icon strip for the
 * current layout mode. Level.arrangeBombers places it through reset, and each Level.update calls
 * update, which tests it against every active missile. After a checkHit result of 1 it is drawn
 * pressed, with its top 4 rows cut. The canvas and level are static, so every instance uses the
 * ones given to the latest constructor.
 */
package unnamed;

public final class Bomber extends Sprite {

	public int kind;
	private boolean released;
	private int pressedTicks;

	private static RecyclerCanvas game;
	private static Level level;

	public Bomber(RecyclerCanvas c, Level o) {
		super(c.iconSmall);
		game = c;
		level = o;
		deactivate();
	}

	/**
	 * Frame origin x is kind times frame width, so in mode 2 kind 3 starts at 3 × 19 = 57. columns
	 * and rows stay 0, so Sprite.update never animates it. A kind outside 0 to 3 keeps its old
	 * image and frame but is still activated.
	 */
	public final void reset(int k, int xx, int yy) {
		setPosition(xx, yy);
		setSpeed(0, 0);
		ticksPerStep = 0;
		kind = k;
		released = true;
		pressedTicks = 0;
		if (kind < 0 || kind > 3) {
		} else {
			if (game.layoutMode == 1) {
				image = game.iconSmall;
				setFrameSize(15, 16);
				if (kind == 0) {
					setLayout(0, 0, 0, 0);
				} else if (kind == 1) {
					setLayout(15, 0, 0, 0);
				} else if (kind == 2) {
					setLayout(30, 0, 0, 0);
				} else if (kind == 3) {
					setLayout(45, 0, 0, 0);
				}
			} else if (game.layoutMode == 2) {
				image = game.iconMedium;
				setFrameSize(19, 21);
				if (kind == 0) {
					setLayout(0, 0, 0, 0);
				} else if (kind == 1) {
					setLayout(19, 0, 0, 0);
				} else if (kind == 2) {
					setLayout(38, 0, 0, 0);
				} else if (kind == 3) {
					setLayout(57, 0, 0, 0);
				}
			} else {
				image = game.iconLarge;
				setFrameSize(23, 24);
				if (kind == 0) {
					setLayout(0, 0, 0, 0);
				} else if (kind == 1) {
					setLayout(23, 0, 0, 0);
				} else if (kind == 2) {
					setLayout(46, 0, 0, 0);
				} else if (kind == 3) {
					setLayout(69, 0, 0, 0);
				}
			}
		}
		activate();
	}

	public final void update() {
		if (kind < 0 || kind > 3) {

		} else {
			if (released) {
				// scrollY works as the drawn-state flag: 0 means the full frame and 4 the cut one.
				// Sprite.update holds it at originY because rows is 0.
				if (scrollY == 4) {
					setPosition(x, y - 4);
					if (game.layoutMode == 1) {
						setFrameSize(15, 16);
						if (kind == 0) {
							setLayout(0, 0, 0, 0);
						} else if (kind == 1) {
							setLayout(15, 0, 0, 0);
						} else if (kind == 2) {
							setLayout(30, 0, 0, 0);
						} else if (kind == 3) {
							setLayout(45, 0, 0, 0);
						}
					} else if (game.layoutMode == 2) {
						setFrameSize(19, 21);
						if (kind == 0) {
							setLayout(0, 0, 0, 0);
						} else if (kind == 1) {
							setLayout(19, 0, 0, 0);
						} else if (kind == 2) {
							setLayout(38, 0, 0, 0);
						} else if (kind == 3) {
							setLayout(57, 0, 0, 0);
						}
					} else {
						setFrameSize(23, 24);
						if (kind == 0) {
							setLayout(0, 0, 0, 0);
						} else if (kind == 1) {
							setLayout(23, 0, 0, 0);
						} else if (kind == 2) {
							setLayout(46, 0, 0, 0);
						} else if (kind == 3) {
							setLayout(69, 0, 0, 0);
						}
					}
				}
			} else {
				// Moving y and the source origin down 4 together keeps the icon in place on
				// screen, clips its top 4 rows and shrinks the hit box. In mode 1 at y 98, y
				// becomes 102, the frame becomes 15 by 12, and the image is drawn from 102 - 4 =
				// 98.
				if (scrollY == 0) {
					setPosition(x, y + 4);
					if (game.layoutMode == 1) {
						setFrameSize(15, 12);
						if (kind == 0) {
							setLayout(0, 4, 0, 0);
						} else if (kind == 1) {
							setLayout(15, 4, 0, 0);
						} else if (kind == 2) {
							setLayout(30, 4, 0, 0);
						} else if (kind == 3) {
							setLayout(45, 4, 0, 0);
						}
					} else if (game.layoutMode == 2) {
						setFrameSize(19, 17);
						if (kind == 0) {
							setLayout(0, 4, 0, 0);
						} else if (kind == 1) {
							setLayout(19, 4, 0, 0);
						} else if (kind == 2) {
							setLayout(38, 4, 0, 0);
						} else if (kind == 3) {
							setLayout(57, 4, 0, 0);
						}
					} else {
						setFrameSize(23, 20);
						if (kind == 0) {
							setLayout(0, 4, 0, 0);
						} else if (kind == 1) {
							setLayout(23, 4, 0, 0);
						} else if (kind == 2) {
							setLayout(46, 4, 0, 0);
						} else if (kind == 3) {
							setLayout(69, 4, 0, 0);
						}
					}
				}
				// This counts updates spent pressed, and the sixth flips released back. A
				// further hit in the meantime does not restart the count.
				pressedTicks++;
				if (pressedTicks > 5) {
					released = true;
					pressedTicks = 0;
				}
			}
			// Each missile that returns 1 gets its own onHit call, so two missiles in one update
			// both register.
			for (int i = 0; i < level.missiles.length; i++) {
				if (level.missiles[i].active) {
					if (level.missiles[i].checkHit(kind, x, y, frameWidth, frameHeight) == 1) {
						level.missiles[i].onHit(kind, 0, x, y, frameWidth, frameHeight);
						released = false;
					}
				}
			}
		}
		super.update();
	}

	/**
	 * Compares centres using integer halves. It returns 1 when this bomber lies left of the span,
	 * 2 when it lies right, and 0 when the centres are equal, the bomber is inactive or kd is
	 * outside 5 to 8. Example: x 19 and width 15 give 26, while xx 40 and ww 10 give 45, so it
	 * returns 1.
	 */
	public final int directionTo(int kd, int xx, int ww) {
		if (kd < 5 || kd > 8) {
			return 0;
		} else {
			if (active && x + (frameWidth / 2) < xx + (ww / 2)) {
				return 1;
			} else if (active && x + (frameWidth / 2) > xx + (ww / 2)) {
				return 2;
			} else {
				return 0;
			}
		}
	}

}
