/*
 * Lets JUnit drive the running game. start() boots it once on a daemon thread and waits until a
 * first state exists. Every other helper blocks the test thread until StageObject.frameCounter
 * advances, so tests step the game loop in whole frames. Keys go straight to the canvas's key
 * handlers, and waitUntil and goTo poll a condition once per frame up to a frame limit.
 */
package unnamed;

import java.util.concurrent.Callable;

// Test harness: boots BeldeVel.Main headless in MicroEmulator (with site.jad's attributes) once per JVM and drives it by frames and keys.
public final class GameHarness {
    /**
     * The codes the canvas receives for the arrows, fire and the two soft keys.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    private static boolean started;

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        // The emulator runs on a daemon thread, so it never keeps the JVM alive after the tests
        // end.
        Thread boot = new Thread() {
            public void run() {
                org.microemu.app.Headless.main(new String[] { "--propertiesjad", "src/test/resources/site.jad", "--usesystemclassloader", "BeldeVel.Main" });
            }
        };
        boot.setDaemon(true);
        boot.start();
        long end = System.currentTimeMillis() + 30000;
        while (Game.getState() == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game did not start");
            }
            sleep();
        }
        // Two more frames confirm that the loop is ticking before any test runs.
        frames(2);
    }

    public static void frames(int n) {
        long target = StageObject.frameCounter + n;
        // The timeout is 10 s plus one second for each frame waited.
        long end = System.currentTimeMillis() + 10000 + 1000L * n;
        while (StageObject.frameCounter < target) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game loop stalled");
            }
            sleep();
        }
    }

    /**
     * The key stays down for two frames so the game's per-frame input read sees it, and one frame
     * after release lets the release be read as well.
     */
    public static void tap(int keyCode) {
        ((GameScreen) Game.canvas).keyPressed(keyCode);
        frames(2);
        ((GameScreen) Game.canvas).keyReleased(keyCode);
        frames(1);
    }

    public static void hold(int keyCode, int frames) {
        ((GameScreen) Game.canvas).keyPressed(keyCode);
        frames(frames);
        ((GameScreen) Game.canvas).keyReleased(keyCode);
    }

    /**
     * The condition is checked before each frame, so a condition that is already true returns
     * without waiting; up to maxFrames frames pass, followed by one last check.
     */
    public static boolean waitUntil(Callable<Boolean> c, int maxFrames) {
        for (int i = 0;; i++) {
            try {
                if (c.call().booleanValue()) {
                    return true;
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            if (i == maxFrames) {
                return false;
            }
            frames(1);
        }
    }

    public static void goTo(final GameState s) {
        // Waits for any pending switch to finish first, so this one is not queued over an earlier
        // one.
        waitUntil(() -> Game.getNextState() == null, 100);
        Game.setNextState(s);
        // A state counts as entered only when it is current and nothing is left pending.
        if (!waitUntil(() -> Game.getState() == s && Game.getNextState() == null, 600)) {
            throw new AssertionError("state not entered: " + s);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
