package unnamed;

public final class Missile extends Sprite {

	private static RecyclerCanvas game; // obtiene la logica del juego
	private static Level stage; // obtiene el nivel del juego actual
	public int kind; // tipo de misil (9 a 12)
	private int state; // estado del misil (2 = cayendo, 1 = desviado a izquierda/derecha, 0 = recogido,
						// -1 = perdido)
	public int pairId; // valor compartido con el escalador que lo lleva
	private int step; // índice del desplazamiento actual del misil

	// constructor del misil
	public Missile(RecyclerCanvas g, Level s) {
		super(g.spritesSmall);
		game = g;
		stage = s;

		deactivate();
	}

	// lanza un misil
	public final void spawn(int k, int xp, int yp, int p) {
		// guarda los argumentos
		setPosition(xp, yp);
		setSpeed(0, 0);
		// state 2 and step 0 let a reused missile fall again and restart the offsets table from
		// its first entry.
		ticksPerStep = 0;
		kind = k;
		state = 2;
		pairId = p;
		step = 0;

		// A kind outside 9..12 keeps the previous layout and frame size, and update then skips all
		// missile logic for it.
		if (game.layoutMode == 1) // si está utilizando el modo de diseño 1
		{
			image = game.spritesSmall;
		} else if (game.layoutMode == 2) // si está utilizando el modo de diseño 2
		{
			image = game.spritesMedium;
		} else // todos los demás modos
		{
			image = game.spritesLarge;
		}

		// guarda los ajustes del misil
		if (k == 9) // si es un misil tipo 1
		{
			// elige uno de los tres cuadros para el misil
			switch (RecyclerCanvas.randomInRange(0, 2)) {
				// primer misil
				case 0:
					if (game.layoutMode == 1) // si está utilizando el modo de diseño 1
					{
						setLayout ( 0, 54, 0, 0 );
						setFrameSize(10, 17);
					} else if (game.layoutMode == 2) // si está utilizando el modo de diseño 2
					{
						setLayout ( 0, 66, 0, 0 );
						setFrameSize(10, 20);
					} else // todos los demás modos
					{
						setLayout ( 0, 75, 0, 0 );
						setFrameSize(11, 25);
					}
					break;

				// segundo misil
				case 1:
					if (game.layoutMode == 1) // si está utilizando el modo de diseño 1
					{
						setLayout ( 10, 54, 0, 0 );
						setFrameSize(9, 17);
					} else if (game.layoutMode == 2) // si está utilizando el modo de diseño 2
					{
						setLayout ( 10, 66, 0, 0 );
						setFrameSize(11, 20);
					} else // todos los demás modos
					{
						setLayout ( 11, 75, 0, 0 );
						setFrameSize(13, 25);
					}
					break;

				// tercer misil
				case 2:
					if (game.layoutMode == 1) // si está utilizando el modo de diseño 1
					{
						setLayout ( 19, 54, 0, 0 );
						setFrameSize(13, 14);
					} else if (game.layoutMode == 2) // si está utilizando el modo de diseño 2
					{
						setLayout ( 21, 66, 0, 0 );
						setFrameSize(15, 15);
					} else // todos los demás modos
					{
						setLayout ( 24, 75, 0, 0 );
						setFrameSize(17, 17);
					}
					break;
			}
		} else if (k == 10) // si es un misil tipo 2
		{
			// elige uno de los tres cuadros para el misil
			switch (RecyclerCanvas.randomInRange(0, 2)) {
				// primer misil
				case 0:
					if (game.layoutMode == 1) // si está utilizando el modo de diseño 1
					{
						setLayout ( 32, 54, 0, 0 );
						setFrameSize(11, 17);
					} else if (game.layoutMode == 2) // si está utilizando el modo de diseño 2
					{
						setLayout ( 36, 66, 0, 0 );
						setFrameSize(11, 20);
					} else // todos los demás modos
					{
						setLayout ( 41, 75, 0, 0 );
						setFrameSize(11, 24);
					}
					break;

				// segundo misil
				case 1:
					if (game.layoutMode == 1) // si está utilizando el modo de diseño 1
					{
						setLayout ( 43, 54, 0, 0 );
						setFrameSize(11, 16);
					} else if (game.layoutMode == 2) // si está utilizando el modo de diseño 2
					{
						setLayout ( 47, 66, 0, 0 );
						setFrameSize(13, 18);
					} else // todos los demás modos
					{
						setLayout ( 52, 75, 0, 0 );
						setFrameSize(15, 21);
					}
					break;

				// tercer misil
				case 2:
					if (game.layoutMode == 1) // si está utilizando el modo de diseño 1
					{
						setLayout ( 54, 54, 0, 0 );
						setFrameSize(11, 13);
					} else if (game.layoutMode == 2) // si está utilizando el modo de diseño 2
					{
						setLayout ( 60, 66, 0, 0 );
						setFrameSize(11, 15);
					} else // todos los demás modos
					{
						setLayout ( 67, 75, 0, 0 );
						setFrameSize(13, 17);
					}
					break;
			}
		} else if (k == 11) // si es misil tipo 3
		{
			// elige uno de los tres cuadros para el misil
			switch (RecyclerCanvas.randomInRange(0, 2)) {
				// primer misil
				case 0:
					if (game.layoutMode == 1) // si está utilizando el modo de diseño 1
					{
						setLayout ( 65, 54, 0, 0 );
						setFrameSize(11, 14);
					} else if (game.layoutMode == 2) // si está utilizando el modo de diseño 2
					{
						setLayout ( 71, 66, 0, 0 );
						setFrameSize(14, 17);
					} else // todos los demás modos
					{
						setLayout ( 80, 75, 0, 0 );
						setFrameSize(16, 23);
					}
					break;

				// segundo misil
				case 1:
					if (game.layoutMode == 1) // si está utilizando el modo de diseño 1
					{
						setLayout ( 76, 54, 0, 0 );
						setFrameSize(9, 17);
					} else if (game.layoutMode == 2) // si está utilizando el modo de diseño 2
					{
						setLayout ( 85, 66, 0, 0 );
						setFrameSize(9, 20);
					} else // todos los demás modos
					{
						setLayout ( 96, 75, 0, 0 );
						setFrameSize(10, 24);
					}
					break;

				// tercer misil
				case 2:
					if (game.layoutMode == 1) // si está utilizando el modo de diseño 1
					{
						setLayout ( 85, 54, 0, 0 );
						setFrameSize(9, 12);
					} else if (game.layoutMode == 2) // si está utilizando el modo de diseño 2
					{
						setLayout ( 94, 66, 0, 0 );
						setFrameSize(12, 15);
					} else // todos los demás modos
					{
						setLayout ( 106, 75, 0, 0 );
						setFrameSize(15, 21);
					}
					break;
			}
		} else if (k == 12) // si es misil tipo 4
		{
			// elige uno de los tres cuadros para el misil
			switch (RecyclerCanvas.randomInRange(0, 2)) {
				// primer misil
				case 0:
					if (game.layoutMode == 1) // si está utilizando el modo de diseño 1
					{
						setLayout ( 94, 54, 0, 0 );
						setFrameSize(12, 14);
					} else if (game.layoutMode == 2) // si está utilizando el modo de diseño 2
					{
						setLayout ( 106, 66, 0, 0 );
						setFrameSize(14, 17);
					} else // todos los demás modos
					{
						setLayout ( 121, 75, 0, 0 );
						setFrameSize(16, 20);
					}
					break;

				// segundo misil
				case 1:
					if (game.layoutMode == 1) // si está utilizando el modo de diseño 1
					{
						setLayout ( 106, 54, 0, 0 );
						setFrameSize(11, 14);
					} else if (game.layoutMode == 2) // si está utilizando el modo de diseño 2
					{
						setLayout ( 120, 66, 0, 0 );
						setFrameSize(13, 17);
					} else // todos los demás modos
					{
						setLayout ( 137, 75, 0, 0 );
						setFrameSize(16, 20);
					}
					break;

				// tercer misil
				case 2:
					if (game.layoutMode == 1) // si está utilizando el modo de diseño 1
					{
						setLayout ( 117, 54, 0, 0 );
						setFrameSize(11, 14);
					} else if (game.layoutMode == 2) // si está utilizando el modo de diseño 2
					{
						setLayout ( 133, 66, 0, 0 );
						setFrameSize(15, 17);
					} else // todos los demás modos
					{
						setLayout ( 153, 75, 0, 0 );
						setFrameSize(19, 20);
					}
					break;
			}
		}

		// activa el misil
		activate();
	}

