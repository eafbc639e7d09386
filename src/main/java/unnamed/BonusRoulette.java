/*
 * Pooled pop-up sprite with four behaviours chosen by kind: 13 is a box placed at a random spot
 * that waits to be hit by a shot, 14 is an upward-drifting digit, 15 plays a one-pass animation,
 * and 16 is an upward-drifting number that adds itself to the score. setUp configures and
 * activates an instance, and update drives it each tick, passing on to the next stage through
 * Level.spawnToken. A hit box draws a digit 0 to 9, applies the matching game effect, and spawns
 * kinds 14 and 15. Kinds 13 and 14 end by spawning 15, and 15 spawns 16 when it carries a positive
 * amount. Image and frame sizes follow game.layoutMode, which is read as 1, 2 or anything else.
 */
package unnamed;

public final class BonusRoulette extends Sprite {
    /**
     * Static, so every instance shares the game and level passed to the most recent constructor
     * call.
     */
    private static RecyclerCanvas game;
    private static Level stage;
    
    public int kind;
    /**
     * For kinds 13 to 15, 1 means running and 0 means finishing on the next update; kind 16 uses
     * it as a tick counter.
     */
    private int state;
    private int timer;
    /**
     * Only kinds 15 and 16 keep a value here; kinds 13 and 14 leave it 0, and kind 14 takes its
     * digit from the setUp argument instead.
     */
    public int amount;
    
    /**
     * Starts inactive; only setUp activates it.
     */
    public BonusRoulette(RecyclerCanvas game, Level stage) {
        super(game.spritesSmall);
        this.game = game;
        this.stage = stage;
        deactivate();
    } 
    
