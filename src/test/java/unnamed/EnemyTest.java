/*
 * Drives enemies inside a live stage. stage() enters a level and waits for a fresh, standing
 * player, and spawn() places an object at that player's feet. Each direct change to shared stage
 * state is wrapped in a SOFT_LEFT tap before and a SOFT_RIGHT tap after, so it happens while the
 * pause menu holds the game and play then resumes. The last tests call GameObject's static helpers
 * and its factory directly.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.Test;

// Enemy tests: each kind beaten by a jump and harming untouched, the Bee's shot, the boss; GameObject's rules.
public class EnemyTest {

    /**
     * The returned player has state 0; comparing it with the old one stops a player left over from
     * an earlier test from passing the wait.
     */
    static SonicPlayer stage(int level) {
        start();
        StageObject.gameMode = 0;
        Config.selectLevel(level);
        final SonicPlayer old = StageObject.player;
        goTo(new StageState());
        Input.setEnabled(true); // a test may leave the stage while the player's input is locked
        assertTrue(waitUntil(() -> StageObject.player != null && StageObject.player != old && StageObject.player.state == 0, 200));
        return StageObject.player;
    }

    // at the player's feet; call while the stage's pause menu holds the game
    static GameObject spawn(int type) {
        SonicPlayer p = StageObject.player;
        // Positions are fixed point with 6 fraction bits, so >> 6 gives pixels; the exact subpixel
        // position is then copied over and the bounds rebuilt to match it.
        GameObject e = GameObject.create(type, p.posX >> 6, p.posY >> 6, 0, 0, 4, 2);
        e.posX = p.posX;
        e.posY = p.posY;
        e.updateBounds(e.posX, e.posY);
        StageObject.addObject(e);
        return e;
    }

    /**
     * Each kind is spawned twice. The first is hit with onInteract after a FIRE tap; it must end
     * defeated and the player must return to state 0. The second is left alone, and contact with
     * it must hurt the player.
     */
    static void beatenAndHarming(int type) {
        final SonicPlayer p = stage(0);
        tap(FIRE);
        tap(SOFT_LEFT);
        GameObject e = spawn(type);
        e.onInteract(p, 1);
        assertTrue(e.defeated);
        tap(SOFT_RIGHT);
        assertTrue(waitUntil(() -> p.state == 0, 100));
        tap(SOFT_LEFT);
        spawn(type);
        tap(SOFT_RIGHT);
        // isRecovered turning false within 100 frames is the sign that the untouched spawn hurt
        // the player.
        assertTrue(waitUntil(() -> !p.isRecovered(), 100));
    }

    @Test public void bee() { beatenAndHarming(1); }
    @Test public void frog() { beatenAndHarming(4); }
    @Test public void rabbitFish() { beatenAndHarming(5); }
    @Test public void basicEnemy() { beatenAndHarming(6); }
    @Test public void spawnEnemy() { beatenAndHarming(7); }
    @Test public void specialEnemy() { beatenAndHarming(11); }
    @Test public void patrolEnemy() { beatenAndHarming(15); }

    /**
     * Uses isInstance, so subclasses of c are counted too.
     */
    static int count(Class<?> c) {
        int n = 0;
        for (int i = 0; i < StageObject.objects.size(); i++) {
            n += c.isInstance(StageObject.objects.elementAt(i)) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void beeShotScattersRings() {
        SonicPlayer p = stage(0);
        SonicPlayer.addRings(5);
        tap(SOFT_LEFT);
        // 768 is 12 px in 6-bit fixed point, so the shot starts 12 px above the player's position.
        Projectile.spawn(1, p.posX, p.posY - 768, 0, 0);
        tap(SOFT_RIGHT);
        // With 5 rings held, the hit must scatter exactly 5 RingSpawner objects, and all of them
        // must be gone again within 200 frames.
        assertTrue(waitUntil(() -> count(RingSpawner.class) == 5, 30));
        assertTrue(waitUntil(() -> count(RingSpawner.class) == 0, 200));
    }

    @Test
    public void hiddenSpawnEnemyTouchesNothing() throws Exception {
        SonicPlayer p = stage(0);
        tap(SOFT_LEFT);
        // The private static cycle is set to 32 through reflection before spawning; at that point
        // of the cycle the test expects the enemy to have no contact effect.
        java.lang.reflect.Field cycle = SpawnEnemy.class.getDeclaredField("cycle");
        cycle.setAccessible(true);
        cycle.setInt(null, 32);
        GameObject e = spawn(7);
        // 20 px to the right, so 20 frames of walking right carry the player through it.
        e.posX += 20 << 6;
        e.updateBounds(e.posX, e.posY);
        tap(SOFT_RIGHT);
        hold(RIGHT, 20);
        // Ending up to its right while still recovered shows that passing it did nothing to the
        // player.
        assertTrue(p.isRecovered() && p.posX > e.posX);
    }

    @Test
    public void bossBeatenEndsTheStage() {
        SonicPlayer p = stage(0);
        SonicPlayer.queueItem(3); // invincible: always attacking, shots can't hurt
        // Lets the queued item's delay run out before the boss appears.
        frames(25);
        tap(SOFT_LEFT);
        GameObject b = spawn(26);
        // Raised 100 px above the player's feet.
        b.posY -= 100 << 6;
        tap(SOFT_RIGHT);
        // Three hits, each followed by 22 frames; the boss must be active before every hit and
        // inactive after the third.
        for (int i = 0; i < 3; i++) {
            assertTrue(GameState.isBossActive());
            tap(SOFT_LEFT);
            b.onInteract(p, 1);
            tap(SOFT_RIGHT);
            frames(22);
        }
        assertFalse(GameState.isBossActive());
        // The test waits up to 200 frames for Config.status to reach 2 once the boss is beaten.
        assertTrue(waitUntil(() -> Config.status == 2, 200));
    }

    @Test
    public void bossArenaHoldsThePlayerAndTheView() {
        SonicPlayer p = stage(1); // 1_2, its own boss sweeps from x 1320
        SonicPlayer.queueItem(3); // invincible: shots can't hurt
        frames(25);
        assertEquals(Camera.getWidth(), Camera.rightLimit); // not fenced on the way
        StageTest.place(1200, 100);
        hold(RIGHT, 80);
        // After holding right toward the end, neither the player nor the view may pass
        // Camera.getWidth().
        assertTrue(p.posX >> 6 <= Camera.getWidth() && Camera.getPosition().x + Camera.viewWidth <= Camera.getWidth());
        hold(LEFT, 80);
        // Once fenced in, holding left must not take the player or the view's left edge below 1320
        // minus the view width.
        assertTrue(p.posX >> 6 > 1320 - Camera.viewWidth && Camera.getPosition().x >= 1320 - Camera.viewWidth);
        Config.retryStage();
        assertTrue(waitUntil(() -> StageObject.player != p && StageObject.player != null && StageObject.player.state == 0, 200));
        assertTrue(Camera.leftLimit == 0 && Camera.rightLimit == Camera.getWidth()); // a retry starts unfenced
    }

    @Test
    public void playerDistanceAndZones() {
        SonicPlayer p = stage(0);
        tap(SOFT_LEFT);
        // Puts the player at (100, 100) px so the pixel arguments below have known distances.
        p.posX = p.posY = 100 << 6;
        // With a 20 by 20 range, an object 10 px from the player reads 0, 30 px reads 1 and 50 px
        // reads 2.
        assertEquals(0, GameObject.getPlayerDistanceType(110, 100, 20, 20));
        assertEquals(1, GameObject.getPlayerDistanceType(130, 100, 20, 20));
        assertEquals(2, GameObject.getPlayerDistanceType(150, 100, 20, 20));
        assertEquals(0, GameObject.getPlayerZone(100, 100, 10, 80, 110, 20));
        assertEquals(1, GameObject.getPlayerZone(0, 100, 10, 40, 60, 20));
        assertEquals(2, GameObject.getPlayerZone(0, 100, 10, 10, 20, 20));
        tap(SOFT_RIGHT);
    }

    @Test
    public void factoryMakesOnlyBossPartsWhileTheBossLives() {
        start();
        StageObject.gameMode = 0;
        // The flag is set directly: while it is true the factory returns null for type 1 but still
        // builds type 26.
        GameState.bossActive = true;
        assertNull(GameObject.create(1, 0, 0, 0, 0, 1, 1));
        assertNotNull(GameObject.create(26, 0, 0, 0, 0, 1, 1));
        GameState.bossActive = false;
        assertNotNull(GameObject.create(1, 0, 0, 0, 0, 1, 1));
    }
}
