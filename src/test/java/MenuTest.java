/*
 * Runs the title menu's screens in name order on one booted game, and each test relies on the
 * title and settings the one before it left. The run covers the mute state after boot, the
 * wrapping of the seven title entries, toggles in the options, the limits of the help pages, and
 * pausing with its texts and music. Leaving each screen is checked to return to the title on that
 * screen's entry and to release its art.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The title menu and the screens it opens; each test starts and ends on the title.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void boot()
    {
        Phone.boot(Phone.SOFT_RIGHT);
    }

    @Test
    public void a_muteKeyLeavesMusicOff()
    {
        // The game was booted with the right soft key, and the title music stays off after it.
        assertTrue(MainCanvas.musicMuted);
        assertNull(MainCanvas.logoMusic.player);
        assertNull(MainCanvas.menuMusic.player);
    }

    @Test
    public void b_titleTurnsThroughSevenEntries()
    {
        assertEquals(1, MainCanvas.titleOffsetB);
        for (int i = 0; i < 7; i++)
        {
            // Down and '8' both move one entry on, so seven presses bring entry 1 round to 1
            // again.
            Phone.press(i % 2 == 0 ? Phone.DOWN : '8');
            Phone.frame();
        }
        assertEquals(1, MainCanvas.titleOffsetB);
        // '2' and up each move one entry back, taking entry 1 through 0 to 6.
        Phone.press('2');
        Phone.press(Phone.UP);
        assertEquals(6, MainCanvas.titleOffsetB);
        // the entries drawn around the selected one: the one before it and the two after it
        assertEquals(5, 6 + MainCanvas.titleOffsetA);
        assertEquals(0, 1 + MainCanvas.titleOffsetC);
        assertEquals(1, 2 + MainCanvas.titleOffsetD);
        Phone.frame();
        // Down from the last entry wraps to entry 0.
        Phone.press(Phone.DOWN);
        assertEquals(0, MainCanvas.titleOffsetB);
    }

    @Test
    public void c_optionsToggleRowsAndMusic()
    {
        Phone.pick(3);
        assertEquals(4, MainCanvas.gameState);
        Phone.frame();
        // On row 0, right turns the music on and starts the menu music, and left turns it off
        // again.
        Phone.press(Phone.RIGHT);
        assertFalse(MainCanvas.musicMuted);
        assertNotNull("menu music plays", MainCanvas.menuMusic.player);
        Phone.press(Phone.LEFT);
        assertTrue(MainCanvas.musicMuted);
        assertNull(MainCanvas.menuMusic.player);
        // Row 1 is option one and row 2 is option two. '4' on row 1 and right on row 2 each turn
        // their option off.
        Phone.press(Phone.DOWN);
        Phone.press('4');
        assertFalse(MainCanvas.optionOneOn);
        Phone.press('8');
        Phone.press(Phone.RIGHT);
        assertFalse(MainCanvas.optionTwoOn);
        Phone.frame();
        // The options screen has three rows that wrap: down from row 2 goes to 0, and up from 0
        // goes back to 2.
        Phone.press(Phone.DOWN);
        assertEquals(0, MainCanvas.menuCursor);
        Phone.press(Phone.UP);
        assertEquals(2, MainCanvas.menuCursor);
        // '6' on row 2 and left on row 1 turn both options back on, so each key on these rows
        // flips the option it is on.
        Phone.press('6');
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT);
        assertTrue(MainCanvas.optionOneOn && MainCanvas.optionTwoOn);
        // Going back returns to the title on entry 3 and releases the options art.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, MainCanvas.gameState);
        assertEquals(3, MainCanvas.titleOffsetB);
        assertNull(Assets.panelImage);
    }

    @Test
    public void d_helpPagesHeldAtOneAndFour()
    {
        Phone.pick(4);
        assertEquals(5, MainCanvas.gameState);
        // Left on page 1 stays on page 1, and five presses right stop on page 4.
        Phone.press(Phone.LEFT);
        assertEquals(1, MainCanvas.helpPage);
        for (int i = 0; i < 5; i++)
        {
            Phone.press(Phone.RIGHT);
            Phone.frame();
        }
        assertEquals(4, MainCanvas.helpPage);
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, MainCanvas.gameState);
        assertEquals(4, MainCanvas.titleOffsetB);
        assertNull(Assets.menuBanner);
    }

    @Test
    public void e_pauseShowsItsTextsAndResumesWithMusic()
    {
        Phone.pick(3);
        // Moves the options cursor to the music row, so that right turns the music on before
        // returning to the title.
        while (MainCanvas.menuCursor != 0)
        {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SOFT_RIGHT);
        // Calls pauseApp() directly, as the platform would, and the game stops the menu music and
        // shows the pause screen.
        MIDlet.instance.pauseApp();
        assertEquals(8, MainCanvas.gameState);
        assertNull(MainCanvas.menuMusic.player);
        int[] pause = Phone.frame();
        assertEquals(0, Phone.pixel(pause, 5, 5));
        // the first glyph of each text: the message centred, the key label at the bottom left
        assertEquals(0xFFFFFF, Phone.pixel(pause, 73, 161));
        assertEquals(0xFFFFFF, Phone.pixel(pause, 3, 306));
        // The left key resumes to the title and starts the menu music again.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(3, MainCanvas.gameState);
        assertNotNull(MainCanvas.menuMusic.player);
    }
}
