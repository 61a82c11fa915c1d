/*
 * Boots the game through GameHarness and checks that each FIRE press moves the title screen on by
 * one step, from state 0 through 1 to 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

// Boots BeldeVel.Main headless and walks from the sound prompt through the title to the main menu.
public class StartTest {
    static int titleState() throws Exception {
        // currentScreen and state are private, so reflection reads them. -1 marks a screen other
        // than TitleMenu, which the waits treat as not yet there.
        Field f = MenuScreen.class.getDeclaredField("currentScreen");
        f.setAccessible(true);
        Object screen = f.get(null);
        if (!(screen instanceof TitleMenu)) {
            return -1;
        }
        Field s = TitleMenu.class.getDeclaredField("state");
        s.setAccessible(true);
        return s.getInt(screen);
    }

    @Test
    public void reachesMainMenu() throws Exception {
        GameHarness.start();
        assertTrue(Game.getState() instanceof MenuState);
        assertEquals(0, titleState());
        GameHarness.tap(GameHarness.FIRE);
        assertTrue(GameHarness.waitUntil(() -> titleState() == 1, 20));
        GameHarness.tap(GameHarness.FIRE);
        assertTrue(GameHarness.waitUntil(() -> titleState() == 2, 20));
    }
}
