/*
 * Picks the sixth title entry, which ends the MIDlet and has the host open the link.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MoreGamesTest {

    @Test
    public void moreGamesOpensLinkAndExits()
    {
        Phone.boot(Phone.SOFT_RIGHT);
        Phone.pick(5);
        assertNull(MIDlet.instance);
        Phone.awaitLink("http://moregames.example/go");
    }
}