    /**
     * x, y, mW and mH give the area to centre on. A zero or negative mW or mH leaves that axis
     * where earlier steps put it. Kinds outside 13 to 16 only get a position, zero speed and an
     * image before activation.
     */
    public final void setUp(int kind, int x, int y, int mW, int mH, int amount) {    
        setPosition(x, y);
        setSpeed(0, 0);
        ticksPerStep = 5;
        this.kind = kind;
        state = 1;
        timer = 0;
        // Cleared so a reused instance does not keep an old amount; kinds 15 and 16 set it again
        // below.
        this.amount = 0;
    
        if (game.layoutMode == 0x1) {
            image = game.spritesSmall;
        } else if (game.layoutMode == 0x2) {
            image = game.spritesMedium;
        } else {
            image = game.spritesLarge;
        }

        if (kind == 0xD) {
            if (game.layoutMode == 0x1) {
                setLayout(0, 36, 4, 0);
                setFrameSize(16, 18);
            } else if (game.layoutMode == 0x2) {
                setLayout(0, 44, 4, 0);
                setFrameSize(18, 22);
            } else {
                setLayout(0, 48, 4, 0);
                setFrameSize(20, 24); 
            }
            
       // The random spot keeps the whole frame between the side margins and between topOffset and
       // the bar at the bottom, replacing the x and y arguments unless the centring step below
       // overrides an axis.
       setPosition(RecyclerCanvas.randomInRange(game.margin, game.viewWidth - game.margin - frameWidth), 
        RecyclerCanvas.randomInRange(game.topOffset, game.viewHeight - game.barHeight - frameHeight));
   
        } else if (kind == 0xE) {        
        setSpeed(0, -game.driftSpeed);   
                
            if (game.layoutMode == 0x1) {
                setFrameSize(16, 18);    
                // The digit picks a cell in a five-wide, two-row grid of frame-sized cells, column
                // amount % 5 and row amount / 5, so 7 in layout 1 gives (2*16, 18) = (32, 18). A
                // value outside 0 to 9 matches no case and keeps the previous layout.
                switch (amount) {
                    case 0x0: setLayout(0, 0, 0, 0); break;
                    case 0x1: setLayout(16, 0, 0, 0); break;
                    case 0x2: setLayout(32, 0, 0, 0); break;
                    case 0x3: setLayout(48, 0, 0, 0); break;
                    case 0x4: setLayout(64, 0, 0, 0); break;
                    case 0x5: setLayout(0, 18, 0, 0); break;
                    case 0x6: setLayout(16, 18, 0, 0); break;
                    case 0x7: setLayout(32, 18, 0, 0); break;
                    case 0x8: setLayout(48, 18, 0, 0); break;
                    case 0x9: setLayout(64, 18, 0, 0); break;
                }
            
            } else if (game.layoutMode == 0x2) {
                setFrameSize(18, 22); 
                switch (amount) {
                    case 0x0: setLayout(0, 0, 0, 0); break;
                    case 0x1: setLayout(18, 0, 0, 0); break;
                    case 0x2: setLayout(36, 0, 0, 0); break;
                    case 0x3: setLayout(54, 0, 0, 0); break;
                    case 0x4: setLayout(72, 0, 0, 0); break;
                    case 0x5: setLayout(0, 22, 0, 0); break;
                    case 0x6: setLayout(18, 22, 0, 0); break;
                    case 0x7: setLayout(36, 22, 0, 0); break;
                    case 0x8: setLayout(54, 22, 0, 0); break;
                    case 0x9: setLayout(72, 22, 0, 0); break;
                }
            } else {
                setFrameSize(20, 24); 
                switch (amount) {
                    case 0x0: setLayout(0, 0, 0, 0); break;
                    case 0x1: setLayout(20, 0, 0, 0); break;
                    case 0x2: setLayout(40, 0, 0, 0); break;
                    case 0x3: setLayout(60, 0, 0, 0); break;
                    case 0x4: setLayout(80, 0, 0, 0); break;
                    case 0x5: setLayout(0, 24, 0, 0); break;
                    case 0x6: setLayout(20, 24, 0, 0); break;
                    case 0x7: setLayout(40, 24, 0, 0); break;
                    case 0x8: setLayout(60, 24, 0, 0); break;
                    case 0x9: setLayout(80, 24, 0, 0); break;
                }
            }
            
        } else if (kind == 0xF) {
            // Kept so that update can pass it on to the kind 16 token when the animation ends.
            this.amount = amount;
            if (game.layoutMode == 0x1) {
                setLayout(80, 0, 3, 0);
                setFrameSize(23, 23);
            } else if (game.layoutMode == 0x2) {
                setLayout(90, 0, 3, 0);
                setFrameSize(27, 27);
            } else {
                setLayout(100, 0, 3, 0);
                setFrameSize(33, 33);
            }    
            
        } else if (kind == 0x10) {
            this.amount = amount;
            setSpeed(0, -game.driftSpeed);
            
            // Width fits the digit count with a one-pixel gap between glyphs, n*glyphWidth +
            // (n-1): 250 has three digits, giving glyphWidth*3+2. Negative amounts get the
            // one-glyph width, and anything from 1000 up gets the four-glyph width.
            if (this.amount <= 9) {
                setFrameSize(game.glyphWidth, game.glyphHeight);
                
            } else if (this.amount >= 10 && this.amount <= 99) {
                setFrameSize(game.glyphWidth*2+1, game.glyphHeight);
                
            } else if (this.amount >= 100 && this.amount <= 999) {
                setFrameSize(game.glyphWidth*3+2, game.glyphHeight);
                
            } else {
                setFrameSize(game.glyphWidth*4+3, game.glyphHeight);
            }
    
        }
        // center the sprite on the given area
        if (kind >= 0xD && kind <= 0x10) {                                          
            // The offset comes from integer halves of the two sizes: a 23-wide frame over a
            // 16-wide area gives x - (11 - 8) = x - 3. Centring starts from the x and y arguments,
            // so for kind 13 a positive mW or mH replaces the random spot on that axis. Equal
            // sizes leave the earlier position.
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
        if (kind == 0xD) {
            if (state > 0) {
                // Every overlapping active shot is hit in the same tick; the loop does not stop at
                // the first.
                for (int i = 0; i < Level.shots.length; i++) {                                                            
                    if (Level.shots[i].active && Level.shots[i].collidesWith(x,y,frameWidth,frameHeight)) {
                        Level.shots[i].onAttacked(100);
                        // The effect is applied on the next update, in the branch below.
                        state = 0;
                    }
                }
                // With no hit, the box expires after 200 counted updates and leaves only token 15,
                // with no effect applied.
                if (timer < 200) {
                    timer++;
                } else {
                    deactivate(); 
                    Level.spawnToken(15, x, y, frameWidth, frameHeight, 0);
                }
            } else {
                // The drawn value is both the digit shown by token 14 and the effect chosen by the
                // switch, so the two always agree.
                int amount = RecyclerCanvas.randomInRange(0,9);
                deactivate();
                Level.spawnToken(14, x, y, frameWidth, frameHeight, amount);
                Level.spawnToken(15, x, y, frameWidth, frameHeight, 0);         
                        
                switch (amount) {                  
                    case 0x0: {
                        game.redrawScore = true;
                        game.energy = game.energy+5;
                        
                        break;
                    }
                    case 0x1: { 
                        game.redrawScore = true;                                                              
                        game.energy = game.energy-5;                        
                        
                        break;
                    }
                    case 0x2: { 
                        game.redrawBackground = true;
                        // Soldier.update steers climbers toward bombers while laneTimer is below
                        // 700, so zeroing it restarts that window.
                        game.redrawLanes = true;
                        game.redrawLine = true;
                        stage.laneTimer = 0;
                        
                        break;
                    }
                    case 0x3: {
                        Level.spawnDrone(4);
                        
                        break;
                    }
                    case 0x4: { 
                        // Each of the four quotas goes up by one but is held at 9 at most; case 5
                        // lowers them and holds them at 0 at least.
                        if (game.quotaA < 9) {
                            game.quotaA++;
                        }
                        if (game.quotaB < 9) {
                            game.quotaB++;
                        }
                        if (game.quotaC < 9) {
                            game.quotaC++;
                        }
                        if (game.quotaD < 9) {
                            game.quotaD++;
                        }
                        
                        break;
                    }
                    case 0x5: {
                        if (game.quotaA > 0) {
                            game.quotaA--;
                        }
                        if (game.quotaB > 0) {
                            game.quotaB--;
                        }
                        if (game.quotaC > 0) {
                            game.quotaC--;
                        }
                        if (game.quotaD > 0) {
                            game.quotaD--;
                        }
                        
                        break;
                    }
                    case 0x6: {                                                               
                        stage.timer = 0;
                        
                        break;
                    }
                    case 0x7: {
                        game.redrawBackground = true;
                        game.redrawLanes = true;
                        game.redrawLine = true;
                        // Soldier.update forces climbers to their slowest tier and removes them at
                        // a fixed row while slowTimer is below 600, so zeroing it restarts that
                        // mode.
                        stage.slowTimer = 0;
                        
                        break;
                    }
                    case 0x8: {
                        stage.arrangeBombers();
                        
                        break;
                    } 
                    case 0x9: {
                        game.redrawScore = true;
                        game.score = game.score+2500;
                        
                        break;
                    }
                }
            }
            
        } else if (kind == 0xE) {
            if (state > 0) {
                // Lives 42 updates: 40 counting, one that sets state to 0, and one that
                // deactivates it and leaves token 15.
                if (timer < 40) {
                    timer++;
                } else {
                    state = 0;
                 }
            } else {
                deactivate();
                Level.spawnToken(15, x, y, frameWidth, frameHeight, 0);                                
            }
    
        } else if (kind == 0xF) {
            if (state > 0) {          
                // Finishes once the animation has scrolled to its last frame column and that
                // frame's tick wait has run out; deactivation follows on the next update.
                if (scrollX >= originX+frameWidth*(columns-1) && tickCount >= ticksPerStep) {
                    state = 0;
                }
            } else {
                deactivate();
                // A zero amount ends the chain with no score popup.
                if (amount > 0) {
                    Level.spawnToken(16, x, y, frameWidth, frameHeight, amount);
                }
            }
            
        } else if (kind == 0x10) {
            // state starts at 1, so the score is added exactly once, on the first update. The
            // sprite deactivates on the twentieth update, when state reaches 21.
            state++;
            
            if (state == 0x2) { 
                game.redrawScore = true;
                game.score = game.score + amount;
                
            } else if (state > 20) {
                deactivate(); 
            } 
        } 
        // Runs on every update, including the one that deactivated the sprite.
        super.update(); 
    }  
}
