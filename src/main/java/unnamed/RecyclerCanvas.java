/*
 * Runs a whole MIDP game on one canvas: intro slides, title, a language grid, a loading sequence,
 * an optional code-entry puzzle, the main menu with two scrolling text panels, and rounds of play
 * handed to a Level simulation. One thread in run drives everything. The screen field picks the
 * menu path (handleMenuKeys then updateState) or the game path (handleHeldKeys then updateRound),
 * screens 1 and 3 being one-tick layout switches into them, and each tick repaints and then sleeps
 * to fill settings[4] milliseconds. paint follows the same screen value and calls drawState or
 * drawHud, directly or through an off-screen buffer. Key events and polled key states end in
 * pressAction or in the simulation's key flags, while phase, subPhase, gamePhase and frameCounter
 * pace the multi-tick sequences; settings live in the static settings array, one record store per
 * slot, and text, images and number lists come from resources under /x/g/.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import x.g.Recicler;

/**
 * Intro, menú y juego en un solo Canvas.
 */
public final class RecyclerCanvas extends SoundCanvas implements Runnable {
    /**
     * Static so that quit can reach the MIDlet to call notifyDestroyed; set by the constructor.
     */
    private static Recicler midlet;
    /**
     * Created by the constructor with this canvas. It receives key flags through setKey, is
     * advanced by update and cleared by reset, and its laneTimer and slowTimer gate paintLanes and
     * paintLine. Being static lets the static clearKeyFlag use it.
     */
    private static Level simulation;
    /**
     * Menu-path state read by updateState, drawState and pressAction: 1 shows the intro slides, 2
     * the title, 3 the language grid, 4 the loading panel, 5 the menu, 6 and 7 the two text
     * panels, 9 the code puzzle. Phase 8 is never set here, so it falls to the default branches.
     */
    private int phase = 1;
    /**
     * Step counter with several users. Loading sets it to 1 through 5 so drawBackdrop(8) can draw
     * that many dots, and the new game, continue and exit sequences zero it and then add one per
     * tick until 6.
     */
    private int subPhase = 0;
    /**
     * Set by the first keyPressed or keyReleased and never cleared. Once it is true,
     * handleMenuKeys and handleHeldKeys ignore the polled key bits, so after any key event only
     * event input moves the game.
     */
    private boolean keyActive = false;
    /**
     * Hold counters: anyHeldCount for key events, the rest for polled directions and fire. An
     * action fires only on the call that makes its counter 1, and releaseAction zeroes it, so
     * holding a key down triggers its action once, not repeatedly.
     */
    private int anyHeldCount = 0;
    private int leftHeldCount = 0;
    private int rightHeldCount = 0;
    private int upHeldCount = 0;
    private int downHeldCount = 0;
    private int fireHeldCount = 0;
    /**
     * scrollWidth is the marquee text width plus 16, measured once by drawText in mode 2; scrollX
     * is where the marquee starts, moved one pixel left per menu tick while scrollWidth exceeds
     * viewWidth.
     */
    private int scrollWidth = 0;
    private int scrollX = 9;
    /**
     * Set by fire on menu items 1 and 2. While one is set, updateState advances subPhase every
     * tick, starting the round at step 3 and switching to the game screen at step 6, and
     * pressAction refuses menu movement.
     */
    private boolean newGameChosen = false;
    private boolean continueChosen = false;
    /**
     * Set by fire on the language grid; the next phase 3 tick then frees the grid image and moves
     * on to loading, and selectLanguage ignores input from then on.
     */
    private boolean ready = false;
    /**
     * 1-based cell in the language grid, kept in step with cursorCol and cursorRow by
     * selectLanguage. It is appended to the text resource name read at loading step 31 and to the
     * three puzzle image names.
     */
    private int langIndex = 1;
    /**
     * Grid size derived from languageImage in phase 3: gridCols is its width over 24 and gridRows
     * half its height over 17. A 72 by 68 image gives 3 by 2, so cellCount is 6; zero cells are
     * raised to 1 so selectLanguage can still wrap.
     */
    private int cellCount = 1;
    private int gridCols = 1;
    private int gridRows = 1;
    private int cursorCol = 1;
    private int cursorRow = 1;
    /**
     * Parallel digit strings read from the xgx2 and xgx3 resources; the puzzle shows
     * labels[wordIndex] and compares what the player types against answers[wordIndex].
     */
    private static String[] labels;
    private static String[] answers;
    /**
     * Digits typed in the keypad so far, 0 to 6 of them; updateState compares it only once it
     * holds six.
     */
    private static String typedAnswer = "";
    /**
     * Random index from 0 to wordMax, drawn when the puzzle opens.
     */
    private int wordIndex = 0;
    /**
     * Last valid index into labels and answers: the separator count minus 1 of whichever of the
     * two files was loaded last.
     */
    private int wordMax = 0;
    /**
     * Puzzle outcome: 0 while fewer than six digits are typed, 1 after a wrong code, 2 after a
     * correct one. drawState draws a mark for 1 and 2, and a value of 2 blocks keypad input.
     */
    private int checkResult = 0;
    /**
     * Counts ticks on which the full typed code matches. updateState adds one per tick up to 25
     * and leaves the puzzle on the next tick, so a correct code stays on screen with its mark for
     * about 25 ticks. The first match also sets settings[0] to 1 and stores it.
     */
    private int solvedCount = 0;
    /**
     * Blink phase for the keypad cursor, advanced by drawState itself, so the blink speed follows
     * the paint rate: the cursor shows while it is 1 to 3 and is hidden for 4 to 7.
     */
    private int animTick = 0;
    /**
     * Puzzle screen: mode 1 offers two choices with puzzleCursor 1 or 2, mode 2 is the keypad with
     * puzzleCursor 0 to 11, where 0 to 9 are digits, 10 deletes the last digit and 11 returns to
     * mode 1.
     */
    private int puzzleMode = 1;
    private int puzzleCursor = 1;
    /**
     * Set by puzzleInput on fire and consumed by updateState, so a choice made in a key event is
     * acted on during the next game-thread tick; while it is set, further puzzle input is ignored.
     */
    private boolean submitPending = false;
    private static final Random random = new Random();
    /**
     * Round state for updateRound and drawHud: 1 shows the level banner, 2 is play, 3 decides what
     * follows, 4 advances the level, 5 and 6 end the round. Only 6 is ever assigned here; 5 is
     * handled but not reached by the shown code.
     */
    public int gamePhase = 1;
    /**
     * Static so randomInRange can cap its retry loop; updateRound zeroes it every tick, so the cap
     * of 1000 is shared by all draws made within one tick.
     */
    public static int randomTries = 0;
    /**
     * True while a round can be abandoned: set when gamePhase 1 ends and by menu choices, cleared
     * in every phase except play. During play, action 123 or idleTimer reaching 800 returns to the
     * menu only while it is true, and each exit clears it first.
     */
    private boolean roundReady = false;
    /**
     * Read only during play, where 800 or more returns to the menu; it is zeroed in every other
     * round phase and when the menu starts or resumes a round.
     */
    public int idleTimer = 0;
    /**
     * Dirty flags for the cached layers: paintBackground, paintTop, paintScore, paintLanes and
     * paintLine draw into their off-screen image only while their flag is set and then clear it,
     * so a layer is redrawn only when something marks it.
     */
    public boolean redrawBackground = true;
    private boolean redrawTop = true;
    public boolean redrawScore = true;
    public boolean redrawLanes = false;
    public boolean redrawLine = false;
    /**
     * Current level, clamped by startLevel to at most 99 and forced to 1 while settings[0] is 0.
     */
    public int level = 1;
    /**
     * Energy shown as a bar marker; paintScore clamps it to 0 to 40, and keys are only passed on
     * while it is above 0.
     */
    public int energy = 20;
    public int angryTicks = 0;
    public int calmTicks = 0;
    /**
     * Items left per category in the round; startLevel picks them by level band, and once all four
     * are 0 or below updateRound ends the round after 25 more ticks.
     */
    public int quotaA = 1;
    public int quotaB = 1;
    public int quotaC = 1;
    public int quotaD = 1;
    /**
     * Clamped to 0 to 999999 by paintScore so it always fits the six drawn digits.
     */
    public int score = 0;
    public Thread gameThread;
    /**
     * Loop flag for run, set by startGame and cleared by quit; saveProgress lowers and raises it
     * around record writes.
     */
    public volatile boolean running;
    /**
     * Screen 1 and 3 are one-tick transitions that set the layout and then hand over to 2 (menu
     * path) or 4 (game path).
     */
    private int screen = 1;
    /**
     * Raised by hideNotify and lowered by showNotify; while it is up, run still repaints but skips
     * input and updates.
     */
    private volatile boolean paused;
    /**
     * Tick counter shared by menu phases 1, 2 and 4 and by the round phases; each transition
     * zeroes it. Loading depends on its exact values 30 to 36, and returning from the puzzle keeps
     * it at 32, so loading resumes at step 33.
     */
    private int frameCounter = 0;
    /**
     * Largest size the centred play area may take, set by setLayout before it computes offsetX,
     * offsetY, viewWidth and viewHeight.
     */
    private int viewWidthMax = screenWidth;
    private int viewHeightMax = screenHeight;
    /**
     * Layout-dependent values rescaled by setLayout(3) for layoutMode 1, 2 or 3. margin places the
     * red line in paintLine and glyphWidth and glyphHeight size the digits in drawNumber.
     */
    public int margin = 15;
    public int topOffset = 22;
    public int barHeight = 30;
    public int glyphWidth = 6;
    public int glyphHeight = 7;
    public int paddleSpeed = 5;
    public int shotSpeed = 5;
    public int driftSpeed = 2;
    /**
     * 0 until setLayout(3) picks 1, 2 or 3 from the screen size; it selects the image set, the
     * layer sizes and the coordinates used while drawing the round.
     */
    public int layoutMode = 0;
    /**
     * Top-left corner and size of the centred area everything is drawn into, recomputed by
     * setLayout; the screen outside it is painted by drawTopBar.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    public int viewWidth = viewWidthMax;
    public int viewHeight = viewHeightMax;
    /**
     * Scrolling state for the text panels: dragX and dragY offset the cached text, starting at the
     * margins 2 and 32, and dragRangeLeft and dragRangeTop, measured by drawText in mode 3, say
     * how far the text runs past the panel.
     */
    private int dragMarginX = 0;
    private int dragMarginY = 0;
    private int dragRangeLeft = 0;
    private int dragRangeTop = 0;
    private int dragX = 0;
    private int dragY = 0;
    private int dragWidth = 0;
    private int dragHeight = 0;
    /**
     * Scroll direction while a key is held in a panel: 1 left, 2 right, 3 up, 4 down, 0 none.
     * pressAction sets it and any release clears it.
     */
    private int dragDirection = 0;
    /**
     * drawText in mode 3 lays the text out only while this is false and then caches positions;
     * opening a panel clears it so the layout is redone for the current view size.
     */
    private boolean textLayoutDone = false;
    /**
     * Per-character cache for the panel text, indexed like the string: screen x and y before
     * scrolling, glyph x in the sheet and glyph width. Leaving a panel drops them.
     */
    private int[] charXs = null;
    private int[] charYs = null;
    private int[] charIds = null;
    private int[] charWidths = null;
    /**
     * Indicator flags drawn by drawState: 0 the fire hint, 1 and 2 the left and right arrows, 3
     * and 4 the up and down arrows. The menu recomputes them every tick, updateDrag does so in the
     * panels.
     */
    private boolean[] arrowFlags = {false, false, false, false, false};
    /**
     * Shown as the marquee text in place of the longer message once settings[0] is non-zero.
     */
    private static String appName = "recicler";
    /**
     * Appended to the marquee message while settings[0] is 0 and to the end of the help panel.
     */
    private static String copyrightText = " www.examplegames.example";
    /**
     * Four lines placed between texts 25 to 28 in the credits panel, in array order.
     */
    private static String[] credits = {" examplegames", "www.examplegames.example", "© 2003 examplegames ", "© 2004 recicler "};
    /**
     * Full-screen off-screen buffer, created only when the platform is not double buffered; if
     * creation fails both stay null and paint draws straight to the screen.
     */
    private Graphics bufferGraphics;
    private Image bufferImage;
    /**
     * Cached layers for the round: the map area, the top strip (layouts 2 and 3 only) and the
     * bottom bar. drawHud repaints them when their redraw flags are set and copies them to the
     * screen every frame.
     */
    private Graphics mapGraphics;
    private Image mapImage;
    private Graphics hudGraphics;
    private Image hudImage;
    private Graphics barGraphics;
    private Image barImage;
    /**
     * Each of these is loaded by loadImages for one group and dropped again by freeImages when its
     * phase ends; tilesImage stays loaded because the menu and the round also use it.
     */
    private Image introImage;
    private Image languageImage;
    private Image titleImage;
    private Image tilesImage;
    private Image panelImage;
    private Image footerImage;
    private Image bubbleImage;
    /**
     * Loaded only when an 82 by 109 test image could be created first, so it stays null on devices
     * short of memory.
     */
    private Image frameSheet;
    private Image uiSheet;
    private Image glyphSheet;
    /**
     * Three size variants; loadImages(0) loads only the set that matches layoutMode, and the
     * drawing code picks among them by the same value.
     */
    private Image digitsSmall;
    private Image digitsMedium;
    private Image digitsLarge;
    private Image backgroundSmall;
    private Image backgroundMedium;
    private Image backgroundLarge;
    public Image iconSmall;
    public Image iconMedium;
    public Image iconLarge;
    public Image spritesSmall;
    public Image spritesMedium;
    public Image spritesLarge;
    /**
     * Puzzle images, named with langIndex so each language has its own set; freed when the puzzle
     * ends.
     */
    private Image puzzleSheet;
    private Image puzzleBoardA;
    private Image puzzleBoardB;
    /**
     * Probe used only inside loadImages to test free memory; scratchOk records whether it
     * succeeded.
     */
    private Image scratchImage;
    private boolean scratchOk = false;
    /**
     * Numbers read from the xgx1 resource: [0] is the slide count, [1] the extra ticks each slide
     * stays, then three colour components per slide starting at index 2, used as the slide's
     * background.
     */
    private int[] wordNumbers = null;
    /**
     * imageIndex is the 1-based slide being shown and names its resource; paletteIndex points at
     * that slide's colour triple, starting at 2 and moving 3 per slide.
     */
    private int imageIndex = 0;
    private int paletteIndex = 0;
    /**
     * Strings of the chosen language. Indexes 0 to 8 are the menu items and 9 to 28 messages and
     * panel lines; 29 names the glyph sheet, 30 to 33 are font metrics, 34 the character set, then
     * glyph x positions, glyph widths, and last the space width.
     */
    private static String[] texts;
    /**
     * Range of menu items; it starts as 1 to 8 and setMenuMode(1) lowers the minimum to 0 so item
     * 0, which resumes the round, becomes reachable.
     */
    private int minOption;
    private int maxOption;
    /**
     * Menu item shown, also the index of its name in texts.
     */
    private static int menuIndex;
    /**
     * Record store names are this prefix followed by the slot digit, one store per settings slot.
     */
    private static String recordPrefix = "recicler";
    /**
     * Settings slots: 0 a flag that becomes 1 once the puzzle is solved, 1 saved level, 2 saved
     * score, 3 high score, 4 frame time in milliseconds (30 to 90), 5 an on/off flag toggled by
     * menu item 3.
     */
    public static int[] settings = {0, 1, 0, 0, 44, 1};
    /**
     * Copies of slots 1, 3, 4 and 5 as last loaded or saved; the exit item compares them with
     * settings to decide whether anything must be written.
     */
    private int savedLevel;
    private int savedHigh;
    private int savedSpeed;
    private int savedSound;
    /**
     * Set when exit needs to write changes; updateState then runs the save steps one per tick
     * before quitting.
     */
    private boolean savingOnExit;

