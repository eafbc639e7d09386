package unnamed;

public final class Walker extends Sprite {

	/**
	 * Both references are static, so every Walker shares the game and level passed to the most
	 * recently constructed instance.
	 */
	private static RecyclerCanvas game; // referencia a la logica del juego
	private static Level stage; // referencia al nivel actual
	private int variant; // valor que contiene la variante (1 u otro valor)
	public boolean selected; // determina si el jugador ha elegido este patrullero (de lo contrario, está quieto)
	private boolean aggressive; // determina si el patrullero está ofensivo
	private int deathTimer; // temporizador tras quedarse sin energía

	// constructor
	public Walker(RecyclerCanvas g, Level s) {
		super(g.spritesSmall);
		game = g;
		stage = s;
		deactivate();
	}

	// inicia el patrol dado
	public final void reset(int v, boolean c, boolean a, int xp, int yp) {
		setPosition(xp, yp);
		setSpeed(0, 0);
		ticksPerStep = 5;
		variant = v;
		selected = c;
		aggressive = a;
		deathTimer = 0;

		if (game.layoutMode == 1) // verifica si el modo de diseño es 1
		{
			// configura la imagen y el tamaño del cuadro
			image = game.spritesSmall;
			setFrameSize(14, 15);

			// configura la animación
			if (variant == 1) {
				setLayout ( 111, 23, 0, 0 );
			}
			else {
				setLayout ( 111 , 38, 0, 0 );
			}
		}
		else if (game.layoutMode == 2) // verifica si el modo de diseño es 2
		{
			// configura la imagen y el tamaño del cuadro
			image = game.spritesMedium;
			setFrameSize(17, 17);

			// configura la animación
			if (variant == 1) {
				setLayout ( 128, 27, 0, 0 );
			}
			else {
				setLayout ( 128, 44, 0, 0 );
			}
		}
		else // todos los demás modos
		{
			// configura la imagen y el tamaño del cuadro
			image = game.spritesLarge;
			setFrameSize(19, 21);

			// configura la animación
			if (variant == 1) {
				setLayout ( 143, 33, 0, 0 );
			}
			else {
				setLayout ( 143, 54, 0, 0 );
			}
		}

		activate();
	}

