import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * A bitmap font read from a resource: char width and height (a byte each), the glyph count (a
 * short), then for each glyph its char (a char) and one short per pixel row, bit 15 the leftmost
 * pixel. Characters the font lacks leave a blank cell. With fullWidth every character takes a full
 * cell; otherwise characters below 256 take half a cell.
 */
public class BitmapFont {
    private int charWidth;
    private int charHeight;
    private char[] chars;
    private short[][] rows;
    private boolean fullWidth;

    public BitmapFont(String resource, boolean fullWidth)
    {
        this.fullWidth = fullWidth;
        try
        {
            DataInputStream in = new DataInputStream(getClass().getResourceAsStream(resource));
            charWidth = in.readByte();
            charHeight = in.readByte();
            chars = new char[in.readShort()];
            rows = new short[chars.length][charHeight];
            for (int i = 0; i < chars.length; i++)
            {
                chars[i] = in.readChar();
                for (int j = 0; j < charHeight; j++)
                {
                    rows[i][j] = in.readShort();
                }
            }
            in.close();
        }
        catch (Exception e)
        {
            System.out.println(resource + " " + e.toString());
        }
    }

    public int getCharWidth()
    {
        return charWidth;
    }

    public int getCharHeight()
    {
        return charHeight;
    }

    public void drawText(String text, int x, int y, int colour, Graphics graphics)
    {
        graphics.setColor(colour & 0xFFFFFF);
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            for (int g = 0; g < chars.length; g++)
            {
                if (chars[g] == c)
                {
                    for (int j = 0; j < charHeight; j++)
                    {
                        for (int k = 0; k < charWidth; k++)
                        {
                            if ((rows[g][j] << k & 0x8000) != 0)
                            {
                                graphics.fillRect(x + k, y + j, 1, 1);
                            }
                        }
                    }
                }
            }
            x += fullWidth || c > 255 ? charWidth : charWidth / 2;
        }
    }

    /**
     * Draws one of the Assets texts; colour -1 is white.
     */
    public void drawMessage(String text, int x, int y, int colour, Graphics graphics)
    {
        drawText(text, x, y, colour, graphics);
    }
}
