/*
 * Builds item boxes and gimmicks next to the live player while the stage is paused, then resumes
 * and checks the effect over the following frames, either on SonicPlayer's statics or on the
 * gimmick's movement. Private SonicPlayer fields are read through reflection. Most tests get a
 * fresh standing player on level 0 from EnemyTest.stage; the last one needs no game and traces
 * Body's travel by hand.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.EnemyTest.stage;
import static unnamed.GameHarness.*;

import org.junit.Test;

// Item box and gimmick tests in the running stage, then the rules of Body and the item delay.
public class GimmickTest {

    /**
     * getInt(null) reads a static field, so this works only for a private static int of
     * SonicPlayer.
     */
    static int field(String name) throws Exception {
        java.lang.reflect.Field f = SonicPlayer.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(null);
    }

    // broken by a jump (the jump's animation) at the player's place; the item comes after its delay
    static void open(int kind) {
        SonicPlayer p = StageObject.player;
        tap(SOFT_LEFT);
        p.animId = 4;
        ItemBox b = ItemBox.create(kind, p.posX >> 6, p.posY >> 6);
        StageObject.addObject(b);
        b.onInteract(p, 1);
        tap(SOFT_RIGHT);
    }

    @Test public void oneUp() {
        stage(0);
        int lives = SonicPlayer.lives;
        open(0);
        // 25 frames cover the item delay before the check.
        frames(25);
        assertEquals(lives + 1, SonicPlayer.lives);
        // In game mode 1, ItemBox.create(0) gives null, so no 1-up box can appear there; mode 0 is
        // restored for the tests that follow.
        StageObject.gameMode = 1;
        assertNull(ItemBox.create(0, 0, 0));
        StageObject.gameMode = 0;
    }

    @Test public void shield() throws Exception { stage(0); open(1); frames(25); assertEquals(1, field("shieldType")); }
    @Test public void greenShield() { stage(0); open(2); frames(25); assertTrue(SonicPlayer.hasGreenShield()); }
    @Test public void invincibility() { stage(0); open(3); frames(25); assertTrue(SonicPlayer.hasInvincibility()); }
    @Test public void randomRings() throws Exception { stage(0); open(5); frames(25); assertTrue(field("ringCount") > 0); }
    @Test public void fiveRings() throws Exception { stage(0); open(6); frames(25); assertEquals(5, field("ringCount")); }
    @Test public void tenRings() throws Exception { stage(0); open(7); frames(25); assertEquals(10, field("ringCount")); }

    /**
     * Checked both before and after the 25 frames: the shoes must not take effect the moment the
     * box opens.
     */
    @Test public void speedShoesAfterTheItemDelay() {
        stage(0);
        open(4);
        assertFalse(SonicPlayer.hasSpeedShoes());
        frames(25);
        assertTrue(SonicPlayer.hasSpeedShoes());
    }

    // a gimmick dy px above the player's feet, the player dropped onto it
    static StageObject under(int type, int dx, int dy, int w, int h, int v, int o) {
        SonicPlayer p = StageObject.player;
        tap(SOFT_LEFT);
        StageObject g = Gimmick.create(type, (p.posX >> 6) + dx, (p.posY >> 6) - dy, w, h, v, o);
        StageObject.addObject(g);
        // The feet are set 4 px above the gimmick's top in fixed point, with all motion cleared
        // and state 1, so the player drops onto it once play resumes.
        p.posY = g.hitBox.top - (4 << 6);
        p.velX = p.velY = p.groundSpeed = 0;
        p.state = 1;
        tap(SOFT_RIGHT);
        return g;
    }

    @Test public void dekaPlatformCarries() {
        SonicPlayer p = stage(0);
        under(101, 0, 40, 64, 0, 0, 0);
        int x = p.posX;
        // The platform must carry the player more than 16 px within 60 frames.
        assertTrue(waitUntil(() -> p.posX > x + (16 << 6), 60));
    }

    @Test public void movingPlatformCarriesItsRiderAcrossItsTravel() {
        SonicPlayer p = stage(0);
        // Dropped from 40 px above onto a 64 px wide platform, with four frames to land.
        StageObject g = under(103, 0, 40, 64, 0, 0, 0);
        frames(4);
        tap(SOFT_LEFT);
        // The offset is taken while paused, so both positions come from the same frame.
        int d = p.posX - g.posX, x = g.posX;
        tap(SOFT_RIGHT);
        frames(40);
        tap(SOFT_LEFT);
        assertTrue(p.isRidingPlatform(g) && g.posX != x);
        // The offset is unchanged after 40 frames of the platform moving, so the rider moved
        // exactly with it.
        assertEquals(d, p.posX - g.posX);
        tap(SOFT_RIGHT);
    }

    // walking right into it from 40 px away: the player stops at its side
    static void solidFromTheSide(StageObject g) {
        SonicPlayer p = StageObject.player;
        tap(SOFT_LEFT);
        StageObject.addObject(g);
        tap(SOFT_RIGHT);
        hold(RIGHT, 40);
        // After 40 frames of walking right, the player's right edge may be at most 1 px (64 units)
        // past the obstacle's left edge.
        assertTrue(p.hitBox.right <= g.hitBox.left + 64);
    }

    @Test public void itemBoxAndStoneAreSolidFromTheSide() {
        SonicPlayer p = stage(0);
        solidFromTheSide(ItemBox.create(7, (p.posX >> 6) + 40, p.posY >> 6));
        solidFromTheSide(Gimmick.create(107, (p.posX >> 6) + 40, p.posY >> 6, 0, 0, 0, 0));
    }

    @Test public void downIslandSinks() {
        stage(0);
        StageObject g = under(102, 0, 60, 0, 0, 0, 0);
        int y = g.posY;
        // The island must sink more than 8 px within 60 frames of the player landing on it.
        assertTrue(waitUntil(() -> g.posY > y + (8 << 6), 60));
    }

    @Test public void rollingIslandRollsWithTheKeys() {
        SonicPlayer p = stage(0);
        StageObject g = under(105, 0, 40, 0, 1536, 0, 0);
        int x = g.posX;
        // The keys are expected to roll the island only once the player is attached to it.
        assertTrue(waitUntil(() -> p.attached, 60));
        hold(RIGHT, 20);
        // Holding right for 20 frames must roll it more than 16 px to the right.
        assertTrue(g.posX > x + (16 << 6));
    }

    // 2_1's sliding platform, the player dropped onto it: carried down the slope and along the ground, thrown up at the end
    @Test public void subeyukaCarriesItsRiderToItsEndAndThrowsItUp() {
        SonicPlayer p = stage(2);
        tap(SOFT_LEFT);
        StageObject g = null;
        // Walking backwards keeps removeElementAt(i) from shifting elements not yet visited; g
        // ends up as the SubeyukaPlatform nearest the start of the list.
        for (int i = StageObject.objects.size() - 1; i >= 0; i--) {
            Object o = StageObject.objects.elementAt(i);
            if (o instanceof SubeyukaPlatform) {
                g = (StageObject) o;
            } else if (o instanceof StoneBall) {
                StageObject.objects.removeElementAt(i); // it rolls down the same slope
            }
        }
        tap(SOFT_RIGHT);
        // The player is placed at the platform's x, 4 px above its top.
        StageTest.place(g.posX >> 6, (g.hitBox.top >> 6) - 4);
        int x = g.posX;
        // The wait ends on upward velocity, the throw; by then the platform must have travelled
        // more than 160 px and the player must be within 2 px (128 units) of it.
        assertTrue(waitUntil(() -> p.velY < 0, 100));
        assertTrue(g.posX > x + (160 << 6));
        assertTrue(Math.abs(p.posX - g.posX) < 128);
    }

    @Test public void stoneBallKills() {
        SonicPlayer p = stage(0);
        tap(SOFT_LEFT);
        // A rolling stone 40 px to the player's left, at foot height.
        StageObject.addObject(Gimmick.create(106, (p.posX >> 6) - 40, p.posY >> 6, 0, 0, 0, 0));
        tap(SOFT_RIGHT);
        assertTrue(waitUntil(() -> !p.isRecovered(), 60));
    }

    @Test public void stoneBreaksUnderAJump() {
        SonicPlayer p = stage(0);
        tap(FIRE);
        tap(SOFT_LEFT);
        Gimmick g = (Gimmick) Gimmick.create(107, p.posX >> 6, p.posY >> 6, 0, 0, 0, 0);
        g.onInteract(p, 1);
        tap(SOFT_RIGHT);
        // consumed must be set once the jump has broken the stone.
        assertTrue(g.consumed);
    }

    @Test public void tallTriggerCatchesTheSinkingLedge() {
        SonicPlayer p = stage(0);
        tap(SOFT_LEFT);
        // A sinking ledge 110 px above the feet and a tall trigger 40 px above; the player is
        // moved up to the ledge and attached to it.
        Enemy e = (Enemy) Gimmick.create(111, p.posX >> 6, (p.posY >> 6) - 110, 0, 0, 0, 0);
        Gimmick t = (Gimmick) Gimmick.create(109, p.posX >> 6, (p.posY >> 6) - 40, 0, 0, 0, 0);
        StageObject.addObject(e);
        StageObject.addObject(t);
        p.posY = e.posY;
        p.attachTo(e);
        tap(SOFT_RIGHT);
        assertTrue(waitUntil(() -> t.consumed && !p.attached, 60));
        // Once the trigger is consumed and the player let go, the ledge must be stopped exactly at
        // the trigger's y.
        assertEquals(t.posY, e.posY);
    }

    @Test public void terminalStartsTheRunOff() {
        SonicPlayer p = stage(0);
        tap(SOFT_LEFT);
        StageObject.addObject(Gimmick.create(110, (p.posX >> 6) + 20, p.posY >> 6, 16, 48, 1, 0));
        tap(SOFT_RIGHT);
        hold(RIGHT, 10);
        assertTrue(waitUntil(() -> p.autoRun, 30));
    }

    // taken in at one end (right held), carried along with the keys locked (left held), let go at the far end
    @Test public void pipeCarriesThePlayerThrough() {
        SonicPlayer p = stage(0);
        tap(SOFT_LEFT);
        int x = p.posX >> 6, y = (p.posY >> 6) - 8;
        // Two pipe ends, 80 px and 160 px ahead, with values 2 and -2, both 8 px above the feet.
        StageObject.addObject(Gimmick.create(104, x + 80, y, 0, 0, 2, 0));
        StageObject.addObject(Gimmick.create(104, x + 160, y, 0, 0, -2, 0));
        tap(SOFT_RIGHT);
        ((GameScreen) Game.canvas).keyPressed(RIGHT);
        // Right is held only until the pipe takes the player in, then released.
        assertTrue(waitUntil(() -> p.scripted, 60));
        ((GameScreen) Game.canvas).keyReleased(RIGHT);
        int inX = p.posX;
        hold(LEFT, 10);
        // Holding left while carried must not pull the player back; x must still have grown.
        assertTrue(p.scripted && p.posX > inX);
        // The player must be let go standing, more than 140 px past the start.
        assertTrue(waitUntil(() -> !p.scripted && p.state == 0 && p.posX > (x + 140 << 6), 60));
    }

    // SpriteMover: the stone lands on the floor, rolls along it and stops at the step's wall face (x 960)
    @Test public void stoneBallRollsOnTheFloorAndStopsAtTheWall() {
        SonicPlayer p = stage(0);
        tap(SOFT_LEFT);
        p.posX = 820 << 6;
        StoneBall g = (StoneBall) Gimmick.create(106, 860, 180, 0, 0, 0, 0);
        StageObject.addObject(g);
        tap(SOFT_RIGHT);
        // The loop samples at most 40 frames, and only while the stone's state stays 2.
        assertTrue(waitUntil(() -> g.state == 2, 60));
        int maxX = 0, lowest = 0;
        for (int i = 0; i < 40 && g.state == 2; i++) {
            maxX = Math.max(maxX, g.posX);
            lowest = Math.max(lowest, g.posY);
            frames(1);
        }
        // The lowest point reached must be exactly 192 px, the floor, and the furthest x must be
        // past 930 px but not past the wall at 960.
        assertEquals(192 << 6, lowest);
        assertTrue(maxX > 930 << 6 && maxX <= 960 << 6);
        assertEquals(0, g.state);
    }

    @Test public void bodyTravelsAndTurns() {
        // Traced values: starting from 1000 with 256, the calls give 1128, 1256, 1128, 1000, 1128,
        // stepping by 128 and turning at 1256 and at 1000; with true, the first call also gives
        // 1128.
        Body b = new Body(1000, 256, false);
        assertEquals(1128, b.getPosition());
        assertEquals(1256, b.getPosition());
        assertEquals(1128, b.getPosition());
        assertEquals(1000, b.getPosition());
        assertEquals(1128, b.getPosition());
        assertEquals(1128, new Body(1000, 256, true).getPosition());
    }
}