	// actualiza las posiciones y estados del patrullero
	public final void update() {
		if (game.energy > 0) {
			// verifica si hay algún movimiento; si no, el tiempo de espera aumenta
			if (speedX == 0 && speedY == 0 && stage.leftHold == 0
					&& stage.rightHold == 0 && stage.upHeld == 0
					&& stage.downHeld == 0 && stage.fireHeld == 0) {
				// game.idleTimer counts idle frames up to 800, and any speed or held input resets it
				// to 0.
				if (game.idleTimer < 800) {
					game.idleTimer++;
				}
			} else {
				game.idleTimer = 0;
			}

			// comprueba qué postura usar para cada variante del patrullero
			if (selected == false) {
				// These coordinates must match those in reset for each mode and variant.
				if (game.layoutMode == 1) // modo de diseño 1
				{
					if (variant == 1) {
						setLayout ( 111, 23, 0, 0 );
					}
					else {
						setLayout ( 111, 38, 0, 0 );
					}
				} else if (game.layoutMode == 2) // modo de diseño 2
				{
					if (variant == 1) {
						setLayout ( 128, 27, 0, 0 );
					}
					else {
						setLayout ( 128, 44, 0, 0 );
					}
				} else // todos los demás modos
				{
					if (variant == 1) {
						setLayout ( 143, 33, 0, 0 );
					}
					else {
						setLayout ( 143, 54, 0, 0 );
					}
				}
			} else {
				// comprueba si el patrullero está atacando o no
				if (aggressive == false) {
					// This animation speed uses the aggressive value left by the previous frame,
					// since aggressive is recomputed further down.
					ticksPerStep = 10;
				} else {
					ticksPerStep = 1;
				}

				// cuando la animación está en su cuadro inicial, cambia la postura
				if (scrollX == originX && scrollY == originY) {
					if (game.layoutMode == 1) // modo de diseño 1
					{
						if (variant == 1) {
							setLayout ( 83, 23, 3, 0 );
						}
						else {
							setLayout ( 83, 38, 3, 0 );
						}
					} else if (game.layoutMode == 2) // modo de diseño 2
					{
						if (variant == 1) {
							setLayout ( 94, 27, 3, 0 );
						}
						else {
							setLayout ( 94, 44, 3, 0 );
						}
					} else {
						if (variant == 1) {
							setLayout ( 105, 33, 3, 0 );
						}
						else {
							setLayout ( 105, 54, 3, 0 );
						}
					}
				}
			}

			// comprueba si el patrullero está elegido; por lo tanto, se mueve
			if (selected == true) {
				// comprueba si se mantiene pulsada la izquierda o la derecha
				if (stage.leftHold > 2 || stage.rightHold > 2) // el patrullero se enfurece
				{
					aggressive = true;
				}
				else
				{
					aggressive = false;
				}

				// comprueba si es necesario mover el patrullero hacia arriba o abajo
				if (stage.upHeld == 1 && stage.timer >= 100) // jugador presiona arriba
				{
					setSpeed ( 0, -game.paddleSpeed );
				}
				else if (stage.downHeld == 1 && stage.timer >= 100) // jugador presiona abajo
				{
					setSpeed ( 0, game.paddleSpeed );
				}
				else {
					setSpeed ( 0, 0 );
				}

				// al pulsar disparo, gasta energía y crea un disparo
				if (stage.fireHeld == 1) {
					game.redrawScore = true;
					// Fire costs 2 energy on every frame that fireHeld equals 1. Each such frame
					// also spawns a shot of direction 1 or 2, by variant, at the frame centre.
					game.energy -= 2;

					if (variant == 1) {
						Level.spawnShot(1, x + frameWidth / 2, y + frameHeight / 2);
					}
					else {
						Level.spawnShot(2, x + frameWidth / 2, y + frameHeight / 2);
					}

					if (RecyclerCanvas.settings[5] != 0) {
						RecyclerCanvas.playTrack(2, 1);
					}
				}

				// comprueba si el patrullero está enfurecido o no
				if (aggressive == true) {
					game.angryTicks++;

					// angryTicks must pass 70, so energy drops by 1 every 71 frames while enraged.
					// When calm it drops every 141 frames, because calmTicks must pass 140.
					if (game.angryTicks > 70) {
						game.redrawScore = true;
						game.energy -= 1;
						game.angryTicks = 0;
					}
				} else {
					game.calmTicks++;

					if (game.calmTicks > 140) {
						game.redrawScore = true;
						game.energy -= 1;
						game.calmTicks = 0;
					}
				}
			} else // patrullero patrullando
			{
				setSpeed ( 0, 0 );
			}

			// mantiene al patrullero dentro de los límites de la pantalla
			if (game.layoutMode == 1) // modo de diseño 1
			{
				// The clamp runs after input, so at an edge it overrides the chosen speed and
				// pushes back by 1. In mode 1 with viewHeight 200 and frameHeight 15, y stays
				// within 5..161.
				if (y + speedY < 5) {
					y = 5;
					setSpeed ( 0, 1 );
				}

				if (y + frameHeight + speedY > game.viewHeight - 24) {
					y = game.viewHeight - 24 - frameHeight;
					setSpeed ( 0, -1 );
				}
			} else if (game.layoutMode == 2) // modo de diseño 2
			{
				if (y + speedY < 29) {
					y = 29;
					setSpeed ( 0, 1 );
				}

				if (y + frameHeight + speedY > game.viewHeight - 43) {
					y = game.viewHeight - 43
							- frameHeight;
					setSpeed ( 0, -1 );
				}
			} else {
				if (y + speedY < 38) {
					y = 38;
					setSpeed ( 0, 1 );
				}

				if (y + frameHeight + speedY > game.viewHeight - 58) {
					y = game.viewHeight - 58
							- frameHeight;
					setSpeed ( 0, -1 );
				}
			}
		} else // ¡el jugador ha muerto!
		{
			setSpeed ( 0, 0 );

			deathTimer++;

			// Game phase 5 is set on the 41st frame after energy reaches zero or below.
			if (deathTimer > 40) {
				game.gamePhase = 5;
				deathTimer = 0;
			}
		}

		super.update();
	}

	// comprueba la colisión de la plataforma, mediante un tipo especificado
	public final int stompSide(int t, int y2, int top, int bottom) {
		// comprueba si la plataforma pertenece a una variante del jugador
		if (t >= 5 && t <= 8) {
			// verifica si el patrullero está pisando y activo
			if (active == true && selected == true && aggressive == true
					&& y + frameHeight / 2 >= y2 + top && y + frameHeight / 2 <= y2 + bottom) {
				if (variant == 1) {
					return 1;
				}
				return 2;
			}
		}

		return 0;
	}

}
