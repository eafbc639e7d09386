/*
 * One-shot explosion: setUp places the sprite, picks the kind 3 frame for the current layout,
 * centres it on the given area and activates it, and update deactivates it once the animation
 * reaches its last frame. Other kinds keep whatever image and frame the instance had and never end
 * on their own here.
 */
package unnamed;

public final class Explosion extends Sprite {
    private static RecyclerCanvas game;
    private static Level stage;
    
    private int kind;
    
    public Explosion(RecyclerCanvas game, Level stage) {
        super(game.spritesSmall);
        this.game = game;
        this.stage = stage;
        deactivate();
    }

    /**
     * Uses the same centring rule as the tokens: integer halves of frame and area sizes, with a
     * zero mW or mH leaving that axis at x or y.
     */
    public final void setUp(int kind, int x, int y, int mW, int mH) {    
        setPosition(x, y);
        setSpeed(0, 0);
        ticksPerStep = 5;
        this.kind = kind;
        
        if (kind == 0x3) {        
            if (game.layoutMode == 0x1) {
                image = game.spritesSmall;
                setLayout(80, 0, 3, 0);
                setFrameSize(23, 23);
            } else if (game.layoutMode == 0x2) {
                image = game.spritesMedium;
                setLayout(90, 0, 3, 0);
                setFrameSize(27, 27);
            } else {
                image = game.spritesLarge;
                setLayout(100, 0, 3, 0);
            setFrameSize(33, 33);
            }
        }
     
        // center the sprite on the given area
        if (kind == 0x3) {                
            if (mW > 0) {
                if (frameWidth > mW) {
                    this.x = x - (frameWidth/2 - mW/2);
                } else if (frameWidth < mW) {
                    this.x = x + (mW/2 - frameWidth/2);
                }
            }
            if (mH > 0) {
                if (frameHeight > mH) {
                    this.y = y - (frameHeight/2 - mH/2);
                } else if (frameHeight < mH) {
                    this.y = y + (mH/2 - frameHeight/2);
                }
            }     
        } 
        activate();
    }
        
    public final void update() {   
        
        if (kind == 0x3) {
            // scrollX reaching originX + frameWidth*(columns-1) means the last frame is showing,
            // and waiting for tickCount to reach ticksPerStep gives that frame its full time.
            if (scrollX >= originX+frameWidth*(columns-1) && tickCount >= ticksPerStep) {
                deactivate();
            }
        }
        super.update(); 
    }
}
