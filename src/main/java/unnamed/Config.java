/*
 * Holds the level index (0 to 3, two acts per zone) and derives the zone, act and map name from
 * it. Records the stage outcome in status. Keeps the unlocked level, the resumable story level and
 * the per-level best times in the progress record. load must run first, and every change to those
 * three goes through save, which rewrites the whole record.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

// The level list (two acts a zone), the current level, the stage's end calls and the progress kept in RMS.
public final class Config {

    public static final int levelCount = 4;
    public static final int actCount = 2;
    // 1 playing, 2 goal reached, 3 retry, 4 game over, 0 time over
    public static int status;
    private static int level;
    private static int storyLevel;
    private static int unlocked;
    private static int savedLevel = -1;
    private static final int[] bestTimes = new int[levelCount];
    private static String[] helpLines;

    public static void load() {
        GameSettings.load();
        // Defaults are set first, so a missing record leaves a fresh game; a read that fails
        // partway keeps the fields already read.
        clear();
        try {
            DataInputStream in = new DataInputStream(StorageUtil.openStream("progress"));
            unlocked = in.readInt();
            savedLevel = in.readInt();
            for (int i = 0; i < levelCount; i++) {
                bestTimes[i] = in.readInt();
            }
        } catch (Exception e) {
        }
        // A saved story level of 0 or more becomes the current one.
        if (savedLevel >= 0) {
            level = savedLevel;
        }
    }

    private static void clear() {
        unlocked = 0;
        savedLevel = -1;
        for (int i = 0; i < levelCount; i++) {
            // This is the best time of a fresh level; any finished run below it replaces it in
            // saveBestTime.
            bestTimes[i] = 599999;
        }
    }

    private static void save() {
        // Record layout: unlocked, savedLevel, then one best time per level, each a 4-byte int, 24
        // bytes in all; write errors are dropped.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(unlocked);
            out.writeInt(savedLevel);
            for (int i = 0; i < levelCount; i++) {
                out.writeInt(bestTimes[i]);
            }
            StorageUtil.save("progress", bytes);
        } catch (Exception e) {
        }
    }

    public static void resetProgress() {
        clear();
        save();
    }

    // string id of the level's zone name
    public static int zoneNameId(int i) {
        // Two levels share a zone: levels 0 and 1 give 154, and levels 2 and 3 give 155.
        return 154 + i / 2;
    }

    public static int getBestTime(int i) {
        return bestTimes[i];
    }

    public static int getBestTime() {
        return bestTimes[level];
    }

    public static void saveBestTime(int time) {
        if (time < bestTimes[level]) {
            bestTimes[level] = time;
            save();
        }
    }

    public static int unlockedLevel() {
        return unlocked;
    }

    public static void selectLevel(int i) {
        level = i;
    }

    public static void startStory() {
        savedLevel = level;
        save();
    }

    public static void rememberLevel() {
        storyLevel = level;
    }

    public static void restoreLevel() {
        level = storyLevel;
    }

    public static int savedLevelNumber() {
        return savedLevel + 1;
    }

    public static int getZone() {
        return level / 2 + 1;
    }

    public static int getAct() {
        return level % 2;
    }

    public static int getVariant() {
        return getZone();
    }

    public static String getMapName() {
        // Level 3 gives zone 2, act 1 and the map name "2_2".
        return getZone() + "_" + (getAct() + 1);
    }

    public static int frameCount() {
        // This is a quarter of the object frame counter.
        return (int) (StageObject.frameCounter >> 2);
    }

    public static void retryStage() {
        status = 3;
    }

    public static void gameOver() {
        status = 4;
    }

    public static void endStage() {
        // Only a stage still playing turns to goal reached, so a retry or game over set earlier
        // stays.
        if (status == 1) {
            status = 2;
        }
    }

    // after the results of a story level: unlock and save the next one; false when none is left
    public static boolean nextLevel() {
        // From the last level (3) nothing is next: the resume point is cleared, so
        // savedLevelNumber then gives 0.
        if (level + 1 >= levelCount) {
            savedLevel = -1;
            save();
            return false;
        }
        level++;
        if (level > unlocked) {
            unlocked = level;
        }
        savedLevel = level;
        save();
        return true;
    }

    public static void beginHelp() {
        Draw.resetScroll();
        // Only the first line of /help is wrapped, to 156 px, the box width; the scroll restarts
        // at the top.
        helpLines = Draw.wrapText(Draw.readLines("/help")[0], Constants.screenWidth - 20);
    }

    public static void drawHelp(GraphicsContext g) {
        Draw.drawTextBox(g, helpLines, 10, 64, Constants.screenWidth - 20, Constants.screenHeight - 128, 0, 0xFFFFFF, 0, 0);
        MenuScreen.drawScrollArrows(g);
    }

    public static void endHelp() {
        helpLines = null;
    }
}