    /**
     * Resets every field, loads the intro numbers, takes the saved copies from the default
     * settings and creates the simulation. The copies are replaced at loading step 30, once the
     * stored settings are read.
     */
    public RecyclerCanvas(Recicler m) {
        midlet = m;
        phase = 1;
        subPhase = 0;
        keyActive = false;
        anyHeldCount = 0;
        leftHeldCount = 0;
        rightHeldCount = 0;
        upHeldCount = 0;
        downHeldCount = 0;
        fireHeldCount = 0;
        scrollWidth = 0;
        scrollX = 9;
        newGameChosen = false;
        continueChosen = false;
        ready = false;
        langIndex = 1;
        cellCount = 1;
        gridCols = 1;
        gridRows = 1;
        cursorCol = 1;
        cursorRow = 1;
        wordIndex = 0;
        wordMax = 0;
        checkResult = 0;
        solvedCount = 0;
        animTick = 0;
        puzzleMode = 1;
        puzzleCursor = 1;
        submitPending = false;
        gamePhase = 1;
        randomTries = 0;
        roundReady = false;
        idleTimer = 0;
        redrawBackground = true;
        redrawTop = true;
        redrawScore = true;
        redrawLanes = false;
        redrawLine = false;
        level = 1;
        energy = 20;
        angryTicks = 0;
        calmTicks = 0;
        quotaA = 1;
        quotaB = 1;
        quotaC = 1;
        quotaD = 1;
        score = 0;
        screen = 1;
        paused = false;
        frameCounter = 0;
        viewWidthMax = screenWidth;
        viewHeightMax = screenHeight;
        margin = 15;
        topOffset = 22;
        barHeight = 30;
        glyphWidth = 6;
        glyphHeight = 7;
        paddleSpeed = 5;
        shotSpeed = 5;
        driftSpeed = 2;
        layoutMode = 0;
        offsetX = 0;
        offsetY = 0;
        viewWidth = viewWidthMax;
        viewHeight = viewHeightMax;
        dragMarginX = 0;
        dragMarginY = 0;
        dragRangeLeft = 0;
        dragRangeTop = 0;
        dragX = 0;
        dragY = 0;
        dragWidth = 0;
        dragHeight = 0;
        dragDirection = 0;
        textLayoutDone = false;
        scratchOk = false;
        imageIndex = 0;
        paletteIndex = 0;
        // Read here because the first phase 1 tick already indexes wordNumbers.
        loadRecords("xgx1", ".dat");
        minOption = 1;
        maxOption = 8;
        menuIndex = minOption;
        savedLevel = settings[1];
        savedHigh = settings[3];
        savedSpeed = settings[4];
        savedSound = settings[5];
        savingOnExit = false;
        simulation = new Level(this);
    }

    /**
     * Game loop for the thread started by startGame. Each pass runs one tick of the current
     * screen, repaints, waits for the paint with serviceRepaints, and sleeps for the rest of the
     * frame; any Throwable ends the MIDlet through quit.
     */
    public final void run() {
        try {
            while (running) {
                long startTime = System.currentTimeMillis();
                updateSize();
                switch (screen) {
                    // Screen 1 is a one-tick transition: it frees memory, applies the menu layout
                    // capped at 220 pixels and hands over to screen 2.
                    case 1:
                        System.gc();
                        setLayout(2);
                        screen = 2;
                        break;
                    case 2:
                        // Paused ticks skip input and updates but still repaint.
                        if (!paused) {
                            handleMenuKeys(getKeyStates());
                            updateState();
                        }
                        break;
                    // Screen 3 likewise applies the game layout chosen by screen size before
                    // screen 4 runs the round.
                    case 3:
                        System.gc();
                        setLayout(3);
                        screen = 4;
                        break;
                    case 4:
                        if (!paused) {
                            handleHeldKeys(getKeyStates());
                            updateRound();
                        }
                        break;
                }
                repaint();
                serviceRepaints();
                // Frame pacing: with settings[4] at 44 and a tick that took 10 ms, the thread
                // sleeps 34 ms; a tick longer than the frame time gets no sleep. The frame time is
                // raised to 30 first so a stored value below it can't run the loop flat out.
                int elapsed = (int) (System.currentTimeMillis() - startTime);
                if (settings[4] < 30) {
                    settings[4] = 30;
                }
                if (elapsed < settings[4]) {
                    Thread.sleep(settings[4] - elapsed);
                }
            }
        } catch (Throwable th) {
            quit();
        }
    }

