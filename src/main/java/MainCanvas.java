/*
 * Runs a game on a fixed 240x320 layout as a tick-driven state machine. The constructor sets the
 * shared static state, reads the save record and starts gameThread. From then on run() handles one
 * gameState per pass, requests a repaint and sleeps 50 ms. paint() draws whatever the current
 * gameState and subState select, and some branches also change state: intro phases, the end of
 * state 12, and closing the in-game menu. Key events go to KeyController, which shares static
 * flags with this class (gameOverShown, inSubMenu, pairIndex). Save data is sixteen ints held in
 * one record-store record.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Game canvas and state machine: run() advances gameState about every 50 ms on its own thread,
 * while paint() draws and also moves some states on (intro phases, state 12 to 11, the menu
 * sequence in state 6). Most state is static, so both threads read and write the same fields.
 */
public class MainCanvas extends Canvas implements Runnable
{
    /**
     * Started as the last step of the constructor and runs run() for as long as running stays
     * true.
     */
    public Thread gameThread;
    StageLayer stageLayer;
    Assets messages;
    Hud hud;
    KeyController keyHandler;
    BitmapFont fontRenderer;
    /**
     * Full-width digit characters indexed by value, so digitLabels[3] is the label for page 3; an
     * index outside 0..9 throws.
     */
    String[] digitLabels = {"０", "１", "２", "３", "４", "５", "６", "７", "８", "９"};
    /**
     * Holds the code of the key most recently pressed and goes back to 0 on any release.
     */
    public static int lastKey;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Main state. run() handles 0 to 6 and 9 to 14, and paint() also draws 8, 13, 15 and 16. At
     * startup it goes 0, 14, 1, one step per tick.
     */
    public static int gameState;
    /**
     * Only read while gameState is 6. Values 1 to 3 are active play and equal the mode, 6 is the
     * in-game menu or sub-menu, 7 is a result overlay, and 8 waits for the mode sprite to finish.
     */
    public static int subState;
    /**
     * Added to fixed base indices in state 3: titleImages[6 + A], subtitleImages[0 + B],
     * titleImages[1 + C], titleImages[2 + D]. The starting values -6, 1, 1, 1 select
     * titleImages[0], subtitleImages[1], titleImages[2] and titleImages[3].
     */
    public static int titleOffsetA;
    public static int titleOffsetB;
    public static int titleOffsetC;
    public static int titleOffsetD;
    public static int spareCounter;
    /**
     * Row of the in-game menu arrow, 0 to 4; paint() draws no arrow for any other value.
     */
    public static int gameMenuCursor;
    /**
     * A value of 1 makes the next menu close reset the game and enter state 9; paint() sets it
     * back to 0 when that happens.
     */
    public static int restartAfterMenu;
    /**
     * Chooses where the arrow sits next to playerImage in the sub-menu: 0 is level with the image
     * and 1 is lower. Other values draw no arrow.
     */
    public static int arrowMode;
    /**
     * Counts ticks in states 3, 4, 5 and 11. Only state 3 reads it, taking it mod 9 to time the
     * bobbing.
     */
    public static int frameCounter;
    public static int offsetMin;
    public static int offsetMax;
    public static int screenEdge;
    /**
     * Y rows of the four stacked title images drawn in state 3.
     */
    private static int titleY1;
    private static int titleY2;
    private static int titleY3;
    private static int titleY4;
    /**
     * Counts ticks in state 10; at 12 it resets and play resumes.
     */
    private int pauseTicks;
    /**
     * Grows by 4 per tick in state 10, so the banner rises 48 px over 12 ticks and then snaps back
     * to 0.
     */
    private int scrollOffset;
    /**
     * Vertical bob applied in opposite directions to topImage and bottomImage in state 3.
     */
    private int bobOffset;
    public static Random random;
    /**
     * Random value from 0 to 2, picked once at construction.
     */
    private int initialChoice;
    /**
     * Screen positions of the score, stage and timer numbers drawn by the three drawWorld methods.
     */
    private int scoreX;
    private int scoreY;
    private int levelX;
    private int levelY;
    private int timerX;
    private int timerY;
    /**
     * Origin of the options panel and the stage-select panels; most panel coordinates are offsets
     * from this point.
     */
    public static int panelX;
    public static int panelY;
    /**
     * Position of playerImage in the sub-menu; the selection arrow is placed just to its left.
     */
    private int spriteX;
    private int spriteY;
    /**
     * X of the banner that rises in state 10.
     */
    private int bannerX;
    /**
     * Tick count that drives advanceSway(). run() increments it in state 11 and paint() increments
     * it in state 4, so the sway speed there follows how often paint runs.
     */
    public static int animTick;
    /**
     * Horizontal arrow offset of -2, 0 or +2 computed by advanceSway(). It is added to left arrows
     * and subtracted from right arrows.
     */
    public static int swayOffset;
    /**
     * Counts ticks in subState 8 after gameOverShown is set, and resets each time it reaches a
     * multiple of 6.
     */
    private int cycleCounter;
    /**
     * Pixel step between digits in the number helpers, and the per-digit pitch passed to
     * drawNumberSpaced.
     */
    private int digitSpacing;
    /**
     * Highlighted options row in state 4, 0 to 2. It is forced to 0 whenever selectedMode is 3.
     */
    public static int menuCursor;
    /**
     * Opened in the constructor. loadRecord, saveNewRecord and updateRecord each close the store
     * they are given when they succeed.
     */
    public static RecordStore saveStore;
    /**
     * Sixteen ints stored as one 64-byte record; element 0 is copied into highScore on load.
     */
    public static int[] saveData;
    public static int highScore;
    /**
     * Starts at 1. State 5 uses helpPage - 1 as a banner frame and helpPage as a digitLabels
     * index, so it must stay between 1 and 9.
     */
    public static int helpPage;
    /**
     * One player each for the menu, the three modes and the logo; hideNotify stops all five when
     * music is not muted.
     */
    public static MusicPlayer menuMusic ;
    public static MusicPlayer modeMusicA;
    public static MusicPlayer modeMusicB;
    public static MusicPlayer modeMusicC;
    public static MusicPlayer logoMusic;
    /**
     * Starts true. While it is true, run() and hideNotify make no play or stop calls, and the
     * options panel shows the checkbox in frame 1.
     */
    public static boolean musicMuted;
    /**
     * Toggles drawn on the options panel: optionOneOn selects a checkbox frame, and optionTwoOn
     * selects a slider frame and two radio frames.
     */
    public static boolean optionOneOn;
    public static boolean optionTwoOn;
    /**
     * Both become true when the opening menu sprite finishes, and both go false when the closing
     * sprite finishes; the closing branch needs both set.
     */
    public static boolean gameMenuOpen;
    /**
     * Controls the corner image drawn by the drawWorld methods; it is false only while the opening
     * menu sprite is playing.
     */
    public static boolean showCorner;
    public static boolean gameMenuShown;
    /**
     * Set once the mode's stage-select panel finishes its animation; paint() then draws arrows,
     * cursors and stage digits on it.
     */
    public static boolean panelShown;
    /**
     * Mode 1 to 3, chosen by copying subState during play. It picks the world, the mode sprite
     * (16, 17 or 18) and the stage-select panel. Any other value draws no world.
     */
    public static int selectedMode;
    /**
     * Saved by hideNotify before it switches to the pause state 8, so the state in use before the
     * pause is kept.
     */
    public static int previousState;
    public static int previousSubState;
    public static boolean extraShown;
    /**
     * Condition of the run() loop; the loop exits at the next check after it is set to false.
     */
    public static boolean running;
    /**
     * Intro phase 0 to 3, advanced from paint(). run() leaves state 1 only once it reads 3.
     */
    static public byte phase = 0;

