package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public abstract class SoundCanvas extends GameCanvas implements PlayerListener {
	public static boolean doubleBuffered;
	public static int screenWidth;
	public static int screenHeight;

	// cargar sonidos
	private static Player[] sounds = new Player[4]; // la lista de reproductores multimedia
	private static int currentTrack; // obtiene el índice de la pista actual

	public SoundCanvas() {
		// crea un lienzo de juego
		super(false);

		setFullScreenMode(true); // establece el modo de pantalla completa
		doubleBuffered = isDoubleBuffered(); // comprueba si hay doble buffer
		screenWidth = getWidth();
		screenHeight = getHeight();
		currentTrack = -1;
	}

	// obtiene el tamaño actual de la pantalla
	public final void updateSize() {
		screenWidth = getWidth();
		screenHeight = getHeight();
	}

	// dibuja el marco especificado de las imágenes proporcionadas
	public static void drawRegion(Graphics g, Image img, int frameX, int frameY, int frameWidth,
			int frameHeight, int x, int y) {
		if (img != null) {
			// The clip limits drawing to one frameWidth by frameHeight frame, and shifting the image
			// by frameX and frameY brings that frame under it. The clip stays set after return, so
			// later drawing must set its own.
			g.setClip(x, y, frameWidth, frameHeight);
			g.drawImage(img, x - frameX, y - frameY, 0);
		}
	}

	// dibuja la imagen especificada
	public static void blitRegion(Graphics g, Image img, int clipX, int clipY,
			int clipWidth, int clipHeight, int x, int y) {
		if (img != null) {
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	// recibe los eventos de los reproductores: al terminar su pista el reproductor se cierra, así
	// que se vuelve a cargar para que la pista pueda sonar otra vez
	public synchronized void playerUpdate(Player p, String e, Object data) {
		if (END_OF_MEDIA.equals(e)) {
			for (int i = 0; i <= 3; i++) {
				if (sounds[i] == p) {
					sounds[i] = null;
				}
			}
			loadSounds();
		}
	}

	// carga un sonido en particular
	private Player loadSound(String fileName, String fileFormat, String fileType) {
		InputStream in = null;
		Player curSound = null;

		try {
			// obtiene el canal de flujo especificado para el sonido
			in = getClass().getResourceAsStream(
					"/x/g/" + fileName + fileFormat);

			// verifica qué formato de audio está disponible
			if (fileFormat.equals(".mid")) {
				// cargar un archivo MIDI
				curSound = Manager.createPlayer(in, fileType);
				curSound.addPlayerListener(this);
				curSound.prefetch();
				curSound.realize();
			}
		} catch (Exception e) {
			System.out.println(e + " " + fileName + fileFormat);

			if (curSound != null) {
				curSound.close();
				curSound = null;
			}
			try {
				if (in != null) {
					in.close(); // el flujo del sonido que no se pudo cargar
				}
			} catch (Exception ex) {
			}
		}

		return curSound;
	}

	// reproduce el canal especificado de audio
	public static void playTrack(int index, int loop) {
		if (index >= 0 && index <= 3) {
			try {
				// comprueba si la música actual está actualmente tocándose; si es así, no la
				// interrumpe
				if (currentTrack >= 0 && currentTrack <= 3
						&& sounds[currentTrack] != null) {
					// While any track is playing, the new request is dropped, not queued.
					if (sounds[currentTrack].getState() == Player.STARTED) {
						return;
					}
				}

				stopTrack(currentTrack); // detiene el audio reproduciéndose actualmente

				synchronized (sounds) {
					if (sounds[index] != null) {
						sounds[index].setLoopCount(loop);
						sounds[index].start(); // reproduce el índice especificado
						currentTrack = index;
					}
				}
			} catch (Exception e) {
				// un reproductor cerrado que aún no se ha vuelto a cargar no suena
				return;
			}
		}
	}

	// detiene el audio reproduciéndose actualmente
	private static void stopTrack(int index) {
		if (index >= 0 && index <= 3) {
			try {
				synchronized (sounds) {
					if (sounds[index] != null) {
						sounds[index].stop(); // detiene el audio
						currentTrack = -1;
					}
				}
			} catch (Exception e) {
				return;
			}
		}
	}

	// carga todos los sonidos
	public final void loadSounds() {
		// cargar todos los sonidos
		for (int i = 0; i <= 3; i++) {
			try {
				// Only empty slots are loaded, so repeated calls keep existing players.
				if (sounds[i] == null) {
					sounds[i] = loadSound("sonido" + (i + 1), ".mid",
							"audio/midi");
				}
			} catch (Exception e) {
				System.out.println(e);
			}
		}

		// ajusta las restantes ranuras vacías para el audio de repetición
		for (int i = 1; i <= 3; i++) {
			try {
				if (sounds[i] == null) {
					// Slots 1 to 3 that failed to load share slot 0's player. If slot 0 also
					// failed they stay null, and playTrack does nothing for them.
					sounds[i] = sounds[0];
				}
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}
}
