import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * The falling piece and the stage. The piece is four blocks of the kind pieceKind (0 square, 1 bar,
 * 2 T, 3 S, 4 Z, 5 L, 6 J) in a box whose left column is offsetX + 8 and whose top row is top. It
 * falls a row every 16 - currentStage ticks, or every tick while down is held; when its time runs
 * out the stage is cleared and the next one begins.
 */
public class StageLayer {
    public static int currentStage;
    public static int nextStage;
    public static int row;
    public static int startStage;
    public static int direction;
    public static int offsetX;
    public static int pieceKind;
    public static int stageIndex;
    public static int slot;
    public static int rows;
    public static int variant;
    public static int ticks;
    /**
     * Ticks left to show the landing place that showHint() brings up.
     */
    public static int scroll;
    public static boolean canMoveLeft;
    public static boolean canMoveRight;
    public static boolean cleared;
    public static boolean paused;
    static int top;
    static int[] blockX = new int[4];
    static int[] blockY = new int[4];
    /**
     * Column and row of the four blocks of each kind in its box.
     */
    private static final int[] SHAPES = {
        1, 0, 2, 0, 1, 1, 2, 1,
        0, 1, 1, 1, 2, 1, 3, 1,
        0, 1, 1, 1, 2, 1, 1, 0,
        1, 0, 2, 0, 0, 1, 1, 1,
        0, 0, 1, 0, 1, 1, 2, 1,
        0, 1, 1, 1, 2, 1, 2, 0,
        0, 1, 1, 1, 2, 1, 0, 0};

    public void update()
    {
        if (scroll > 0)
        {
            scroll--;
        }
        else
        {
            KeyController.hintPending = false;
        }
        if (Hud.timeLeft == 0)
        {
            nextStage = currentStage < 15 ? currentStage + 1 : 15;
            Hud.timeLeft = 200;
            MainCanvas.gameState = 9;
            return;
        }
        ticks++;
        if (ticks >= (direction == 1 ? 1 : 16 - currentStage))
        {
            ticks = 0;
            if (fits(offsetX, top + 1, blockX, blockY))
            {
                top++;
            }
            else
            {
                settle();
            }
        }
        updateMoveFlags();
    }

    /**
     * The piece becomes part of the board, full rows go, and a new random piece starts at the top;
     * if it has no room the game is over.
     */
    static void settle()
    {
        for (int i = 0; i < 4; i++)
        {
            Hud.cells[offsetX + 8 + blockX[i]][top + blockY[i]] = pieceKind + 2;
        }
        int count = Hud.clearRows();
        Hud.score += count * count * 100;
        pieceKind = MainCanvas.randomInRange(0, 6);
        loadTiles();
        offsetX = -3;
        if (!fits(offsetX, top, blockX, blockY))
        {
            MainCanvas.subState = 8;
            Assets.sprites[15 + MainCanvas.selectedMode].setFrame(0);
            if (Hud.score > MainCanvas.highScore)
            {
                MainCanvas.highScore = MainCanvas.saveData[0] = Hud.score;
                MainCanvas.saveStore = MainCanvas.openStore("elos", true);
                // with no record store the high score is kept only until the game is closed
                if (MainCanvas.saveStore != null)
                {
                    try
                    {
                        if (MainCanvas.saveStore.getNumRecords() == 0)
                        {
                            MainCanvas.saveNewRecord(MainCanvas.saveStore, MainCanvas.saveData);
                        }
                        else
                        {
                            MainCanvas.updateRecord(MainCanvas.saveStore, MainCanvas.saveData, 1);
                        }
                    }
                    catch (RecordStoreNotOpenException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        else if (count > 0)
        {
            MainCanvas.gameState = 10;
        }
    }

    static boolean fits(int x, int y, int[] blocksX, int[] blocksY)
    {
        for (int i = 0; i < 4; i++)
        {
            if (Hud.cells[x + 8 + blocksX[i]][y + blocksY[i]] != 0)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns the piece a quarter, if the turned piece fits.
     */
    public static void rotatePiece()
    {
        int size = pieceKind == 1 ? 4 : 3;
        int[] x = new int[4];
        int[] y = new int[4];
        for (int i = 0; i < 4; i++)
        {
            x[i] = size - 1 - blockY[i];
            y[i] = blockX[i];
        }
        if (fits(offsetX, top, x, y))
        {
            blockX = x;
            blockY = y;
        }
    }

    /**
     * Works out whether the piece may move a column left or right.
     */
    public static void updateMoveFlags()
    {
        canMoveLeft = fits(offsetX - 1, top, blockX, blockY);
        canMoveRight = fits(offsetX + 1, top, blockX, blockY);
    }

    /**
     * Lays out the blocks of the kind pieceKind, unturned, at the top of the well.
     */
    public static void loadTiles()
    {
        for (int i = 0; i < 4; i++)
        {
            blockX[i] = SHAPES[pieceKind * 8 + i * 2];
            blockY[i] = SHAPES[pieceKind * 8 + i * 2 + 1];
        }
        top = 1;
    }

    public static void showHint()
    {
        scroll = 20;
    }

    public void draw(Graphics graphics)
    {
        int landing = top;
        while (fits(offsetX, landing + 1, blockX, blockY))
        {
            landing++;
        }
        for (int i = 0; i < 4; i++)
        {
            Hud.drawCell(graphics, offsetX + 8 + blockX[i], top + blockY[i], pieceKind);
            if (scroll > 0)
            {
                graphics.setColor(0xFFFFFF);
                graphics.drawRect(Hud.LEFT + (offsetX + 8 + blockX[i]) * Hud.CELL, Hud.TOP + (landing + blockY[i]) * Hud.CELL, Hud.CELL - 2, Hud.CELL - 2);
            }
        }
    }
}
