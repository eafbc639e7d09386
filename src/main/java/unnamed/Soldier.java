/*
 * Climbers of kinds 5 to 8 move up the screen on a fixed share of updates set by a speed tier. The
 * tier depends on layout and level, and drops to the layout minimum while stage.slowTimer is below
 * 600. Each update, matching bombers and the paddles nudge a climber sideways. It ends on reaching
 * a cutoff row, touching a shot or drone, or passing above topOffset. spawn counts it in
 * stage.liveClimbers and resets stage.spawnInterval, and the cleanup update counts it out and
 * leaves token 15.
 */
package unnamed;

/**
 * Pooled sprite for kinds 5 to 8 climbing the screen. alive is its own live flag: clearing it
 * lets the current update finish, and the next update does the cleanup and deactivation.
 */
public final class Soldier extends Sprite {
    private static RecyclerCanvas game;
    private static Level stage;
    
    public int kind;
    public int alive;
    public int pairId;
    
    /**
     * Position in the current tier's cycle; it decides on which updates the climber moves.
     */
    private int animFrame;
    private int speedTier;                       
    /**
     * Holds the tier chosen at spawn so it can be restored once slowTimer reaches 600.
     */
    private int baseTier;                                                
            
    public Soldier(RecyclerCanvas game, Level stage) {
        super(game.iconSmall);
        this.game = game;
        this.stage = stage;
        deactivate();
    }
   
    public final void spawn(int kind, int x, int y, int pairId) {
        setPosition(x, y);
        setSpeed(0, 0);
        ticksPerStep = 0;
        this.kind = kind;
        alive = 1;
        this.pairId = pairId;
        animFrame = 0;
        speedTier = 1;
        
        if (kind >= 0x5 && kind <= 0x8) {
            // spawnInterval becomes spawnStart minus a random amount of up to 100.
            int newPos = RecyclerCanvas.randomInRange(0, 100);
            // liveClimbers goes up here and down only in the cleanup branch
            // of update, so each spawn of kind 5 to 8 must reach that branch once.
            stage.liveClimbers++;
            stage.spawnInterval = stage.spawnStart-newPos;
                
            if (game.layoutMode == 0x1) {
                image = game.iconSmall;
        setFrameSize(15, 21);
        
                // Kinds 5 to 8 take consecutive frame-wide columns on one row, at
                // (kind-5)*frameWidth; the other two layouts follow the same pattern.
                if (kind == 0x5) {
                    setLayout(0, 16, 0, 0);
                } else if (kind == 0x6) {
                    setLayout(15, 16, 0, 0);
                } else if (kind == 0x7) {
                    setLayout(30, 16, 0, 0);
                } else if (kind == 0x8) {
                    setLayout(45, 16, 0, 0);
                }
                    
                    // Levels 1 to 30 and 31 to 60 get the layout's two lower tiers, and every
                    // other level, 0 and below included, gets the highest. Each larger layout
                    // starts one tier higher.
                    if (game.level >= 0x1 && game.level <= 0x1E) {
                        speedTier = 1;
                    } else if (game.level >= 0x1F && game.level <= 0x3C) {
                        speedTier = 2;                  
                    } else {
                        speedTier = 3;
                    }
                    
            } else if (game.layoutMode == 0x2) {
                image = game.iconMedium;
        setFrameSize(19, 28);
        
                if (kind == 0x5) {
                    setLayout(0, 21, 0, 0);
                } else if (kind == 0x6) {
                    setLayout(19, 21, 0, 0);
                } else if (kind == 0x7) {
                    setLayout(38, 21, 0, 0);
                } else if (kind == 0x8) {
                    setLayout(57, 21, 0, 0);
                }
                                                  
                    if (game.level >= 0x1 && game.level <= 0x1E) {
                        speedTier = 2;
                    } else if (game.level >= 0x1F && game.level <= 0x3C) {
                        speedTier = 3;                  
                    } else {
                        speedTier = 4;
                    }
                    
            } else {
                image = game.iconLarge;
                setFrameSize(23, 36);
                
                if (kind == 0x5) {
                    setLayout(0, 24, 0, 0);
                } else if (kind == 0x6) {
                    setLayout(23, 24, 0, 0);
                } else if (kind == 0x7) {
                    setLayout(46, 24, 0, 0);
                } else if (kind == 0x8) {
                    setLayout(69, 24, 0, 0);
                }
                
                    if (game.level >= 0x1 && game.level <= 0x1E) {
                        speedTier = 3;
                    } else if (game.level >= 0x1F && game.level <= 0x3C) {
                        speedTier = 4;
                    } else {
                        speedTier = 5;
                    }
            }
            baseTier = speedTier;
                    
            // Pulls the frame inside the side margins. The right clamp runs second, so a frame
            // wider than the gap ends up against the right margin.
            if (this.x < game.margin) {
                this.x = game.margin;
            } 
            if (this.x + frameWidth > game.viewWidth-game.margin) {
                this.x = game.viewWidth-game.margin-frameWidth;
            }   
        } 
        // Other kinds are activated with no image, frame or count set here.
        activate();
    }
        
