package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.Test;
import org.microemu.app.ui.Message;

// 'Ещё игры' (its own JVM: it ends the game): yes ends the game and asks the platform to open the JAD's MIDlet-Info-URL.
public class SiteTest {

    @Test
    public void yesEndsTheGameAndOpensTheInfoUrl() throws Exception {
        final String[] asked = new String[1];
        Message.addListener((level, title, text, e) -> {
            if (level == Message.INFO) {
                asked[0] = text;
            }
        });
        MenuTest.soundPrompt();
        MenuTest.choose(2);
        assertEquals(7, MenuTest.state());
        tap(LEFT);
        asked[0] = null;
        ((GameScreen) Game.canvas).keyPressed(FIRE);
        for (int i = 0; i < 300 && asked[0] == null; i++) {
            Thread.sleep(10);
        }
        assertTrue(Game.isQuitting());
        assertTrue(String.valueOf(asked[0]), String.valueOf(asked[0]).endsWith(" http://example.invalid/beldevel"));
    }
}
