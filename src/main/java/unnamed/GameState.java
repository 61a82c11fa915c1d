package unnamed;

// A state of the game loop: GameThread enters it, then updates and renders it each frame.
public abstract class GameState
{
    public static boolean bossActive;

    public static boolean isBossActive() {
        return bossActive;
    }

    public abstract void enter();

    public abstract void update();

    public abstract void render(GraphicsContext g);

    public abstract long getFrameInterval();

    public void pause() {
    }
}