	// actualiza el misil disparado, moviéndolo en la dirección especificada
	public final void update() {
		if (kind >= 9 && kind <= 12) {
			if (state == 2) // el misil se cae; por lo tanto, se mueve hacia abajo
			{
				// si está por encima del área de juego, lo hace caer
				if (y + speedY < game.topOffset) {
					// Above the play area the missile is forced downward at driftSpeed per frame.
					setSpeed ( 0, game.driftSpeed );
				}

				// comprueba si el misil llega al fondo; luego lo destruye
				if (y + frameHeight + speedY > game.viewHeight - game.barHeight
						&& speedY > 0) {
					Level.spawnDrone(4);
					// State -1 is handled on the next update, which deactivates the missile and
					// charges the loss.
					state = -1;
				}
			} else if (state == 1) {
				// aplica el desplazamiento vertical del paso actual
				if (step < stage.offsets.length) {
					// One offsets entry is applied per frame and speedX is kept. The bottom check
					// runs only after every entry is used.
					setSpeed ( speedX, stage.offsets[step] );
					step++;
				}

				// comprueba si el misil llega al fondo; luego lo destruye
				else if (y + frameHeight + speedY > game.viewHeight - game.barHeight
						&& speedY > 0) {
					Level.spawnDrone(4);
					state = -1;
				}
			} else // misil se va a destruir
			{
				deactivate();

				// A lost missile costs 8 energy, spawns a token with 0 and plays track 1. A
				// collected one gives 4 energy, spawns a token with 100 and plays track 0.
				if (state < 0) // un misil que llegó al fondo sin ser recogido
				{
					game.redrawScore = true;
					game.energy -= 8;
					Level.spawnToken(15, x, y, frameWidth, frameHeight, 0);

					if (RecyclerCanvas.settings[5] != 0) {
						RecyclerCanvas.playTrack(1, 1);
					}
				} else // el misil fue recogido correctamente
				{
					game.redrawScore = true;
					game.energy += 4;
					Level.spawnToken(15, x, y, frameWidth, frameHeight, 100);

					if (RecyclerCanvas.settings[5] != 0) {
						RecyclerCanvas.playTrack(0, 1);
					}
				}
			}
		}

		super.update();
	}

