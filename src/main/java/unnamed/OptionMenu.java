package unnamed;

// Options screen shown from the stage's pause menu (MenuScreen.setScreen(1)): TitleMenu's options rows; the stage handles back.
public final class OptionMenu extends MenuScreen
{
    private TitleMenu menu;

    public final void enter()
    {
        // A fresh TitleMenu each entry, opened straight on its options.
        menu = new TitleMenu();
        menu.enter();
        menu.openOptions();
    }

    public final void update()
    {
        menu.update();
        // Leaving the options in TitleMenu reopens them, so this screen stays on options until the
        // stage switches away.
        if (!menu.inOptions()) {
            menu.openOptions();
        }
    }

    public final void render(GraphicsContext g)
    {
        menu.render(g);
    }

    public final void release()
    {
        menu.release();
    }

    // app paused: the stage shows its own pause menu
    public final void pause()
    {
    }

    // nothing cached
    public static void clearCache()
    {
    }
}
