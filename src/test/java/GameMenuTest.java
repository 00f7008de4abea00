/*
 * Drives the in-game menu through each of its five entries: resume, restart, options, help, and
 * quit, which ends on the title with the level art released.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class GameMenuTest {

    /**
     * Steps down until the cursor reaches the entry, then picks it. This relies on the cursor
     * wrapping, and it never returns if the entry does not exist.
     */
    static void choose(int entry)
    {
        while (MainCanvas.gameMenuCursor != entry)
        {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
    }

    @Test
    public void menuResumesRestartsOpensOptionsAndHelpAndQuits()
    {
        Phone.boot(Phone.SOFT_RIGHT);
        Phone.play(2);
        Phone.openMenu();
        Phone.frame();
        // Five presses bring the cursor round to 0 again, and one press up from 0 reaches 4, so
        // the menu has five entries that wrap.
        for (int i = 0; i < 5; i++)
        {
            Phone.press(Phone.DOWN);
        }
        assertEquals(0, MainCanvas.gameMenuCursor);
        Phone.press(Phone.UP);
        assertEquals(4, MainCanvas.gameMenuCursor);
        choose(0);
        Phone.awaitPlay();
        // Copied into a final local so the condition object can read it. Play has resumed only
        // once the piece has fallen below this row.
        final int top = StageLayer.top;
        Phone.await("play goes on", new Phone.Condition() {
            public boolean holds()
            {
                return StageLayer.top > top;
            }
        });

        Phone.openMenu();
        choose(1);
        Phone.awaitState(9);
        Phone.awaitPlay();
        // A restarted game starts its piece at row 1, the row StageLayer.loadTiles() sets.
        assertEquals(1, StageLayer.top);

        Phone.openMenu();
        choose(2);
        assertEquals(4, MainCanvas.gameState);
        Phone.frame();
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(6, MainCanvas.gameState);
        assertEquals(6, MainCanvas.subState);
        choose(3);
        assertEquals(5, MainCanvas.gameState);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(6, MainCanvas.subState);
        choose(4);
        assertEquals(7, MainCanvas.subState);
        Phone.frame();
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(6, MainCanvas.subState);
        choose(4);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(3, MainCanvas.gameState);
        // Quitting to the title has run Assets.releaseAll(), which clears this field.
        assertNull(Assets.worldLayerB);
    }
}
