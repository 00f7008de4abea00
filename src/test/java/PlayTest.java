/*
 * Plays mode 1 on the live game thread. A piece falls by itself, the walls stop it and fire turns
 * it. Up shows a white landing hint that holds off down until it ends. A dropped bar clears a row
 * for 100 points, and a stage whose time runs out gives way to the next with the timer back at
 * 200.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest {

    static int leftmost()
    {
        // 99 is above any board column, so the first block always replaces it; each block's column
        // is offsetX + 8 plus its x.
        int column = 99;
        for (int i = 0; i < 4; i++)
        {
            column = Math.min(column, StageLayer.offsetX + 8 + StageLayer.blockX[i]);
        }
        return column;
    }

    /**
     * White pixels in the frame's window over the well, where only the landing hint is white.
     */
    static int whiteInWell()
    {
        int[] frame = Phone.frame();
        int count = 0;
        // Scans x 60 to 179 and y 32 to 283, the window over the well.
        for (int y = 32; y < 284; y++)
        {
            for (int x = 60; x < 180; x++)
            {
                if (Phone.pixel(frame, x, y) == 0xFFFFFF)
                {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void pieceFallsMovesTurnsDropsSettlesClearsAndStageAdvances()
    {
        Phone.boot(Phone.SOFT_RIGHT);
        Phone.play(1);
        // The pause keeps the game thread off the board while the piece is swapped, and the
        // soft-left resume restarts it.
        Phone.pause();
        Phone.piece(2);
        Phone.resume();
        final int top = StageLayer.top;
        Phone.await("the piece falls by itself", new Phone.Condition() {
            public boolean holds()
            {
                return StageLayer.top > top;
            }
        });
        for (int i = 0; i < 8; i++)
        {
            Phone.press(Phone.LEFT);
        }
        // Eight presses are more than the well needs, so the piece ends against the wall at column
        // 2, and likewise at column 9 on the right.
        assertEquals("held by the left wall", 2, leftmost());
        for (int i = 0; i < 8; i++)
        {
            Phone.press(Phone.RIGHT);
        }
        assertEquals("held by the right wall", 9, leftmost());
        int[] before = (int[]) StageLayer.blockX.clone();
        Phone.press(Phone.FIRE);
        assertFalse("fire turns the piece", java.util.Arrays.equals(before, StageLayer.blockX));

        // up shows where the piece will land, refuses down meanwhile, and ends
        assertEquals(0, whiteInWell());
        Phone.press(Phone.UP);
        assertTrue(KeyController.hintPending);
        assertTrue(whiteInWell() > 0);
        Phone.canvas.keyPressed(Phone.DOWN);
        assertEquals(-1, StageLayer.direction);
        Phone.canvas.keyReleased(Phone.DOWN);
        Phone.await("the hint ends", new Phone.Condition() {
            public boolean holds()
            {
                return !KeyController.hintPending && StageLayer.scroll == 0;
            }
        });
        assertEquals(0, whiteInWell());

        // a full row goes, the row above comes down, the score rises and the banner shows
        Phone.pause();
        // Row 22 is left open at columns 5 to 8 for the bar, and the block at row 21, column 2
        // must come down to row 22 once that row goes.
        Phone.fill(22, 2, 4);
        Phone.fill(22, 9, 11);
        Phone.fill(21, 2, 2);
        Phone.piece(1);
        Phone.resume();
        Phone.canvas.keyPressed(Phone.DOWN);
        assertEquals(1, StageLayer.direction);
        Phone.awaitState(10);
        Phone.canvas.keyReleased(Phone.DOWN);
        assertEquals(-1, StageLayer.direction);
        assertEquals(100, Hud.score);
        assertEquals(2, Hud.cells[2][22]);
        assertEquals(0, Hud.cells[2][21]);
        assertEquals(Hud.TOP + 22 * 12, Hud.getBaseY());
        Phone.awaitPlay();
        assertEquals(100, Hud.scoreValue);
        assertTrue("the timer runs", Hud.timerValue < 200);

        // when the stage's time runs out the next stage begins
        Hud.timeLeft = 1;
        Phone.awaitState(9);
        Phone.awaitPlay();
        assertEquals(2, StageLayer.currentStage);
        assertEquals(200, Hud.timeLeft);
    }
}