    public final void update() { 
        
        if (kind >= 0x5 && kind <= 0x8) {
            
        if (alive > 0) {
    
            // While slowTimer is below 600, every climber moves at its layout's lowest tier.
            if (stage.slowTimer < 600) {
                if (game.layoutMode == 0x1) {
                    speedTier = 1;
                } else if (game.layoutMode == 0x2) {
                    speedTier = 2;
                } else {
                    speedTier = 3;
                }
            } else {
                speedTier = baseTier;
            }
                
            // Tier 1 moves on 1 update in 3, tier 2 on 1 in 2, tier 3 on 2 in 3, tier 4 on 3 in 4
            // and tier 5 on 4 in 5, with speedY -1 on moving updates and 0 otherwise. A frame left
            // over from a longer cycle falls into the reset branch, so a tier change restarts the
            // cycle at 0.
            switch (speedTier) {
                    case 0x1: {
                        if (animFrame == 0) {
                            speedY = -1;
                        } else {
                            speedY = 0;
                        }
                        if (animFrame < 2) {
                            animFrame++;
                        } else {
                            animFrame = 0;
                        }
                        break;
                    }    
                    case 0x2: {
                        if (animFrame == 0) {
                            speedY = -1;
                        } else {
                            speedY = 0;
                        }
                        if (animFrame < 1) {
                            animFrame++;
                        } else {
                            animFrame = 0;
                        }
                        break;
                    }     
                    case 0x3: {
                        if (animFrame >= 0 && animFrame <= 1) {
                            speedY = -1;
                        } else {
                            speedY = 0;
                        }
                        if (animFrame < 2) {
                            animFrame++;
                        } else {
                            animFrame = 0;
                        }
                        break;
                    }
                    case 0x4: {
                        if (animFrame >= 0 && animFrame <= 2) {
                            speedY = -1;
                        } else {
                            speedY = 0;
                        }
                        if (animFrame < 3) {
                            animFrame++;
                        } else {
                            animFrame = 0;
                        }
                        break;
                    }
                    case 0x5: {
                        if (animFrame >= 0 && animFrame <= 3) {
                            speedY = -1;
                        } else {
                            speedY = 0;
                        }
                        if (animFrame < 4) {
                            animFrame++;
                        } else {
                            animFrame = 0;
                        }
                        break;
                    }
                }
                
                // In slow mode a climber also ends on passing above a fixed row: 56, 98 or 122 for
                // layouts 1, 2 and any other.
                if (stage.slowTimer < 600) {
                    if (game.layoutMode == 0x1) {
                        if (y < 56) {
                            alive = 0;
                        }
                    } else if (game.layoutMode == 0x2) {
                        if (y < 98) {
                            alive = 0;
                        }   
                    } else {
                        if (y < 122) {
                            alive = 0;
                        }   
                    }
                }
                 
                // Only active bombers whose kind equals this kind minus 5 steer the climber:
                // directionTo 1 moves it one pixel left and 2 one pixel right. Any other answer
                // means it is aligned, and it then ends once above row 9, 31 or 36, depending on
                // layout.
                if (stage.laneTimer < 700) {
                    for (int i = 0; i < Level.bombers.length; i++) {
                        if (Level.bombers[i].active && (kind == 0x5 && Level.bombers[i].kind == 0 || kind == 0x6 
                         && Level.bombers[i].kind == 1 || kind == 0x7 && Level.bombers[i].kind == 2 || kind == 0x8 
                         && Level.bombers[i].kind == 3)) {  
                             
                            if (Level.bombers[i].directionTo(kind, x, frameWidth) == 1) {
                                x = x - 1;
                            } else if (Level.bombers[i].directionTo(kind, x, frameWidth) == 2) {
                                x = x + 1; 
                            } else {    
                                if (game.layoutMode == 0x1) {
                                    if (y < 9) {
                                        alive = 0;
                                    }
                                } else if (game.layoutMode == 0x2) {
                                    if (y < 31) {
                                        alive = 0;
                                    }   
                                } else {
                                    if (y < 36) {
                                        alive = 0;
                                    }   
                                }
                            }
                        } 
                    } 
                } 
                     
                // Paddles push by 2 pixels, twice the bomber step. stompSide is read for every
                // entry in the array.
                for (int i = 0; i < Level.paddles.length; i++) {
                    if (Level.paddles[i].stompSide(kind, y, -1, frameHeight-5) == 1) {
                            x = x - 2;
                        } else if (Level.paddles[i].stompSide(kind, y, -1, frameHeight-5) == 2) {
                            x = x + 2;          
                        }          
                    }    
                    
                // Touching an active shot or drone hits it and ends the climber.
                for (int i = 0; i < Level.shots.length; i++) {                    
                    if (Level.shots[i].active && Level.shots[i].collidesWith(x,y,frameWidth,frameHeight)) {
                        Level.shots[i].onAttacked(100);
                        alive = 0;
                    }    
                }
                 
                // As with shots, the loop goes on after a hit, so every overlapping drone takes a
                // hit with this kind.
                for (int i = 0; i < Level.drones.length; i++) {                    
                    if (Level.drones[i].active && Level.drones[i].overlaps(x,y,frameWidth,frameHeight)) {
                        Level.drones[i].takeHit(kind);
                        alive = 0;
                    }    
                }    
                 
                // Clamping comes after all the sideways nudges so that the frame ends inside the
                // margins.
                if (x + speedX < game.margin) {
                    x = game.margin;
                }
                if (x + frameWidth + speedX > game.viewWidth-game.margin) {
                    x = game.viewWidth-game.margin-frameWidth;
                } 
                // Ends once the bottom edge, after this step, would be above topOffset.
                if (y+frameHeight + speedY < game.topOffset) {
                    alive = 0;
                } 
                
                } else {
                    // Cleanup runs on the update after alive was cleared. It undoes the
                    // liveClimbers count, leaves token 15, and plays track 3 only when settings[5] is
                    // nonzero.
                    stage.liveClimbers--;
                    deactivate();
                    Level.spawnToken(15, x, y, frameWidth, frameHeight, 0);                    
                        if (RecyclerCanvas.settings[5] != 0) {
                            RecyclerCanvas.playTrack(0x3, 1);
                        }
                    }      
                } 
            // Runs on every update, including the cleanup one and for kinds outside 5 to 8.
            super.update(); 
        }
    }
