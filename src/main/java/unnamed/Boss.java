package unnamed;

public final class Boss extends Sprite {

	private static RecyclerCanvas game; // obtiene la logica del juego
	private static Level stage; // obtiene el nivel del juego actual
	public int kind; // obtiene el tipo de jefe que fue cargado en este momento
	private int hitsLeft; // impactos que le quedan por recibir (disparos que interactúan
						// con él)
	private int timer; // se utiliza para hacer un seguimiento del tiempo para el movimiento

	// constructor
	public Boss(RecyclerCanvas g, Level s) {
		super(g.spritesSmall);
		game = g;
		stage = s;

		deactivate();
	}

	// lanza a un jefe, utilizando el tipo especificado y los patrones correspondientes
	public final void start(int k) {
		setSpeed ( 0, 0 );
		ticksPerStep = 5;
		kind = k;
		// A single shot hit destroys the boss, and takeHit destroys it whatever hitsLeft holds.
		hitsLeft = 1;
		timer = 0;

		// establece el tamaño del cuadro, el formato y los tipos estándar
		if (k == 4)
		{
			if (game.layoutMode == 1) // si está utilizando el modo de diseño 1
			{
				image = game.spritesSmall;
				setLayout ( 132, 23, 0, 3 );
				setFrameSize(17, 13);
			} else if (game.layoutMode == 2) // si está utilizando el modo de diseño 2
			{
				image = game.spritesMedium;
				setLayout ( 152, 27, 0, 3 );
				setFrameSize(19, 14);
			} else // todos los demás modos
			{
				image = game.spritesLarge;
				setLayout ( 176, 33, 0, 3 );
				setFrameSize(23, 18);
			}
		}

		// mueve al jefe a una posición aleatoria jugable
		setPosition(RecyclerCanvas.randomInRange(game.margin,
				game.viewWidth - game.margin - frameWidth), RecyclerCanvas.randomInRange(
						game.topOffset, game.viewHeight - game.barHeight
								- frameHeight));

		// activa al jefe
		activate();
	}

	// actualiza la posición y los estados del jefe
	public final void update() {
		if (kind == 4) // comprueba si es el jefe tipo 4
		{
			// comprueba si al jefe le quedan impactos
			if (hitsLeft > 0) {
				// cambia de dirección al azar
				int rand = RecyclerCanvas.randomInRange(0, 40);

				timer++;
				if (timer > rand) {
					switch (RecyclerCanvas.randomInRange(0, 4)) {
					case 1:
						speedX = 1;
						break;

					case 2:
						speedX = -1;
						break;

					case 3:
						speedY = 1;
						break;

					case 4:
						speedY = -1;
						break;

					default:
						setSpeed ( 0, 0 );
						break;
					}

					timer = 0;
				}

				// comprueba si algunos disparos han interactuado con el jefe
				for (int i = 0; i < Level.shots.length; i++) {
					if (Level.shots[i].active == true
							&& Level.shots[i].collidesWith(x, y, frameWidth,
									frameHeight)) {
						Level.shots[i].onAttacked(100);
						// Every overlapping shot counts in the same frame, so hitsLeft can go below
						// zero. Destruction happens on the next update once hitsLeft is 0 or less.
						hitsLeft--;
					}
				}

				// rebota en los bordes del área de juego
				if (x + speedX < game.margin) {
					x = game.margin;
					speedX = -speedX;
				}

				if (x + frameWidth + speedX > game.viewWidth - game.margin) {
					x = game.viewWidth - game.margin - frameWidth;
					speedX = -speedX;
				}

				if (y + speedY < game.topOffset) {
					y = game.topOffset;
					speedY = -speedY;
				}

				if (y + frameHeight + speedY > game.viewHeight
						- game.barHeight) {
					y = game.viewHeight - game.barHeight - frameHeight;
					speedY = -speedY;
				}
			} else // no le quedan impactos; destruye al jefe
			{
				deactivate();
				Level.spawnToken(15, x, y, frameWidth, frameHeight, 0);
			}
		}

		super.update();
	}

	// comprueba si el jefe ha sido tocado por algún jugador
	public final boolean overlaps(int x2, int y2, int w, int h) {
		// verifica si se ha entrado en contacto con el jefe
		if (active == true && x + frameWidth / 2 <= x2 + w
				&& x + frameWidth / 2 >= x2 && y + frameHeight / 2 <= y2 + h - 4
				&& y + frameHeight / 2 >= y2) {
			return true;
		}

		return false;
	}

	// destruye al jefe cuando lo golpea una plataforma de jugador
	public final void takeHit(int t) {
		if (t >= 5 && t <= 8) {
			deactivate();
			Level.spawnToken(15, x, y, frameWidth, frameHeight, 0);
		}
	}

}
