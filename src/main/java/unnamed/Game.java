/*
 * Keeps the application's shared state in static fields: the canvas and graphics, the current
 * state and the one queued to replace it, the frame times, and the quit and suspend flags, all
 * read through getters. The lifecycle calls feed it: onStart starts the loop on its own thread,
 * onPause suspends and onDestroy asks to quit. It also passes keys to Input and wraps one-record
 * RMS storage and jar resources.
 */
package unnamed;

import com.calvotor.mobile.framework.MFMain;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

// The application core: canvas, state machine, timing, keys, resources, records, pause and quit.
public final class Game
{
    public static Canvas canvas;
    public static final Object lock = new Object();
    public static String exitTask;
    private static GraphicsContext graphics;
    private static GameState state;
    private static GameState nextState;
    private static long lastTime;
    private static long currentTime;
    private static boolean quitting;
    private static boolean suspended;

    public static final void onStart() {
        // The host runs on a new thread, so onStart returns while the loop keeps going.
        new Thread(MFMain.getInstance().createHost()).start();
    }

    public static final void onPause() {
        pause();
    }

    public static final void onDestroy() {
        quit();
    }

    // the world's gravity, read by SonicPlayer's static initialiser
    public static final void initSystem() {
        StageObject.gravity = 160;
    }

    public static final void initAudio() {
        SoundManager.getInstance();
    }

    // progress and settings from the record stores
    public static final void initData() {
        Config.load();
    }

    public static final void startGame() {
        // The menu is only queued in nextState; state stays as it was until setState is called.
        nextState = new MenuState(0);
    }

    public static final void setGraphics(GraphicsContext g) {
        graphics = g;
    }

    public static final GraphicsContext getGraphics() {
        return graphics;
    }

    public static final void setLastTime(long t) {
        lastTime = t;
    }

    public static final long getLastTime() {
        return lastTime;
    }

    public static final void setCurrentTime(long t) {
        currentTime = t;
    }

    public static final long getCurrentTime() {
        return currentTime;
    }

    public static final boolean isQuitting() {
        return quitting;
    }

    public static final void quit() {
        quitting = true;
    }

    public static final GameState getState() {
        return state;
    }

    public static final void setState(GameState s) {
        state = s;
    }

    public static final GameState getNextState() {
        return nextState;
    }

    public static final void clearNextState() {
        nextState = null;
    }

    public static final void setNextState(GameState s) {
        nextState = s;
    }

    public static final boolean isSuspended() {
        return suspended;
    }

    public static final void pause() {
        // The flag is set before the current state is told; resume only clears the flag and tells
        // the state nothing.
        suspended = true;
        if (state != null) {
            state.pause();
        }
    }

    public static final void resume() {
        suspended = false;
    }

    public static final void endFrame() {
        ((GameScreen) canvas).flushGraphics();
    }

    public static final String getExitTask() {
        return exitTask;
    }

    public static final void runExitTask(String url, boolean exit) {
        try {
            MFMain.getInstance().platformRequest(url);
        } catch (Exception e) {
        }
    }

    public static final void keyPressed(int code) {
        Input.keyPressed(code);
    }

    public static final void keyReleased(int code) {
        Input.keyReleased(code);
    }

    public static final void saveRecord(String name, byte[] data) {
        RecordStore rs = null;
        try {
            // Each store holds one record with id 1: the first save adds it (the first record of a
            // new store gets id 1), and later saves overwrite it. Errors are dropped, and the
            // store is closed either way.
            rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
        }
        closeRecord(rs);
    }

    public static final byte[] loadRecord(String name) {
        RecordStore rs = null;
        byte[] data = null;
        try {
            // Opening without create fails for a store that was never saved, and the method then
            // returns null.
            rs = RecordStore.openRecordStore(name, false);
            data = rs.getRecord(1);
        } catch (Exception e) {
        }
        closeRecord(rs);
        return data;
    }

    private static void closeRecord(RecordStore rs) {
        try {
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    public static final InputStream openResource(String path) {
        // Paths with a leading slash are read from the jar root; a missing resource gives null.
        return Game.class.getResourceAsStream(path);
    }

    public static final int getScreenWidth() {
        return Constants.screenWidth;
    }

    public static final int getScreenHeight() {
        return Constants.screenHeight;
    }
}