    /**
     * Marks the loop as running and creates the game thread only on the first call; later calls
     * only set the flag.
     */
    public final void startGame() {
        running = true;
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Stops the loop and asks the MIDlet to end.
     */
    private void quit() {
        running = false;
        midlet.notifyDestroyed();
    }

    /**
     * Used by pauseGame to give other threads a turn before paused is raised.
     */
    private void yieldThread() {
        Thread.yield();
    }

    /**
     * The platform calls these when the canvas becomes visible or hidden, which resumes or pauses
     * the loop.
     */
    public final void showNotify() {
        resumeGame();
    }

    public final void hideNotify() {
        pauseGame();
    }

    private synchronized void resumeGame() {
        paused = false;
    }

    /**
     * On the menu path it zeroes the hold counters so a key held while hidden is not stuck after
     * resuming. On the game path it releases all five simulation keys and leaves the round for the
     * menu.
     */
    private synchronized void pauseGame() {
        if (screen == 2) {
            anyHeldCount = 0;
            leftHeldCount = 0;
            rightHeldCount = 0;
            upHeldCount = 0;
            downHeldCount = 0;
            fireHeldCount = 0;
            dragDirection = 0;
        } else if (screen == 4) {
            simulation.setKey(0, false);
            simulation.setKey(1, false);
            simulation.setKey(2, false);
            simulation.setKey(3, false);
            simulation.setKey(4, false);
            // Switches to the menu with the resume item, so the player sees the menu when the
            // canvas returns rather than a running round.
            setMenuMode(1);
        }
        yieldThread();
        paused = true;
    }

    /**
     * Draws whichever screen the loop is on: drawState for the menu path or drawHud for the game
     * path, then drawTopBar over the area outside the view. Screens 1 and 3 draw nothing.
     */
    public final void paint(Graphics g) {
        Graphics target;
        if (screen == 2) {
            // Draws straight to the screen when there is no buffer or the platform already double
            // buffers; otherwise it draws into bufferImage and copies that to the screen in one
            // call.
            if (bufferImage == null || doubleBuffered) {
                target = g;
            } else {
                target = bufferGraphics;
            }
            drawState(target);
            drawTopBar(target);
            if (target != g) {
                g.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        } else if (screen == 4) {
            if (bufferImage == null || doubleBuffered) {
                target = g;
            } else {
                target = bufferGraphics;
            }
            drawHud(target);
            drawTopBar(target);
            // Draws a small arrow sprite from uiSheet near the bottom-right corner of the screen
            // on every game frame.
            drawRegion(target, uiSheet, 95, 14, 9, 5, screenWidth - 10, screenHeight - 6);
            if (target != g) {
                g.drawImage(bufferImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Handles key events. On the menu path it maps digits and game actions to pressAction; in the
     * round it sets simulation keys while energy is above 0.
     */
    public final void keyPressed(int key) {
        int keyAction = getGameAction(key);
        keyActive = true;
        if (screen == 2) {
            anyHeldCount++;
            // Only the first press before a release acts; keyReleased zeroes the counter through
            // releaseAction(123).
            if (anyHeldCount == 1) {
                if (key == KEY_NUM4 || keyAction == LEFT) {
                    pressAction(4);
                } else if (key == KEY_NUM6 || keyAction == RIGHT) {
                    pressAction(6);
                } else if (key == KEY_NUM2 || keyAction == UP) {
                    pressAction(2);
                } else if (key == KEY_NUM8 || keyAction == DOWN) {
                    pressAction(8);
                } else {
                    // Any key other than the four directions counts as fire.
                    pressAction(5);
                }
            }
        } else if (screen == 4 && energy > 0) {
            // Keys in this list only drive the simulation during play and are otherwise ignored;
            // setKeyFlag has branches only for 2, 4, 5, 6 and 8, so the other listed keys change
            // nothing.
            if (key == KEY_NUM0 || key == KEY_NUM1 || key == KEY_NUM2 || keyAction == UP || key == KEY_NUM3 || key == KEY_NUM4 || keyAction == LEFT || key == KEY_NUM5 || keyAction == FIRE || key == KEY_NUM6 || keyAction == RIGHT || key == KEY_NUM7 || keyAction == GAME_A || key == KEY_NUM8 || keyAction == DOWN || key == KEY_NUM9 || keyAction == GAME_B) {
                if (gamePhase == 2) {
                    if (key == KEY_NUM4 || keyAction == LEFT) {
                        setKeyFlag(4);
                    }
                    if (key == KEY_NUM6 || keyAction == RIGHT) {
                        setKeyFlag(6);
                    }
                    if (key == KEY_NUM2 || keyAction == UP) {
                        setKeyFlag(2);
                    }
                    if (key == KEY_NUM8 || keyAction == DOWN) {
                        setKeyFlag(8);
                    }
                    if (key == KEY_NUM5 || keyAction == FIRE || keyAction == GAME_A || keyAction == GAME_B) {
                        setKeyFlag(5);
                    }
                    if (key == KEY_NUM0) {
                        setKeyFlag(0);
                    }
                    if (key == KEY_NUM1) {
                        setKeyFlag(1);
                    }
                    if (key == KEY_NUM3) {
                        setKeyFlag(3);
                        return;
                    }
                    return;
                }
                return;
            }
            // Any key outside the list becomes action 123, which ends the round and opens the menu
            // if the round is in play and roundReady is set.
            setKeyFlag(123);
        }
    }

    /**
     * Any key release clears the event hold counter and the panel scroll direction; in the round
     * it also releases the matching simulation key.
     */
    public final void keyReleased(int key) {
        int keyAction = getGameAction(key);
        keyActive = true;
        releaseAction(123);
        if (screen == 4) {
            if (key == KEY_NUM4 || keyAction == LEFT) {
                clearKeyFlag(4);
            }
            if (key == KEY_NUM6 || keyAction == RIGHT) {
                clearKeyFlag(6);
            }
            if (key == KEY_NUM2 || keyAction == UP) {
                clearKeyFlag(2);
            }
            if (key == KEY_NUM8 || keyAction == DOWN) {
                clearKeyFlag(8);
            }
            if (key == KEY_NUM5 || keyAction == FIRE || keyAction == GAME_A || keyAction == GAME_B) {
                clearKeyFlag(5);
            }
        }
    }

    /**
     * Polled menu input for devices that send no key events. Each direction and fire keeps its own
     * counter, so pressAction fires on the first tick a bit is seen, and the counter resets on the
     * first tick the bit is clear.
     */
    private void handleMenuKeys(int keyStates) {
        if (!keyActive) {
            if ((keyStates & LEFT_PRESSED) != 0) {
                leftHeldCount++;
                if (leftHeldCount == 1) {
                    pressAction(4);
                }
            } else {
                releaseAction(4);
            }
            if ((keyStates & RIGHT_PRESSED) != 0) {
                rightHeldCount++;
                if (rightHeldCount == 1) {
                    pressAction(6);
                }
            } else {
                releaseAction(6);
            }
            if ((keyStates & UP_PRESSED) != 0) {
                upHeldCount++;
                if (upHeldCount == 1) {
                    pressAction(2);
                }
            } else {
                releaseAction(2);
            }
            if ((keyStates & DOWN_PRESSED) != 0) {
                downHeldCount++;
                if (downHeldCount == 1) {
                    pressAction(8);
                }
            } else {
                releaseAction(8);
            }
            // Fire and all four game keys share one counter and act as fire.
            if ((keyStates & FIRE_PRESSED) != 0 || (keyStates & GAME_A_PRESSED) != 0 || (keyStates & GAME_B_PRESSED) != 0 || (keyStates & GAME_C_PRESSED) != 0 || (keyStates & GAME_D_PRESSED) != 0) {
                fireHeldCount++;
                if (fireHeldCount == 1) {
                    pressAction(5);
                }
            } else {
                releaseAction(5);
            }
        }
    }

    /**
     * Polled round input. During play each simulation key is set or cleared from the current bits
     * every tick, so the simulation sees held keys rather than edges; in other round phases the
     * flags are left as they are.
     */
    private void handleHeldKeys(int keyStates) {
        if (!keyActive && energy > 0) {
            if ((keyStates & UP_PRESSED) != 0 || (keyStates & LEFT_PRESSED) != 0 || (keyStates & FIRE_PRESSED) != 0 || (keyStates & RIGHT_PRESSED) != 0 || (keyStates & GAME_A_PRESSED) != 0 || (keyStates & DOWN_PRESSED) != 0 || (keyStates & GAME_B_PRESSED) != 0) {
                if (gamePhase == 2) {
                    if ((keyStates & LEFT_PRESSED) != 0) {
                        setKeyFlag(4);
                    } else {
                        clearKeyFlag(4);
                    }
                    if ((keyStates & RIGHT_PRESSED) != 0) {
                        setKeyFlag(6);
                    } else {
                        clearKeyFlag(6);
                    }
                    if ((keyStates & UP_PRESSED) != 0) {
                        setKeyFlag(2);
                    } else {
                        clearKeyFlag(2);
                    }
                    if ((keyStates & DOWN_PRESSED) != 0) {
                        setKeyFlag(8);
                    } else {
                        clearKeyFlag(8);
                    }
                    if ((keyStates & FIRE_PRESSED) != 0 || (keyStates & GAME_A_PRESSED) != 0 || (keyStates & GAME_B_PRESSED) != 0) {
                        setKeyFlag(5);
                    } else {
                        clearKeyFlag(5);
                    }
                }
            } else {
                setKeyFlag(123);
            }
        }
    }

    /**
     * One tick of the menu path, switching on phase. Each phase loads what the next one draws,
     * counts ticks in frameCounter and moves on by assigning phase and zeroing the counter.
     */
    private void updateState() {
        switch (phase) {
            // Intro slides: with wordNumbers [0] = 2 and [1] = 40, slide 1 loads on the first
            // tick, stays until frameCounter reaches 40, then slide 2 loads with paletteIndex 5;
            // after it, imageIndex 3 exceeds 2 and the title loads. Each slide lasts 41 ticks.
            case 1:
                setLayout(1);
                if (wordNumbers[0] > 0) {
                    if (imageIndex == 0) {
                        imageIndex++;
                        paletteIndex = 2;
                        loadImages(1);
                    }
                    if (imageIndex <= wordNumbers[0]) {
                        if (frameCounter < wordNumbers[1]) {
                            frameCounter++;
                            return;
                        }
                        freeImages(1);
                        imageIndex++;
                        paletteIndex += 3;
                        if (imageIndex <= wordNumbers[0]) {
                            loadImages(1);
                        }
                        frameCounter = 0;
                        return;
                    }
                    // After the last slide the intro numbers and image are dropped and the title
                    // image loaded for phase 2.
                    releaseRecords("xgx1");
                    freeImages(1);
                    loadImages(2);
                    phase = 2;
                    frameCounter = 0;
                    return;
                }
                // With a slide count of 0 or less the intro is skipped straight to the title.
                releaseRecords("xgx1");
                loadImages(2);
                phase = 2;
                frameCounter = 0;
                return;
            // Title: shown for 31 ticks, then replaced by the language grid.
            case 2:
                setLayout(1);
                if (frameCounter < 30) {
                    frameCounter++;
                    return;
                }
                freeImages(2);
                loadImages(3);
                phase = 3;
                frameCounter = 0;
                return;
            // Language grid: the grid size is recomputed every tick from the image, and the phase
            // waits for selectLanguage to set ready.
            case 3:
                setLayout(1);
                if (languageImage != null) {
                    int imageWidth = languageImage.getWidth();
                    int halfHeight = languageImage.getHeight() / 2;
                    gridCols = imageWidth / 24;
                    gridRows = halfHeight / 17;
                    cellCount = gridCols * gridRows;
                    if (cellCount <= 0) {
                        cellCount = 1;
                    }
                }
                if (ready) {
                    freeImages(3);
                    loadImages(4);
                    phase = 4;
                    frameCounter = 0;
                    return;
                }
                return;
            // Loading: nothing happens until frameCounter reaches 30, then one step runs per tick
            // from 30 to 35, with subPhase counting steps for the dots drawn by drawBackdrop(8).
            case 4:
                if (frameCounter == 0) {
                    setLayout(1);
                }
                frameCounter++;
                if (frameCounter >= 30) {
                    // Step 1 loads the six stored settings.
                    if (frameCounter == 30) {
                        subPhase = 1;
                        loadSetting(new StringBuffer().append(recordPrefix).append(0).toString(), 0);
                        loadSetting(new StringBuffer().append(recordPrefix).append(1).toString(), 1);
                        loadSetting(new StringBuffer().append(recordPrefix).append(2).toString(), 2);
                        loadSetting(new StringBuffer().append(recordPrefix).append(3).toString(), 3);
                        loadSetting(new StringBuffer().append(recordPrefix).append(4).toString(), 4);
                        loadSetting(new StringBuffer().append(recordPrefix).append(5).toString(), 5);
                        // Stored values of 0 or below fall back to level 1 and frame time 30; the
                        // zero checks on the other slots only turn negatives into 0.
                        if (settings[0] <= 0) {
                            settings[0] = 0;
                        }
                        if (settings[1] <= 0) {
                            settings[1] = 1;
                        }
                        if (settings[2] <= 0) {
                            settings[2] = 0;
                        }
                        if (settings[3] <= 0) {
                            settings[3] = 0;
                        }
                        if (settings[4] <= 0) {
                            settings[4] = 30;
                        }
                        if (settings[5] <= 0) {
                            settings[5] = 0;
                        }
                        // Refreshes the saved copies so the exit item can tell later changes apart
                        // from what is stored.
                        savedLevel = settings[1];
                        savedHigh = settings[3];
                        savedSpeed = settings[4];
                        savedSound = settings[5];
                        return;
                    }
                    // Step 2 reads the texts of the chosen language; everything that calls text
                    // depends on this having run.
                    if (frameCounter == 31) {
                        subPhase = 2;
                        loadText(new StringBuffer().append("idioma").append(langIndex).toString(), ".utf");
                        return;
                    }
                    // Step 3 opens the code puzzle while settings[0] is 0; the puzzle returns to
                    // phase 4 with frameCounter still at 32, so loading carries on with step 4.
                    if (frameCounter == 32) {
                        subPhase = 3;
                        if (settings[0] == 0) {
                            loadRecords("xgx2", ".dat");
                            loadRecords("xgx3", ".dat");
                            loadImages(9);
                            // Chooses a random pair; wordMax comes from the separator count of the
                            // last file loaded.
                            wordIndex = randomInRange(0, wordMax);
                            phase = 9;
                            return;
                        }
                        return;
                    }
                    if (frameCounter == 33) {
                        subPhase = 4;
                        return;
                    }
                    if (frameCounter == 34) {
                        subPhase = 5;
                        loadSounds();
                        return;
                    }
                    // Step 6 frees the loading images, applies setLayout(3) so layoutMode is known
                    // before loadImages(0) loads the matching image set, and then restores the
                    // menu layout with setLayout(2).
                    if (frameCounter == 35) {
                        freeImages(4);
                        setLayout(3);
                        loadImages(0);
                        setLayout(2);
                        return;
                    }
                    // Any later tick pins the counter and opens the menu.
                    if (frameCounter >= 36) {
                        frameCounter = 36;
                        phase = 5;
                        return;
                    }
                    return;
                }
                return;
            // Menu: every tick rebuilds the indicator flags for the current item and advances any
            // running new game, continue or exit sequence. Items are recognised by comparing their
            // text with texts 0 to 8.
            case 5:
                arrowFlags[0] = false;
                arrowFlags[1] = false;
                arrowFlags[2] = false;
                arrowFlags[3] = false;
                arrowFlags[4] = false;
                // Keeps menuIndex inside the option range and shows the up or down arrow only
                // where moving is still possible.
                if (menuIndex <= minOption) {
                    menuIndex = minOption;
                } else {
                    arrowFlags[3] = true;
                }
                if (menuIndex >= maxOption) {
                    menuIndex = maxOption;
                } else {
                    arrowFlags[4] = true;
                }
                if (text(menuIndex).equals(text(0)) || text(menuIndex).equals(text(3)) || text(menuIndex).equals(text(6)) || text(menuIndex).equals(text(7))) {
                    arrowFlags[0] = true;
                } else if (text(menuIndex).equals(text(1))) {
                    if (!newGameChosen) {
                        arrowFlags[0] = true;
                    } else {
                        arrowFlags[0] = false;
                        arrowFlags[1] = false;
                        arrowFlags[2] = false;
                        arrowFlags[3] = false;
                        arrowFlags[4] = false;
                        subPhase++;
                        if (subPhase == 3) {
                            setLayout(3);
                            startNewGame();
                        } else if (subPhase >= 6) {
                            subPhase = 6;
                            newGameChosen = false;
                            screen = 3;
                        }
                    }
                } else if (text(menuIndex).equals(text(2))) {
                    if (!continueChosen) {
                        arrowFlags[0] = true;
                    } else {
                        arrowFlags[0] = false;
                        arrowFlags[1] = false;
                        arrowFlags[2] = false;
                        arrowFlags[3] = false;
                        arrowFlags[4] = false;
                        subPhase++;
                        if (subPhase == 3) {
                            setLayout(3);
                            score = settings[2];
                            startLevel(settings[1]);
                        } else if (subPhase >= 6) {
                            subPhase = 6;
                            continueChosen = false;
                            screen = 3;
                        }
                    }
                } else if (text(menuIndex).equals(text(4))) {
                    if (settings[4] <= 30) {
                        settings[4] = 30;
                    } else {
                        arrowFlags[2] = true;
                    }
                    if (settings[4] >= 90) {
                        settings[4] = 90;
                    } else {
                        arrowFlags[1] = true;
                    }
                } else if (text(menuIndex).equals(text(8))) {
                    arrowFlags[0] = true;
                    if (savingOnExit) {
                        arrowFlags[0] = false;
                        arrowFlags[1] = false;
                        arrowFlags[2] = false;
                        arrowFlags[3] = false;
                        arrowFlags[4] = false;
                        subPhase++;
                        if (subPhase == 1) {
                            if (savedLevel != settings[1]) {
                                savedLevel = settings[1];
                            }
                        } else if (subPhase == 2) {
                            if (savedHigh != settings[3]) {
                                savedHigh = settings[3];
                            }
                        } else if (subPhase == 3) {
                            if (savedSpeed != settings[4]) {
                                saveSetting(new StringBuffer().append(recordPrefix).append(4).toString(), 4);
                                savedSpeed = settings[4];
                            }
                        } else if (subPhase == 4) {
                            if (savedSound != settings[5]) {
                                saveSetting(new StringBuffer().append(recordPrefix).append(5).toString(), 5);
                                savedSound = settings[5];
                            }
                        } else if (subPhase != 5) {
                            if (subPhase >= 6) {
                                subPhase = 6;
                                quit();
                            }
                        }
                    }
                }
                // Marquee scroll: when the text is wider than the view, scrollX moves one pixel
                // per tick and wraps to the right edge once the text has left the left side; with
                // scrollWidth 200 and viewWidth 176 it runs down to -200 and restarts at offsetX +
                // 176.
                if (scrollWidth > viewWidth) {
                    scrollX--;
                    if (scrollX <= -scrollWidth) {
                        scrollX = offsetX + viewWidth;
                        return;
                    }
                    return;
                }
                return;
            // Panels only scroll; fire is handled in pressAction.
            case 6:
            case 7:
                updateDrag();
                return;
            // Puzzle: acts on the choice that puzzleInput queued through submitPending.
            case 9:
                if (puzzleMode == 1) {
                    if (!submitPending) {
                        return;
                    }
                    // Choice 1 opens the keypad with the cursor on digit 0; choice 2 drops the
                    // puzzle data and images and resumes loading.
                    if (puzzleCursor == 1) {
                        puzzleMode = 2;
                        puzzleCursor = 0;
                    } else if (puzzleCursor == 2) {
                        releaseRecords("xgx2");
                        releaseRecords("xgx3");
                        freeImages(9);
                        phase = 4;
                    }
                    submitPending = false;
                    return;
                } else if (puzzleMode == 2) {
                    // Keypad: a pending fire on digits 0 to 9 appends the digit while fewer than
                    // six are typed, 10 deletes the last digit and 11 goes back to the choice
                    // screen.
                    if (submitPending) {
                        if (puzzleCursor < 0 || puzzleCursor > 9) {
                            if (puzzleCursor == 10) {
                                // Rebuilds the string from every character except the last; an
                                // empty string stays empty.
                                String nst = "";
                                int x = 0;
                                while (x < typedAnswer.length() - 1) {
                                    char letter = typedAnswer.charAt(x);
                                    if (nst == "") {
                                        nst = String.valueOf(letter);
                                    } else {
                                        nst = nst.concat(String.valueOf(letter));
                                    }
                                    x++;
                                }
                                typedAnswer = nst.toString();
                            } else {
                                puzzleMode = 1;
                                puzzleCursor = 1;
                            }
                        } else if (typedAnswer.length() < 6) {
                            if (typedAnswer == "") {
                                typedAnswer = String.valueOf(puzzleCursor);
                            } else {
                                typedAnswer = typedAnswer.concat(String.valueOf(puzzleCursor));
                            }
                        }
                        submitPending = false;
                    }
                    // With the cursor on the back key the code is not checked, so checkResult
                    // keeps its last value.
                    if (puzzleCursor == 11) {
                        return;
                    }
                    // Only a full six-digit entry is compared; fewer digits reset the mark to
                    // none.
                    if (typedAnswer.length() == 6) {
                        if (answers[wordIndex].equals(typedAnswer)) {
                            checkResult = 2;
                            if (solvedCount < 25) {
                                solvedCount++;
                                if (solvedCount == 1) {
                                    settings[0] = 1;
                                    saveSetting(new StringBuffer().append(recordPrefix).append(0).toString(), 0);
                                    return;
                                }
                                return;
                            }
                            releaseRecords("xgx2");
                            releaseRecords("xgx3");
                            freeImages(9);
                            phase = 4;
                            return;
                        }
                        checkResult = 1;
                        return;
                    }
                    checkResult = 0;
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Draws the current menu phase into the view at offsetX, offsetY. Most phases paint a backdrop
     * first and then centre their image.
     */
    private void drawState(Graphics graphics) {
        int left = offsetX;
        int top = offsetY;
        int areaWidth = viewWidth;
        int areaHeight = viewHeight;
        switch (phase) {
            // Images are centred in the view: with offsetX 0, viewWidth 176 and a 120-pixel image,
            // drawX is 0 + 88 - 60 = 28.
            case 1:
                if (introImage != null) {
                    int imageWidth = introImage.getWidth();
                    int imageHeight = introImage.getHeight();
                    int drawX = left + areaWidth / 2 - imageWidth / 2;
                    int drawY = top + areaHeight / 2 - imageHeight / 2;
                    drawBackdrop(graphics, 1);
                    drawRegion(graphics, introImage, 0, 0, imageWidth, imageHeight, drawX, drawY);
                    return;
                }
                break;
            case 2:
                if (titleImage != null) {
                    int imageWidth = titleImage.getWidth();
                    int imageHeight = titleImage.getHeight();
                    int drawX = left + areaWidth / 2 - imageWidth / 2;
                    int drawY = top + areaHeight / 2 - imageHeight / 2;
                    drawBackdrop(graphics, 2);
                    drawRegion(graphics, titleImage, 0, 0, imageWidth, imageHeight, drawX, drawY);
                    return;
                }
                break;
            // Only the top half of the grid image is the grid; it is centred on half its height,
            // and the highlighted cell is copied from the same place in the bottom half, e.g.
            // column 2, row 1 copies from x 24, y halfHeight.
            case 3:
                if (languageImage != null) {
                    int imageWidth = languageImage.getWidth();
                    int halfHeight = languageImage.getHeight() / 2;
                    int drawX = left + areaWidth / 2 - imageWidth / 2;
                    int drawY = top + areaHeight / 2 - halfHeight / 2;
                    drawBackdrop(graphics, 3);
                    drawRegion(graphics, languageImage, 0, 0, imageWidth, halfHeight, drawX, drawY);
                    // La mitad inferior de la imagen contiene las celdas resaltadas.
                    drawRegion(graphics, languageImage, (cursorCol - 1) * 24, halfHeight + (cursorRow - 1) * 17, 24, 17,
                            drawX + (cursorCol - 1) * 24, drawY + (cursorRow - 1) * 17);
                    return;
                }
                break;
            // Loading: the panel is centred, the footer sits at the bottom-left of the view and
            // the dots appear once the loading steps begin at frameCounter 30.
            case 4:
                if (panelImage != null) {
                    int imageWidth = panelImage.getWidth();
                    int imageHeight = panelImage.getHeight();
                    int drawX = left + areaWidth / 2 - imageWidth / 2;
                    int drawY = top + areaHeight / 2 - imageHeight / 2;
                    drawBackdrop(graphics, 4);
                    drawRegion(graphics, panelImage, 0, 0, imageWidth, imageHeight, drawX, drawY);
                }
                if (footerImage != null) {
                    int imageWidth = footerImage.getWidth();
                    int imageHeight = footerImage.getHeight();
                    drawRegion(graphics, footerImage, 0, 0, imageWidth, imageHeight, 1, top + areaHeight - (imageHeight + 1));
                }
                if (frameCounter >= 30) {
                    drawBackdrop(graphics, 8);
                    return;
                }
                break;
            // Menu: a header strip with the scrolling message, a centre band with the item name,
            // then the item's own icon and the arrows. The frame end pieces are drawn after the
            // tiles and text so they cover their edges.
            case 5:
                drawBackdrop(graphics, 5);
                for (int tileX = left + 13; tileX < left + (areaWidth - 13); tileX += 8) {
                    drawRegion(graphics, frameSheet, 27, 44, 8, 30, tileX, top);
                }
                drawRegion(graphics, frameSheet, 27, 0, 13, 30, left, top);
                drawRegion(graphics, frameSheet, 40, 0, 13, 30, left + (areaWidth - 13), top);
                // While settings[0] is 0 the marquee shows texts 13 and 14 around the web text;
                // otherwise only appName. drawText measures it once into scrollWidth.
                if (settings[0] == 0) {
                    drawText(graphics, new StringBuffer().append(text(13)).append(copyrightText).append(" ").append(text(14)).toString(),
                            scrollX, top + 15, 2, false);
                } else {
                    drawText(graphics, appName, scrollX, top + 15, 2, false);
                }
                drawRegion(graphics, frameSheet, 27, 0, 8, 30, left, top);
                drawRegion(graphics, frameSheet, 45, 0, 8, 30, left + (areaWidth - 8), top);
                for (int tileX = left + 27; tileX < left + (areaWidth - 27); tileX += 18) {
                    drawRegion(graphics, frameSheet, 35, 34, 18, 40, tileX, top + (areaHeight / 2 - 13));
                }
                drawRegion(graphics, frameSheet, 0, 0, 27, 74, left, top + (areaHeight / 2 - 30));
                drawRegion(graphics, frameSheet, 53, 0, 27, 74, left + (areaWidth - 27), top + (areaHeight / 2 - 30));
                drawRegion(graphics, frameSheet, 0, 74, 80, 33, left + (areaWidth / 2 - 40), top + (areaHeight / 2 + 27));
                drawText(graphics, text(menuIndex), left + areaWidth / 2, top + (areaHeight / 2 + 7), 1, false);
                drawRegion(graphics, frameSheet, 0, 0, 8, 74, left, top + (areaHeight / 2 - 30));
                drawRegion(graphics, frameSheet, 72, 0, 8, 74, left + (areaWidth - 8), top + (areaHeight / 2 - 30));
                // Per-item icon; items 1, 2 and 8 show the loading dots instead once their
                // sequence has started.
                if (text(menuIndex).equals(text(0))) {
                    drawRegion(graphics, uiSheet, 54, 0, 22, 11, left + (areaWidth / 2 - 11), top + (areaHeight / 2 + 38));
                } else if (text(menuIndex).equals(text(1))) {
                    if (!newGameChosen) {
                        drawRegion(graphics, uiSheet, 0, 19, 16, 13, left + (areaWidth / 2 - 8), top + (areaHeight / 2 + 37));
                    } else {
                        drawBackdrop(graphics, 8);
                    }
                } else if (text(menuIndex).equals(text(2))) {
                    if (!continueChosen) {
                        drawRegion(graphics, uiSheet, 16, 19, 14, 13, left + (areaWidth / 2 - 7), top + (areaHeight / 2 + 37));
                    } else {
                        drawBackdrop(graphics, 8);
                    }
                } else if (text(menuIndex).equals(text(3))) {
                    if (settings[5] != 0) {
                        drawRegion(graphics, uiSheet, 30, 19, 25, 13, left + (areaWidth / 2 - 12), top + (areaHeight / 2 + 37));
                    } else {
                        drawRegion(graphics, uiSheet, 55, 19, 25, 13, left + (areaWidth / 2 - 12), top + (areaHeight / 2 + 37));
                    }
                } else if (text(menuIndex).equals(text(4))) {
                    int markerX = left + (areaWidth / 2 - 4);
                    drawRegion(graphics, uiSheet, 78, 32, 24, 11, left + (areaWidth / 2 - 12), top + (areaHeight / 2 + 38));
                    switch (settings[4]) {
                        case 30:
                            markerX += 15;
                            break;
                        case 32:
                            markerX += 14;
                            break;
                        case 34:
                            markerX += 13;
                            break;
                        case 36:
                            markerX += 12;
                            break;
                        case 38:
                            markerX += 11;
                            break;
                        case 40:
                            markerX += 10;
                            break;
                        case 42:
                            markerX += 9;
                            break;
                        case 44:
                            markerX += 8;
                            break;
                        case 46:
                            markerX += 7;
                            break;
                        case 48:
                            markerX += 6;
                            break;
                        case 50:
                            markerX += 5;
                            break;
                        case 52:
                            markerX += 4;
                            break;
                        case 54:
                            markerX += 3;
                            break;
                        case 56:
                            markerX += 2;
                            break;
                        case 58:
                            markerX++;
                            break;
                        case 62:
                            markerX--;
                            break;
                        case 64:
                            markerX -= 2;
                            break;
                        case 66:
                            markerX -= 3;
                            break;
                        case 68:
                            markerX -= 4;
                            break;
                        case 70:
                            markerX -= 5;
                            break;
                        case 72:
                            markerX -= 6;
                            break;
                        case 74:
                            markerX -= 7;
                            break;
                        case 76:
                            markerX -= 8;
                            break;
                        case 78:
                            markerX -= 9;
                            break;
                        case 80:
                            markerX -= 10;
                            break;
                        case 82:
                            markerX -= 11;
                            break;
                        case 84:
                            markerX -= 12;
                            break;
                        case 86:
                            markerX -= 13;
                            break;
                        case 88:
                            markerX -= 14;
                            break;
                        case 90:
                            markerX -= 15;
                            break;
                        default:
                            break;
                    }
                    drawRegion(graphics, uiSheet, 102, 32, 8, 11, markerX, top + (areaHeight / 2 + 38));
                } else if (text(menuIndex).equals(text(5))) {
                    // The high score is drawn with no letter spacing.
                    drawText(graphics, String.valueOf(settings[3]), left + areaWidth / 2, top + (areaHeight / 2 + 43), 1, true);
                } else if (text(menuIndex).equals(text(6))) {
                    drawRegion(graphics, uiSheet, 80, 19, 14, 13, left + (areaWidth / 2 - 7), top + (areaHeight / 2 + 37));
                } else if (text(menuIndex).equals(text(7))) {
                    drawRegion(graphics, uiSheet, 94, 19, 14, 13, left + (areaWidth / 2 - 7), top + (areaHeight / 2 + 37));
                } else if (text(menuIndex).equals(text(8))) {
                    if (!savingOnExit) {
                        drawRegion(graphics, uiSheet, 76, 0, 18, 11, left + (areaWidth / 2 - 9), top + (areaHeight / 2 + 38));
                    } else {
                        drawBackdrop(graphics, 8);
                    }
                }
                // The indicator arrows computed by updateState.
                if (arrowFlags[0]) {
                    drawRegion(graphics, uiSheet, 0, 0, 14, 18, left + (areaWidth - 21), top + (areaHeight / 2 + 25));
                }
                if (arrowFlags[1]) {
                    drawRegion(graphics, uiSheet, 0, 32, 17, 19, left + (areaWidth / 2 - 39), top + (areaHeight / 2 + 34));
                }
                if (arrowFlags[2]) {
                    drawRegion(graphics, uiSheet, 17, 32, 17, 19, left + (areaWidth / 2 + 22), top + (areaHeight / 2 + 34));
                }
                if (arrowFlags[3]) {
                    drawRegion(graphics, uiSheet, 14, 0, 20, 18, left + 4, top + (areaHeight / 2 - 29));
                }
                if (arrowFlags[4]) {
                    drawRegion(graphics, uiSheet, 34, 0, 20, 18, left + 4, top + (areaHeight / 2 + 25));
                    return;
                }
                break;
            // Text panels: the help text is built from texts 16 to 24 and the credits from texts
            // 25 to 28 with the credits array, then laid out once and scrolled by drawText in mode
            // 3.
            case 6:
            case 7:
                if (phase == 6) {
                    drawBackdrop(graphics, 6);
                    drawText(graphics,
                            new StringBuffer().append(text(16)).append("\n").append(text(17)).append("\n").append(text(18))
                            .append("\n").append(text(19)).append("\n").append(text(20)).append("\n").append(text(21))
                            .append("\n\n").append(text(22)).append("\n").append(text(23)).append("\n\n").append(text(24))
                            .append(copyrightText).toString(), 0, 0, 3, false);
                } else {
                    drawBackdrop(graphics, 7);
                    drawText(graphics,
                            new StringBuffer().append(text(25)).append(credits[0]).append("\n\n").append(text(26))
                            .append("\n").append(credits[1]).append("\n\n").append(credits[2]).append(text(27)).append("\n")
                            .append(credits[3]).append(text(28)).toString(), 0, 0, 3, false);
                }
                // The header strip is drawn after the text so it covers lines scrolled up under
                // it, then the panel title and the scroll arrows set by updateDrag.
                for (int tileX = left; tileX < left + areaWidth; tileX += 32) {
                    drawRegion(graphics, tilesImage, 0, 0, 32, 30, tileX, top);
                }
                for (int tileX = left + 13; tileX < left + (areaWidth - 13); tileX += 8) {
                    drawRegion(graphics, frameSheet, 27, 44, 8, 30, tileX, top);
                }
                drawRegion(graphics, frameSheet, 27, 0, 13, 30, left, top);
                drawRegion(graphics, frameSheet, 40, 0, 13, 30, left + (areaWidth - 13), top);
                if (phase == 6) {
                    drawText(graphics, text(6), left + areaWidth / 2, top + 15, 1, false);
                } else {
                    drawText(graphics, text(7), left + areaWidth / 2, top + 15, 1, false);
                }
                drawRegion(graphics, frameSheet, 27, 0, 8, 30, left, top);
                drawRegion(graphics, frameSheet, 45, 0, 8, 30, left + (areaWidth - 8), top);
                if (arrowFlags[1]) {
                    drawRegion(graphics, uiSheet, 94, 0, 5, 9, left + 1, top + 11);
                }
                if (arrowFlags[2]) {
                    drawRegion(graphics, uiSheet, 99, 0, 5, 9, left + (areaWidth - 6), top + 11);
                }
                if (arrowFlags[3]) {
                    drawRegion(graphics, uiSheet, 95, 9, 9, 5, left + (areaWidth / 2 - 4), top + 1);
                }
                if (arrowFlags[4]) {
                    drawRegion(graphics, uiSheet, 95, 14, 9, 5, left + (areaWidth / 2 - 4), top + 24);
                }
                break;
            // Puzzle, choice screen: board A centred, with the highlighted choice drawn over it at
            // y offset 95 or 110.
            case 9:
                if (puzzleMode == 1) {
                    if (puzzleBoardA != null) {
                        int imageWidth = puzzleBoardA.getWidth();
                        int imageHeight = puzzleBoardA.getHeight();
                        int drawX = left + areaWidth / 2 - imageWidth / 2;
                        int drawY = top + areaHeight / 2 - imageHeight / 2;
                        drawBackdrop(graphics, 9);
                        drawRegion(graphics, puzzleBoardA, 0, 0, imageWidth, imageHeight, drawX, drawY);
                        if (puzzleSheet != null) {
                            if (puzzleCursor == 1) {
                                drawRegion(graphics, puzzleSheet, 0, 15, 108, 13, drawX + 9, drawY + 95);
                                break;
                            }
                            if (puzzleCursor == 2) {
                                drawRegion(graphics, puzzleSheet, 108, 15, 108, 13, drawX + 9, drawY + 110);
                            }
                        }
                        return;
                    }
                    break;
                }
                if (puzzleMode == 2 && puzzleBoardB != null) {
                    int imageWidth = puzzleBoardB.getWidth();
                    int imageHeight = puzzleBoardB.getHeight();
                    int drawX = left + areaWidth / 2 - imageWidth / 2;
                    int drawY = top + areaHeight / 2 - imageHeight / 2;
                    drawBackdrop(graphics, 9);
                    drawRegion(graphics, puzzleBoardB, 0, 0, imageWidth, imageHeight, drawX, drawY);
                    if (puzzleSheet != null) {
                        // Keypad highlight, copied from x 15 times the cursor: digits 0 to 4 on
                        // the row at offset 76 and 5 to 9 on the row at 92, 16 pixels apart, with
                        // the delete and back keys on the row at 108.
                        switch (puzzleCursor) {
                            case 0:
                                drawRegion(graphics, puzzleSheet, 0, 0, 15, 15, drawX + 23, drawY + 76);
                                break;
                            case 1:
                                drawRegion(graphics, puzzleSheet, 15, 0, 15, 15, drawX + 39, drawY + 76);
                                break;
                            case 2:
                                drawRegion(graphics, puzzleSheet, 30, 0, 15, 15, drawX + 55, drawY + 76);
                                break;
                            case 3:
                                drawRegion(graphics, puzzleSheet, 45, 0, 15, 15, drawX + 71, drawY + 76);
                                break;
                            case 4:
                                drawRegion(graphics, puzzleSheet, 60, 0, 15, 15, drawX + 87, drawY + 76);
                                break;
                            case 5:
                                drawRegion(graphics, puzzleSheet, 75, 0, 15, 15, drawX + 23, drawY + 92);
                                break;
                            case 6:
                                drawRegion(graphics, puzzleSheet, 90, 0, 15, 15, drawX + 39, drawY + 92);
                                break;
                            case 7:
                                drawRegion(graphics, puzzleSheet, 105, 0, 15, 15, drawX + 55, drawY + 92);
                                break;
                            case 8:
                                drawRegion(graphics, puzzleSheet, 120, 0, 15, 15, drawX + 71, drawY + 92);
                                break;
                            case 9:
                                drawRegion(graphics, puzzleSheet, 135, 0, 15, 15, drawX + 87, drawY + 92);
                                break;
                            case 10:
                                drawRegion(graphics, puzzleSheet, 150, 0, 36, 15, drawX + 23, drawY + 108);
                                break;
                            case 11:
                                drawRegion(graphics, puzzleSheet, 186, 0, 36, 15, drawX + 66, drawY + 108);
                                break;
                            default:
                                break;
                        }
                        // Cursor parpadeante en la posición del siguiente dígito.
                        if (animTick < 7) {
                            animTick++;
                            if (animTick <= 3) {
                                switch (typedAnswer.length()) {
                                    case 0:
                                        drawRegion(graphics, puzzleSheet, 222, 0, 15, 15, drawX + 18, drawY + 57);
                                        break;
                                    case 1:
                                        drawRegion(graphics, puzzleSheet, 222, 0, 15, 15, drawX + 33, drawY + 57);
                                        break;
                                    case 2:
                                        drawRegion(graphics, puzzleSheet, 222, 0, 15, 15, drawX + 48, drawY + 57);
                                        break;
                                    case 3:
                                        drawRegion(graphics, puzzleSheet, 222, 0, 15, 15, drawX + 63, drawY + 57);
                                        break;
                                    case 4:
                                        drawRegion(graphics, puzzleSheet, 222, 0, 15, 15, drawX + 78, drawY + 57);
                                        break;
                                    case 5:
                                        drawRegion(graphics, puzzleSheet, 222, 0, 15, 15, drawX + 93, drawY + 57);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else {
                            animTick = 0;
                        }
                        // Shows the six label digits and, below them, the digits typed so far.
                        drawPuzzleDigits(graphics, labels[wordIndex], drawX + 18, drawY + 18, 6);
                        drawPuzzleDigits(graphics, typedAnswer, drawX + 18, drawY + 57, typedAnswer.length());
                        // Result mark beside the typed code: one sprite for a wrong code, another
                        // for a correct one.
                        if (checkResult == 1) {
                            drawRegion(graphics, puzzleSheet, 216, 15, 14, 17, drawX + 111, drawY + 56);
                            break;
                        }
                        if (checkResult == 2) {
                            drawRegion(graphics, puzzleSheet, 230, 15, 14, 17, drawX + 111, drawY + 56);
                        }
                    }
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Acts on one edge-triggered press, coded 4 left, 6 right, 2 up, 8 down and anything else
     * fire, according to the current menu phase.
     */
    private void pressAction(int action) {
        if (action == 4) {
            switch (phase) {
                case 3:
                    selectLanguage(1);
                    return;
                // On the frame time item, left raises settings[4] by 2 while the left arrow shows,
                // that is below 90; updateState clamps the result next tick.
                case 5:
                    if (text(menuIndex).equals(text(4)) && arrowFlags[1]) {
                        settings[4] += 2;
                        return;
                    }
                    break;
                case 6:
                case 7:
                    dragDirection = 1;
                    break;
                case 9:
                    puzzleInput(1);
                    return;
                default:
                    break;
            }
            return;
        }
        if (action == 6) {
            switch (phase) {
                case 3:
                    selectLanguage(2);
                    return;
                case 5:
                    // Right lowers settings[4] by 2 while it is above 30.
                    if (text(menuIndex).equals(text(4)) && arrowFlags[2]) {
                        settings[4] -= 2;
                        return;
                    }
                    break;
                case 6:
                case 7:
                    dragDirection = 2;
                    break;
                case 9:
                    puzzleInput(2);
                    return;
                default:
                    break;
            }
            return;
        }
        if (action == 2) {
            switch (phase) {
                case 3:
                    selectLanguage(1);
                    return;
                case 5:
                    // Up and down change the menu item only while no sequence is running and the
                    // limit isn't reached.
                    if (!newGameChosen && !continueChosen && !savingOnExit && menuIndex > minOption) {
                        menuIndex--;
                        return;
                    }
                    break;
                case 6:
                case 7:
                    dragDirection = 3;
                    break;
                case 9:
                    puzzleInput(3);
                    return;
                default:
                    break;
            }
            return;
        }
        if (action == 8) {
            switch (phase) {
                case 3:
                    selectLanguage(2);
                    return;
                case 5:
                    if (!newGameChosen && !continueChosen && !savingOnExit && menuIndex < maxOption) {
                        menuIndex++;
                        return;
                    }
                    break;
                case 6:
                case 7:
                    dragDirection = 4;
                    break;
                case 9:
                    puzzleInput(4);
                    return;
                default:
                    break;
            }
            return;
        }
        switch (phase) {
            case 3:
                selectLanguage(3);
                return;
            case 5:
                // Item 0 resumes the round: it marks every layer for redraw and switches to the
                // game screen without calling startLevel, so level, score and quotas carry on.
                if (text(menuIndex).equals(text(0))) {
                    roundReady = true;
                    idleTimer = 0;
                    frameCounter = 0;
                    redrawBackground = true;
                    redrawTop = true;
                    redrawScore = true;
                    redrawLanes = true;
                    redrawLine = true;
                    screen = 3;
                    return;
                }
                // Items 1 and 2 start their sequence only once; repeated fire while it runs does
                // nothing.
                if (text(menuIndex).equals(text(1))) {
                    roundReady = true;
                    idleTimer = 0;
                    frameCounter = 0;
                    if (!newGameChosen) {
                        subPhase = 0;
                        newGameChosen = true;
                        return;
                    }
                    break;
                }
                if (text(menuIndex).equals(text(2))) {
                    roundReady = true;
                    idleTimer = 0;
                    frameCounter = 0;
                    if (!continueChosen) {
                        subPhase = 0;
                        continueChosen = true;
                        return;
                    }
                    break;
                }
                // Item 3 flips slot 5 between 0 and 1; it is written on exit.
                if (text(menuIndex).equals(text(3))) {
                    if (settings[5] != 0) {
                        settings[5] = 0;
                        return;
                    }
                    settings[5] = 1;
                    return;
                }
                // Items 6 and 7 open a panel: the text starts at the margins 2 and 32, the panel
                // is the view less those margins, and the text layout is redone on the next draw.
                if (text(menuIndex).equals(text(6))) {
                    dragMarginX = 2;
                    dragMarginY = 32;
                    dragRangeLeft = 0;
                    dragRangeTop = 0;
                    dragX = dragMarginX;
                    dragY = dragMarginY;
                    dragWidth = viewWidth - dragMarginX * 2;
                    dragHeight = viewHeight - dragMarginY;
                    textLayoutDone = false;
                    phase = 6;
                    return;
                }
                if (text(menuIndex).equals(text(7))) {
                    dragMarginX = 2;
                    dragMarginY = 32;
                    dragRangeLeft = 0;
                    dragRangeTop = 0;
                    dragX = dragMarginX;
                    dragY = dragMarginY;
                    dragWidth = viewWidth - dragMarginX * 2;
                    dragHeight = viewHeight - dragMarginY;
                    textLayoutDone = false;
                    phase = 7;
                    return;
                }
                // Exit: with nothing changed since the last load or save it quits at once;
                // otherwise updateState runs the save steps first.
                if (text(menuIndex).equals(text(8)) && !savingOnExit) {
                    if (savedLevel == settings[1] && savedHigh == settings[3] && savedSpeed == settings[4] && savedSound == settings[5]) {
                        quit();
                        return;
                    }
                    subPhase = 0;
                    savingOnExit = true;
                    return;
                }
                break;
            // Fire in a panel drops the cached layout and returns to the menu.
            case 6:
            case 7:
                charXs = null;
                charYs = null;
                charIds = null;
                charWidths = null;
                System.gc();
                phase = 5;
                break;
            case 9:
                puzzleInput(5);
                return;
            default:
                break;
        }
    }

    /**
     * Resets the hold counter for one action, or the event counter for 123. It always clears the
     * panel scroll direction, so a panel scrolls only while a key is held.
     */
    private void releaseAction(int action) {
        if (action == 123) {
            anyHeldCount = 0;
        }
        if (action == 4) {
            leftHeldCount = 0;
        }
        if (action == 6) {
            rightHeldCount = 0;
        }
        if (action == 2) {
            upHeldCount = 0;
        }
        if (action == 8) {
            downHeldCount = 0;
        }
        if (action == 5) {
            fireHeldCount = 0;
        }
        dragDirection = 0;
    }

    /**
     * Fills the view for one kind of screen: a plain colour for the intro, title, grid and puzzle,
     * tiles for the loading, menu and panels, and kind 8 draws the progress dots.
     */
    private void drawBackdrop(Graphics graphics, int kind) {
        int left = offsetX;
        int top = offsetY;
        int areaWidth = viewWidth;
        int areaHeight = viewHeight;
        switch (kind) {
            // Intro slides use the colour triple at paletteIndex from the intro numbers.
            case 1:
                graphics.setClip(left, top, areaWidth, areaHeight);
                graphics.setColor(wordNumbers[paletteIndex], wordNumbers[paletteIndex + 1], wordNumbers[paletteIndex + 2]);
                graphics.fillRect(left, top, areaWidth, areaHeight);
                return;
            case 2:
                graphics.setClip(left, top, areaWidth, areaHeight);
                graphics.setColor(255, 255, 255);
                graphics.fillRect(left, top, areaWidth, areaHeight);
                return;
            case 3:
                graphics.setClip(left, top, areaWidth, areaHeight);
                graphics.setColor(255, 255, 255);
                graphics.fillRect(left, top, areaWidth, areaHeight);
                return;
            // Tiles the view with 32 by 32 tiles from tilesImage.
            case 4:
            case 5:
            case 6:
            case 7:
                for (int tileY = top; tileY < top + areaHeight; tileY += 32) {
                    for (int tileX = left; tileX < left + areaWidth; tileX += 32) {
                        drawRegion(graphics, tilesImage, 0, 0, 32, 32, tileX, tileY);
                    }
                }
                return;
            case 8:
                // Indicador de carga: un punto por cada paso completado.
                if (phase == 4) {
                    if (bubbleImage != null) {
                        drawRegion(graphics, bubbleImage, 0, 0, 54, 39, left + (areaWidth / 2 - 27), top + (areaHeight / 2 - 19));
                        switch (subPhase) {
                            case 5:
                            case 6:
                                drawRegion(graphics, bubbleImage, 54, 0, 8, 9, left + (areaWidth / 2 + 12), top + (areaHeight / 2 - 4));
                            case 4:
                                drawRegion(graphics, bubbleImage, 54, 0, 8, 9, left + (areaWidth / 2 + 4), top + (areaHeight / 2 - 4));
                            case 3:
                                drawRegion(graphics, bubbleImage, 54, 0, 8, 9, left + (areaWidth / 2 - 4), top + (areaHeight / 2 - 4));
                            case 2:
                                drawRegion(graphics, bubbleImage, 54, 0, 8, 9, left + (areaWidth / 2 - 12), top + (areaHeight / 2 - 4));
                            case 0:
                            case 1:
                                drawRegion(graphics, bubbleImage, 54, 0, 8, 9, left + (areaWidth / 2 - 20), top + (areaHeight / 2 - 4));
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                    break;
                }
                // In the menu the dots come from uiSheet: subPhase 0 or 1 draws one dot, 2 draws
                // two and so on up to five at 5 or 6, with the leftmost dot drawn after the
                // switch; any other value draws none.
                switch (subPhase) {
                    case 0:
                    case 1:
                        break;
                    case 5:
                    case 6:
                        drawRegion(graphics, uiSheet, 104, 0, 8, 9, left + (areaWidth / 2 + 12), top + (areaHeight / 2 + 39));
                    case 4:
                        drawRegion(graphics, uiSheet, 104, 0, 8, 9, left + (areaWidth / 2 + 4), top + (areaHeight / 2 + 39));
                    case 3:
                        drawRegion(graphics, uiSheet, 104, 0, 8, 9, left + (areaWidth / 2 - 4), top + (areaHeight / 2 + 39));
                    case 2:
                        drawRegion(graphics, uiSheet, 104, 0, 8, 9, left + (areaWidth / 2 - 12), top + (areaHeight / 2 + 39));
                        break;
                    default:
                        return;
                }
                drawRegion(graphics, uiSheet, 104, 0, 8, 9, left + (areaWidth / 2 - 20), top + (areaHeight / 2 + 39));
                break;
            case 9:
                graphics.setClip(left, top, areaWidth, areaHeight);
                graphics.setColor(255, 255, 255);
                graphics.fillRect(left, top, areaWidth, areaHeight);
                return;
            default:
                break;
        }
    }

    /**
     * Moves the grid cursor and langIndex together, wrapping across rows: in a 3 by 2 grid, right
     * from column 3 row 1 goes to column 1 row 2 and langIndex 4, and left from cell 1 goes to
     * cell 6. Fire fixes the choice; after that input is ignored.
     */
    private void selectLanguage(int action) {
        if (!ready) {
            switch (action) {
                case 1:
                    cursorCol--;
                    langIndex--;
                    if (cursorCol < 1) {
                        cursorCol = gridCols;
                        cursorRow--;
                        if (cursorRow < 1) {
                            cursorRow = gridRows;
                        }
                    }
                    if (langIndex < 1) {
                        langIndex = cellCount;
                        return;
                    }
                    break;
                case 2:
                    cursorCol++;
                    langIndex++;
                    if (cursorCol > gridCols) {
                        cursorCol = 1;
                        cursorRow++;
                        if (cursorRow > gridRows) {
                            cursorRow = 1;
                        }
                    }
                    if (langIndex > cellCount) {
                        langIndex = 1;
                        return;
                    }
                    break;
                case 3:
                    ready = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws the first count characters of digits as 15-pixel sprites taken from x 15 times the
     * digit, side by side; the characters must be decimal digits for parseInt to succeed.
     */
    private void drawPuzzleDigits(Graphics graphics, String digits, int x, int y, int count) {
        int index = 0;
        int offset = 0;
        while (index < count) {
            int sourceX = 15 * Integer.parseInt(String.valueOf(digits.charAt(index)));
            drawRegion(graphics, puzzleSheet, sourceX, 0, 15, 15, x + offset, y);
            index++;
            offset += 15;
        }
    }

    /**
     * Moves the puzzle cursor or queues fire. In the choice screen any direction toggles between
     * choices 1 and 2; in the keypad input stops while a fire is pending or after a correct code.
     */
    private void puzzleInput(int action) {
        if (puzzleMode == 1) {
            if (!submitPending) {
                switch (action) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        if (puzzleCursor == 1) {
                            puzzleCursor = 2;
                            return;
                        }
                        if (puzzleCursor == 2) {
                            puzzleCursor = 1;
                            return;
                        }
                        break;
                    case 5:
                        submitPending = true;
                        break;
                    default:
                        break;
                }
                return;
            }
        } else if (puzzleMode == 2 && !submitPending && checkResult != 2) {
            // Keypad navigation: left and right step through 0 to 11 with wrap-around. Up from the
            // top row goes to delete, from the second row to the key above, from the bottom row to
            // 7; down goes from the top row to the key below, from the second row to delete, and
            // from the bottom row to 2.
            switch (action) {
                case 1:
                    puzzleCursor--;
                    if (puzzleCursor < 0) {
                        puzzleCursor = 11;
                        return;
                    }
                    break;
                case 2:
                    puzzleCursor++;
                    if (puzzleCursor > 11) {
                        puzzleCursor = 0;
                        return;
                    }
                    break;
                case 3:
                    if (puzzleCursor >= 0 && puzzleCursor <= 4) {
                        puzzleCursor = 10;
                        return;
                    }
                    if (puzzleCursor >= 5 && puzzleCursor <= 9) {
                        puzzleCursor -= 5;
                        return;
                    }
                    puzzleCursor = 7;
                    return;
                case 4:
                    if (puzzleCursor >= 0 && puzzleCursor <= 4) {
                        puzzleCursor += 5;
                        return;
                    }
                    if (puzzleCursor >= 5 && puzzleCursor <= 9) {
                        puzzleCursor = 10;
                        return;
                    }
                    puzzleCursor = 2;
                    return;
                case 5:
                    submitPending = true;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One tick of the round path, switching on gamePhase, and the only place rounds advance; the
     * retry count for randomInRange is zeroed first.
     */
    private void updateRound() {
        randomTries = 0;
        switch (gamePhase) {
            // Banner phase: 25 ticks with the banner shown, calling the simulation once on the
            // first tick, then play begins with roundReady set.
            case 1:
                idleTimer = 0;
                if (frameCounter < 25) {
                    frameCounter++;
                    roundReady = false;
                    if (frameCounter == 1) {
                        simulation.update();
                        return;
                    }
                    break;
                }
                roundReady = true;
                gamePhase = 2;
                frameCounter = 0;
                return;
            // Play: the simulation runs each tick; once all four quotas are met the round
            // continues 25 more ticks and then goes to the decision phase.
            case 2:
                if (quotaA <= 0 && quotaB <= 0 && quotaC <= 0 && quotaD <= 0) {
                    roundReady = false;
                    if (frameCounter < 25) {
                        frameCounter++;
                    } else {
                        gamePhase = 3;
                        frameCounter = 0;
                    }
                }
                simulation.update();
                // A long idle spell during play returns to the menu with the resume item.
                if (idleTimer >= 800 && roundReady) {
                    roundReady = false;
                    setMenuMode(1);
                    return;
                }
                break;
            // While settings[0] is 0, or at level 99, the round ends; otherwise the level goes up.
            case 3:
                roundReady = false;
                idleTimer = 0;
                if (settings[0] == 0) {
                    gamePhase = 6;
                    return;
                }
                if (level < 99) {
                    gamePhase = 4;
                    return;
                }
                gamePhase = 6;
                return;
            // Level up: the level and score are saved on the first tick, and after 25 ticks the
            // next level starts in its banner phase.
            case 4:
                roundReady = false;
                idleTimer = 0;
                if (settings[0] == 0) {
                    gamePhase = 6;
                    return;
                }
                if (frameCounter < 25) {
                    frameCounter++;
                    if (frameCounter == 1) {
                        level++;
                        saveProgress(level, score);
                        return;
                    }
                    break;
                }
                startLevel(level);
                frameCounter = 0;
                return;
            // End of game: after 25 ticks the menu opens without the resume item. When settings[0]
            // is non-zero the first tick also stores the score as the high score if it is higher.
            case 5:
            case 6:
                roundReady = false;
                idleTimer = 0;
                if (settings[0] == 0) {
                    if (frameCounter < 25) {
                        frameCounter++;
                        return;
                    }
                    setMenuMode(2);
                    frameCounter = 0;
                    return;
                }
                if (frameCounter < 25) {
                    frameCounter++;
                    if (frameCounter == 1) {
                        saveProgress(0, score);
                        return;
                    }
                    break;
                }
                setMenuMode(2);
                frameCounter = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Builds a game frame: the map layer is repainted where marked and copied, the simulation
     * draws over it, then the top strip and bottom bar are copied, and in the banner, level up and
     * end phases a message band is drawn across the middle.
     */
    private void drawHud(Graphics graphics) {
        paintBackground(mapGraphics);
        paintLanes(mapGraphics);
        paintLine(mapGraphics);
        blitBuffer(graphics, 1);
        Level.paint(graphics);
        // Layout 1 has no top strip, so nothing is drawn there.
        if (layoutMode == 2 || layoutMode == 3) {
            paintTop(hudGraphics);
            blitBuffer(graphics, 2);
        }
        paintScore(barGraphics);
        blitBuffer(graphics, 3);
        // Banner text: text 9 with the level number, or text 15 while settings[0] is 0, then texts
        // 10, 11 and 12 for the other phases.
        if (gamePhase == 1 || gamePhase == 4 || gamePhase == 5 || gamePhase == 6) {
            int left = offsetX;
            int top = offsetY;
            int areaWidth = viewWidth;
            int areaHeight = viewHeight;
            for (int tileX = left; tileX < left + areaWidth; tileX += 32) {
                drawRegion(graphics, tilesImage, 0, 0, 32, 30, tileX, top + (areaHeight / 2 - 15));
            }
            for (int tileX = left + 27; tileX < left + (areaWidth - 27); tileX += 18) {
                drawRegion(graphics, frameSheet, 35, 34, 18, 40, tileX, top + (areaHeight / 2 - 20));
            }
            drawRegion(graphics, frameSheet, 0, 17, 27, 40, left, top + (areaHeight / 2 - 20));
            drawRegion(graphics, frameSheet, 53, 17, 27, 40, left + (areaWidth - 27), top + (areaHeight / 2 - 20));
            switch (gamePhase) {
                case 1:
                    if (settings[0] == 0) {
                        drawText(graphics, text(15), left + areaWidth / 2, top + areaHeight / 2, 1, false);
                        break;
                    }
                    drawText(graphics, new StringBuffer().append(text(9)).append(" ").append(level).toString(), left + areaWidth / 2,
                            top + areaHeight / 2, 1, false);
                    break;
                case 4:
                    drawText(graphics, text(10), left + areaWidth / 2, top + areaHeight / 2, 1, false);
                    break;
                case 5:
                    drawText(graphics, text(11), left + areaWidth / 2, top + areaHeight / 2, 1, false);
                    break;
                case 6:
                    drawText(graphics, text(12), left + areaWidth / 2, top + areaHeight / 2, 1, false);
                    break;
                default:
                    break;
            }
            drawRegion(graphics, frameSheet, 0, 17, 8, 40, left, top + (areaHeight / 2 - 20));
            drawRegion(graphics, frameSheet, 72, 17, 8, 40, left + (areaWidth - 8), top + (areaHeight / 2 - 20));
        }
    }

    /**
     * Maps actions to simulation keys: 4 to key 0, 6 to 1, 2 to 2, 8 to 3 and 5 to 4. Action 123
     * instead leaves a round that is in play and ready for the menu with the resume item.
     */
    private void setKeyFlag(int action) {
        if (action == 4) {
            simulation.setKey(0, true);
        }
        if (action == 6) {
            simulation.setKey(1, true);
        }
        if (action == 2) {
            simulation.setKey(2, true);
        }
        if (action == 8) {
            simulation.setKey(3, true);
        }
        if (action == 5) {
            simulation.setKey(4, true);
        }
        if (action == 123 && gamePhase == 2 && roundReady) {
            roundReady = false;
            setMenuMode(1);
        }
    }

    /**
     * Releases the simulation key for an action with the same mapping as setKeyFlag.
     */
    private static void clearKeyFlag(int action) {
        if (action == 4) {
            simulation.setKey(0, false);
        }
        if (action == 6) {
            simulation.setKey(1, false);
        }
        if (action == 2) {
            simulation.setKey(2, false);
        }
        if (action == 8) {
            simulation.setKey(3, false);
        }
        if (action == 5) {
            simulation.setKey(4, false);
        }
    }

    private void startNewGame() {
        startLevel(1);
    }

    /**
     * Prepares a round at the given level in its banner phase with fresh energy. Score is reset
     * only at level 1, so continuing keeps the stored score.
     */
    private void startLevel(int startingLevel) {
        gamePhase = 1;
        redrawBackground = true;
        redrawTop = true;
        redrawScore = true;
        redrawLanes = false;
        redrawLine = false;
        this.level = startingLevel;
        if (this.level > 99) {
            this.level = 99;
        }
        // While settings[0] is 0 every round is level 1 with one item per quota and a zero score.
        if (settings[0] == 0) {
            this.level = 1;
            energy = 20;
            angryTicks = 0;
            calmTicks = 0;
            quotaA = 1;
            quotaB = 1;
            quotaC = 1;
            quotaD = 1;
            score = 0;
            simulation.reset();
            return;
        }
        energy = 20;
        angryTicks = 0;
        calmTicks = 0;
        if (this.level == 1) {
            score = 0;
        }
        simulation.reset();
        // Quotas come from the level band: 1 to 3 each for levels 1 to 30, 4 to 6 for 31 to 60,
        // and 7 to 9 above.
        if (this.level >= 1 && this.level <= 30) {
            quotaA = randomInRange(1, 3);
            quotaB = randomInRange(1, 3);
            quotaC = randomInRange(1, 3);
            quotaD = randomInRange(1, 3);
        } else if (this.level >= 31 && this.level <= 60) {
            quotaA = randomInRange(4, 6);
            quotaB = randomInRange(4, 6);
            quotaC = randomInRange(4, 6);
            quotaD = randomInRange(4, 6);
        } else {
            quotaA = randomInRange(7, 9);
            quotaB = randomInRange(7, 9);
            quotaC = randomInRange(7, 9);
            quotaD = randomInRange(7, 9);
        }
    }

    /**
     * Repaints the map background from the layout's background image when marked; the medium and
     * large images start their map part below the top strip, at rows 22 and 26.
     */
    private void paintBackground(Graphics graphics) {
        if (redrawBackground) {
            if (layoutMode == 1) {
                drawRegion(graphics, backgroundSmall, 0, 0, 122, 114, 0, 0);
            } else if (layoutMode == 2) {
                drawRegion(graphics, backgroundMedium, 0, 22, 168, 154, 0, 0);
            } else {
                drawRegion(graphics, backgroundLarge, 0, 26, 208, 194, 0, 0);
            }
            redrawBackground = false;
        }
    }

    /**
     * Repaints the top strip from the first 22 or 26 rows of the background image; layout 1 only
     * clears the flag.
     */
    private void paintTop(Graphics graphics) {
        if (redrawTop) {
            if (layoutMode != 1) {
                if (layoutMode == 2) {
                    drawRegion(graphics, backgroundMedium, 0, 0, 168, 22, 0, 0);
                } else {
                    drawRegion(graphics, backgroundLarge, 0, 0, 208, 26, 0, 0);
                }
            }
            redrawTop = false;
        }
    }

    /**
     * Repaints the bottom bar when marked: the background strip, an energy marker and the
     * six-digit score.
     */
    private void paintScore(Graphics graphics) {
        if (redrawScore) {
            if (layoutMode == 1) {
                drawRegion(graphics, backgroundSmall, 0, 114, 122, 14, 0, 0);
            } else if (layoutMode == 2) {
                drawRegion(graphics, backgroundMedium, 0, 176, 168, 30, 0, 0);
            } else {
                drawRegion(graphics, backgroundLarge, 0, 220, 208, 41, 0, 0);
            }
            if (energy < 0) {
                energy = 0;
            }
            if (energy > 40) {
                energy = 40;
            }
            // The marker moves one pixel per energy point, from x 17, 29 or 32 by layout, and uses
            // one of three sprites for energy up to 10, 11 to 20, and above 20.
            if (layoutMode == 1) {
                if (energy <= 10) {
                    drawRegion(graphics, spritesSmall, 137, 64, 4, 7, 17 + energy, 3);
                } else if (energy >= 11 && energy <= 20) {
                    drawRegion(graphics, spritesSmall, 141, 64, 4, 7, 17 + energy, 3);
                } else {
                    drawRegion(graphics, spritesSmall, 145, 64, 4, 7, 17 + energy, 3);
                }
            } else if (layoutMode == 2) {
                if (energy <= 10) {
                    drawRegion(graphics, spritesMedium, 159, 73, 4, 13, 29 + energy, 8);
                } else if (energy >= 11 && energy <= 20) {
                    drawRegion(graphics, spritesMedium, 163, 73, 4, 13, 29 + energy, 8);
                } else {
                    drawRegion(graphics, spritesMedium, 167, 73, 4, 13, 29 + energy, 8);
                }
            } else if (energy <= 10) {
                drawRegion(graphics, spritesLarge, 164, 55, 4, 14, 32 + energy, 14);
            } else if (energy >= 11 && energy <= 20) {
                drawRegion(graphics, spritesLarge, 168, 55, 4, 14, 32 + energy, 14);
            } else {
                drawRegion(graphics, spritesLarge, 172, 55, 4, 14, 32 + energy, 14);
            }
            if (score < 0) {
                score = 0;
            }
            if (score > 999999) {
                score = 999999;
            }
            // The score is drawn right-aligned near the view edge with zero padding, so 1234 shows
            // as 001234.
            if (layoutMode == 1) {
                drawNumber(graphics, String.valueOf(score), viewWidth - 51, 3, 6, 1);
            } else if (layoutMode == 2) {
                drawNumber(graphics, String.valueOf(score), viewWidth - 72, 10, 6, 1);
            } else {
                drawNumber(graphics, String.valueOf(score), viewWidth - 86, 15, 6, 1);
            }
            redrawScore = false;
        }
    }

    /**
     * While the simulation's laneTimer is below 700, draws four green lane lines with a sprite
     * centred on each; lanes are 23, 31 or 39 pixels apart by layout, and in layout 1 the 15-pixel
     * sprite for the line at 26 starts at 19.
     */
    private void paintLanes(Graphics graphics) {
        if (redrawLanes) {
            if (simulation.laneTimer < 700) {
                if (layoutMode == 1) {
                    graphics.setClip(0, 0, 122, 114);
                    graphics.setColor(0, 255, 0);
                    graphics.drawLine(26, 0, 26, 114);
                    graphics.drawLine(49, 0, 49, 114);
                    graphics.drawLine(72, 0, 72, 114);
                    graphics.drawLine(95, 0, 95, 114);
                    drawRegion(graphics, spritesSmall, 64, 36, 15, 9, 19, 0);
                    drawRegion(graphics, spritesSmall, 64, 36, 15, 9, 42, 0);
                    drawRegion(graphics, spritesSmall, 64, 36, 15, 9, 65, 0);
                    drawRegion(graphics, spritesSmall, 64, 36, 15, 9, 88, 0);
                } else if (layoutMode == 2) {
                    graphics.setClip(0, 0, 168, 154);
                    graphics.setColor(0, 255, 0);
                    graphics.drawLine(37, 0, 37, 154);
                    graphics.drawLine(68, 0, 68, 154);
                    graphics.drawLine(99, 0, 99, 154);
                    graphics.drawLine(130, 0, 130, 154);
                    drawRegion(graphics, spritesMedium, 72, 44, 19, 9, 28, 0);
                    drawRegion(graphics, spritesMedium, 72, 44, 19, 9, 59, 0);
                    drawRegion(graphics, spritesMedium, 72, 44, 19, 9, 90, 0);
                    drawRegion(graphics, spritesMedium, 72, 44, 19, 9, 121, 0);
                } else {
                    graphics.setClip(0, 0, 208, 194);
                    graphics.setColor(0, 255, 0);
                    graphics.drawLine(45, 0, 45, 194);
                    graphics.drawLine(84, 0, 84, 194);
                    graphics.drawLine(123, 0, 123, 194);
                    graphics.drawLine(162, 0, 162, 194);
                    drawRegion(graphics, spritesLarge, 80, 48, 23, 10, 34, 0);
                    drawRegion(graphics, spritesLarge, 80, 48, 23, 10, 73, 0);
                    drawRegion(graphics, spritesLarge, 80, 48, 23, 10, 112, 0);
                    drawRegion(graphics, spritesLarge, 80, 48, 23, 10, 151, 0);
                }
            }
            redrawLanes = false;
        }
    }

    /**
     * While the simulation's slowTimer is below 600, draws a red line across the middle of the map
     * between the margins with an end sprite at each side.
     */
    private void paintLine(Graphics graphics) {
        if (redrawLine) {
            if (simulation.slowTimer < 600) {
                if (layoutMode == 1) {
                    graphics.setClip(0, 0, 122, 114);
                    graphics.setColor(255, 0, 0);
                    graphics.drawLine(margin, 56, viewWidth - margin, 56);
                    drawRegion(graphics, spritesSmall, 125, 23, 7, 13, margin, 50);
                    drawRegion(graphics, spritesSmall, 125, 36, 7, 13, viewWidth - margin - 7, 50);
                } else if (layoutMode == 2) {
                    graphics.setClip(0, 0, 168, 154);
                    graphics.setColor(255, 0, 0);
                    graphics.drawLine(margin, 76, viewWidth - margin, 76);
                    drawRegion(graphics, spritesMedium, 145, 27, 7, 17, margin, 68);
                    drawRegion(graphics, spritesMedium, 145, 44, 7, 17, viewWidth - margin - 7, 68);
                } else {
                    graphics.setClip(0, 0, 208, 194);
                    graphics.setColor(255, 0, 0);
                    graphics.drawLine(margin, 96, viewWidth - margin, 96);
                    drawRegion(graphics, spritesLarge, 162, 33, 7, 21, margin, 86);
                    drawRegion(graphics, spritesLarge, 169, 33, 7, 21, viewWidth - margin - 7, 86);
                }
            }
            redrawLine = false;
        }
    }

    /**
     * Returns a value from min to max by rejection: each draw clears the sign bit of a random int
     * and takes it modulo max + 1, so for (1, 3) values 0 to 3 come up and 0 is redrawn. After
     * more than 1000 retries in one tick the value is forced to min; a negative result is possible
     * only when min is below 0.
     */
    public static int randomInRange(int min, int max) {
        int sign = (random.nextInt() << 1 >>> 1) % 2;
        int value = (random.nextInt() << 1 >>> 1) % (max + 1);
        while (value < min) {
            value = (random.nextInt() << 1 >>> 1) % (max + 1);
            randomTries++;
            if (randomTries > 1000) {
                value = min;
            }
        }
        if (sign == 1 && min < 0) {
            return -value;
        }
        return value;
    }

    /**
     * Returns to the menu through screen 1; mode 1 includes item 0 so the interrupted round can be
     * resumed, other modes start from item 1.
     */
    private void setMenuMode(int mode) {
        if (mode == 1) {
            minOption = 0;
        } else {
            minOption = 1;
        }
        phase = 5;
        menuIndex = minOption;
        screen = 1;
    }

    /**
     * Writes level and score to slots 1 and 2 unless newLevel is 0, and raises the high score in
     * slot 3 when newScore beats it. It runs on the game thread inside run and sets running back
     * before returning.
     */
    private void saveProgress(int newLevel, int newScore) {
        running = false;
        if (newLevel != 0) {
            settings[1] = newLevel;
            settings[2] = newScore;
            saveSetting(new StringBuffer().append(recordPrefix).append(1).toString(), 1);
            saveSetting(new StringBuffer().append(recordPrefix).append(2).toString(), 2);
        }
        if (newScore > settings[3]) {
            settings[3] = newScore;
            saveSetting(new StringBuffer().append(recordPrefix).append(3).toString(), 3);
        }
        running = true;
    }

    /**
     * Scrolls a panel 5 pixels per tick in the held direction, then clamps the offsets and sets
     * the arrows. dragX may go from 2 down to -(dragRangeLeft - 2); with dragRangeTop 126, dragY
     * runs from 32 down to -94, and an arrow shows only while scrolling that way is still
     * possible.
     */
    private void updateDrag() {
        switch (dragDirection) {
            case 1:
                if (dragX < dragMarginX) {
                    dragX += 5;
                }
                break;
            case 2:
                if (dragX > -(dragRangeLeft - dragMarginX)) {
                    dragX -= 5;
                }
                break;
            case 3:
                if (dragY < dragMarginY) {
                    dragY += 5;
                }
                break;
            case 4:
                if (dragY > -(dragRangeTop - dragMarginY)) {
                    dragY -= 5;
                }
                break;
            default:
                break;
        }
        // When the text is narrower than the panel, dragRangeLeft is 0, both limits equal the
        // margin and both side arrows stay off.
        if (dragX >= dragMarginX) {
            dragX = dragMarginX;
            arrowFlags[1] = false;
        } else {
            arrowFlags[1] = true;
        }
        if (dragX <= -(dragRangeLeft - dragMarginX)) {
            if (dragRangeLeft > 0) {
                dragX = -(dragRangeLeft - dragMarginX);
            }
            arrowFlags[2] = false;
        } else {
            arrowFlags[2] = true;
        }
        if (dragY >= dragMarginY) {
            dragY = dragMarginY;
            arrowFlags[3] = false;
        } else {
            arrowFlags[3] = true;
        }
        if (dragY <= -(dragRangeTop - dragMarginY)) {
            if (dragRangeTop > 0) {
                dragY = -(dragRangeTop - dragMarginY);
            }
            arrowFlags[4] = false;
            return;
        }
        arrowFlags[4] = true;
    }

    // mode: 1 centrado, 2 marquesina, 3 panel desplazable con ajuste de líneas.
    private void drawText(Graphics graphics, String s, int drawX, int drawY, int mode, boolean noSpacing) {
        // Measures and draws text with the glyph sheet. Every character found in text 34 advances
        // by its table width plus the letter spacing, while a space advances by its width minus
        // the spacing; noSpacing sets the spacing to 0. Modes 1 and 2 are measured and drawn on
        // every call, mode 3 is laid out into the cached arrays once.
        char matchedChar = ' ';
        int cursorX = 0;
        // Font metrics come from the language texts: letter spacing, line gap, glyph row in the
        // sheet, font height and, from the last text, the space width.
        int spacing = Integer.parseInt(text(30));
        int lineGap = Integer.parseInt(text(31));
        int glyphX = 0;
        int glyphY = Integer.parseInt(text(32));
        int glyphW = 0;
        int fontHeight = Integer.parseInt(text(33));
        int spaceWidth = Integer.parseInt(text(texts.length - 1));
        int length = s.length();
        int charsetLength = text(34).length();
        int totalWidth = 0;
        int lineWidth = 0;
        int startX = drawX;
        int breakIndex = 0;
        int rowWidth = 0;
        int wordWidth = 0;
        // Start of the glyph width table. With n characters the texts hold 36 + 2n entries, so
        // with n = 60 there are 156 and this gives 59 + 36 = 95 = 35 + n, right after the n glyph
        // x positions that begin at 35.
        int widthTableStart = (texts.length - 1 - 36) / 2 + 29 + 7;
        if (noSpacing) {
            spacing = 0;
        }
        if (mode <= 2 || mode == 3 && !textLayoutDone) {
            if (mode <= 2) {
                // Modes 1 and 2 first measure the whole string into totalWidth.
                for (int charIndex = 0; charIndex < length; charIndex++) {
                    char current = s.charAt(charIndex);
                    for (int k = 0; k < charsetLength; k++) {
                        if (current == text(34).charAt(k)) {
                            totalWidth += Integer.parseInt(text(k + widthTableStart));
                            break;
                        }
                    }
                    if (current != ' ') {
                        totalWidth += spacing;
                    } else {
                        totalWidth -= spacing;
                    }
                    if (current == ' ' && totalWidth > viewWidth - 16) {
                        wordWidth = spaceWidth;
                    }
                    // At each space, lineWidth becomes the width up to that space if the text so
                    // far still fits viewWidth minus 16, allowing one space width of slack once
                    // past it; the first space is taken even when it doesn't fit. lineWidth ends
                    // as the width of the first line for a two-line wrap.
                    if (current == ' ' && lineWidth + (totalWidth - wordWidth - lineWidth) <= viewWidth - 16
                            || current == ' ' && lineWidth + (totalWidth - lineWidth) > viewWidth - 16 && breakIndex == 0) {
                        breakIndex++;
                        lineWidth = totalWidth - spaceWidth;
                    }
                }
            }
            // Mode 1 centres on the given point: with totalWidth 100 it starts 50 pixels left and
            // half a font height up, and text wider than the limit starts half the first line left
            // and a full font height up so two lines sit around the point. Mode 2 centres only
            // text that needs no scrolling.
            switch (mode) {
                case 1:
                    if (totalWidth > viewWidth - 16 && lineWidth != 0) {
                        drawX -= lineWidth / 2;
                        drawY -= fontHeight;
                        break;
                    }
                    drawX -= totalWidth / 2;
                    drawY -= fontHeight / 2;
                    break;
                case 2:
                    if (scrollWidth == 0) {
                        scrollWidth = totalWidth + 16;
                    }
                    if (scrollWidth <= viewWidth) {
                        drawX = offsetX + viewWidth / 2 - totalWidth / 2;
                    }
                    drawY -= fontHeight / 2;
                    break;
                case 3:
                    charXs = new int[length];
                    charYs = new int[length];
                    charIds = new int[length];
                    charWidths = new int[length];
                    break;
                default:
                    break;
            }
            // Draw or layout pass: finds each character's glyph x and width in the tables, applies
            // wrapping, then advances cursorX.
            for (int charIndex = 0; charIndex < length; charIndex++) {
                char current = s.charAt(charIndex);
                for (int k = 0; k < charsetLength; k++) {
                    if (current == text(34).charAt(k)) {
                        matchedChar = text(34).charAt(k);
                        glyphX = Integer.parseInt(text(29 + k + 6));
                        glyphW = Integer.parseInt(text(k + widthTableStart));
                        break;
                    }
                }
                // Mode 3 tracks the row width so far in wordWidth; a space while it still fits the
                // panel starts the look-ahead from that space, and any other character ends it.
                if (mode == 3) {
                    if (current == matchedChar) {
                        int advanced = wordWidth + glyphW;
                        if (current != ' ') {
                            wordWidth = advanced + spacing;
                        } else {
                            wordWidth = advanced - spacing;
                        }
                    }
                    if (current == ' ' && wordWidth - spaceWidth < dragWidth) {
                        if (lineWidth == 0) {
                            breakIndex = charIndex;
                        }
                    } else {
                        lineWidth = 0;
                        breakIndex = 0;
                    }
                    // A space becomes a line break when the word after it would end past
                    // dragWidth; the scan stops without a break at the next space or newline.
                    if (breakIndex != 0) {
                        // Mide la palabra siguiente para decidir si cabe en la línea.
                        int scanIndex = breakIndex;
                        while (true) {
                            if (scanIndex >= length) {
                                break;
                            }
                            if (scanIndex != breakIndex) {
                                for (int k = 0; k < charsetLength; k++) {
                                    if (s.charAt(scanIndex) == text(34).charAt(k)) {
                                        lineWidth += Integer.parseInt(text(k + widthTableStart));
                                        break;
                                    }
                                }
                                if (s.charAt(scanIndex) != ' ') {
                                    lineWidth += spacing;
                                } else {
                                    lineWidth -= spacing;
                                }
                            } else {
                                lineWidth = wordWidth - spacing;
                            }
                            if (s.charAt(scanIndex) != '\n' && s.charAt(scanIndex) != ' ' && scanIndex > charIndex && lineWidth > dragWidth) {
                                current = '\n';
                                lineWidth = 0;
                                breakIndex = 0;
                                break;
                            }
                            if (s.charAt(scanIndex) == '\n' && scanIndex > charIndex || s.charAt(scanIndex) == ' ' && scanIndex > charIndex) {
                                lineWidth = 0;
                                breakIndex = 0;
                                break;
                            }
                            scanIndex++;
                        }
                    } else if (current == ' ' && wordWidth - spaceWidth >= dragWidth) {
                        current = '\n';
                    }
                }
                // In mode 3 a line break starts a new row at the left edge, one font height plus
                // the line gap lower.
                if (current == '\n') {
                    if (mode == 3) {
                        cursorX = 0;
                        drawX = startX;
                        drawY += fontHeight + lineGap;
                        wordWidth = 0;
                    }
                } else if (current == ' ') {
                    if (mode <= 1 && totalWidth > viewWidth - 16 && cursorX + spaceWidth >= lineWidth - 16) {
                        cursorX = -(spaceWidth - spacing);
                        if (mode == 0) {
                            drawX = startX;
                        } else {
                            drawX = startX - (totalWidth - (lineWidth + spaceWidth)) / 2;
                        }
                        drawY += fontHeight;
                        lineWidth = totalWidth - (lineWidth + spaceWidth);
                    }
                } else if (mode <= 2) {
                    drawRegion(graphics, glyphSheet, glyphX, glyphY, glyphW, fontHeight, drawX + cursorX, drawY);
                }
                // Caches each character's position and glyph, and tracks the widest row and the
                // lowest line to set how far the panel can scroll.
                if (mode == 3) {
                    charXs[charIndex] = drawX + cursorX;
                    charYs[charIndex] = drawY;
                    if (cursorX <= 0) {
                        rowWidth = 0;
                    }
                    if (current == matchedChar) {
                        charIds[charIndex] = glyphX;
                        charWidths[charIndex] = glyphW;
                        int advanced = rowWidth + glyphW;
                        if (current != ' ') {
                            rowWidth = advanced + spacing;
                        } else {
                            rowWidth = advanced - spacing;
                        }
                    }
                    // The horizontal range is how far the widest row, plus one space, runs past
                    // the panel: a row of 250 in a panel of 172 with a 4-pixel space gives 82.
                    if (dragRangeLeft < rowWidth - spacing && rowWidth - spacing > dragWidth) {
                        dragRangeLeft = rowWidth - spacing + spaceWidth - dragWidth;
                    }
                    // The vertical range is how far the last line, plus the line gap, runs below
                    // the panel height: a bottom at 300 with a gap of 2 in a panel 176 high gives
                    // 126.
                    if (drawY + fontHeight > dragHeight - dragMarginY) {
                        dragRangeTop = drawY + fontHeight + lineGap - dragHeight;
                    }
                }
                if (current == matchedChar) {
                    int advanced = cursorX + glyphW;
                    if (current != ' ') {
                        cursorX = advanced + spacing;
                    } else {
                        cursorX = advanced - spacing;
                    }
                }
            }
            textLayoutDone = true;
        }
        // Draws only cached glyphs whose box overlaps the panel rectangle at the margins, shifted
        // by the current scroll offsets.
        if (mode == 3) {
            int baseX = offsetX + dragX;
            int baseY = offsetY + dragY;
            int clipX = offsetX + dragMarginX;
            int clipY = offsetY + dragMarginY;
            for (int index = 0; index < length; index++) {
                char current = s.charAt(index);
                if (current != '\n' && current != ' ' && baseX + charXs[index] + charWidths[index] > clipX
                        && baseX + charXs[index] < clipX + dragWidth && baseY + charYs[index] + fontHeight > clipY && baseY + charYs[index] < clipY + dragHeight) {
                    drawRegion(graphics, glyphSheet, charIds[index], glyphY, charWidths[index], fontHeight, baseX + charXs[index], baseY + charYs[index]);
                }
            }
        }
    }

    /**
     * Draws s as exactly digits sprites, padding it on the left with zeros: "42" with 6 digits
     * becomes "000042". Each digit is taken from x glyphWidth times its value in the layout's
     * digit image and placed glyphWidth + gap further right, 9 pixels in layout 2 with gap 1.
     */
    public final void drawNumber(Graphics graphics, String s, int x, int y, int digits, int gap) {
        String padding = "";
        int length;
        String padded;
        if ((length = s.length()) < digits) {
            for (int index = length; index < digits; index++) {
                if (padding == "") {
                    padding = "0";
                } else {
                    padding = padding.concat("0");
                }
            }
            padded = padding.concat(s);
        } else {
            padded = s;
        }
        int index = 0;
        int offset = 0;
        while (index < digits) {
            int sourceX = glyphWidth * Integer.parseInt(String.valueOf(padded.charAt(index)));
            if (layoutMode == 1) {
                drawRegion(graphics, digitsSmall, sourceX, 0, glyphWidth, glyphHeight, x + offset, y);
            } else if (layoutMode == 2) {
                drawRegion(graphics, digitsMedium, sourceX, 0, glyphWidth, glyphHeight, x + offset, y);
            } else {
                drawRegion(graphics, digitsLarge, sourceX, 0, glyphWidth, glyphHeight, x + offset, y);
            }
            index++;
            offset += glyphWidth + gap;
        }
    }

    /**
     * Sets the view for the menu (mode 2, at most 220 by 220), full screen (mode 1) or the round
     * (mode 3), then centres it. Mode 3 picks layoutMode from the screen: 240 by 320 gives layout
     * 3 with a 208 by 261 view at offsetX 120 - 104 = 16 and offsetY 160 - 130 = 30.
     */
    private void setLayout(int mode) {
        viewWidthMax = screenWidth;
        viewHeightMax = screenHeight;
        if (mode == 1) {
            viewWidthMax = screenWidth;
            viewHeightMax = screenHeight;
        } else if (mode == 2) {
            if (screenWidth > 220) {
                viewWidthMax = 220;
            }
            if (screenHeight > 220) {
                viewHeightMax = 220;
            }
        } else if (mode == 3) {
            if (screenWidth >= 208 && screenHeight >= 261) {
                layoutMode = 3;
            } else if (screenWidth >= 168 && screenHeight >= 206) {
                layoutMode = 2;
            } else {
                layoutMode = 1;
            }
            if (layoutMode == 1) {
                viewWidthMax = 122;
                viewHeightMax = 128;
                margin = 10;
                topOffset = 0;
                barHeight = 14;
                glyphWidth = 6;
                glyphHeight = 7;
                paddleSpeed = 4;
                shotSpeed = 4;
                driftSpeed = 1;
            } else if (layoutMode == 2) {
                viewWidthMax = 168;
                viewHeightMax = 206;
                margin = 15;
                topOffset = 22;
                barHeight = 30;
                glyphWidth = 8;
                glyphHeight = 9;
                paddleSpeed = 5;
                shotSpeed = 5;
                driftSpeed = 2;
            } else {
                viewWidthMax = 208;
                viewHeightMax = 261;
                margin = 17;
                topOffset = 26;
                barHeight = 41;
                glyphWidth = 10;
                glyphHeight = 11;
                paddleSpeed = 6;
                shotSpeed = 6;
                driftSpeed = 3;
            }
        }
        // A screen larger than the maximum centres the view; a smaller one uses the whole screen
        // with no offset.
        if (screenWidth > viewWidthMax) {
            offsetX = screenWidth / 2 - viewWidthMax / 2;
            viewWidth = viewWidthMax;
        } else {
            offsetX = 0;
            viewWidth = screenWidth;
        }
        if (screenHeight > viewHeightMax) {
            offsetY = screenHeight / 2 - viewHeightMax / 2;
            viewHeight = viewHeightMax;
            return;
        }
        offsetY = 0;
        viewHeight = screenHeight;
    }

    /**
     * Paints the screen outside the view black with a light border line along each edge of the
     * view, for the sides only when offsetX is above 0 and for top and bottom only when offsetY is
     * above 0.
     */
    private void drawTopBar(Graphics graphics) {
        int left = offsetX;
        int top = offsetY;
        int areaWidth = viewWidth;
        int areaHeight = viewHeight;
        if (left > 0) {
            graphics.setClip(0, top, left, areaHeight);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, top, left, areaHeight);
            graphics.setColor(240, 240, 240);
            graphics.drawLine(left - 1, top, left - 1, top + areaHeight);
            graphics.setClip(left + areaWidth, top, screenWidth - (left + areaWidth), areaHeight);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(left + areaWidth, top, screenWidth - (left + areaWidth), areaHeight);
            graphics.setColor(240, 240, 240);
            graphics.drawLine(left + areaWidth, top, left + areaWidth, top + areaHeight);
        }
        if (top > 0) {
            graphics.setClip(0, 0, screenWidth, top);
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, screenWidth, top);
            graphics.setColor(240, 240, 240);
            graphics.drawLine(left - 1, top - 1, left + areaWidth, top - 1);
            graphics.setClip(0, top + areaHeight, screenWidth, screenHeight - (top + areaHeight));
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, top + areaHeight, screenWidth, screenHeight - (top + areaHeight));
            graphics.setColor(240, 240, 240);
            graphics.drawLine(left - 1, top + areaHeight, left + areaWidth, top + areaHeight);
        }
    }

    // Reconstruye el PNG: cabecera fija + cuerpo del archivo + bloque IEND.
    private Image loadImage(String name, String extension) {
        // size starts at 13 so the array ends up 13 bytes larger than the resource: 16 header
        // bytes replace the 11 signature bytes and 8 trailer bytes are added, e.g. a 1000-byte
        // file gives 1013 bytes with 989 body bytes.
        int size = 13;
        byte[] data = null;
        byte[] header = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82};
        byte[] trailer = {73, 69, 78, 68, -82, 66, 96, -126};
        String signature = "";
        Image image = null;
        try {
            InputStream resourceAsStream = getClass()
                    .getResourceAsStream(new StringBuffer().append("/x/g/").append(name).append(extension).toString());
            // First pass only counts the resource bytes to size the array; the stream is then
            // reopened to read them.
            while (resourceAsStream.read() != -1) {
                size++;
            }
            data = new byte[size];
            resourceAsStream.close();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(ex).append(" ").append(name).append(extension).toString());
        }
        try {
            InputStream resourceAsStream = getClass()
                    .getResourceAsStream(new StringBuffer().append("/x/g/").append(name).append(extension).toString());
            // Only .gfc files are rebuilt: the fixed header table, then the file after its
            // 11-character signature, then the trailer table.
            if (extension.equals(".gfc")) {
                for (int index = 0; index <= 15; index++) {
                    data[index] = header[index];
                }
                for (int index = 1; index <= 11; index++) {
                    if (signature == "") {
                        signature = String.valueOf((char) resourceAsStream.read());
                    } else {
                        signature = signature.concat(String.valueOf((char) resourceAsStream.read()));
                    }
                }
                for (int index = 16; index < size - 8; index++) {
                    data[index] = (byte) resourceAsStream.read();
                }
                for (int index = size - 8; index < size; index++) {
                    data[index] = trailer[index - (size - 8)];
                }
                // A signature that doesn't match the expected string drops the data, so creating
                // the image fails and null is returned.
                if (!signature.equals("XtremeGameX")) {
                    data = null;
                    System.out.println(new StringBuffer().append("CORRUPTO ").append(name).append(extension).toString());
                }
            }
            resourceAsStream.close();
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(ex).append(" ").append(name).append(extension).toString());
        }
        try {
            // Any failure while decoding is printed and leaves the result null.
            image = Image.createImage(data, 0, data.length);
        } catch (Exception ex) {
            System.out.println(ex);
        }
        return image;
    }

    /**
     * Loads one group of images, leaving images that are already loaded alone. The group numbers
     * follow the menu phases, and group 0 holds the sheets for the menu and the round; the buffers
     * are created first on every call.
     */
    private void loadImages(int group) {
        createBuffers();
        System.gc();
        switch (group) {
            case 1:
                try {
                    if (introImage == null) {
                        introImage = Image.createImage(new StringBuffer().append("/x/g/imagen").append(imageIndex).append(".png")
                                .toString());
                    }
                    return;
                } catch (Exception ex) {
                    System.out.println(ex);
                    return;
                }
            case 2:
                if (titleImage == null) {
                    titleImage = loadImage("xgamex1", ".gfc");
                    return;
                }
                break;
            case 3:
                try {
                    if (languageImage == null) {
                        languageImage = Image.createImage("/x/g/idiomas.png");
                    }
                    return;
                } catch (Exception ex) {
                    System.out.println(ex);
                    return;
                }
            case 4:
                if (tilesImage == null) {
                    tilesImage = loadImage("xgamex2", ".gfc");
                }
                if (panelImage == null) {
                    panelImage = loadImage("xgamex3", ".gfc");
                }
                if (footerImage == null) {
                    footerImage = loadImage("xgamex4", ".gfc");
                }
                if (bubbleImage == null) {
                    bubbleImage = loadImage("xgamex5", ".gfc");
                    return;
                }
                break;
            case 9:
                if (puzzleSheet == null) {
                    puzzleSheet = loadImage(new StringBuffer().append("xgamex100").append(langIndex).toString(), ".gfc");
                }
                if (puzzleBoardA == null) {
                    puzzleBoardA = loadImage(new StringBuffer().append("xgamex200").append(langIndex).toString(), ".gfc");
                }
                if (puzzleBoardB == null) {
                    puzzleBoardB = loadImage(new StringBuffer().append("xgamex300").append(langIndex).toString(), ".gfc");
                    return;
                }
                break;
            default:
                // The menu and round sheets. The glyph sheet name ends with text 29, so the
                // language texts must be loaded first, and layoutMode must already be chosen so
                // the right size set loads.
                if (uiSheet == null) {
                    uiSheet = loadImage("xgamex7", ".gfc");
                }
                if (glyphSheet == null) {
                    glyphSheet = loadImage(new StringBuffer().append("xgamex8").append(text(29)).toString(), ".gfc");
                }
                if (layoutMode == 1) {
                    if (digitsSmall == null) {
                        digitsSmall = loadImage("xgamex9", ".gfc");
                    }
                    if (backgroundSmall == null) {
                        backgroundSmall = loadImage("xgamex12", ".gfc");
                    }
                    if (iconSmall == null) {
                        iconSmall = loadImage("xgamex15", ".gfc");
                    }
                    if (spritesSmall == null) {
                        spritesSmall = loadImage("xgamex18", ".gfc");
                    }
                } else if (layoutMode == 2) {
                    if (digitsMedium == null) {
                        digitsMedium = loadImage("xgamex10", ".gfc");
                    }
                    if (backgroundMedium == null) {
                        backgroundMedium = loadImage("xgamex13", ".gfc");
                    }
                    if (iconMedium == null) {
                        iconMedium = loadImage("xgamex16", ".gfc");
                    }
                    if (spritesMedium == null) {
                        spritesMedium = loadImage("xgamex19", ".gfc");
                    }
                } else {
                    if (digitsLarge == null) {
                        digitsLarge = loadImage("xgamex11", ".gfc");
                    }
                    if (backgroundLarge == null) {
                        backgroundLarge = loadImage("xgamex14", ".gfc");
                    }
                    if (iconLarge == null) {
                        iconLarge = loadImage("xgamex17", ".gfc");
                    }
                    if (spritesLarge == null) {
                        spritesLarge = loadImage("xgamex20", ".gfc");
                    }
                }
                // Comprueba si queda memoria suficiente antes de cargar la hoja de sprites.
                try {
                    if (scratchImage == null) {
                        scratchImage = Image.createImage(82, 109);
                        scratchOk = true;
                    }
                } catch (OutOfMemoryError ex) {
                    scratchImage = null;
                    scratchOk = false;
                    System.gc();
                }
                // The probe is dropped again at once; only scratchOk is kept to decide whether the
                // frame sheet loads.
                if (scratchImage != null) {
                    scratchImage = null;
                    System.gc();
                }
                if (scratchOk && frameSheet == null) {
                    frameSheet = loadImage("xgamex6", ".gfc");
                }
                break;
        }
    }

    /**
     * Drops the images of one group and lets the collector run; tilesImage and the group 0 sheets
     * are never freed here.
     */
    private void freeImages(int group) {
        switch (group) {
            case 1:
                introImage = null;
                break;
            case 2:
                titleImage = null;
                break;
            case 3:
                languageImage = null;
                break;
            case 4:
                panelImage = null;
                footerImage = null;
                bubbleImage = null;
                break;
            case 9:
                puzzleSheet = null;
                puzzleBoardA = null;
                puzzleBoardB = null;
                break;
            default:
                break;
        }
        System.gc();
    }

    /**
     * Allocates each drawing surface once. The full-screen buffer is skipped on double-buffered
     * devices and left null if memory runs out; the map, top strip and bottom bar layers take the
     * sizes of layoutMode, with any value other than 1 or 2 taking the 208-wide sizes.
     */
    private void createBuffers() {
        System.gc();
        try {
            if (bufferImage == null && !doubleBuffered) {
                bufferImage = Image.createImage(screenWidth, screenHeight);
                bufferGraphics = bufferImage.getGraphics();
            }
        } catch (OutOfMemoryError ex) {
            bufferGraphics = null;
            bufferImage = null;
            System.gc();
        }
        if (layoutMode == 1) {
            try {
                if (mapImage == null) {
                    mapImage = Image.createImage(122, 114);
                    mapGraphics = mapImage.getGraphics();
                }
            } catch (Exception ex) {
                System.out.println(ex);
            }
            try {
                if (barImage == null) {
                    barImage = Image.createImage(122, 14);
                    barGraphics = barImage.getGraphics();
                }
                return;
            } catch (Exception ex) {
                System.out.println(ex);
                return;
            }
        }
        if (layoutMode == 2) {
            try {
                if (mapImage == null) {
                    mapImage = Image.createImage(168, 154);
                    mapGraphics = mapImage.getGraphics();
                }
            } catch (Exception ex) {
                System.out.println(ex);
            }
            try {
                if (hudImage == null) {
                    hudImage = Image.createImage(168, 22);
                    hudGraphics = hudImage.getGraphics();
                }
            } catch (Exception ex) {
                System.out.println(ex);
            }
            try {
                if (barImage == null) {
                    barImage = Image.createImage(168, 30);
                    barGraphics = barImage.getGraphics();
                }
                return;
            } catch (Exception ex) {
                System.out.println(ex);
                return;
            }
        }
        try {
            if (mapImage == null) {
                mapImage = Image.createImage(208, 194);
                mapGraphics = mapImage.getGraphics();
            }
        } catch (Exception ex) {
            System.out.println(ex);
        }
        try {
            if (hudImage == null) {
                hudImage = Image.createImage(208, 26);
                hudGraphics = hudImage.getGraphics();
            }
        } catch (Exception ex) {
            System.out.println(ex);
        }
        try {
            if (barImage == null) {
                barImage = Image.createImage(208, 41);
                barGraphics = barImage.getGraphics();
            }
            return;
        } catch (Exception ex) {
            System.out.println(ex);
            return;
        }
    }

    /**
     * Copies a cached layer to the same place in the view: layer 1 is the map below the top strip,
     * layer 2 the top strip, any other layer the bottom bar at row 114, 176 or 220 by layout.
     */
    private void blitBuffer(Graphics graphics, int layer) {
        if (layoutMode == 1) {
            if (layer == 1) {
                blitRegion(graphics, mapImage, offsetX, offsetY, viewWidth, 114, offsetX, offsetY);
                return;
            }
            blitRegion(graphics, barImage, offsetX, offsetY + 114, viewWidth, 14, offsetX, offsetY + 114);
            return;
        }
        if (layoutMode == 2) {
            if (layer == 1) {
                blitRegion(graphics, mapImage, offsetX, offsetY + 22, viewWidth, 154, offsetX, offsetY + 22);
                return;
            }
            if (layer == 2) {
                blitRegion(graphics, hudImage, offsetX, offsetY, viewWidth, 22, offsetX, offsetY);
                return;
            }
            blitRegion(graphics, barImage, offsetX, offsetY + 176, viewWidth, 30, offsetX, offsetY + 176);
            return;
        }
        if (layer == 1) {
            blitRegion(graphics, mapImage, offsetX, offsetY + 26, viewWidth, 194, offsetX, offsetY + 26);
            return;
        }
        if (layer == 2) {
            blitRegion(graphics, hudImage, offsetX, offsetY, viewWidth, 26, offsetX, offsetY);
            return;
        }
        blitRegion(graphics, barImage, offsetX, offsetY + 220, viewWidth, 41, offsetX, offsetY + 220);
    }

    // Primera pasada: cuenta los campos; segunda pasada: los decodifica y guarda.
    private void loadRecords(String name, String extension) {
        // Reads a .dat resource of numbers separated by '|' into wordNumbers, labels or answers,
        // chosen by name. Each byte is decoded by subtracting 128 plus a shift, and the shift
        // changes after every separator.
        int cycle = 0;
        int shift = 0;
        String signature = "";
        int index = 0;
        int count = 0;
        String token = "";
        try {
            InputStream resourceAsStream;
            if ((resourceAsStream = getClass()
                    .getResourceAsStream(new StringBuffer().append("/x/g/").append(name).append(extension).toString())) != null) {
                if (extension.equals(".dat")) {
                    for (int k = 1; k <= 11; k++) {
                        if (signature == "") {
                            signature = String.valueOf((char) resourceAsStream.read());
                        } else {
                            signature = signature.concat(String.valueOf((char) resourceAsStream.read()));
                        }
                    }
                    if (signature.equals("XtremeGameX")) {
                        int read;
                        while ((read = resourceAsStream.read()) != -1) {
                            char decoded;
                            // The subtracted value runs 128 before the first separator, then 127,
                            // 126, 125 and 124, and after the fifth separator back to 127. The
                            // counting pass must move the shift the same way, or later separators
                            // would decode differently and the count would be wrong.
                            if ((decoded = (char) (read - (128 + shift))) == '|') {
                                if (decoded == '|') {
                                    cycle++;
                                    shift = -cycle;
                                    if (cycle > 3) {
                                        cycle = 0;
                                    }
                                }
                                if (decoded == '|') {
                                    count++;
                                }
                            }
                        }
                        // The separator count sizes the target array; for labels and answers it
                        // also sets wordMax to the last index.
                        if (name.equals("xgx1")) {
                            wordNumbers = new int[count];
                        } else if (name.equals("xgx2")) {
                            labels = new String[count];
                            wordMax = count - 1;
                        } else if (name.equals("xgx3")) {
                            answers = new String[count];
                            wordMax = count - 1;
                        }
                    } else {
                        System.out.println(new StringBuffer().append("CORRUPTO ").append(name).append(extension).toString());
                    }
                }
                // The decoding state is reset so the second pass starts like the first.
                cycle = 0;
                shift = 0;
                signature = "";
                resourceAsStream.close();
            } else {
                System.out.println(new StringBuffer().append("ERROR ").append(name).append(extension).toString());
            }
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(ex).append(" ").append(name).append(extension).toString());
        }
        try {
            InputStream resourceAsStream;
            if ((resourceAsStream = getClass()
                    .getResourceAsStream(new StringBuffer().append("/x/g/").append(name).append(extension).toString())) != null) {
                if (extension.equals(".dat")) {
                    for (int k = 1; k <= 11; k++) {
                        if (signature == "") {
                            signature = String.valueOf((char) resourceAsStream.read());
                        } else {
                            signature = signature.concat(String.valueOf((char) resourceAsStream.read()));
                        }
                    }
                    if (signature.equals("XtremeGameX")) {
                        int read;
                        while ((read = resourceAsStream.read()) != -1) {
                            char decoded;
                            // Only separators and decoded digits are kept; everything else is
                            // skipped.
                            if ((decoded = (char) (read - (128 + shift))) != '|' && (decoded < '0' || decoded > '9')) {
                                continue;
                            }
                            if (decoded == '|') {
                                cycle++;
                                shift = -cycle;
                                if (cycle > 3) {
                                    cycle = 0;
                                }
                            }
                            if (decoded != '|') {
                                String digit = String.valueOf(decoded);
                                if (token == "") {
                                    token = digit.toString();
                                } else {
                                    token = token.concat(digit);
                                }
                            }
                            // Each separator stores the digits read since the previous one, as an
                            // int for xgx1 and as a string otherwise, and starts a new token.
                            if (decoded == '|') {
                                if (name.equals("xgx1")) {
                                    wordNumbers[index] = Integer.parseInt(token);
                                } else if (name.equals("xgx2")) {
                                    labels[index] = token.toString();
                                } else if (name.equals("xgx3")) {
                                    answers[index] = token.toString();
                                }
                                index++;
                                token = "";
                            }
                        }
                    } else {
                        System.out.println(new StringBuffer().append("CORRUPTO ").append(name).append(extension).toString());
                    }
                }
                resourceAsStream.close();
                return;
            }
            System.out.println(new StringBuffer().append("ERROR ").append(name).append(extension).toString());
            return;
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(ex).append(" ").append(name).append(extension).toString());
            return;
        }
    }

    /**
     * Drops one loaded number list so its memory can be reclaimed.
     */
    private void releaseRecords(String name) {
        if (name.equals("xgx1")) {
            wordNumbers = null;
        } else if (name.equals("xgx2")) {
            labels = null;
        } else if (name.equals("xgx3")) {
            answers = null;
        }
        System.gc();
    }

    /**
     * Reads a text table: a short count followed by that many UTF strings, replacing texts.
     */
    private void loadText(String name, String extension) {
        try {
            InputStream resourceAsStream = getClass()
                    .getResourceAsStream(new StringBuffer().append("/x/g/").append(name).append(extension).toString());
            DataInputStream stream = new DataInputStream(resourceAsStream);
            if (resourceAsStream != null) {
                if (extension.equals(".utf")) {
                    texts = new String[stream.readShort()];
                    for (int index = 0; index < texts.length; index++) {
                        texts[index] = stream.readUTF();
                    }
                }
                resourceAsStream.close();
                return;
            }
            System.out.println(new StringBuffer().append("ERROR ").append(name).append(extension).toString());
            return;
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append(ex).append(" ").append(name).append(extension).toString());
            return;
        }
    }

    /**
     * No bounds check: an index outside the table throws.
     */
    private static String text(int index) {
        return texts[index];
    }

    /**
     * Reads one slot from its own record store, where record 1 holds a 4-byte int. An empty store
     * gets the slot's default (0, 1, 0, 0, 44, 1 for slots 0 to 5) and that default is written as
     * its first record; errors are printed and leave the slot as it was.
     */
    private static void loadSetting(String name, int slot) {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore(name, true)).getNumRecords() == 0) {
                if (slot == 0) {
                    settings[0] = 0;
                } else if (slot == 1) {
                    settings[1] = 1;
                } else if (slot == 2) {
                    settings[2] = 0;
                } else if (slot == 3) {
                    settings[3] = 0;
                } else if (slot == 4) {
                    settings[4] = 44;
                } else if (slot == 5) {
                    settings[5] = 1;
                }
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream dataStream;
                    (dataStream = new DataOutputStream(stream)).writeInt(settings[slot]);
                    dataStream.flush();
                    byte[] bytes = stream.toByteArray();
                    store.addRecord(bytes, 0, bytes.length);
                    stream.close();
                    dataStream.close();
                } catch (Exception ex) {
                    System.out.println(ex);
                }
            } else {
                byte[] record;
                if ((record = store.getRecord(1)) != null) {
                    try {
                        ByteArrayInputStream stream = new ByteArrayInputStream(record);
                        DataInputStream dataStream = new DataInputStream(stream);
                        settings[slot] = dataStream.readInt();
                        stream.reset();
                        stream.close();
                        dataStream.close();
                    } catch (Exception ex) {
                        System.out.println(ex);
                    }
                }
            }
            store.closeRecordStore();
            return;
        } catch (Exception ex) {
            System.out.println(ex);
            return;
        }
    }

    /**
     * Writes settings[slot] as a 4-byte int over record 1 of the slot's store. By the time any
     * save happens, loading step 1 has given every store its record, so the overwrite branch is
     * the one taken.
     */
    private static void saveSetting(String name, int slot) {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore(name, true)).getNumRecords() == 0) {
                if (slot == 0) {
                    settings[0] = 0;
                } else if (slot == 1) {
                    settings[1] = 1;
                } else if (slot == 2) {
                    settings[2] = 0;
                } else if (slot == 3) {
                    settings[3] = 0;
                } else if (slot == 4) {
                    settings[4] = 44;
                } else if (slot == 5) {
                    settings[5] = 1;
                }
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream dataStream;
                    (dataStream = new DataOutputStream(stream)).writeInt(settings[slot]);
                    dataStream.flush();
                    byte[] bytes = stream.toByteArray();
                    store.addRecord(bytes, 0, bytes.length);
                    stream.close();
                    dataStream.close();
                } catch (Exception ex) {
                    System.out.println(ex);
                }
            } else {
                // Overwrites record 1 in place, so each store keeps a single record.
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    DataOutputStream dataStream;
                    (dataStream = new DataOutputStream(stream)).writeInt(settings[slot]);
                    dataStream.flush();
                    byte[] bytes = stream.toByteArray();
                    store.setRecord(1, bytes, 0, bytes.length);
                    stream.close();
                    dataStream.close();
                } catch (Exception ex) {
                    System.out.println(ex);
                }
            }
            store.closeRecordStore();
            return;
        } catch (Exception ex) {
            System.out.println(ex);
            return;
        }
    }
}
