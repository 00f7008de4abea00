/*
 * Loads the game's images and animations into static fields so that any class can draw them, and
 * drops them again by setting the fields to null. enterState() takes the current game state and
 * fills the group of fields that state draws. Each group, except the logo pair, is loaded only
 * while its first field is still null, so calling it every tick costs nothing after the first
 * load. The release methods clear those same first fields, and that makes the next entry load the
 * group again. Sprites 10 and 15 and the title-menu images are never cleared here. The drawCell()
 * helpers cut sheet images into equal cells.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's images, animations and texts. Each group is loaded when the screens that draw it are
 * entered and let go when they are left; images are /img/NAME.png and animations /anim/NAME.anu.
 */
public class Assets {
    /**
     * The pause screen: its message, then the label of the key that resumes.
     */
    public String[] pauseLines = {"＝游戏已经暂停＝", "继续"};
    /**
     * The exit question, then the labels of the keys that answer yes and no.
     */
    public String[] exitLines = {"退出游戏吗？", "是", "否"};

    /**
     * Steps of the loading screen (state 12) taken so far; sprite 10 shows them.
     */
    public static int loadStep;

    public static Image logoImage;
    public static Image splashImage;
    public static Image slotImage;
    public static Image topImage;
    public static Image bottomImage;
    public static Image[] titleImages = new Image[7];
    public static Image[] subtitleImages = new Image[7];
    public static Image panelImage;
    public static Image checkboxImage;
    public static Image sliderImage;
    public static Image radioImage;
    public static Image arrowLeftImage;
    public static Image arrowRightImage;
    public static Image tipImage;
    public static Image menuBanner;
    public static Image titleText;
    public static Image footerImage;
    public static Image worldImageA;
    public static Image worldImageB;
    public static Image worldImageC;
    public static Image scoreDigitsA;
    public static Image scoreDigitsB;
    public static Image scoreDigitsC;
    public static Image levelDigitsA;
    public static Image levelDigitsB;
    public static Image levelDigitsC;
    public static Image smallDigits;
    public static Image cornerImage;
    public static Image arrowImage;
    public static Image playerImage;
    public static Image successImage;
    public static Image bannerImage;
    public static Image bannerImageB;
    public static Image cursorA;
    public static Image cursorB;
    public static Image cursorC;
    public static Image nameTagA;
    public static Image nameTagB;
    public static Image backgroundTile;
    public static Image backgroundOverlay;
    public static Image[] digitImages;

    /**
     * Nineteen slots, filled by index. Slots 4-9 hold the blocks, 10 the title and loading bar,
     * and 11, 12 and 16-18 the level group. Slot 15 is the decoration, and StageLayer rewinds
     * sprites[15 + MainCanvas.selectedMode] at game over. Slots 0-3, 13 and 14 are not set here.
     */
    public static IntroAnimation[] sprites = new IntroAnimation[19];
    public static IntroAnimation panelA;
    public static IntroAnimation panelB;
    public static IntroAnimation panelC;
    public static IntroAnimation menuFrame;
    public static IntroAnimation worldLayerA;
    public static IntroAnimation worldLayerB;
    public static IntroAnimation worldLayerC;

    /**
     * One loader serves every animation() call. It holds no state between loads.
     */
    private static ResourceLoader loader = new ResourceLoader();

    /**
     * Read through the game's own class, which finds its resources from any thread, the game's
     * included, from its first tick on.
     */
    static Image image(String name)
    {
        // On an IOException the name and the error are printed and null is returned, so the field
        // stays null. If that field is a group's guard, the whole group is read again on the next
        // call.
        try
        {
            return Image.createImage(Assets.class.getResourceAsStream("/img/" + name + ".png"));
        }
        catch (IOException e)
        {
            System.out.println(name + " " + e.toString());
            return null;
        }
    }

    /**
     * ResourceLoader.load() returns a Resource even when reading fails, leaving its image unset
     * and frames at 0, so this never returns null.
     */
    static IntroAnimation animation(String name, int x, int y)
    {
        return new IntroAnimation(loader.load("/anim/" + name + ".anu"), x, y);
    }

