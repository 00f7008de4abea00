/*
 * Checks the rules on the stage layer without its thread. Once mode 1 is in play the game loop is
 * stopped and joined, and each test resets the game and calls update itself, so every step and
 * count is exact. It covers moves against walls and blocks, refused turns, cleared rows and their
 * score, faster falling on stage 15, and game over with its high-score record.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of play, driven tick by tick: the game's own thread is stopped once a game is running.
 */
public class RulesTest {

    static StageLayer stage;

    @BeforeClass
    public static void boot() throws Exception
    {
        Phone.boot(Phone.SOFT_RIGHT);
        Phone.play(1);
        // Clearing running ends the game loop, and join waits for it so that no tick of the thread
        // overlaps the test's own.
        MainCanvas.running = false;
        Phone.canvas.gameThread.join();
        stage = Phone.canvas.stageLayer;
    }

    @Before
    public void newGame()
    {
        KeyController.resetGame();
        MainCanvas.subState = MainCanvas.gameState = 1;
        StageLayer.currentStage = 1;
        // Direction 1 is the fall used while down is held, as PlayTest asserts.
        StageLayer.direction = 1;
    }

    /**
     * Ticks until the piece settles and a new one starts at the top.
     */
    static void tickUntilSettled()
    {
        // Stops on the first tick that does not move top down, the tick where the piece settles
        // and the next one starts.
        int top;
        do
        {
            top = StageLayer.top;
            stage.update();
        }
        while (StageLayer.top > top);
    }

    @Test
    public void movesAreBlockedByWallsAndBlocks()
    {
        Phone.piece(0);
        Hud.cells[5][2] = 2;
        StageLayer.updateMoveFlags();
        assertFalse(StageLayer.canMoveLeft);
        assertTrue(StageLayer.canMoveRight);
        Hud.cells[5][2] = 0;
        // At -7 the piece is against the left wall, and at 1 against the right one.
        StageLayer.offsetX = -7;
        StageLayer.updateMoveFlags();
        assertFalse(StageLayer.canMoveLeft);
        StageLayer.offsetX = 1;
        StageLayer.updateMoveFlags();
        assertFalse(StageLayer.canMoveRight);
        assertTrue(StageLayer.canMoveLeft);
    }

    @Test
    public void aTurnThatDoesNotFitIsRefused()
    {
        Phone.piece(1);
        // The cell at column 7, row 4 is in the way of the turn, so blockX stays as it was until
        // the cell is cleared.
        Hud.cells[7][4] = 2;
        int[] before = (int[]) StageLayer.blockX.clone();
        StageLayer.rotatePiece();
        assertArrayEquals(before, StageLayer.blockX);
        Hud.cells[7][4] = 0;
        StageLayer.rotatePiece();
        assertFalse(Arrays.equals(before, StageLayer.blockX));
    }

    @Test
    public void fullRowsGoAndTheRowsAboveComeDown()
    {
        Phone.fill(22, 2, 4);
        Phone.fill(22, 9, 11);
        Phone.fill(21, 2, 4);
        Phone.fill(21, 9, 11);
        Hud.cells[2][20] = 3;
        Hud.cells[11][19] = 4;
        Phone.piece(1);
        tickUntilSettled();
        // the bar, laid flat, filled row 22 only; row 21 keeps its gap
        assertEquals(1, Hud.score / 100);
        assertEquals(10, MainCanvas.gameState);
        assertEquals(2, Hud.cells[2][22]);
        assertEquals(0, Hud.cells[5][22]);
        assertEquals(3, Hud.cells[2][21]);
        assertEquals(4, Hud.cells[11][20]);
        assertEquals(0, Hud.cells[11][19]);
    }

    @Test
    public void twoFullRowsGoTogetherAndScoreFourTimesOne()
    {
        Phone.fill(22, 2, 10);
        Phone.fill(21, 2, 10);
        Phone.piece(1);
        StageLayer.offsetX = 1;
        StageLayer.rotatePiece();
        tickUntilSettled();
        // Two rows at once give 400, four times the 100 for one row.
        assertEquals(400, Hud.score);
        assertEquals(0, Hud.cells[2][22]);
    }

    @Test
    public void pieceFallsFasterOnHigherStages()
    {
        StageLayer.direction = -1;
        Phone.piece(0);
        int ticks = 0;
        while (StageLayer.top == 1)
        {
            stage.update();
            ticks++;
        }
        StageLayer.currentStage = 15;
        int fast = 0;
        while (StageLayer.top == 2)
        {
            stage.update();
            fast++;
        }
        assertTrue(fast < ticks);
        // At stage 15 the piece moves a row on every tick.
        assertEquals(1, fast);
    }

    @Test
    public void noRoomForTheNewPieceEndsTheGameAndOnlyABeatenScoreIsStored() throws Exception
    {
        MainCanvas.highScore = 0;
        int[] scores = {0, 300, 200, 400};
        // -1 means no record. highScore starts at 0, so a score of 0 beats nothing, 200 stays
        // under the stored 300, and 400 replaces it.
        int[] stored = {-1, 300, 300, 400};
        for (int i = 0; i < scores.length; i++)
        {
            newGame();
            for (int y = 1; y < 23; y++)
            {
                Phone.fill(y, 2, 10);
            }
            Hud.score = scores[i];
            tickUntilSettled();
            assertEquals(8, MainCanvas.subState);
            assertFalse(Assets.sprites[16].isFinished());
            RecordStore store = RecordStore.openRecordStore("elos", true);
            if (stored[i] < 0)
            {
                assertEquals(0, store.getNumRecords());
            }
            else
            {
                assertEquals(1, store.getNumRecords());
                // The score sits big-endian in bytes 2 and 3: 400 is stored as 1 and 144, and 144
                // | 1 << 8 gives 400.
                assertEquals(stored[i], store.getRecord(1)[3] & 255 | (store.getRecord(1)[2] & 255) << 8);
            }
            store.closeRecordStore();
        }
    }
}
