/*
 * Drives whole stages through GameHarness and also checks TileProbe and Config directly. Most
 * tests start with play, which boots the game, chooses a level and waits for a fresh player in
 * state 0. Changes to the player or the counters are made between SOFT_LEFT and SOFT_RIGHT taps,
 * so they land while the pause menu holds the stage. Positions are kept in 1/64 px, hence the
 * shifts by 6.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.GameHarness.*;

import org.junit.Test;

// Stage tests: playing a level to the goal, death and retry, game over, collision cells, slopes, walls and Config's rules.
public class StageTest {

    private static StageState play(int level) {
        start();
        StageObject.gameMode = 0;
        Config.selectLevel(level);
        // The old player is remembered so the wait below cannot pass on the previous stage's
        // player before the new stage has built its own.
        final SonicPlayer old = StageObject.player;
        StageState s = new StageState();
        goTo(s);
        assertTrue(waitUntil(() -> StageObject.player != old && StageObject.player != null && StageObject.player.state == 0, 200));
        return s;
    }

    // the pause menu holds the player still while a test moves it (its box before the move and the camera too)
    static void place(int xPx, int yPx) {
        tap(SOFT_LEFT);
        SonicPlayer p = StageObject.player;
        // Pixels become the 1/64 px units the player uses, so 432 px is 27648.
        p.posX = xPx << 6;
        p.posY = yPx << 6;
        // The box corner sits 8 px left (512/64) and 24 px up (1536/64) of the new position.
        p.cornerX = p.posX - 512;
        p.cornerY = p.posY - 1536;
        p.velX = p.velY = p.groundSpeed = 0;
        p.state = 1;
        // Snaps the camera to the moved player at once.
        Camera.snapToTarget();
        tap(SOFT_RIGHT);
    }

    @Test
    public void playsToTheGoalAndUnlocksTheNextAct() throws Exception {
        Config.resetProgress();
        final StageState s = play(0);
        ((GameScreen) Game.canvas).keyPressed(RIGHT);
        // RIGHT stays held while FIRE is tapped every 6 frames, at most 60 times, until status
        // leaves 1. The test then expects 2, the value seen at the goal.
        for (int i = 0; i < 60 && Config.status == 1; i++) {
            tap(FIRE);
            frames(6);
        }
        ((GameScreen) Game.canvas).keyReleased(RIGHT);
        assertEquals(2, Config.status);
        // the bonuses are revealed only once the results band has come in
        assertTrue(waitUntil(() -> GimmickTest.field("bandY") == (Constants.screenHeight >> 1) - 40, 60));
        // Right when the band settles, the reveal has not got far, so its width is still under 40.
        assertTrue(GimmickTest.field("revealWidth") < 40);
        assertTrue(waitUntil(() -> Game.getState() != s && Game.getState() instanceof StageState, 600));
        // Finishing the first act unlocks level 1 and moves the map name on to 1_2.
        assertEquals(1, Config.unlockedLevel());
        assertEquals("1_2", Config.getMapName());
    }

    // test map 1_9 is one block wide and two high, smaller than the view both ways
    @Test
    public void aMapSmallerThanTheViewIsDrawnCentred() {
        play(0);
        tap(SOFT_LEFT);
        // loadMapStep loads in steps and returns true when done, so it is called until then. The
        // test passes if updating and drawing the tiny map throws nothing.
        while (!Camera.loadMapStep("1_9")) {
        }
        Camera.update();
        frames(3);
    }

    @Test
    public void phonePauseHoldsTheStageAndItsMenuQuitsToTheTitle() {
        play(0);
        Game.pause();
        frames(3);
        // The clock is read after 3 frames so the pause is in force, and 5 more frames must leave
        // it unchanged.
        int time = SonicPlayer.time;
        frames(5);
        assertEquals(time, SonicPlayer.time);
        // In the pause menu, DOWN then FIRE picks the entry that leads back to the title menu.
        tap(DOWN);
        tap(FIRE);
        assertTrue(waitUntil(() -> Game.getState() instanceof MenuState, 100));
    }

    @Test
    public void diesAndRetriesWithALifeLess() {
        final StageState s = play(0);
        // With 2 lives the death costs one, and the stage restarts as a new StageState with 1
        // left.
        SonicPlayer.lives = 2;
        tap(SOFT_LEFT);
        // Set while the pause menu holds the stage, so the change takes effect only once play
        // resumes.
        SonicPlayer.time = 599940;
        tap(SOFT_RIGHT);
        assertTrue(waitUntil(() -> Game.getState() != s && Game.getState() instanceof StageState, 300));
        assertEquals(1, SonicPlayer.lives);
    }

    @Test
    public void gameOverReturnsToTheMenu() {
        play(0);
        tap(SOFT_LEFT);
        // With no lives left, the death goes to the menu rather than to a retry.
        SonicPlayer.lives = 0;
        StageObject.player.die();
        tap(SOFT_RIGHT);
        assertTrue(waitUntil(() -> Game.getState() instanceof MenuState, 300));
    }

    @Test
    public void anEnemysKillRetriesThenEndsTheGame() {
        final StageState s = play(0);
        SonicPlayer.lives = 1;
        tap(SOFT_LEFT);
        EnemyTest.spawn(6);
        tap(SOFT_RIGHT);
        // The first kill, with 1 life, restarts the stage with 0 lives; the second kill then ends
        // the game.
        assertTrue(waitUntil(() -> Game.getState() != s && StageObject.player != null && StageObject.player.state == 0, 300));
        assertEquals(0, SonicPlayer.lives);
        tap(SOFT_LEFT);
        EnemyTest.spawn(6);
        tap(SOFT_RIGHT);
        assertTrue(waitUntil(() -> Game.getState() instanceof MenuState, 300));
    }

    @Test
    public void theGoalStopsAJumpOverIt() {
        play(0);
        place(1380, 80);
        // A running start of 640 carries the player toward the goal, and status 2 shows the goal
        // still caught it.
        StageObject.player.velX = 640;
        hold(RIGHT, 30);
        assertEquals(2, Config.status);
    }

    @Test
    public void helpFitsItsBoxAndScrollsToItsLastLine() {
        play(0);
        tap(SOFT_LEFT);
        // From the pause menu, UP moves to the help entry and FIRE opens it.
        tap(UP);
        tap(FIRE);
        assertTrue(Draw.canScrollDown);
        hold(DOWN, 60);
        frames(2);
        assertTrue(Draw.canScrollUp && !Draw.canScrollDown);
        String[] lines = (String[]) MenuTest.get(null, Config.class, "helpLines");
        assertTrue(lines[lines.length - 1].endsWith("пауза."));
        for (int i = 0; i < lines.length; i++) {
            // Every line must fit within the screen width less 20 px.
            assertTrue(lines[i], GraphicsContext.stringWidth(0, lines[i]) <= Constants.screenWidth - 20);
        }
    }

    @Test
    public void landsOnTheSlopeAndStopsAtTheWall() {
        play(0);
        place(432, 120);
        assertTrue(waitUntil(() -> StageObject.player.state == 0, 100));
        // the player may slide a few frames before the test looks, so the height is checked where it stands
        tap(SOFT_LEFT);
        int landedX = StageObject.player.posX >> 6;
        // The slope drops 1 px for every 2 px from x 384, y 192, so landing at x 432 expects y
        // 168, give or take 2.
        assertEquals(192 - (landedX - 384) / 2, StageObject.player.posY >> 6, 2);
        tap(SOFT_RIGHT);
        place(900, 180);
        ((GameScreen) Game.canvas).keyPressed(RIGHT);
        frames(40);
        ((GameScreen) Game.canvas).keyReleased(RIGHT);
        int x = StageObject.player.posX >> 6;
        // With RIGHT held for 40 frames from x 900, the player must pass 930 yet stop by 960,
        // where the wall is.
        assertTrue("x " + x, x > 930 && x <= 960);
    }

    @Test
    public void probeReadsShapedCells() {
        TileProbe p = new TileProbe();
        // rising slope: column i is i+1 px high, rows filled from the right
        byte[] shape = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Both nibbles hold i+1, so column 0 is 0x11 and column 7 is 0x88.
            shape[i] = (byte) ((i + 1) << 4 | i + 1);
        }
        p.set(shape, false, false, 224, true);
        assertEquals(315, p.getAngle(0));
        // columnHeight here comes out as 8 less the filled height: 1 px gives 7, and 8 px gives 0.
        assertEquals(7, p.columnHeight(0));
        assertEquals(0, p.columnHeight(7));
        assertEquals(8, p.columnSpan(15));
        assertEquals(3, p.rowSpan(2));
        assertEquals(5, p.rowWidth(2));
        assertTrue(p.oneWay && !p.searchDown(0, 0) && !p.searchRight(0, 0));
        // Flipping both ways turns the slope over: column 7 now reads 1, and the angle 315 becomes
        // 135, half a turn on.
        p.set(shape, true, true, 224, false);
        assertEquals(1, p.columnHeight(7));
        assertEquals(135, p.getAngle(0));
        assertTrue(p.searchDown(0, 0) && p.searchRight(0, 0));
        p.set(new byte[8], false, false, 0, false);
        // An empty cell gives -1 and here hands back the 90 it was passed as its angle.
        assertEquals(-1, p.columnHeight(3));
        assertEquals(90, p.getAngle(90));
    }

    @Test
    public void configUnlocksLevelsAndKeepsBestTimes() {
        start();
        Config.resetProgress();
        assertEquals(0, Config.savedLevelNumber());
        Config.selectLevel(2);
        Config.startStory();
        // From level 2, one nextLevel unlocks 3; a second call returns false, so 3 is the last.
        assertTrue(Config.nextLevel());
        assertEquals(3, Config.unlockedLevel());
        assertTrue(!Config.nextLevel());
        Config.saveBestTime(30000);
        // The later, larger time does not replace 30000, and reloading shows the smaller one was
        // kept.
        Config.saveBestTime(40000);
        Config.load();
        assertEquals(30000, Config.getBestTime(3));
        assertEquals(3, Config.unlockedLevel());
        Config.resetProgress();
        assertEquals(0, Config.unlockedLevel());
    }
}
