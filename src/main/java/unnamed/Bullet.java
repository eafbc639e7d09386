/*
 * A shot instance is reused: launch re-centres it on a point, sets its speed and its frame for the
 * current layout, and activates it. update removes it at the side margins, and collidesWith and
 * onAttacked let other sprites detect and destroy it. Each removal leaves explosion 3 at the
 * shot's position.
 */
package unnamed;

/**
 * Pooled horizontal shot: direction 1 travels left and 2 travels right, at shotSpeed per step.
 */
public final class Bullet extends Sprite {
    private static RecyclerCanvas game;
    private static Level stage;
    
    private int direction;
    
    public Bullet(RecyclerCanvas game, Level stage) {
        super(game.spritesSmall);
        this.game = game;
        this.stage = stage;
        deactivate();
    }   
 
    /**
     * x and y are the centre of the shot. A direction other than 1 or 2 keeps the speed from the
     * previous launch.
     */
    public final void launch(int direction, int x, int y) {
        ticksPerStep = 0;
        this.direction = direction;
        
        if (direction == 1) {
            setSpeed(-game.shotSpeed, 0);
        } else if (direction == 2) {
            setSpeed(game.shotSpeed, 0);
        }
        
        if (game.layoutMode == 0x1) {
            image = game.spritesSmall;
            setLayout(64, 45, 0, 0);
            setFrameSize(13, 6);
        } else if (game.layoutMode == 0x2) {
            image = game.spritesMedium;
            setLayout(72, 53, 0, 0);
            setFrameSize(15, 7);
        } else {
            image = game.spritesLarge;
            setLayout(80, 58, 0, 0);
            setFrameSize(18, 8);
        }
        setPosition(x-frameWidth/2, y-frameHeight/2);
        activate();
    }
 
    public final void update() {
        
        if (direction == 1 || direction == 2) {
        
            // On reaching a side margin it deactivates and leaves explosion 3 where it was.
            if (direction == 1) {
                // The test uses where the next step would put the shot, so it is removed before
                // its frame crosses the margin.
                if (x + speedX < game.margin) {
                    deactivate();
                    Level.spawnExplosion(3, x, y, frameWidth, frameHeight);
                }
            } else if (direction == 2) {
                if (x + frameWidth + speedX > game.viewWidth-game.margin) {
                    deactivate();
                    Level.spawnExplosion(3, x, y, frameWidth, frameHeight);
                } 
            }
        }
        super.update();
    }
 
    /**
     * Amounts to a horizontal overlap of [x, x+frameWidth] with [oX, oX+oW], give or take integer
     * halving, plus the shot's vertical centre lying within [oY, oY+oH]. Example: y 10 and height
     * 6 put the centre at 13, which hits a box from oY 5 to 25.
     */
    public final boolean collidesWith(int oX, int oY, int oW, int oH) {  
       if (active &&
           x-oW/2 <= oX+oW/2 &&
           x+frameWidth+oW/2 >= oX+oW/2 &&
           y+frameHeight/2 <= oY+oH &&
           y+frameHeight/2 >= oY) {
            return true;
        }
        return false;
    }
    
    public final void onAttacked(int damage) {        
        // Only damage 100 destroys the shot; any other value is ignored.
        if (damage == 100) {
            deactivate();
            Level.spawnExplosion(3, x, y, frameWidth, frameHeight);
        }
    }
}
