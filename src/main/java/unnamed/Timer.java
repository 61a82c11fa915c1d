package unnamed;

// The global frame counter, advanced once per game loop frame.
public final class Timer
{
    public static final void init() {
        // The counter starts again from 0 here.
        StageObject.frameCounter = 0;
    }

    public static final void update() {
        // Called once per frame; nothing else is counted.
        StageObject.frameCounter++;
    }
}