    /**
     * Counts paint calls in intro phase 2; at 38 the intro resources are released and phase
     * becomes 3.
     */
    int fadeTicks;
    /**
     * Counts paint calls in intro phase 0; the tenth call switches to phase 1.
     */
    int introTicks = 0;
    /**
     * Built in the constructor from the loaded logo resource and set to null when phase 2 ends.
     */
    IntroAnimation introAnimation;

    /**
     * Used to load the intro logo, then dropped together with introAnimation once the intro ends.
     */
    ResourceLoader loader = new ResourceLoader();
    
    /**
     * Resets every static field, so building a second canvas also resets the shared state. The
     * thread is started last, so run() sees fully set fields on its first pass.
     */
    public MainCanvas()
    {
        fontRenderer = new BitmapFont("/font.dat", true);
        gameState = 0;
        spareCounter = 0;
        menuCursor = 0;
        gameMenuCursor = 0;
        restartAfterMenu = 0;
        arrowMode = 0;
        // Full-screen mode is requested before the size is read so the measurement covers the
        // whole display; the values are then replaced by the fixed layout size.
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // the layout is fixed to 240x320 regardless of the device screen
        screenWidth = 240;
        screenHeight = 320;
        random = new Random();
        stageLayer = new StageLayer();
        keyHandler = new KeyController();
        messages = new Assets();
        hud = new Hud();
        menuMusic = new MusicPlayer();
        modeMusicA = new MusicPlayer();
        modeMusicB = new MusicPlayer();
        modeMusicC = new MusicPlayer();
        logoMusic = new MusicPlayer();
        highScore = 0;
        saveData = new int[16];
        musicMuted = true;
        optionOneOn = true;
        optionTwoOn = true;
        gameMenuOpen = false;
        showCorner = true;
        gameMenuShown = false;
        panelShown = false;
        frameCounter = 0;
        cycleCounter = 0;
        helpPage = 1;
        extraShown = false;
        running = true;
        bobOffset = 0;
        swayOffset = 0;
        titleOffsetA = -6;
        titleOffsetB = 1;
        titleOffsetC = 1;
        titleOffsetD = 1;
        titleY1 = 118;
        titleY2 = 144;
        titleY3 = 178;
        titleY4 = 200;
        offsetMin = -80;
        offsetMax = 80;
        screenEdge = 240;
        // Must come after random is assigned above, because randomInRange reads the static random.
        initialChoice = randomInRange(0, 2);
        scoreX = 63;
        scoreY = 11;
        levelX = 191;
        levelY = 172;
        timerX = 191;
        timerY = 228;
        digitSpacing = 15;
        panelX = 32;
        panelY = 60;
        spriteX = 92;
        spriteY = 144;
        bannerX = 82;
        // openStore returns null if the store cannot be opened, which is why the record count
        // check below tests for null first.
        saveStore = openStore("elos", true);
        try
        {
            // Record ids in a record store start at 1, so id 1 is the first record ever added.
            // loadRecord also closes the store once it has read it.
            if (saveStore != null && saveStore.getNumRecords() > 0)
            {
                loadRecord(saveStore, 1);
            }
        }
        catch (RecordStoreNotOpenException e)
        {
            e.printStackTrace();
        }
        Resource logo = loader.load("/logo/game.anu");
        // Centres a 176x220 animation: (240 - 176) >> 1 = 32 and (320 - 220) >> 1 = 50.
        introAnimation = new IntroAnimation(logo, (screenWidth - 176) >> 1, (screenHeight - 220) >> 1);
        gameThread = new Thread(this);
        gameThread.start();
    }
    
