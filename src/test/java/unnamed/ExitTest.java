package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.Test;

// Exit (its own JVM: it ends the game): the confirm's yes shows the exit screen, then the loop stops.
public class ExitTest {

    @Test
    public void yesShowsTheExitScreenAndEndsTheGame() throws Exception {
        MenuTest.soundPrompt();
        MenuTest.choose(7);
        assertEquals(12, MenuTest.state());
        tap(LEFT);
        tap(FIRE);
        assertEquals(13, MenuTest.state());
        ((GameScreen) Game.canvas).keyPressed(FIRE);
        for (int i = 0; i < 300 && !Game.isQuitting(); i++) {
            Thread.sleep(10);
        }
        assertTrue(Game.isQuitting());
        long frame = StageObject.frameCounter;
        Thread.sleep(500);
        assertEquals(frame, StageObject.frameCounter);
    }
}
