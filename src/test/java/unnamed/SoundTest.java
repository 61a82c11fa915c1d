/*
 * Checks SoundManager through its singleton: the stored level follows the volume times ten, music
 * counts as playing only when a MIDI synthesizer can open, volume 0 blocks both music and effects,
 * and a beaten enemy adds exactly one to the effect counter.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.Test;

// Sound tests: the title music at the set volume, paused and resumed; volume 0 silent; an effect from a beaten enemy.
public class SoundTest {

    // whether this machine can open a MIDI synthesizer at all
    static boolean audio() {
        // Any Throwable, not only a MIDI error, counts as no audio, so the playing checks below
        // expect false on machines without a synthesizer.
        try {
            javax.sound.midi.MidiSystem.getSynthesizer().open();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Test
    public void titleMusicPlaysAtTheVolumePausesAndResumes() {
        SoundManager s = SoundManager.getInstance();
        // Stopping first clears whatever an earlier test left playing.
        s.stop();
        s.setVolume(7);
        s.play(4);
        // level is the volume scaled by ten: 7 gives 70, and 3 gives 30 below.
        assertEquals(70, s.level);
        assertEquals(audio(), SoundManager.isPlaying());
        s.setVolume(3);
        assertEquals(30, s.level);
        s.pause();
        assertFalse(SoundManager.isPlaying());
        s.play(4);
        assertEquals(audio(), SoundManager.isPlaying());
        s.stop();
        assertFalse(SoundManager.isPlaying());
    }

    @Test
    public void volumeZeroPlaysNothing() {
        SoundManager s = SoundManager.getInstance();
        s.stop();
        s.setVolume(0);
        s.play(4);
        assertFalse(SoundManager.isPlaying());
        int before = s.effects;
        SoundManager.playEffect();
        assertEquals(before, s.effects);
        // Restores a nonzero volume so later tests in the same JVM still get music and effects.
        s.setVolume(5);
    }

    @Test
    public void beatenEnemyPlaysAnEffect() {
        start();
        Config.selectLevel(0);
        goTo(new StageState());
        assertTrue(waitUntil(() -> StageObject.player != null && StageObject.player.state == 0, 200));
        tap(SOFT_LEFT);
        SonicPlayer p = StageObject.player;
        SoundManager.getInstance().setVolume(5);
        int before = SoundManager.getInstance().effects;
        // The enemy is made at the player's position in pixels (posX >> 6), so the interaction
        // below is with an object on the player's spot.
        GameObject e = GameObject.create(6, 0, p.posX >> 6, p.posY >> 6, 16, 16, 0);
        p.animId = 18;
        e.onInteract(p, 0);
        assertTrue(e.defeated);
        assertEquals(before + 1, SoundManager.getInstance().effects);
        tap(SOFT_RIGHT);
    }
}
