/*
 * Walks the exit path from the title. Entry 6 opens the question in state 13, and its texts are
 * checked by pixel. The right key answers no and returns to the title with entry 6 still selected.
 * Fire and the left key then reach the end screen in state 15. A last left key clears
 * MIDlet.instance, and the test waits for the link to be opened.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitQuestionBackThenEndScreenOpensLinkAndExits()
    {
        Phone.boot(Phone.SOFT_RIGHT);
        Phone.pick(6);
        assertEquals(13, MainCanvas.gameState);
        int[] question = Phone.frame();
        // the question centred (six 12 px glyphs from x 84), yes at the bottom left, no at the right
        assertEquals(0xFFFFFF, Phone.pixel(question, 85, 155));
        assertEquals(0xFFFFFF, Phone.pixel(question, 1, 309));
        assertEquals(0xFFFFFF, Phone.pixel(question, 229, 309));
        // The title cursor is asserted at 6 after this, so a single fire press picks the same
        // entry again.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, MainCanvas.gameState);
        assertEquals(6, MainCanvas.titleOffsetB);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(15, MainCanvas.gameState);
        assertEquals(0x14285A, Phone.pixel(Phone.frame(), 120, 160));
        Phone.press(Phone.SOFT_LEFT);
        assertNull(MIDlet.instance);
        Phone.awaitLink("http://moregames.example/go");
    }
}
