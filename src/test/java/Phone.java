import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Starts the game on MicroEmulator's headless host (in-memory record stores, the 240 x 320
 * device), as a user starts it, and talks to its canvas: keys in, frames out, and waits with a
 * time-out for the states it reaches. Each test class runs in a JVM of its own.
 */
public class Phone {

    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    interface Condition {
        boolean holds();
    }

    static MainCanvas canvas;
    /**
     * What the host was asked to show, such as the links the game opens.
     */
    static Vector messages = new Vector();

    /**
     * Starts the MIDlet and goes through the sound choice to the title menu.
     */
    static void boot(int soundKey)
    {
        start();
        press(soundKey);
        awaitState(3);
    }

    /**
     * Starts the MIDlet and waits for the sound choice under the logo.
     */
    static void start()
    {
        start("memory");
    }

    /**
     * The same, with the host's record stores of the kind given: "memory" or "file" (kept under
     * user.home/.microemulator).
     */
    static void start(String recordStores)
    {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable)
            {
                messages.addElement(text);
            }
        });
        org.microemu.app.Headless.main(new String[] {"--rms", recordStores, "--device", "org/microemu/device/large/device.xml", "--appclassloader", "system", "MIDlet"});
        await("the sound choice", new Condition() {
            public boolean holds()
            {
                return MIDlet.instance != null && MIDlet.instance.canvas.isShown() && MainCanvas.phase == 1;
            }
        });
        canvas = MIDlet.instance.canvas;
    }

    /**
     * From the title: moves the cursor to the entry and picks it.
     */
    static void pick(int entry)
    {
        while (MainCanvas.titleOffsetB != entry)
        {
            press(DOWN);
        }
        press(FIRE);
    }

    /**
     * From the title: picks mode 1, 2 or 3, waits for its stage panel and starts the stage.
     */
    static void play(final int mode)
    {
        pick(mode - 1);
        awaitState(11);
        awaitPanel();
        press(FIRE);
        awaitPlay();
    }

    static void awaitPanel()
    {
        await("the stage panel", new Condition() {
            public boolean holds()
            {
                return MainCanvas.panelShown;
            }
        });
    }

    /**
     * -7 in play opens the in-game menu; waits until it has opened.
     */
    static void openMenu()
    {
        press(SOFT_RIGHT);
        await("the menu opens", new Condition() {
            public boolean holds()
            {
                return MainCanvas.subState == 6 && MainCanvas.gameMenuOpen;
            }
        });
    }

    static void awaitLink(final String url)
    {
        await("the link is opened", new Condition() {
            public boolean holds()
            {
                return messages.toString().indexOf(url) >= 0;
            }
        });
    }

    static void awaitPlay()
    {
        await("play", new Condition() {
            public boolean holds()
            {
                return MainCanvas.gameState == 6 && MainCanvas.subState == MainCanvas.selectedMode;
            }
        });
    }

    /**
     * Pauses the game as the platform does, so that its thread leaves the board alone.
     */
    static void pause()
    {
        MIDlet.instance.pauseApp();
    }

    static void resume()
    {
        press(SOFT_LEFT);
    }

    /**
     * Fills a row of the board from one column to another, both included.
     */
    static void fill(int row, int fromColumn, int toColumn)
    {
        for (int x = fromColumn; x <= toColumn; x++)
        {
            Hud.cells[x][row] = 2;
        }
    }

    /**
     * Puts a new piece of the kind at the top of the well.
     */
    static void piece(int kind)
    {
        StageLayer.pieceKind = kind;
        StageLayer.loadTiles();
        StageLayer.offsetX = -3;
    }

    static void await(String what, Condition condition)
    {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting for " + what + " (gameState " + MainCanvas.gameState + ", subState " + MainCanvas.subState + ")");
            }
            sleep(20);
        }
    }

    static void awaitState(final int gameState)
    {
        await("gameState " + gameState, new Condition() {
            public boolean holds()
            {
                return MainCanvas.gameState == gameState;
            }
        });
    }

    static void awaitSubState(final int subState)
    {
        await("subState " + subState, new Condition() {
            public boolean holds()
            {
                return MainCanvas.subState == subState;
            }
        });
    }

    static void sleep(int millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            throw new AssertionError(e);
        }
    }

    static void press(int key)
    {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    /**
     * Paints one frame into an image and returns its pixels, 0xRRGGBB, row by row.
     */
    static int[] frame()
    {
        Image image = Image.createImage(240, 320);
        canvas.paint(image.getGraphics());
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        for (int i = 0; i < pixels.length; i++)
        {
            pixels[i] &= 0xFFFFFF;
        }
        return pixels;
    }

    static int pixel(int[] frame, int x, int y)
    {
        return frame[y * 240 + x];
    }
}
