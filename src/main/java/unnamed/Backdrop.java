package unnamed;

// The sound prompt before the title (TitleMenu state 0) and the exit screen (state 13).
public final class Backdrop
{
    private static int choice;
    private static int timer;

    public static void drawSoundPrompt(GraphicsContext g, int w, int h)
    {
        g.setColor(0);
        Draw.fillRect(g, 0, 0, w, h);
        MenuScreen.drawTextDefault(g, "Включить звук?", w >> 1, h >> 1, 17);
        MenuScreen.drawTextDefault(g, "Да", 2, h - 2, 36);
        MenuScreen.drawTextDefault(g, "Нет", w - 2, h - 2, 40);
    }

    public static void drawExitScreen(GraphicsContext g, int w, int h)
    {
        g.setColor(0);
        Draw.fillRect(g, 0, 0, w, h);
        MenuScreen.drawTextDefault(g, "Спасибо за игру!", w >> 1, h >> 1, 17);
    }

    // select key: sound on (prompt) / leave (exit screen)
    public static void pressSelect()
    {
        choice = 1;
    }

    // back key: sound off (prompt) / leave (exit screen)
    public static void pressBack()
    {
        choice = 2;
    }

    // 0 none yet, 1 sound on, 2 sound off, then 3 once: the prompt is done
    public static int pollChoice()
    {
        // The first poll after a key returns the choice and sets 3, the next returns 3 and clears
        // it, so each choice is seen once.
        int c = choice;
        if (c != 0) {
            choice = c == 3 ? 0 : 3;
        }
        return c;
    }

    // exit screen: 0 once a key was pressed or about three seconds have passed
    public static int step(boolean tick)
    {
        if (tick) {
            timer++;
        }
        // The timer keeps counting while a key is held as the choice, and nothing resets it here,
        // so this stays 0 until stop().
        return choice != 0 || timer > 50 ? 0 : 1;
    }

    /**
     * Clears both, so the next prompt or exit screen starts with no key taken and a full wait.
     */
    public static void stop()
    {
        choice = 0;
        timer = 0;
    }

    // app paused: a choice not yet taken is dropped
    public static void finish()
    {
        choice = 0;
    }

    // app resumed: the exit screen waits its full time again
    public static void activate()
    {
        timer = 0;
    }
}
