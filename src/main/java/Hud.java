import javax.microedition.lcdui.Graphics;

/**
 * The board and its numbers. cells[column][row] is 0 where empty, 1 for the walls and the floor and
 * 2 + the piece kind for a settled block; the well is columns 2-11 over rows 0-22, of which rows
 * 2-22 show through the frame's window. timeLeft counts the seconds of the stage down.
 */
public class Hud {
    public static int[][] cells = new int[18][26];
    public static int scoreValue;
    public static int timerValue;
    public static int timeLeft;
    public static int score;
    public static int coins;
    public static int bonus;
    /**
     * Screen place of column 0, row 0, and the size of a cell, in pixels.
     */
    static final int LEFT = 36;
    static final int TOP = 8;
    static final int CELL = 12;
    private static final int[] COLOURS = {0xFFD800, 0x00E0FF, 0xB040FF, 0x30E030, 0xFF3030, 0xFF9000, 0x3060FF};
    private static int baseY;
    private int ticks;

    public Hud()
    {
        // The first game starts on a board built by the same reset as every later one.
        KeyController.resetGame();
    }

    /**
     * A second of the stage passes every 20 ticks.
     */
    public void update()
    {
        ticks++;
        if (ticks % 20 == 0 && timeLeft > 0)
        {
            timeLeft--;
        }
    }

    public static void refresh()
    {
        scoreValue = score;
        timerValue = timeLeft;
    }

    public void draw(Graphics graphics)
    {
        for (int x = 2; x < 12; x++)
        {
            for (int y = 0; y < 23; y++)
            {
                if (cells[x][y] > 1)
                {
                    drawCell(graphics, x, y, cells[x][y] - 2);
                }
            }
        }
    }

    static void drawCell(Graphics graphics, int x, int y, int kind)
    {
        graphics.setColor(COLOURS[kind]);
        graphics.fillRect(LEFT + x * CELL, TOP + y * CELL, CELL - 1, CELL - 1);
    }

    /**
     * Where the banner of the last cleared rows starts: the top of the lowest of them.
     */
    public static int getBaseY()
    {
        return baseY;
    }

    /**
     * Removes every full row of the well, moving the rows above it down; returns how many went.
     */
    static int clearRows()
    {
        int count = 0;
        for (int y = 22; y >= 0; y--)
        {
            int x = 2;
            while (x < 12 && cells[x][y] != 0)
            {
                x++;
            }
            if (x == 12)
            {
                if (count == 0)
                {
                    baseY = TOP + y * CELL;
                }
                count++;
                for (x = 2; x < 12; x++)
                {
                    for (int row = y; row > 0; row--)
                    {
                        cells[x][row] = cells[x][row - 1];
                    }
                    cells[x][0] = 0;
                }
                // The row above has come down into this one, so it is looked at again.
                y++;
            }
        }
        return count;
    }
}
