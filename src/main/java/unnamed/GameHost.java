package unnamed;

import com.calvotor.mobile.framework.MFMain;

// The MIDlet's host: the runnable that MFMain.createHost gives Game.onStart to run the game loop.
public final class GameHost implements Runnable
{
    public GameHost(MFMain midlet) {
    }

    public final void run() {
        new GameThread().run();
    }
}
