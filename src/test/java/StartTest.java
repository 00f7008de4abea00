import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void logoSoundChoiceIntroAndTitle()
    {
        Phone.start();
        int[] logo = Phone.frame();
        assertEquals(0xFFFFFF, Phone.pixel(logo, 120, 160));
        assertEquals(0, Phone.pixel(logo, 5, 5));
        Phone.press(Phone.SOFT_LEFT);
        assertFalse(MainCanvas.musicMuted);
        assertNotNull("the logo tune plays", MainCanvas.logoMusic.player);
        assertEquals(2, MainCanvas.phase);
        // the intro, then the title animation, then the title menu with the menu music
        Phone.awaitState(2);
        assertEquals(3, MainCanvas.phase);
        Phone.awaitState(3);
        assertNull(MainCanvas.logoMusic.player);
        assertNotNull(MainCanvas.menuMusic.player);
        int[] title = Phone.frame();
        // the selected entry's highlight in the middle, the background tiles at the sides
        assertEquals(0xFFDC50, Phone.pixel(title, 120, 150));
        assertEquals(0x283C78, Phone.pixel(title, 5, 100));
    }
}
