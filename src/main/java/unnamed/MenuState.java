/*
 * Runs the menu as a game state. The first enter of any MenuState loads MenuScreen's resources,
 * then each enter selects its own screen, and update, render and pause all go to MenuScreen's
 * current screen.
 */
package unnamed;

// The menu state: drives MenuScreen (resources once, then the given screen).
public final class MenuState extends GameState
{
    /**
     * Static, so the resources load once for the whole run and not again for each new MenuState.
     */
    private static boolean loaded;
    private final int screenId;

    public MenuState(int screenId) {
        this.screenId = screenId;
    }

    public final void enter() {
        if (!loaded) {
            MenuScreen.loadResources();
            loaded = true;
        }
        MenuScreen.setScreen(screenId);
    }

    public final void update() {
        MenuScreen.updateCurrent();
    }

    public final void render(GraphicsContext g) {
        MenuScreen.drawCurrent(g);
    }

    public final long getFrameInterval() {
        return 60;
    }

    public final void pause() {
        MenuScreen.pauseAll();
    }
}