    /**
     * Called every tick of the states that draw loaded art; loads what is not loaded yet.
     */
    static void enterState(int state)
    {
        switch (state)
        {
            case 0:
                logoImage = image("logo");
                splashImage = image("splash");
                break;
            case 2:
                // Sprite 10 is made only here. State 12 calls setFrame() on it, so state 2 must
                // have run before any loading screen.
                if (sprites[10] == null)
                {
                    sprites[10] = animation("title", 0, 0);
                }
                // The title's art loads while its animation plays, so the menu has it at once.
            case 3:
                // slotImage stands for the whole group, because every field below is set in the
                // same pass.
                if (slotImage == null)
                {
                    slotImage = image("slot");
                    topImage = image("top");
                    bottomImage = image("bottom");
                    backgroundTile = image("tile");
                    backgroundOverlay = image("overlay");
                    for (int i = 0; i < 7; i++)
                    {
                        titleImages[i] = image("title" + i);
                        subtitleImages[i] = image("subtitle" + i);
                    }
                    // Slots 4-9 get six separate animations of the same file, so each keeps its
                    // own frame and finished flag.
                    for (int i = 4; i < 10; i++)
                    {
                        sprites[i] = animation("block", 0, 0);
                    }
                    sprites[15] = animation("decoration", 0, 270);
                }
                break;
            // Both states draw only the level group, and its own guard keeps repeated calls cheap.
            case 6:
            case 9:
                loadLevelAssets();
                break;
            case 11:
                // panelA guards this group. The arrow images are loaded again by
                // loadOptionsAssets(), and whichever load ran last holds the fields.
                if (panelA == null)
                {
                    panelA = animation("panela", MainCanvas.panelX, MainCanvas.panelY);
                    panelB = animation("panelb", MainCanvas.panelX, MainCanvas.panelY);
                    panelC = animation("panelc", MainCanvas.panelX, MainCanvas.panelY);
                    cursorA = image("cursora");
                    cursorB = image("cursorb");
                    cursorC = image("cursorc");
                    nameTagA = image("nametaga");
                    nameTagB = image("nametagb");
                    smallDigits = image("smalldigits");
                    arrowLeftImage = image("arrowleft");
                    arrowRightImage = image("arrowright");
                }
                // The panels need the level art as well, so the level group is loaded even when
                // the panels already were.
                loadLevelAssets();
                break;
            case 12:
                // The stage select and the game load on the first step; the steps after it move
                // sprite 10 on to its last frame, which ends the loading screen.
                if (loadStep == 0)
                {
                    // Step 0 loads the panels and the level group through the state 11 case, so
                    // the game finds them ready.
                    enterState(11);
                }
                // min() holds the bar on its last frame. With a 10-frame sprite, steps 0-9 set
                // frames 0-9, and step 12 still sets frame 9. setFrame() also clears the sprite's
                // finished flag. loadStep is never reset here.
                sprites[10].setFrame(Math.min(loadStep, sprites[10].getFrameCount() - 1));
                loadStep++;
                break;
            default:
                break;
        }
    }

    static void loadLevelAssets()
    {
        // worldLayerA is the guard, and releaseAll() clears it, which makes the next call load the
        // whole group again.
        if (worldLayerA != null)
        {
            return;
        }
        worldLayerA = animation("worlda", 60, 32);
        worldLayerB = animation("worldb", 60, 32);
        worldLayerC = animation("worldc", 60, 32);
        worldImageA = image("framea");
        worldImageB = image("frameb");
        worldImageC = image("framec");
        scoreDigitsA = image("scorea");
        scoreDigitsB = image("scoreb");
        scoreDigitsC = image("scorec");
        levelDigitsA = image("levela");
        levelDigitsB = image("levelb");
        levelDigitsC = image("levelc");
        cornerImage = image("corner");
        arrowImage = image("arrow");
        playerImage = image("player");
        successImage = image("success");
        bannerImage = image("bannera");
        bannerImageB = image("bannerb");
        // Unlike slots 4-10 and 15, these sprites are placed at fixed screen points when they are
        // made.
        sprites[11] = animation("menu", 140, 205);
        sprites[12] = animation("stage", 60, 140);
        sprites[16] = animation("overa", 60, 80);
        sprites[17] = animation("overb", 60, 80);
        sprites[18] = animation("overc", 60, 80);
    }

