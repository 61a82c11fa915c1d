package unnamed;

// Rules that depend on the game mode: the story mode has the ten-minute time limit, time attack has none.
public final class GameMode {

    public static boolean hasTimeLimit() {
        // Every mode but 1 counts as having the limit.
        return StageObject.gameMode != 1;
    }
}
