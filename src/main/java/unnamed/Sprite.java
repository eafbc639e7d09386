/*
 * Base for pooled sprites cut from a frame strip. update moves the sprite by its speed and steps
 * the source window across the strip. paint clips to one frame and draws the whole image offset so
 * that frame lands at x, y. active gates update, visible gates paint, and deactivate and activate
 * switch both.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Sprite {

	public Image image;
	public int speedX, speedY, x, y, scrollX, scrollY;
	public int frameWidth, frameHeight;
	public int originX, originY;
	public int columns, rows, stepX, stepY;
	public int tickCount, ticksPerStep;
	public boolean active, visible;

	public Sprite(Image img) {
		this.image = img;
		active = true;
		visible = true;
		x = y = scrollX = scrollY = columns = rows = originX = originY = speedX = speedY = frameWidth = frameHeight = stepX = stepY = 0;
		tickCount = ticksPerStep = 0;
	}

	/**
	 * A frame advance happens every ticksPerStep + 2 calls. The step is set only after it is
	 * applied, so the first advance after deactivate adds 0.
	 */
	public void update() {
		if (active) {
			x += speedX;
			y += speedY;
			if (tickCount <= ticksPerStep) {
				tickCount++;
			} else {
				tickCount = 0;
				if (columns > 0)
					scrollX += stepX;
				if (rows > 0)
					scrollY += stepY;
				stepX = frameWidth;
				stepY = frameHeight;
			}
			// Past the last of columns frames the window wraps back to the origin; with columns 0
			// the limit lies below the origin, which pins the window there.
			if (scrollX > originX + (frameWidth * (columns - 1))) {
				scrollX = originX;
			}
			if (scrollY > originY + (frameHeight * (rows - 1))) {
				scrollY = originY;
			}
		}
	}

	public final void paint(Graphics g) {
		if (visible && image != null) {
			g.setClip(x, y, frameWidth, frameHeight);
			g.drawImage(image, x - scrollX, y - scrollY, 0);
		}
	}

	public final void deactivate() {
		stepX = stepY = 0;
		active = false;
		visible = false;
	}

	public final void activate() {
		active = true;
		visible = true;
	}

	public final void setPosition(int xx, int yy) {
		x = xx;
		y = yy;
	}

	public final void setLayout(int xx, int yy, int col, int rw) {
		scrollX = xx;
		columns = col;
		originX = xx;
		scrollY = yy;
		rows = rw;
		originY = yy;
	}

	public final void setSpeed(int xx, int yy) {
		speedX = xx;
		speedY = yy;
	}

	public final void setFrameSize(int xx, int yy) {
		frameWidth = xx;
		frameHeight = yy;
	}

}
