/*
 * Drives the title menu with keys and reads its private state through reflection. state() is
 * TitleMenu's state field on MenuScreen's current screen, and choose(k) goes to a fresh title,
 * turns the wheel k steps and confirms. soundPrompt runs once before the tests and moves state
 * from 0 to 1 with FIRE. band() swaps in a recording Graphics to read the text the menu draws.
 * Several tests end by starting a stage and checking Config's map name and saved level.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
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

    /**
     * Reads a declared field of class c from o, with null for a static field; any reflection
     * failure becomes an unchecked exception that fails the test.
     */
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
        // After each key, the wheel is waited on until isFixedList is false before the next key is
        // sent.
        assertTrue(waitUntil(() -> state() == 2 && !menu().isFixedList, 20));
        for (int i = 0; i < k; i++) {
            tap(DOWN);
            assertTrue(waitUntil(() -> !menu().isFixedList, 30));
        }
        // After k DOWN taps, selectedIndex must equal k; in these tests item 2 leads to state 7, 3
        // to 8, 4 to 9, 5 to 10, 6 to 11 and 7 to 12.
        assertEquals(k, menu().selectedIndex);
        tap(FIRE);
    }

    static void back() {
        tap(SOFT_RIGHT);
        // SOFT_RIGHT must back out to state 2, the wheel.
        assertEquals(2, state());
    }

    @Test
    public void optionsAreKeptAcrossSaveAndLoad() {
        choose(4);
        assertEquals(9, state());
        int toggle = GameSettings.vibration;
        tap(FIRE);
        // FIRE on the first option flips vibration between 0 and 1.
        assertEquals(1 - toggle, GameSettings.vibration);
        tap(DOWN);
        frames(20);
        // Left for 40 frames, then right for 8, leaves a volume strictly between 0 and 10.
        hold(LEFT, 40);
        hold(RIGHT, 8);
        int volume = GameSettings.volume;
        assertTrue(volume > 0 && volume < 10);
        back();
        // The fields are cleared before load(), so the asserts pass only if the values were
        // actually saved.
        GameSettings.volume = 0;
        GameSettings.vibration = toggle;
        Config.load();
        assertEquals(volume, GameSettings.volume);
        assertEquals(1 - toggle, GameSettings.vibration);
    }

    @Test
    public void volumeStaysWithinZeroToTen() {
        choose(4);
        tap(DOWN);
        frames(20);
        hold(RIGHT, 40);
        // 40 frames in each direction reach the limits and stop there, at 10 and at 0.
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
        // After nextLevel from level 0, level 1 is unlocked and a saved level exists.
        assertEquals(1, Config.unlockedLevel());
        assertTrue(Config.savedLevelNumber() != 0);
        choose(4);
        for (int i = 0; i < 3; i++) {
            tap(DOWN);
        }
        tap(FIRE);
        // Three DOWN taps reach the reset item; FIRE opens state 17 with index 1, and LEFT then
        // FIRE confirm the reset and return to options, state 9.
        assertEquals(17, state());
        assertEquals(1, menu().selectedIndex);
        tap(LEFT);
        tap(FIRE);
        assertEquals(9, state());
        Config.load();
        assertEquals(0, Config.unlockedLevel());
        // Reloaded from storage, both the unlocked level and the saved level are back to 0.
        assertEquals(0, Config.savedLevelNumber());
        back();
    }

    @Test
    public void helpOpensAndReturns() {
        choose(3);
        assertEquals(8, state());
        back();
        goTo(new MenuState(4));
        // Entering MenuState(4) from help lands in state 15.
        assertEquals(15, state());
        back();
    }

    @Test
    public void helpPagesTurnAndAboutShows() {
        choose(5);
        assertEquals(10, state());
        String first = MenuScreen.lines[0];
        tap(RIGHT);
        // RIGHT turns MenuScreen.lines to another page, and LEFT brings back the first.
        assertNotEquals(first, MenuScreen.lines[0]);
        tap(LEFT);
        assertEquals(first, MenuScreen.lines[0]);
        back();
        choose(6);
        assertEquals(11, state());
        // About page 0, wrapped 20 px narrower than contentWidth, must give the first line the
        // screen holds.
        assertEquals(Draw.wrapText(MenuScreen.aboutPages[0], Constants.contentWidth - 20)[0], MenuScreen.lines[0]);
        back();
    }

    @Test
    public void exitDialogsStartInsideTheBoxAndReturn() {
        choose(2);
        assertEquals(7, state());
        // Both dialogs open with index 1.
        assertEquals(1, menu().selectedIndex);
        back();
        choose(7);
        assertEquals(12, state());
        assertEquals(1, menu().selectedIndex);
        tap(FIRE);
        // FIRE on index 1 of the exit dialog returns to the wheel; ExitTest covers the other
        // answer.
        assertEquals(2, state());
    }

    @Test
    public void pauseShowsItsScreenAndResumes() {
        goTo(new MenuState(4));
        goTo(new MenuState(2));
        tap(FIRE);
        assertEquals(2, state());
        // Game.pause() must show state 16, and Game.resume() returns to the wheel.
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
        // With a story started at level 1, choice 0 opens state 4 with index 1, and FIRE starts
        // map 1_2.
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
        // After a reset, choice 0 opens state 14; 30 frames pass before the keys, and DOWN then
        // FIRE must start 1_1 and save level 1.
        assertEquals(14, state());
        frames(30);
        tap(DOWN);
        tap(FIRE);
        assertTrue(waitUntil(() -> Game.getState() instanceof StageState, 30));
        assertEquals("1_1", Config.getMapName());
        assertEquals(1, Config.savedLevelNumber());
    }

    // one frame's record band as the game draws it, from a label to the next; each string ends before the next begins
    static String band() {
        // Records only strings drawn in a nonzero colour, together with the frame each one was
        // drawn in.
        final Vector<Object[]> seen = new Vector<Object[]>();
        Graphics rec = new Graphics() {
            int color;
            public void setColor(int c) { color = c; }
            public void drawString(String s, int x, int y, int a) {
                if (color != 0) seen.add(new Object[] { s, x, y, StageObject.frameCounter });
            }
            public void setClip(int x, int y, int w, int h) {}
            public void setFont(Font f) {}
            public void fillRect(int x, int y, int w, int h) {}
            public void drawRect(int x, int y, int w, int h) {}
            public void drawImage(Image i, int x, int y, int a) {}
            public void drawRegion(Image i, int sx, int sy, int w, int h, int t, int x, int y, int a) {}
        };
        GraphicsContext screen = Game.getGraphics();
        // Three frames are drawn into a 176 by 208 recorder, then the real graphics are put back.
        Game.setGraphics(GraphicsContext.create(rec, 176, 208));
        frames(3);
        Game.setGraphics(screen);
        Object[] all = seen.toArray();
        String label = MenuScreen.strings[25];
        Object y = null;
        TreeMap<Integer, String> row = new TreeMap<Integer, String>();
        for (Object o : all) {
            Object[] e = (Object[]) o;
            // Only strings from the first recorded frame are kept: the row starts at the label and
            // then takes every string drawn at the same y.
            if (e[3].equals(((Object[]) all[0])[3]) && (y == null ? e[0].equals(label) : e[2].equals(y))) {
                y = e[2];
                row.put((Integer) e[1], (String) e[0]);
            }
        }
        String text = "";
        int end = Integer.MIN_VALUE;
        // The TreeMap orders the strings by x; each must start at or after the point where the
        // previous one ended by stringWidth.
        for (Map.Entry<Integer, String> e : row.entrySet()) {
            assertTrue(text + " runs into " + e.getValue(), e.getKey() >= end);
            end = e.getKey() + GraphicsContext.stringWidth(0, e.getValue());
            text += e.getValue();
        }
        // The band runs from the label to its next copy, so substring fails if the label is drawn
        // only once in the row.
        int i = text.indexOf(label);
        return text.substring(i, text.indexOf(label, i + 1));
    }

    @Test
    public void recordBandShowsWholeTimes() {
        Config.resetProgress();
        Config.selectLevel(0);
        choose(1);
        assertTrue(waitUntil(() -> ((Integer) get(menu(), TitleMenu.class, "levelPhase")).intValue() == 1, 60));
        // With no record saved, the band shows 9:59:99 after the label; once 6300 is saved it
        // reads 0:06:30, i.e. 6300 ms is 6 s and 30 hundredths.
        assertEquals("Рекорд9:59:99", band());
        Config.saveBestTime(6300);
        assertEquals("Рекорд0:06:30", band());
        Config.resetProgress();
        back();
    }

    @Test
    public void timeAttackSelectsAnUnlockedLevel() {
        Config.resetProgress();
        Config.selectLevel(0);
        Config.nextLevel();
        Config.selectLevel(0);
        choose(1);
        // Choice 1 sets game mode 1 and opens state 6; three DOWN taps pick 1_2, which nextLevel
        // unlocked.
        assertEquals(6, state());
        assertEquals(1, StageObject.gameMode);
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
        final SonicPlayer old = StageObject.player;
        tap(FIRE);
        // Allows up to 300 frames for the stage to load and its new player to stand.
        assertTrue(waitUntil(() -> StageObject.player != old && StageObject.player != null && StageObject.player.state == 0, 300));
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
        // With 0 lives, die() is expected to end the run; after resuming and returning to the
        // menu, continue must start 1_2 with 2 lives and a score of 0.
        SonicPlayer.lives = 0;
        StageObject.player.die();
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
        // Three DOWN taps in the pause menu reach the item that leads back to the menu.
        for (int i = 0; i < 3; i++) {
            tap(DOWN);
        }
        tap(FIRE);
        assertTrue(waitUntil(() -> Game.getState() instanceof MenuState, 100));
        choose(0);
        tap(FIRE);
        assertTrue(waitUntil(() -> Game.getState() instanceof StageState, 30));
        // Quitting time attack leaves the story's save alone, so continue still starts 1_2.
        assertEquals("1_2", Config.getMapName());
    }

    @Test
    public void resetInTheStagesOptionsKeepsTheLevelPlayed() {
        pausedStory();
        // Two DOWN taps reach options in the pause menu, then three more reach reset, as on the
        // title.
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        for (int i = 0; i < 3; i++) {
            tap(DOWN);
        }
        tap(FIRE);
        // Here TitleMenu sits inside OptionMenu's menu field, so its state is read one level
        // deeper.
        assertEquals(17, ((Integer) get(get(menu(), OptionMenu.class, "menu"), TitleMenu.class, "state")).intValue());
        tap(LEFT);
        tap(FIRE);
        tap(SOFT_RIGHT);
        assertEquals(0, Config.savedLevelNumber());
        // The reset clears the saved level, but the map being played stays 1_2.
        assertEquals("1_2", Config.getMapName());
    }
}
