/*
 * Runs the game as a MIDlet: the constructor builds the canvas, startApp starts the game and shows
 * the canvas, and destroyApp clears the canvas's running flag and waits for its game thread to
 * end.
 */
package x.g;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.RecyclerCanvas;

public class Recicler
        extends MIDlet {

    private static RecyclerCanvas canvas;

    public Recicler() {
        canvas = new RecyclerCanvas(this);
    }

    public void startApp() {

        if (canvas != null) {
            canvas.startGame();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        try {
            // The flag is cleared before the join, which blocks until the game thread finishes.
            canvas.running = false;

            if (canvas.gameThread == null) {
                return;
            }
            try {
                canvas.gameThread.join();
                canvas.gameThread = null;
            } catch (InterruptedException ex) {
                // If interrupted, gameThread is left set.
                return;
            }
        } catch (Throwable th) {
        }
    }
}
