import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class NoRecordStoreTest {

    /**
     * The host keeps record stores as files under user.home/.microemulator; here that is a plain
     * file, so no record store can be opened. The game still starts, plays and ends a game.
     */
    @Test
    public void gameStartsAndEndsWhenNoRecordStoreOpens() throws Exception
    {
        File home = Files.createTempDirectory("phone").toFile();
        new File(home, ".microemulator").createNewFile();
        System.setProperty("user.home", home.getPath());
        Phone.start("file");
        assertNull(MainCanvas.saveStore);
        Phone.press(Phone.SOFT_LEFT);
        Phone.awaitState(3);
        Phone.play(1);
        Hud.score = 100;
        GameOverTest.loseGame();
        assertEquals(100, MainCanvas.highScore);
        assertNull(MainCanvas.saveStore);
    }
}
