/*
 * Tests the stage panels of the first two title entries in one game booted with sound on. Name
 * order runs a_ before b_, and b_ starts from the title that a_ returns to.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageSelectTest {

    @BeforeClass
    public static void boot()
    {
        Phone.boot(Phone.SOFT_LEFT);
    }

    @Test
    public void a_modeOneLoadsPanelWrapsAndGoesBack()
    {
        Phone.pick(0);
        assertEquals(12, MainCanvas.gameState);
        Phone.awaitState(11);
        Phone.awaitPanel();
        assertEquals(1, StageLayer.currentStage);
        Phone.press(Phone.LEFT);
        Phone.sleep(120);
        // Left from stage 1 wraps round to stage 15.
        assertEquals(15, StageLayer.currentStage);
        int[] panel = Phone.frame();
        // the cursor moves 6 px a stage: stage 15 at x 32 + 50 + 84
        assertEquals(0xFFFF00, Phone.pixel(panel, 170, 175));
        Phone.press(Phone.RIGHT);
        assertEquals(1, StageLayer.row);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, MainCanvas.gameState);
        assertEquals(0, MainCanvas.selectedMode);
        // Soft right goes back to the title and releases panel A.
        assertNull(Assets.panelA);
    }

    @Test
    public void b_modeTwoPanelStartsTheStageWithItsMusic()
    {
        Phone.pick(1);
        Phone.awaitState(11);
        Phone.awaitPanel();
        // Each 6 moves on one stage, from 1 to 3 as asserted below.
        Phone.press('6');
        Phone.press('6');
        Phone.sleep(120);
        // the current stage in small digits in the middle of panel B
        assertEquals(0xFFFFFF, Phone.pixel(Phone.frame(), 116, 174));
        Phone.press('5');
        assertEquals(9, MainCanvas.gameState);
        assertNull(MainCanvas.menuMusic.player);
        assertNotNull(MainCanvas.modeMusicB.player);
        Phone.awaitPlay();
        assertEquals(3, StageLayer.currentStage);
        // subState 2 equals selectedMode, the condition awaitPlay waits for.
        assertEquals(2, MainCanvas.subState);
    }
}
