/*
 * Checks the end of a game twice in one session, in name order. The first test stores a high score
 * and retries. The second test loses with a lower score, checks that the stored one stays, and
 * quits to the title. The second test reads the score the first one stored.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameOverTest {

    @BeforeClass
    public static void boot()
    {
        Phone.boot(Phone.SOFT_LEFT);
        Phone.play(1);
    }

    /**
     * Fills the well but its last column, so that no row is full and no new piece has room, and
     * waits for the game over and then the retry/quit choice.
     */
    static void loseGame()
    {
        // The board is changed between the pause and the resume, so the game does not move while
        // the rows are being filled.
        Phone.pause();
        for (int y = 1; y < 23; y++)
        {
            Phone.fill(y, 2, 10);
        }
        Phone.resume();
        Phone.awaitSubState(8);
        Phone.frame();
        Phone.await("the retry/quit choice", new Phone.Condition() {
            public boolean holds()
            {
                return MainCanvas.subState == 6 && KeyController.inSubMenu;
            }
        });
    }

    static int storedScore() throws Exception
    {
        // The store is opened with create set to false, so this fails if no game over has saved a
        // record yet.
        RecordStore store = RecordStore.openRecordStore("elos", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        // The first four bytes are read as a big-endian int. Bytes 0, 0, 4, 210 give 4 × 256 + 210
        // = 1234.
        return (record[0] & 255) << 24 | (record[1] & 255) << 16 | (record[2] & 255) << 8 | record[3] & 255;
    }

    @Test
    public void a_gameOverRetryStartsANewGameAndHighScoreIsStored() throws Exception
    {
        // The score is set before the loss, because settle() compares Hud.score with
        // MainCanvas.highScore when the new piece has no room.
        Hud.score = 1234;
        loseGame();
        assertEquals(1234, storedScore());
        // Down moves the choice to the second option, and up returns it to retry before fire picks
        // it.
        Phone.press(Phone.DOWN);
        assertEquals(1, MainCanvas.arrowMode);
        Phone.frame();
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(9, MainCanvas.gameState);
        Phone.awaitPlay();
        assertEquals(0, Hud.score);
        assertEquals(0, Hud.cells[2][22]);
        // the stored score is what the next start reads
        MainCanvas.highScore = 0;
        MainCanvas.loadRecord(MainCanvas.openStore("elos", true), 1);
        assertEquals(1234, MainCanvas.highScore);
    }

    @Test
    public void b_secondGameOverReachesChoiceAndQuitAsksFirst() throws Exception
    {
        Hud.score = 50;
        loseGame();
        assertEquals("a lower score is not stored", 1234, storedScore());
        // Down and fire pick quit, which first asks in subState 7. The right key answers no and
        // returns to the choice, then fire and the left key quit.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(7, MainCanvas.subState);
        Phone.frame();
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(6, MainCanvas.subState);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(3, MainCanvas.gameState);
        // Leaving the game stops the mode music and starts the menu music.
        assertNull(MainCanvas.modeMusicA.player);
        assertNotNull(MainCanvas.menuMusic.player);
    }
}
