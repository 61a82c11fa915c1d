package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// Music and sound effects on MIDP's media API (/sound/<id>.mid); silent where audio can't be opened.
public final class SoundManager
{
    private static SoundManager instance;
    private Player music;
    private int musicId = -1;
    private Player effect;
    // level last given to the VolumeControl, 0..100 (volume 0..10 times 10)
    int level;
    // effects started, for the tests
    int effects;

    public static SoundManager getInstance()
    {
        if (instance == null) {
            instance = new SoundManager();
            // The effect player is opened once, with the instance, and reopened only once it is
            // closed.
            instance.effect = open("/sound/effect.mid");
        }
        return instance;
    }

    // a realized player, or null if the device can't open it
    private static Player open(String path)
    {
        try {
            Player p = Manager.createPlayer(SoundManager.class.getResourceAsStream(path), "audio/midi");
            // A player already closed is treated like one that could not be opened.
            if (p == null || p.getState() == Player.CLOSED) {
                return null;
            }
            p.realize();
            return p;
        }
        catch (Throwable e) {
            return null;
        }
    }

    // the media API runs the players on its own threads
    public void update()
    {
    }

    public void play(int id)
    {
        // At level 0 no music is opened or started; level stays 0 until setVolume runs.
        if (level == 0) {
            return;
        }
        // Asking again for the current id restarts the paused player without reopening it.
        if (id != musicId) {
            stop();
            musicId = id;
            music = open("/sound/" + id + ".mid");
            if (music != null) {
                // A loop count of -1 repeats the music without end.
                music.setLoopCount(-1);
                // level / 10 gives back the 0..10 volume, so the new player gets the stored level.
                setVolume(level / 10);
            }
        }
        try {
            if (music != null) {
                music.start();
            }
        }
        catch (Throwable e) {
        }
    }

    public static void playEffect()
    {
        SoundManager s = getInstance();
        if (s.level == 0) {
            return;
        }
        s.effects++;
        // MicroEmulator closes the player at the end of its media
        if (s.effect != null && s.effect.getState() == Player.CLOSED) {
            s.effect = open("/sound/effect.mid");
        }
        try {
            if (s.effect != null) {
                // Stopping and rewinding make every call start the effect from its beginning.
                s.effect.stop();
                s.effect.setMediaTime(0);
                s.effect.start();
            }
        }
        catch (Throwable e) {
        }
    }

    // sets the music level at once; volume 0 silences it
    public void setVolume(int volume)
    {
        // The volume becomes a level for VolumeControl, which takes 0..100: a volume of 7 gives
        // 70.
        level = volume * 10;
        if (music == null) {
            // Without music the level is still kept, and play applies it when it opens one.
            return;
        }
        VolumeControl vc = (VolumeControl) music.getControl("VolumeControl");
        if (vc != null) {
            vc.setLevel(level);
        }
        if (level == 0) {
            pause();
        }
    }

    public void pause()
    {
        try {
            if (music != null) {
                music.stop();
            }
        }
        catch (Throwable e) {
        }
    }

    public void stop()
    {
        if (music != null) {
            music.close();
        }
        // With musicId at -1, the next play opens a player again, even for the same id.
        music = null;
        musicId = -1;
    }

    public static boolean isPlaying()
    {
        return getInstance().music != null && getInstance().music.getState() == Player.STARTED;
    }
}
