/*
 * Drives the third title entry from boot to quit. It checks a pixel of the loading screen, walks
 * the stage grid with the arrows and starts stage 10. In play it checks that both options are off,
 * that up and 5 each turn a piece, and that a held down speeds the fall. It then quits through the
 * in-game menu and checks that both options are back on.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class Mode3Test {

    @Test
    public void tipsGridSelectForcedOptionsTurnAndFasterFall()
    {
        Phone.boot(Phone.SOFT_RIGHT);
        Phone.pick(2);
        // the first tip glyph, in the tips' colour, under the loading animation
        assertEquals(3408001, Phone.pixel(Phone.frame(), 97, 201));
        Phone.awaitState(11);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.UP);
        assertEquals(1, StageLayer.row);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        // From row 1 three downs reach only 11, so the third down leaves the row where it is, as
        // the fifth right does at 15 below.
        assertEquals(11, StageLayer.row);
        for (int i = 0; i < 5; i++)
        {
            Phone.press(Phone.RIGHT);
        }
        assertEquals(15, StageLayer.row);
        Phone.press(Phone.UP);
        assertEquals(10, StageLayer.row);
        Phone.awaitPanel();
        Phone.frame();
        Phone.press(Phone.FIRE);
        assertFalse(MainCanvas.optionOneOn || MainCanvas.optionTwoOn);
        Phone.awaitPlay();
        assertEquals(10, StageLayer.currentStage);

        Phone.pause();
        Phone.piece(5);
        Phone.resume();
        // Cloned because blockX is changed in place by the press and compared afterwards.
        int[] before = (int[]) StageLayer.blockX.clone();
        Phone.press(Phone.UP);
        int[] turned = (int[]) StageLayer.blockX.clone();
        assertFalse("up turns the piece", Arrays.equals(before, turned));
        Phone.press('5');
        assertFalse("5 turns the piece", Arrays.equals(turned, StageLayer.blockX));

        // five rows take stage 10 at least 25 ticks, but 5 while down is held
        long start = System.currentTimeMillis();
        // keyPressed alone keeps down held until the keyReleased below.
        Phone.canvas.keyPressed(Phone.DOWN);
        final int top = StageLayer.top;
        Phone.await("the piece drops fast", new Phone.Condition() {
            public boolean holds()
            {
                return StageLayer.top >= top + 5;
            }
        });
        Phone.canvas.keyReleased(Phone.DOWN);
        assertTrue(System.currentTimeMillis() - start < 1000);

        // quitting the game brings the options back
        Phone.openMenu();
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(3, MainCanvas.gameState);
        assertTrue(MainCanvas.optionOneOn && MainCanvas.optionTwoOn);
    }
}