    /**
     * Each pass handles the current gameState once, asks for a repaint and sleeps 50 ms, which
     * gives about twenty ticks per second plus the time the work takes. paint() runs on the UI
     * thread and can change gameState between passes.
     */
    public void run()
    {
        while (running)
        {
            switch (gameState)
            {
                // Enters state 0's assets and moves on through 14 to 1, one tick per step.
                case 0:
                    Assets.enterState(gameState);
                    gameState = 14;
                    break;
                case 1:
                    // wait until the intro sequence in paint() has finished
                    if (phase == 3)
                    {
                        if (!musicMuted)
                        {
                            logoMusic.stop();
                            menuMusic.play("/music/menu.mid");
                        }
                        gameState = 2;
                    }
                    break;
                // Holds on sprite 10 until its animation reports finished, then shows the title
                // screen.
                case 2:
                    Assets.enterState(gameState);
                    if (Assets.sprites[10].isFinished())
                    {
                        gameState = 3;
                    }
                    break;
                // In the steady cycle, frameCounter mod 9 gives bobOffset 0 at remainders 0 and 1,
                // and -3 from remainder 2 through 8. Top and bottom images therefore spread 3 px
                // apart for seven of every nine ticks.
                case 3:
                    Assets.enterState(gameState);
                    frameCounter++;
                    if (frameCounter % 9 == 0)
                    {
                        bobOffset += 3;
                    }
                    else if (frameCounter % 9 == 1)
                    {
                        bobOffset = 0;
                    }
                    else if (frameCounter % 9 == 2)
                    {
                        bobOffset -= 3;
                    }
                    break;
                // States 4 and 5 only count frames here; all their drawing and cursor logic is in
                // paint() and the key handler.
                case 4:
                    frameCounter++;
                    break;
                case 5:
                    frameCounter++;
                    break;
                case 6:
                    Assets.enterState(gameState);
                    // subState 8: once the selected mode's sprite (16, 17 or 18) finishes, it is
                    // rewound and put in state 1. After that, every sixth tick with gameOverShown
                    // set opens the sub-menu in subState 6.
                    switch (subState)
                    {
                        case 8:
                            if (selectedMode == 1 && Assets.sprites[16].isFinished())
                            {
                                Assets.sprites[16].setFrame(0);
                                Assets.sprites[16].setState(1);
                                KeyController.gameOverShown = true;
                            }
                            if (selectedMode == 2 && Assets.sprites[17].isFinished())
                            {
                                Assets.sprites[17].setFrame(0);
                                Assets.sprites[17].setState(1);
                                KeyController.gameOverShown = true;
                            }
                            if (selectedMode == 3 && Assets.sprites[18].isFinished())
                            {
                                Assets.sprites[18].setFrame(0);
                                Assets.sprites[18].setState(1);
                                KeyController.gameOverShown = true;
                            }
                            // gameOverShown is not cleared here. Starting from cycleCounter 0, the
                            // sub-menu opens after six ticks, about 300 ms.
                            if (KeyController.gameOverShown)
                            {
                                cycleCounter++;
                                if (cycleCounter % 6 == 0)
                                {
                                    cycleCounter = 0;
                                    KeyController.inSubMenu = true;
                                    subState = 6;
                                }
                            }
                            break;
                        // subState 1..3 is active play, and its value is the selected mode, so it
                        // is copied to selectedMode.
                        case 3:
                        case 2:
                        case 1:
                            selectedMode = subState;
                            stageLayer.update();
                            hud.update();
                            Hud.refresh();
                            break;
                        default:
                            break;
                    }
                    break;
                // All three branches do the same thing: when transition sprite 12 finishes, it is
                // rewound and play resumes in the current mode. With any other selectedMode the
                // state stays at 9.
                case 9:
                    Assets.enterState(gameState);
                    if (selectedMode == 1 && Assets.sprites[12].isFinished())
                    {
                        Assets.sprites[12].setFrame(0);
                        gameState = 6;
                        subState = selectedMode;
                    }
                    if (selectedMode == 2 && Assets.sprites[12].isFinished())
                    {
                        Assets.sprites[12].setFrame(0);
                        gameState = 6;
                        subState = selectedMode;
                    }
                    if (selectedMode == 3 && Assets.sprites[12].isFinished())
                    {
                        Assets.sprites[12].setFrame(0);
                        gameState = 6;
                        subState = selectedMode;
                    }
                    break;
                // Twelve ticks at +4 move the banner up 48 px. Then the counters reset and play
                // resumes in subState selectedMode.
                case 10:
                    pauseTicks++;
                    if (pauseTicks % 1 == 0)
                    {
                        scrollOffset += 4;
                    }
                    if (pauseTicks == 12)
                    {
                        pauseTicks = 0;
                        scrollOffset = 0;
                        gameState = 6;
                        subState = selectedMode;
                    }
                    break;
                case 11:
                    Assets.enterState(gameState);
                    // The panel shows the stage under the cursor, and that stage is the one state 9
                    // starts.
                    StageLayer.currentStage = StageLayer.nextStage = StageLayer.row;
                    animTick++;
                    // Arrow sway here runs at the tick rate, because it is driven from run() and
                    // not from paint().
                    advanceSway();
                    frameCounter++;
                    // When the mode's panel finishes its entry animation, it is pinned at (panelX,
                    // panelY) and put in state 1. panelShown then lets paint() draw on top of it.
                    if (selectedMode == 1 && Assets.panelA.isFinished())
                    {
                        Assets.panelA.setPosition(panelX, panelY);
                        Assets.panelA.setState(1);
                        panelShown = true;
                    }
                    if (selectedMode == 2 && Assets.panelB.isFinished())
                    {
                        Assets.panelB.setPosition(panelX, panelY);
                        Assets.panelB.setState(1);
                        panelShown = true;
                    }
                    if (selectedMode == 3 && Assets.panelC.isFinished())
                    {
                        Assets.panelC.setPosition(panelX, panelY);
                        Assets.panelC.setState(1);
                        panelShown = true;
                    }
                    break;
                // run() rewinds sprite 10 every tick, while paint() switches to state 11 once it
                // draws that sprite on its last frame.
                case 12:
                    Assets.sprites[10].setFrame(0);
                    Assets.enterState(gameState);
                    break;
                case 14:
                    gameState = 1;
                    break;
                default:
                    break;
            }
            // repaint() only queues a paint request, so the drawn frame can already reflect a
            // later state than the one just handled.
            repaint();
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Clears the screen to white, then draws by gameState. Intro phases, the end of state 12 and
     * the in-game menu close also change state here, so the pace of these depends on paint calls
     * and not on run() ticks.
     */
    protected void paint(Graphics graphics)
    {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        switch (gameState)
        {
            case 1:
                switch (phase)
                {
                    // Phase 0 lasts ten paint calls. The logo is drawn centred with anchor 20,
                    // which is TOP|LEFT, and again at the origin, both clipped to the top 260
                    // rows.
                    case 0:
                        introTicks++;
                        if (introTicks == 10)
                        {
                            introTicks = 0;
                            phase = 1;
                        }
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.setClip(0, 0, screenWidth, 260);
                        if (Assets.logoImage != null)
                        {
                            graphics.drawImage(Assets.logoImage, (screenWidth - Assets.logoImage.getWidth()) >> 1, (screenHeight - Assets.logoImage.getHeight()) >> 1, 20);
                            graphics.drawImage(Assets.logoImage, 0, 0, 0);
                        }
                        // Restores the full clip so later drawing in this and following frames is
                        // not cut at row 260.
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        break;
                    case 1:
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        if (Assets.logoImage != null)
                        {
                            graphics.drawImage(Assets.logoImage, (screenWidth - Assets.logoImage.getWidth()) >> 1, (screenHeight - Assets.logoImage.getHeight()) >> 1, 20);
                        }
                        break;
                    // When phase 2 ends, the intro objects and the logo image are dropped so they
                    // can be garbage-collected, and phase 3 lets run() move on.
                    case 2:
                        fadeTicks++;
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.setClip(0, 0, screenWidth, screenHeight);
                        introAnimation.draw(graphics);
                        if (fadeTicks >= 38)
                        {
                            fadeTicks = 0;
                            loader = null;
                            introAnimation = null;
                            Assets.logoImage = null;
                            phase = 3;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                graphics.setColor(0);
                if (Assets.sprites[10] != null)
                {
                    Assets.sprites[10].draw(graphics);
                }
                break;
            // Title screen: tiled background, four slot images at x 64, 96, 128 and 144, the
            // bobbing top and bottom images, and four title images each centred with (240 - width)
            // / 2.
            case 3:
                drawScrollingBackground(graphics);
                for (int i = 0; i < 3; i++)
                {
                    graphics.drawImage(Assets.slotImage, 64 + i * 32, 112, 0);
                }
                graphics.drawImage(Assets.slotImage, 144, 112, 0);
                graphics.drawImage(Assets.topImage, 112, 105 + bobOffset, 0);
                graphics.drawImage(Assets.bottomImage, 112, 221 - bobOffset, 0);
                graphics.drawImage(Assets.titleImages[6 + titleOffsetA], (screenWidth - Assets.titleImages[6 + titleOffsetA].getWidth()) / 2, titleY1, 0);
                graphics.drawImage(Assets.subtitleImages[0 + titleOffsetB], (screenWidth - Assets.subtitleImages[0 + titleOffsetB].getWidth()) / 2, titleY2, 0);
                graphics.drawImage(Assets.titleImages[1 + titleOffsetC], (screenWidth - Assets.titleImages[1 + titleOffsetC].getWidth()) / 2, titleY3, 0);
                graphics.drawImage(Assets.titleImages[2 + titleOffsetD], (screenWidth - Assets.titleImages[2 + titleOffsetD].getWidth()) / 2, titleY4, 0);
                if (Assets.sprites[15] != null)
                {
                    Assets.sprites[15].draw(graphics);
                }
                break;
            // Options panel. In mode 3 only the first checkbox row is shown and the cursor is held
            // on it. Otherwise all toggles are drawn, and the cursor row is redrawn with swaying
            // arrows at y 41, 66 or 92 plus panelY.
            case 4:
                drawScrollingBackground(graphics);
                Assets.menuFrame.draw(graphics);
                graphics.drawImage(Assets.panelImage, 44 + panelX, 7 + panelY, 0);
                if (selectedMode == 3)
                {
                    menuCursor = 0;
                    // A muted state shows checkbox frame 1 and an unmuted state frame 0, the same
                    // mapping used by every music checkbox below.
                    if (!musicMuted)
                    {
                        Assets.drawToggle(graphics, Assets.checkboxImage, 0, 0, 129 + panelX, 42 + panelY);
                    }
                    else
                    {
                        Assets.drawToggle(graphics, Assets.checkboxImage, 0, 1, 129 + panelX, 42 + panelY);
                    }
                    animTick++;
                    advanceSway();
                    graphics.drawImage(Assets.arrowLeftImage, 109 + panelX + swayOffset, 41 + panelY, 0);
                    graphics.drawImage(Assets.arrowRightImage, 157 + panelX - swayOffset, 41 + panelY, 0);
                    graphics.drawImage(Assets.tipImage, 13 + panelX, 64 + panelY, 0);
                }
                else
                {
                    if (!musicMuted)
                    {
                        Assets.drawToggle(graphics, Assets.checkboxImage, 0, 0, 129 + panelX, 42 + panelY);
                    }
                    else
                    {
                        Assets.drawToggle(graphics, Assets.checkboxImage, 0, 1, 129 + panelX, 42 + panelY);
                    }
                    if (optionOneOn)
                    {
                        Assets.drawToggle(graphics, Assets.checkboxImage, 0, 0, 129 + panelX, 66 + panelY);
                    }
                    else
                    {
                        Assets.drawToggle(graphics, Assets.checkboxImage, 0, 1, 129 + panelX, 66 + panelY);
                    }
                    // optionTwoOn false gives slider frame 0 and both radios frame 1; true gives
                    // the opposite.
                    if (!optionTwoOn)
                    {
                        Assets.drawToggle(graphics, Assets.sliderImage, 0, 0, 31 + panelX, 121 + panelY);
                        Assets.drawToggle(graphics, Assets.radioImage, 0, 1, 129 + panelX, 92 + panelY);
                        Assets.drawToggle(graphics, Assets.radioImage, 0, 1, 18 + panelX, 134 + panelY);
                    }
                    else
                    {
                        Assets.drawToggle(graphics, Assets.sliderImage, 0, 1, 31 + panelX, 121 + panelY);
                        Assets.drawToggle(graphics, Assets.radioImage, 0, 0, 129 + panelX, 92 + panelY);
                        Assets.drawToggle(graphics, Assets.radioImage, 0, 0, 18 + panelX, 134 + panelY);
                    }
                    // The cursor row's toggle is drawn a second time before its arrows. animTick
                    // advances once per paint here, so the arrows sway at the paint rate.
                    switch (menuCursor)
                    {
                        case 0:
                            if (!musicMuted)
                            {
                                Assets.drawToggle(graphics, Assets.checkboxImage, 0, 0, 129 + panelX, 42 + panelY);
                            }
                            else
                            {
                                Assets.drawToggle(graphics, Assets.checkboxImage, 0, 1, 129 + panelX, 42 + panelY);
                            }
                            animTick++;
                            advanceSway();
                            graphics.drawImage(Assets.arrowLeftImage, 109 + panelX + swayOffset, 41 + panelY, 0);
                            graphics.drawImage(Assets.arrowRightImage, 157 + panelX - swayOffset, 41 + panelY, 0);
                            break;
                        case 1:
                            if (optionOneOn)
                            {
                                Assets.drawToggle(graphics, Assets.checkboxImage, 0, 0, 129 + panelX, 66 + panelY);
                            }
                            else
                            {
                                Assets.drawToggle(graphics, Assets.checkboxImage, 0, 1, 129 + panelX, 66 + panelY);
                            }
                            animTick++;
                            advanceSway();
                            graphics.drawImage(Assets.arrowLeftImage, 109 + panelX + swayOffset, 66 + panelY, 0);
                            graphics.drawImage(Assets.arrowRightImage, 157 + panelX - swayOffset, 66 + panelY, 0);
                            break;
                        case 2:
                            if (!optionTwoOn)
                            {
                                Assets.drawToggle(graphics, Assets.sliderImage, 0, 0, 31 + panelX, 121 + panelY);
                            }
                            else
                            {
                                Assets.drawToggle(graphics, Assets.sliderImage, 0, 1, 31 + panelX, 121 + panelY);
                            }
                            animTick++;
                            advanceSway();
                            graphics.drawImage(Assets.arrowLeftImage, 109 + panelX + swayOffset, 92 + panelY, 0);
                            graphics.drawImage(Assets.arrowRightImage, 157 + panelX - swayOffset, 92 + panelY, 0);
                            break;
                        default:
                            break;
                    
                    }
                }
                break;
            // Help page. The banner frame follows helpPage and is centred at y 320 / 6 + 20 = 73,
            // the title text sits at y 53 - 30 = 23, and the footer is anchored to the
            // bottom-right corner.
            case 5:
                drawScrollingBackground(graphics);
                graphics.setColor(0);
                // helpPage must be 1 or more: the banner frame is helpPage - 1, and the label
                // comes from digitLabels[helpPage].
                Assets.drawStrip(graphics, Assets.menuBanner, helpPage - 1, 0, (screenWidth - Assets.menuBanner.getWidth()) / 2, screenHeight / 6 + 20);
                graphics.drawImage(Assets.titleText, (screenWidth - Assets.titleText.getWidth()) / 2, screenHeight / 6 - 30, 0);
                graphics.drawImage(Assets.footerImage, screenWidth - Assets.footerImage.getWidth(), screenHeight - Assets.footerImage.getHeight(), 0);
                // The page label is built from three text pieces at x 90, 96 and 102, all on the
                // bottom row at y 305.
                fontRenderer.drawText("＜", (screenWidth - 60) / 2, screenHeight - 15, 0, graphics);
                fontRenderer.drawText(digitLabels[helpPage], (screenWidth - 48) / 2, screenHeight - 15, 0, graphics);
                fontRenderer.drawText("／４＞", (screenWidth - 36) / 2, screenHeight - 15, 0, graphics);
                break;
            case 6:
                switch (subState)
                {
                    // During play and subState 4, only the world of the selected mode is drawn.
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        if (selectedMode == 1)
                        {
                            drawWorldA(graphics);
                        }
                        if (selectedMode == 2)
                        {
                            drawWorldB(graphics);
                        }
                        if (selectedMode == 3)
                        {
                            drawWorldC(graphics);
                        }
                        break;
                    // The world is drawn first, so the menu sprite and arrows in the branches
                    // below appear on top of it.
                    case 6:
                        if (selectedMode == 1)
                        {
                            drawWorldA(graphics);
                        }
                        if (selectedMode == 2)
                        {
                            drawWorldB(graphics);
                        }
                        if (selectedMode == 3)
                        {
                            drawWorldC(graphics);
                        }
                        if (!KeyController.inSubMenu)
                        {
                            // An odd pairIndex plays the menu sprite forward. The corner image is
                            // hidden while it plays; when it finishes, the menu counts as open and
                            // shown, and the sprite is switched to state 2.
                            if (Assets.sprites[11] != null && !gameMenuOpen && KeyController.pairIndex % 2 == 1)
                            {
                                showCorner = false;
                                Assets.sprites[11].draw(graphics);
                                if (Assets.sprites[11].isFinished())
                                {
                                    gameMenuShown = true;
                                    gameMenuOpen = true;
                                    showCorner = true;
                                    Assets.sprites[11].setState(2);
                                }
                            }
                            if (gameMenuOpen && KeyController.pairIndex % 2 == 1)
                            {
                                Assets.sprites[11].draw(graphics);
                                // The arrow row is cornerHeight * (5 - gameMenuCursor) above the
                                // bottom. With a 20 px corner image, stage 0 puts it at y 220 and
                                // stage 4 at y 300. Values outside 0..4 draw no arrow.
                                switch (gameMenuCursor)
                                {
                                    case 0:
                                        // The arrow's x sits two corner-image widths from the
                                        // right edge, one width left of where the corner image is
                                        // drawn.
                                        graphics.drawImage(Assets.arrowImage, (screenWidth - Assets.cornerImage.getWidth() * 2), screenHeight - Assets.cornerImage.getHeight() * 5, 0);
                                        break;
                                    case 1:
                                        graphics.drawImage(Assets.arrowImage, (screenWidth - Assets.cornerImage.getWidth() * 2), screenHeight - Assets.cornerImage.getHeight() * 4, 0);
                                        break;
                                    case 2:
                                        graphics.drawImage(Assets.arrowImage, (screenWidth - Assets.cornerImage.getWidth() * 2), screenHeight - Assets.cornerImage.getHeight() * 3, 0);
                                        break;
                                    case 3:
                                        graphics.drawImage(Assets.arrowImage, (screenWidth - Assets.cornerImage.getWidth() * 2), screenHeight - Assets.cornerImage.getHeight() * 2, 0);
                                        break;
                                    case 4:
                                        graphics.drawImage(Assets.arrowImage, (screenWidth - Assets.cornerImage.getWidth() * 2), screenHeight - Assets.cornerImage.getHeight(), 0);
                                        break;
                                    default:
                                        break;
                                
                                }
                            }
                            // An even pairIndex with an open, shown menu plays the closing sprite.
                            // When it finishes, pairIndex becomes odd again, so the next time
                            // the menu starts from the opening branch.
                            if (gameMenuOpen && KeyController.pairIndex % 2 == 0 && gameMenuShown)
                            {
                                Assets.sprites[11].draw(graphics);
                                if (Assets.sprites[11].isFinished())
                                {
                                    KeyController.pairIndex++;
                                    gameMenuShown = false;
                                    gameMenuOpen = false;
                                    // restartAfterMenu == 1 means the game is reset and the stage
                                    // transition (state 9) plays; it is cleared so that only one
                                    // closing triggers it.
                                    if (restartAfterMenu == 1)
                                    {
                                        KeyController.resetGame();
                                        restartAfterMenu = 0;
                                        gameState = 9;
                                    }
                                    else
                                    {
                                        gameState = 6;
                                        subState = selectedMode;
                                    }
                                    
                                }
                            }
                            // This break skips the sub-menu drawing below while the menu sequence
                            // owns the screen.
                            break;
                        }
                        // Sub-menu view: the mode sprite, the player image and an arrow just left
                        // of it. arrowMode 1 drops the arrow by 1.5 arrow heights; for a 16 px
                        // arrow that is y 144 + 24 = 168.
                        if (selectedMode == 1)
                        {
                            Assets.sprites[16].draw(graphics);
                        }
                        if (selectedMode == 2)
                        {
                            Assets.sprites[17].draw(graphics);
                        }
                        if (selectedMode == 3)
                        {
                            Assets.sprites[18].draw(graphics);
                        }
                        graphics.drawImage(Assets.playerImage, spriteX, spriteY, 0);
                        switch (arrowMode)
                        {
                            case 0:
                                graphics.drawImage(Assets.arrowImage, spriteX - Assets.arrowImage.getWidth(), spriteY, 0);
                                break;
                            case 1:
                                graphics.drawImage(Assets.arrowImage, spriteX - Assets.arrowImage.getWidth(), spriteY + (Assets.arrowImage.getHeight() / 2) * 3, 0);
                                break;
                            default:
                                break;
                        
                        }
                        break;
                    // Result overlay. Without the sub-menu, the world is shown with menu sprite
                    // 11, otherwise with the mode sprite; successImage is then centred 18 px below
                    // the screen centre.
                    case 7:
                        if (selectedMode == 1)
                        {
                            if (!KeyController.inSubMenu)
                            {
                                drawWorldA(graphics);
                                Assets.sprites[11].draw(graphics);
                            }
                            else
                            {
                                drawWorldA(graphics);
                                Assets.sprites[16].draw(graphics);
                            }
                        }
                        if (selectedMode == 2)
                        {
                            if (!KeyController.inSubMenu)
                            {
                                drawWorldB(graphics);
                                Assets.sprites[11].draw(graphics);
                            }
                            else
                            {
                                drawWorldB(graphics);
                                Assets.sprites[17].draw(graphics);
                            }
                        }
                        if (selectedMode == 3)
                        {
                            if (!KeyController.inSubMenu)
                            {
                                drawWorldC(graphics);
                                Assets.sprites[11].draw(graphics);
                            }
                            else
                            {
                                drawWorldC(graphics);
                                Assets.sprites[18].draw(graphics);
                            }
                        }
                        graphics.drawImage(Assets.successImage, (screenWidth - Assets.successImage.getWidth()) / 2, (screenHeight - Assets.successImage.getHeight()) / 2 + 18, 0);
                        break;
                    // Draws the world and the mode sprite, whose end run() watches for in subState
                    // 8.
                    case 8:
                        if (selectedMode == 1)
                        {
                            drawWorldA(graphics);
                            Assets.sprites[16].draw(graphics);
                        }
                        if (selectedMode == 2)
                        {
                            drawWorldB(graphics);
                            Assets.sprites[17].draw(graphics);
                        }
                        if (selectedMode == 3)
                        {
                            drawWorldC(graphics);
                            Assets.sprites[18].draw(graphics);
                        }
                        break;
                    default:
                        break;
                
                }
                break;
            // Pause screen entered from hideNotify: black fill and two message lines, one near the
            // middle and one at the bottom-left.
            case 8:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                fontRenderer.drawMessage(messages.pauseLines[0], (screenWidth - 96) / 2, screenHeight / 2, -1, graphics);
                fontRenderer.drawMessage(messages.pauseLines[1], 2, screenHeight - 15, -1, graphics);
                break;
            // currentStage takes nextStage before the world is drawn, so the transition already
            // shows the new stage number. The drawWorld methods skip the stage layer in this
            // state.
            case 9:
                StageLayer.currentStage = StageLayer.nextStage;
                if (selectedMode == 1)
                {
                    drawWorldA(graphics);
                    Assets.sprites[12].draw(graphics);
                }
                if (selectedMode == 2)
                {
                    drawWorldB(graphics);
                    Assets.sprites[12].draw(graphics);
                }
                if (selectedMode == 3)
                {
                    drawWorldC(graphics);
                    Assets.sprites[12].draw(graphics);
                }
                break;
            // The banner is drawn at Hud.getBaseY() minus scrollOffset, so it rises 4 px per run
            // tick. Mode 3 uses a different banner image.
            case 10:
                if (selectedMode == 1)
                {
                    drawWorldA(graphics);
                    graphics.drawImage(Assets.bannerImage, bannerX, Hud.getBaseY() - scrollOffset, 0);
                }
                if (selectedMode == 2)
                {
                    drawWorldB(graphics);
                    graphics.drawImage(Assets.bannerImage, bannerX, Hud.getBaseY() - scrollOffset, 0);
                }
                if (selectedMode == 3)
                {
                    drawWorldC(graphics);
                    graphics.drawImage(Assets.bannerImageB, bannerX, Hud.getBaseY() - scrollOffset, 0);
                }
                break;
            // Stage select. In mode 1 the cursor moves 6 px per stage, from x 50 at stage 1 to 104
            // at stage 10, plus panelX. One-digit stages are drawn at x 110, two-digit stages as
            // tens at 104 and units at 118.
            case 11:
                if (selectedMode == 1)
                {
                    drawScrollingBackground(graphics);
                    Assets.panelA.draw(graphics);
                    if (panelShown)
                    {
                        graphics.drawImage(Assets.arrowLeftImage, 28 + panelX + swayOffset, 110 + panelY, 0);
                        graphics.drawImage(Assets.arrowRightImage, 143 + panelX - swayOffset, 110 + panelY, 0);
                        graphics.drawImage(Assets.cursorA, 50 + panelX + ((StageLayer.currentStage - 1) * 6), 112 + panelY, 0);
                        if (StageLayer.currentStage / 10 == 0)
                        {
                            Assets.drawFrame(graphics, Assets.levelDigitsA, 0, StageLayer.currentStage, 110 + panelX, 80 + panelY);
                        }
                        else if (StageLayer.currentStage / 10 != 0)
                        {
                            Assets.drawFrame(graphics, Assets.levelDigitsA, 0, StageLayer.currentStage / 10, 104 + panelX, 80 + panelY);
                            Assets.drawFrame(graphics, Assets.levelDigitsA, 0, StageLayer.currentStage % 10, 118 + panelX, 80 + panelY);
                        }
                    }
                }
                // Mode 2 shows the current stage between its neighbours and wraps at the ends.
                // Stage 1 shows 15 on the left and stage 15 shows 1 on the right. Stages 9 and 10
                // switch between one- and two-digit neighbours. The current stage is drawn at y
                // 113 when it has one digit and at y 110 when it has two.
                if (selectedMode == 2)
                {
                    drawScrollingBackground(graphics);
                    Assets.panelB.draw(graphics);
                    if (panelShown)
                    {
                        graphics.drawImage(Assets.nameTagA, 57 + panelX + swayOffset, 110 + panelY, 0);
                        graphics.drawImage(Assets.nameTagB, 108 + panelX - swayOffset, 110 + panelY, 0);
                        if (StageLayer.currentStage / 10 == 0)
                        {
                            if (StageLayer.currentStage == 1)
                            {
                                Assets.drawFrame(graphics, Assets.levelDigitsB, 0, 1, 33 + panelX, 113 + panelY);
                                Assets.drawFrame(graphics, Assets.levelDigitsB, 0, 5, 47 + panelX, 113 + panelY);
                            }
                            if (StageLayer.currentStage > 1)
                            {
                                Assets.drawFrame(graphics, Assets.levelDigitsB, 0, StageLayer.currentStage - 1, 39 + panelX, 113 + panelY);
                            }
                            if (StageLayer.currentStage == 9)
                            {
                                Assets.drawFrame(graphics, Assets.levelDigitsB, 0, (StageLayer.currentStage + 1) / 10, 121 + panelX, 113 + panelY);
                                Assets.drawFrame(graphics, Assets.levelDigitsB, 0, (StageLayer.currentStage + 1) % 10, 135 + panelX, 113 + panelY);
                            }
                            else
                            {
                                Assets.drawFrame(graphics, Assets.levelDigitsB, 0, StageLayer.currentStage + 1, 127 + panelX, 113 + panelY);
                            }
                            Assets.drawFrame(graphics, Assets.smallDigits, 0, StageLayer.currentStage, 83 + panelX, 113 + panelY);
                        }
                        else if (StageLayer.currentStage / 10 != 0)
                        {
                            if (StageLayer.currentStage == 10)
                            {
                                Assets.drawFrame(graphics, Assets.levelDigitsB, 0, StageLayer.currentStage - 1, 39 + panelX, 113 + panelY);
                                Assets.drawFrame(graphics, Assets.levelDigitsB, 0, (StageLayer.currentStage + 1) / 10, 121 + panelX, 113 + panelY);
                                Assets.drawFrame(graphics, Assets.levelDigitsB, 0, (StageLayer.currentStage + 1) % 10, 135 + panelX, 113 + panelY);
                            }
                            else
                            {
                                if (StageLayer.currentStage < 15)
                                {
                                    Assets.drawFrame(graphics, Assets.levelDigitsB, 0, (StageLayer.currentStage + 1) / 10, 121 + panelX, 113 + panelY);
                                    Assets.drawFrame(graphics, Assets.levelDigitsB, 0, (StageLayer.currentStage + 1) % 10, 135 + panelX, 113 + panelY);
                                    Assets.drawFrame(graphics, Assets.levelDigitsB, 0, (StageLayer.currentStage - 1) / 10, 33 + panelX, 113 + panelY);
                                    Assets.drawFrame(graphics, Assets.levelDigitsB, 0, (StageLayer.currentStage - 1) % 10, 47 + panelX, 113 + panelY);
                                }
                                if (StageLayer.currentStage == 15)
                                {
                                    Assets.drawFrame(graphics, Assets.levelDigitsB, 0, (StageLayer.currentStage - 1) / 10, 33 + panelX, 113 + panelY);
                                    Assets.drawFrame(graphics, Assets.levelDigitsB, 0, (StageLayer.currentStage - 1) % 10, 47 + panelX, 113 + panelY);
                                    Assets.drawFrame(graphics, Assets.levelDigitsB, 0, 1, 127 + panelX, 113 + panelY);
                                }
                            }
                            Assets.drawFrame(graphics, Assets.smallDigits, 0, StageLayer.currentStage / 10, 76 + panelX, 110 + panelY);
                            Assets.drawFrame(graphics, Assets.smallDigits, 0, StageLayer.currentStage % 10, 90 + panelX, 110 + panelY);
                        }
                    }
                }
                // Mode 3 places the cursor on a five-column grid with a 21 px pitch. Stage 7 is
                // column 1, row 1, so its offset is x 35 + 21 = 56 and y 98 + 21 = 119, plus the
                // panel origin.
                if (selectedMode == 3)
                {
                    drawScrollingBackground(graphics);
                    Assets.panelC.draw(graphics);
                    if (panelShown)
                    {
                        graphics.drawImage(Assets.cursorB, 35 + panelX + (StageLayer.currentStage - 1) % 5 * 21, 98 + panelY + (StageLayer.currentStage - 1) / 5 * 21, 0);
                        graphics.drawImage(Assets.cursorC, 40 + panelX, 104 + panelY, 0);
                    }
                }
                break;
            // Leaves for state 11 once sprite 10 is drawn on its final frame. In mode 3 it also
            // draws three lines of instructions, each centred for a fixed text width.
            case 12:
                if (Assets.sprites[10] != null)
                {
                    Assets.sprites[10].draw(graphics);
                    if (Assets.sprites[10].getFrameCount() - 1 == Assets.sprites[10].getFrame())
                    {
                        gameState = 11;
                    }
                }
                if (selectedMode == 3)
                {
                    fontRenderer.drawText("怀旧模式", (screenWidth - 48) / 2, 200, 3408001, graphics);
                    fontRenderer.drawText("上键，５键：变形", (screenWidth - 96) / 2, 220, 3408001, graphics);
                    fontRenderer.drawText("下键：加速下落", (screenWidth - 84) / 2, 240, 3408001, graphics);
                }
                break;
            // Black screen with three message lines: one centred six characters wide, one at the
            // bottom-left and one flush bottom-right.
            case 13:
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                fontRenderer.drawMessage(messages.exitLines[0], (screenWidth - fontRenderer.getCharWidth() * 6) / 2, (screenHeight - fontRenderer.getCharHeight()) / 2, -1, graphics);
                fontRenderer.drawMessage(messages.exitLines[1], 0, screenHeight - fontRenderer.getCharHeight(), -1, graphics);
                fontRenderer.drawMessage(messages.exitLines[2], screenWidth - fontRenderer.getCharWidth(), screenHeight - fontRenderer.getCharHeight(), -1, graphics);
                break;
            // Full-screen splash image, drawn only if it is loaded.
            case 15:
                if (Assets.splashImage != null)
                {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    graphics.drawImage(Assets.splashImage, 0, 0, 0);
                }
                break;
            // Asks the platform to open a link and then exits the application; the result of
            // openUrl is not checked.
            case 16:
                openUrl("http://portal.example/go/game");
                MIDlet.instance.exitApp();
                break;
            default:
                break;
        
        }
    }
    
    /**
     * The key code is stored before the handler runs, so code in the handler that reads lastKey
     * sees the new key.
     */
    protected void keyPressed(int keyCode)
    {
        lastKey = keyCode;
        keyHandler.handleKey(keyCode);
    }
    
    protected void keyReleased(int keyCode)
    {
        lastKey = 0;
        keyHandler.handleKeyRelease(keyCode);
    }
    
    protected void showNotify()
    {
        
    }
    
    /**
     * Parks the game in pause state 8. The saved state is not overwritten when already paused, so
     * a second hide does not record 8 as the state to return to. subState is saved only from state
     * 6, and music is stopped only when not muted.
     */
    protected void hideNotify()
    {
        if (gameState != 8)
        {
            previousState = gameState;
        }
        if (gameState == 6)
        {
            previousSubState = subState;
        }
        gameState = 8;
        if (!musicMuted)
        {
            menuMusic.stop();
            modeMusicA.stop();
            modeMusicB.stop();
            modeMusicC.stop();
            logoMusic.stop();
        }
    }
    
    /**
     * Returns platformRequest's result, which in MIDP is true when the MIDlet must exit before the
     * request can be handled. Any exception, including no MIDlet instance, gives false.
     */
    public static boolean openUrl(String url)
    {
        try
        {
            if (MIDlet.instance.platformRequest(url))
            {
                return true;
            }
            return false;
        }
        catch (Exception e)
        {
            return false;
        }
    }
    
    /**
     * Passes create through to openRecordStore; any failure, such as a missing store with create
     * false, returns null.
     */
    public static RecordStore openStore(String name, boolean create)
    {
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(name, create);
            return store;
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /**
     * Writes each int as four big-endian bytes, so sixteen ints make a 64-byte record, and appends
     * it as a new record. The store is closed afterwards, whether the write succeeds or fails.
     */
    public static void saveNewRecord(RecordStore store, int[] data)
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i=0;i<data.length;i++)
            {
                dos.writeInt(data[i]);
            }
            byte[] record = baos.toByteArray();
            store.addRecord(record, 0, record.length);
            
            store.closeRecordStore();
            dos.close();
            baos.close();
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
            try
            {
                store.closeRecordStore();
            }
            catch (RecordStoreException closeError)
            {
                closeError.printStackTrace();
            }
        }
    }

    /**
     * Overwrites the record with id recordId with the ints encoded the same way as saveNewRecord.
     * The store is closed after success and after a full store. Other record-store errors are only
     * printed and leave it open.
     */
    public static void updateRecord(RecordStore store, int[] data, int recordId)
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i=0;i<data.length;i++)
            {
                try
                {
                    dos.writeInt(data[i]);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            byte[] record = baos.toByteArray();
            store.setRecord(recordId, record, 0, record.length);
            
            store.closeRecordStore();
            try
            {
                dos.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            try
            {
                baos.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        catch (RecordStoreNotOpenException e)
        {
            e.printStackTrace();
        }
        catch (RecordStoreFullException e)
        {
            e.printStackTrace();
            try
            {
                store.closeRecordStore();
            }
            catch (RecordStoreException closeError)
            {
                closeError.printStackTrace();
            }
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Replaces saveData with a fresh array and reads sixteen ints from the record. A record
     * shorter than 64 bytes throws part-way and is only printed, leaving the later elements 0. The
     * store is closed only when the read completes.
     */
    public static void loadRecord(RecordStore store, int recordIndex)
    {
        try
        {
            byte[] record = store.getRecord(recordIndex);
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
            saveData = new int[16];
            for (int i=0;i<saveData.length;i++)
            {
                saveData[i] = dis.readInt();
                // Runs on every pass, but it always copies element 0, so highScore ends as the
                // first stored int.
                highScore = saveData[0];
            }
            store.closeRecordStore();
            dis.close();
        }
        catch (Exception e)
        {
            System.out.println(e.toString() + " ex");
        }
        
    }

    /**
     * Draws 0 to 999 with each part shifted left of x by the strip width / 20. A 200 px strip
     * gives a 10 px shift, so 42 puts 4 at x - 10 and 2 at x + 5. Three digits shift 8 px further
     * left; 1000 or more draws nothing.
     */
    private void drawNumberCentered(Graphics graphics, int value, Image digits, int x, int y)
    {
        if (value / 10 == 0)
        {
            Assets.drawFrame(graphics, digits, 0, value % 10, x, y);
        }
        if (value / 100 == 0 && value / 10 != 0)
        {
            Assets.drawFrame(graphics, digits, 0, value / 10, x - digits.getWidth() / 20, y);
            Assets.drawFrame(graphics, digits, 0, value % 10, x - digits.getWidth() / 20 + digitSpacing, y);
        }
        if (value / 1000 == 0 && value / 100 != 0)
        {
            Assets.drawFrame(graphics, digits, 0, value / 100, x - digits.getWidth() / 20 - 8, y);
            Assets.drawFrame(graphics, digits, 0, value % 100 / 10, x - digits.getWidth() / 20 + digitSpacing - 8, y);
            Assets.drawFrame(graphics, digits, 0, value % 100 % 10, x - digits.getWidth() / 20 + digitSpacing * 2 - 8, y);
        }
    }
    
    /**
     * Like drawNumberCentered but for 0 to 99 only; 100 or more draws nothing.
     */
    private void drawTwoDigitNumber(Graphics graphics, int value, Image digits, int x, int y)
    {
        if (value / 10 == 0)
        {
            Assets.drawFrame(graphics, digits, 0, value % 10, x, y);
        }
        else if (value / 100 == 0 && value / 10 != 0)
        {
            Assets.drawFrame(graphics, digits, 0, value / 10, x - digits.getWidth() / 20, y);
            Assets.drawFrame(graphics, digits, 0, value % 10, x - digits.getWidth() / 20 + digitSpacing, y);
        }
    }
    
    /**
     * Right-aligns up to six digits in six slots with the units always at x + 5 * spacing. With
     * scoreX 63 and spacing 15, 1234 is drawn at x 93, 108, 123 and 138. A value of 1000000 or
     * more draws nothing.
     */
    private void drawNumberSpaced(Graphics graphics, int value, Image digits, int x, int y, int spacing)
    {
        if (value / 10 == 0)
        {
            Assets.drawFrame(graphics, digits, 0, value % 10, x + 5 * spacing, y);
        }
        else if (value / 100 == 0 && value / 10 != 0)
        {
            Assets.drawFrame(graphics, digits, 0, value / 10, x + 4 * spacing, y);
            Assets.drawFrame(graphics, digits, 0, value % 10, x + 5 * spacing, y);
        }
        else if (value / 1000 == 0 && value / 100 != 0)
        {
            Assets.drawFrame(graphics, digits, 0, value / 100, x + 3 * spacing, y);
            Assets.drawFrame(graphics, digits, 0, value % 100 / 10, x + 4 * spacing, y);
            Assets.drawFrame(graphics, digits, 0, value % 100 % 10, x + 5 * spacing, y);
        }
        else if (value / 10000 == 0 && value / 1000 != 0)
        {
            Assets.drawFrame(graphics, digits, 0, value / 1000, x + 2 * spacing, y);
            Assets.drawFrame(graphics, digits, 0, value % 1000 / 100, x + 3 * spacing, y);
            Assets.drawFrame(graphics, digits, 0, value % 1000 % 100 / 10, x + 4 * spacing, y);
            Assets.drawFrame(graphics, digits, 0, value % 1000 % 100 % 10, x + 5 * spacing, y);
        }
        else if (value / 100000 == 0 && value / 10000 != 0)
        {
            Assets.drawFrame(graphics, digits, 0, value / 10000, x + spacing, y);
            Assets.drawFrame(graphics, digits, 0, value % 10000 / 1000, x + 2 * spacing, y);
            Assets.drawFrame(graphics, digits, 0, value % 10000 % 1000 / 100, x + 3 * spacing, y);
            Assets.drawFrame(graphics, digits, 0, value % 10000 % 1000 % 100 / 10, x + 4 * spacing, y);
            Assets.drawFrame(graphics, digits, 0, value % 10000 % 1000 % 100 % 10, x + 5 * spacing, y);
        }
        else if (value / 1000000 == 0 && value / 100000 != 0)
        {
            Assets.drawFrame(graphics, digits, 0, value / 100000, x, y);
            Assets.drawFrame(graphics, digits, 0, value % 100000 / 10000, x + spacing, y);
            Assets.drawFrame(graphics, digits, 0, value % 100000 % 10000 / 1000, x + spacing * 2, y);
            Assets.drawFrame(graphics, digits, 0, value % 10000 % 1000 % 1000 / 100, x + spacing * 3, y);
            Assets.drawFrame(graphics, digits, 0, value % 10000 % 1000 % 1000 % 100 / 10, x + spacing * 4, y);
            Assets.drawFrame(graphics, digits, 0, value % 10000 % 1000 % 1000 % 100 % 10, x + spacing * 5, y);
        }
    }
    
    /**
     * Draw order matters: world layer, HUD, falling-stage layer (except in states 9 and 11), the
     * full-screen overlay image, and only then the numbers and corner image, so they stay on top.
     * drawWorldB and drawWorldC follow the same order with their own assets.
     */
    private void drawWorldA(Graphics graphics)
    {
        Assets.worldLayerA.draw(graphics);
        hud.draw(graphics);
        if (gameState != 9 && gameState != 11)
        {
            stageLayer.draw(graphics);
        }
        graphics.drawImage(Assets.worldImageA, 0, 0, 0);
        drawNumberSpaced(graphics, Hud.scoreValue, Assets.scoreDigitsA, scoreX, scoreY, digitSpacing);
        drawTwoDigitNumber(graphics, StageLayer.currentStage, Assets.levelDigitsA, levelX, levelY);
        drawNumberCentered(graphics, Hud.timerValue, Assets.levelDigitsA, timerX, timerY);
        if (showCorner)
        {
            graphics.drawImage(Assets.cornerImage, screenWidth - Assets.cornerImage.getWidth(), screenHeight - Assets.cornerImage.getHeight(),0);
        }
    }
    
    private void drawWorldC(Graphics graphics)
    {
        Assets.worldLayerC.draw(graphics);
        hud.draw(graphics);
        if (gameState != 9 && gameState != 11)
        {
            stageLayer.draw(graphics);
        }
        graphics.drawImage(Assets.worldImageC, 0, 0,0);
        drawNumberSpaced(graphics, Hud.scoreValue, Assets.scoreDigitsC, scoreX, scoreY, digitSpacing);
        drawTwoDigitNumber(graphics, StageLayer.currentStage, Assets.levelDigitsC, levelX, levelY);
        drawNumberCentered(graphics, Hud.timerValue, Assets.levelDigitsC, timerX, timerY);
        if (showCorner)
        {
            graphics.drawImage(Assets.cornerImage, screenWidth - Assets.cornerImage.getWidth(), screenHeight - Assets.cornerImage.getHeight(),0);
        }
    }
    
    private void drawWorldB(Graphics graphics)
    {
        Assets.worldLayerB.draw(graphics);
        hud.draw(graphics);
        if (gameState != 9 && gameState != 11)
        {
            stageLayer.draw(graphics);
        }
        graphics.drawImage(Assets.worldImageB, 0, 0, 0);
        drawNumberSpaced(graphics, Hud.scoreValue, Assets.scoreDigitsB, scoreX, scoreY, digitSpacing);
        drawTwoDigitNumber(graphics, StageLayer.currentStage, Assets.levelDigitsB, levelX, levelY);
        drawNumberCentered(graphics, Hud.timerValue, Assets.levelDigitsB, timerX, timerY);
        if (showCorner)
        {
            graphics.drawImage(Assets.cornerImage, screenWidth - Assets.cornerImage.getWidth(), screenHeight - Assets.cornerImage.getHeight(),0);
        }
    }
    
    /**
     * In the steady cycle, animTick mod 6 gives 0 at remainders 0 and 1 and -2 at remainders 2 to
     * 5. Left arrows add the offset and right arrows subtract it, so a pair spreads 4 px apart for
     * four of every six ticks.
     */
    public static void advanceSway()
    {
        if (animTick % 6 == 0)
        {
            swayOffset += 2;
        }
        if (animTick % 6 == 1)
        {
            swayOffset = 0;
        }
        if (animTick % 6 == 2)
        {
            swayOffset -= 2;
        }
    }
    
    /**
     * Tiles the background across the width, drawing screenWidth / tileWidth + 1 tiles so a
     * partial last tile is covered. A 64 px tile gives 240 / 64 = 3, so four tiles span 256 px.
     * The overlay image is then drawn at the origin.
     */
    public static void drawScrollingBackground(Graphics graphics)
    {
        int i = 0;
        while (i <= screenWidth / Assets.backgroundTile.getWidth())
        {
            graphics.drawImage(Assets.backgroundTile, i * Assets.backgroundTile.getWidth(), 0,0);
            i++;
        }
        graphics.drawImage(Assets.backgroundOverlay, 0, 0,0);
    }
    
    /**
     * Maps a random int into [min, max] with abs and mod. Math.abs(Integer.MIN_VALUE) stays
     * negative, so for min 0 and max 2 that case yields -2. The clamps below pull such results
     * back into the range.
     */
    public static int randomInRange(int min, int max)
    {
        int result;
        if ((result = Math.abs(random.nextInt()) % (max - min + 1) + min) > max)
        {
            result = max;
        }
        if (result < min)
        {
            result = min;
        }
        return result;
    }
    
}
