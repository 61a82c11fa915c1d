package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.lang.reflect.Field;
import org.junit.BeforeClass;
import org.junit.Test;

// Menu tests: each main menu screen driven through the real TitleMenu with keys, then the rules they rest on.
public class MenuTest {

    @BeforeClass
    public static void soundPrompt() {
        start();
        goTo(new MenuState(4));
        goTo(new MenuState(0));
        assertEquals(0, state());
        tap(FIRE);
        assertTrue(waitUntil(() -> state() == 1, 20));
    }

    static Object get(Object o, Class<?> c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static MenuScreen menu() {
        return (MenuScreen) get(null, MenuScreen.class, "currentScreen");
    }

    static int state() {
        return ((Integer) get(menu(), TitleMenu.class, "state")).intValue();
    }

    // a fresh title screen, then the wheel item k chosen
    static void choose(int k) {
        goTo(new MenuState(4));
        goTo(new MenuState(2));
        tap(FIRE);
        assertTrue(waitUntil(() -> state() == 2 && !menu().isFixedList, 20));
        for (int i = 0; i < k; i++) {
            tap(DOWN);
            assertTrue(waitUntil(() -> !menu().isFixedList, 30));
        }
        assertEquals(k, menu().selectedIndex);
        tap(FIRE);
    }

    static void back() {
        tap(SOFT_RIGHT);
        assertEquals(2, state());
    }

    @Test
    public void optionsAreKeptAcrossSaveAndLoad() {
        choose(4);
        assertEquals(9, state());
        int toggle = GameSettings.primaryToggle;
        tap(FIRE);
        assertEquals(1 - toggle, GameSettings.primaryToggle);
        tap(DOWN);
        frames(20);
        hold(LEFT, 40);
        hold(RIGHT, 8);
        int volume = GameSettings.volume;
        assertTrue(volume > 0 && volume < 10);
        back();
        GameSettings.volume = 0;
        GameSettings.primaryToggle = toggle;
        Config.load();
        assertEquals(volume, GameSettings.volume);
        assertEquals(1 - toggle, GameSettings.primaryToggle);
    }

    @Test
    public void volumeStaysWithinZeroToTen() {
        choose(4);
        tap(DOWN);
        frames(20);
        hold(RIGHT, 40);
        assertEquals(10, GameSettings.volume);
        hold(LEFT, 40);
        assertEquals(0, GameSettings.volume);
        hold(RIGHT, 7);
        back();
    }

    @Test
    public void resetClearsProgress() {
        Config.selectLevel(0);
        Config.nextLevel();
        assertEquals(1, Config.unlockedLevel());
        assertTrue(Config.saveState() != 0);
        choose(4);
        for (int i = 0; i < 3; i++) {
            tap(DOWN);
        }
        tap(FIRE);
        assertEquals(17, state());
        assertEquals(1, menu().selectedIndex);
        tap(LEFT);
        tap(FIRE);
        assertEquals(9, state());
        Config.load();
        assertEquals(0, Config.unlockedLevel());
        assertEquals(0, Config.saveState());
        back();
    }

    @Test
    public void helpOpensAndReturns() {
        choose(3);
        assertEquals(8, state());
        back();
        goTo(new MenuState(4));
        assertEquals(15, state());
        back();
    }

    @Test
    public void helpPagesTurnAndAboutShows() {
        choose(5);
        assertEquals(10, state());
        String first = MenuScreen.lines[0];
        tap(RIGHT);
        assertNotEquals(first, MenuScreen.lines[0]);
        tap(LEFT);
        assertEquals(first, MenuScreen.lines[0]);
        back();
        choose(6);
        assertEquals(11, state());
        assertEquals(Draw.wrapText(MenuScreen.optionsAlt[0], Constants.contentWidth - 20)[0], MenuScreen.lines[0]);
        back();
    }

    @Test
    public void exitDialogsStartInsideTheBoxAndReturn() {
        choose(2);
        assertEquals(7, state());
        assertEquals(1, menu().selectedIndex);
        back();
        choose(7);
        assertEquals(12, state());
        assertEquals(1, menu().selectedIndex);
        tap(FIRE);
        assertEquals(2, state());
    }

    @Test
    public void pauseShowsItsScreenAndResumes() {
        goTo(new MenuState(4));
        goTo(new MenuState(2));
        tap(FIRE);
        assertEquals(2, state());
        Game.pause();
        assertEquals(16, state());
        Game.resume();
        back();
    }

    @Test
    public void continueStartsTheSavedLevel() {
        Config.resetProgress();
        Config.selectLevel(1);
        Config.startStory();
        choose(0);
        assertEquals(4, state());
        assertEquals(1, menu().selectedIndex);
        tap(FIRE);
        assertTrue(waitUntil(() -> Game.getState() instanceof StageState, 30));
        assertEquals("1_2", Config.getMapName());
    }

    @Test
    public void storySelectStaysWithinTheUnlockedLevels() {
        Config.resetProgress();
        choose(0);
        assertEquals(14, state());
        frames(30);
        tap(DOWN);
        tap(FIRE);
        assertTrue(waitUntil(() -> Game.getState() instanceof StageState, 30));
        assertEquals("1_1", Config.getMapName());
        assertEquals(1, Config.saveState());
    }

    @Test
    public void timeAttackSelectsAnUnlockedLevel() {
        Config.resetProgress();
        Config.selectLevel(0);
        Config.nextLevel();
        Config.selectLevel(0);
        choose(1);
        assertEquals(6, state());
        assertEquals(1, GameObject2.gameMode);
        frames(30);
        tap(DOWN);
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        assertTrue(waitUntil(() -> Game.getState() instanceof StageState, 30));
        assertEquals("1_2", Config.getMapName());
        Config.resetProgress();
    }

    // the stage that FIRE starts, once its player stands
    static void startStage() {
        final SonicPlayer old = GameObject2.player;
        tap(FIRE);
        assertTrue(waitUntil(() -> GameObject2.player != old && GameObject2.player != null && GameObject2.player.state == 0, 300));
    }

    // a story stage of the saved level 1 (1_2), its pause menu open
    static void pausedStory() {
        Config.resetProgress();
        Config.selectLevel(0);
        Config.nextLevel();
        choose(0);
        startStage();
        tap(SOFT_LEFT);
    }

    @Test
    public void continueAfterGameOverStartsANewRun() {
        pausedStory();
        SonicPlayer.setScore(5000);
        SonicPlayer.lives = 0;
        GameObject2.player.die();
        tap(SOFT_RIGHT);
        assertTrue(waitUntil(() -> Game.getState() instanceof MenuState, 300));
        choose(0);
        startStage();
        assertEquals("1_2", Config.getMapName());
        assertEquals(2, SonicPlayer.lives);
        assertEquals(0, SonicPlayer.getScore());
    }

    @Test
    public void quittingTimeAttackLeavesContinueOnTheStory() {
        Config.resetProgress();
        Config.selectLevel(0);
        Config.nextLevel();
        choose(1);
        frames(30);
        startStage();
        assertEquals("1_1", Config.getMapName());
        tap(SOFT_LEFT);
        for (int i = 0; i < 3; i++) {
            tap(DOWN);
        }
        tap(FIRE);
        assertTrue(waitUntil(() -> Game.getState() instanceof MenuState, 100));
        choose(0);
        tap(FIRE);
        assertTrue(waitUntil(() -> Game.getState() instanceof StageState, 30));
        assertEquals("1_2", Config.getMapName());
    }

    @Test
    public void resetInTheStagesOptionsKeepsTheLevelPlayed() {
        pausedStory();
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        for (int i = 0; i < 3; i++) {
            tap(DOWN);
        }
        tap(FIRE);
        assertEquals(17, ((Integer) get(get(menu(), OptionMenu.class, "menu"), TitleMenu.class, "state")).intValue());
        tap(LEFT);
        tap(FIRE);
        tap(SOFT_RIGHT);
        assertEquals(0, Config.saveState());
        assertEquals("1_2", Config.getMapName());
    }
}