    /**
     * Clears exactly what loadLevelAssets() sets and nothing more, so the title group, sprite 10
     * and the panels stay loaded.
     */
    static void releaseAll()
    {
        worldLayerA = worldLayerB = worldLayerC = null;
        worldImageA = worldImageB = worldImageC = null;
        scoreDigitsA = scoreDigitsB = scoreDigitsC = null;
        levelDigitsA = levelDigitsB = levelDigitsC = null;
        cornerImage = arrowImage = playerImage = successImage = bannerImage = bannerImageB = null;
        sprites[11] = sprites[12] = sprites[16] = sprites[17] = sprites[18] = null;
    }

    /**
     * Clears the fields set by the state 11 case, including its guard panelA, but leaves the arrow
     * images.
     */
    static void unloadLevel()
    {
        panelA = panelB = panelC = null;
        cursorA = cursorB = cursorC = nameTagA = nameTagB = smallDigits = null;
    }

    /**
     * MusicPlayer.stop() does nothing when no player is open, so this may run whichever mode's
     * music is playing.
     */
    static void releaseMusic()
    {
        MainCanvas.modeMusicA.stop();
        MainCanvas.modeMusicB.stop();
        MainCanvas.modeMusicC.stop();
    }

    /**
     * No guard here: each call reads every file again and replaces the fields.
     */
    static void loadOptionsAssets()
    {
        menuFrame = animation("options", 32, 50);
        panelImage = image("panel");
        checkboxImage = image("checkbox");
        sliderImage = image("slider");
        radioImage = image("radio");
        tipImage = image("tip");
        arrowLeftImage = image("arrowleft");
        arrowRightImage = image("arrowright");
    }

    /**
     * Leaves the arrow images, which the panel group loads as well.
     */
    static void closeOptionsAssets()
    {
        menuFrame = null;
        panelImage = checkboxImage = sliderImage = radioImage = tipImage = null;
    }

    static void loadHelpAssets()
    {
        menuBanner = image("helppages");
        titleText = image("helptitle");
        footerImage = image("footer");
    }

    static void closeHelpAssets()
    {
        menuBanner = titleText = footerImage = null;
    }

    /**
     * One row of ten cells. For example, in an image 120 px wide, column 3 is the 12 px cell
     * starting at x 36.
     */
    public static void drawFrame(Graphics graphics, Image image, int row, int column, int x, int y)
    {
        drawCell(graphics, image, 1, 10, row, column, x, y);
    }

    public static void drawToggle(Graphics graphics, Image image, int row, int column, int x, int y)
    {
        drawCell(graphics, image, 1, 2, row, column, x, y);
    }

    public static void drawStrip(Graphics graphics, Image image, int row, int column, int x, int y)
    {
        drawCell(graphics, image, 4, 1, row, column, x, y);
    }

    /**
     * Draws one cell of an image cut into rows x columns equal cells.
     */
    private static void drawCell(Graphics graphics, Image image, int rows, int columns, int row, int column, int x, int y)
    {
        // Integer division drops leftover pixels. A 4-row strip 50 px high gives 12 px cells, and
        // its last 2 rows are never drawn.
        int width = image.getWidth() / columns;
        int height = image.getHeight() / rows;
        // Transform 0 draws the cell unturned, and anchor 20 is Graphics.TOP | Graphics.LEFT, so
        // (x, y) is the cell's top-left corner.
        graphics.drawRegion(image, column * width, row * height, width, height, 0, x, y, 20);
    }
}
