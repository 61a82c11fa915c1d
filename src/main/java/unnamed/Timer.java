package unnamed;

// The global frame counter, advanced once per game loop frame.
public final class Timer
{
    public static final void init() {
        GameObject2.frameCounter = 0;
    }

    public static final void update() {
        GameObject2.frameCounter++;
    }
}