	// comprueba si un misil ha golpeado a algo
	public final int checkHit(int t, int x2, int y2, int w, int h) {
		// comprueba si ha impactado una plataforma
		if (t >= 0 && t <= 3) {
			// verifica si el misil cayó sobre una plataforma
			if (active == true && state == 2 && speedY > 0
					&& x + frameWidth / 2 <= x2 + w && x + frameWidth / 2 >= x2
					&& y + frameHeight <= y2 + 3
					&& y + frameHeight >= y2 - 3) {
				return 1;
			}
		}

		// comprueba si ha entrado en contacto con una plataforma de jugador
		else if (t >= 5 && t <= 8) {

			// verifica si el misil está sobre una plataforma del jugador
			if (active == true && state == 2 && speedY == 0
					&& x + frameWidth / 2 <= x2 + w && x + frameWidth / 2 >= x2
					&& y <= y2 + h + 9 && y >= y2) {
				return 2;
			}
		}

		return 0;
	}

	// controla el misil, mediante una reaccion especificada hacia la plataforma
	public final void onHit(int t, int s, int x, int y2, int w, int h) {
		// acierto de plataforma
		if (t >= 0 && t <= 3) {
			// ajusta el estado del misil
			if (t == 0) // plataforma 0
			{
				if (kind != 9) // comprueba si es misil tipo 1
				{
					// se dirige a la izquierda/derecha según donde aterrice
					state = 1;

					// The parameter x shadows the field, hence this.x. A centre exactly on the
					// platform centre goes left.
					if (this.x + frameWidth / 2 <= x + w / 2) {
						speedX = -1;
					} else {
						speedX = 1;
					}
				} else // es un misil tipo 1
				{
					// lo destruye
					state = 0;

					if (game.quotaA > 0) {
						game.quotaA--;
					}
				}
			} else if (t == 1) // plataforma 1
			{
				if (kind != 10) // comprueba si es misil tipo 2
				{
					// se dirige a la izquierda/derecha según donde aterrice
					state = 1;

					if (this.x + frameWidth / 2 <= x + w / 2) {
						speedX = -1;
					} else {
						speedX = 1;
					}
				} else // es un misil tipo 2
				{
					// lo destruye
					state = 0;

					if (game.quotaB > 0) {
						game.quotaB--;
					}
				}
			} else if (t == 2) // plataforma 2
			{
				if (kind != 11) // comprueba si es misil tipo 3
				{
					// se dirige a la izquierda/derecha según donde aterrice
					state = 1;

					if (this.x + frameWidth / 2 <= x + w / 2) {
						speedX = -1;
					} else {
						speedX = 1;
					}
				} else // es un misil tipo 3
				{
					// lo destruye
					state = 0;

					if (game.quotaC > 0) {
						game.quotaC--;
					}
				}
			} else if (t == 3) // plataforma 3
			{
				if (kind != 12) // comprueba si es misil tipo 4
				{
					// se dirige a la izquierda/derecha según donde aterrice
					state = 1;

					if (this.x + frameWidth / 2 <= x + w / 2) {
						speedX = -1;
					} else {
						speedX = 1;
					}
				} else // es un misil tipo 4
				{
					// lo destruye
					state = 0;

					if (game.quotaD > 0) {
						game.quotaD--;
					}
				}
			}
		}

		// acierto de plataforma de jugador
		else if (t >= 5 && t <= 8) {
			// si la plataforma lo sostiene, lo coloca sobre ella
			if (s > 0) {
				// Centres the missile over the platform and sets its top to y2+h. Speed is left
				// unchanged.
				this.x = x + (w / 2 - frameWidth / 2);
				this.y = y2 + h;
			} else // sigue cayendo
			{
				setSpeed ( 0, game.driftSpeed );
			}
		}
	}

}
