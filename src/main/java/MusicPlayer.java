import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one MIDI resource at a time, looping, until stop() closes it.
 */
public class MusicPlayer {
    Player player;

    public void play(String resource)
    {
        stop();
        try
        {
            player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
            player.setLoopCount(-1);
            player.start();
        }
        catch (Exception e)
        {
            // A device without MIDI plays nothing; the game goes on silent.
            System.out.println(resource + " " + e.toString());
        }
    }

    public void stop()
    {
        if (player != null)
        {
            player.close();
            player = null;
        }
    }
}
