package unnamed;

// Per-frame scene step run under Game.lock: latches the key edges for the frame.
public final class Scene
{
    public static final void init() {
        Input.init();
    }

    public static final void update() {
        Input.update();
    }
}
