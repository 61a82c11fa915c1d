/*
 * Runs the game on one thread. It builds the full-screen canvas and its graphics wrapper, sets up
 * the subsystems, then loops until Game reports quitting. Each frame updates the scene under
 * Game.lock, swaps in and enters any queued state, then either shows the resume prompt while
 * suspended or updates and renders the current state, and waits out the frame interval. On exit it
 * runs any pending exit task and destroys the MIDlet.
 */
package unnamed;

import com.calvotor.mobile.framework.MFMain;

import javax.microedition.lcdui.Display;

public final class GameThread
  implements Runnable
{
  public final void run()
  {
    Game.setGraphics(GraphicsContext.create(((GameScreen) (Game.canvas = new GameScreen())).getGraphics(), Constants.screenWidth, Constants.screenHeight));
    Game.canvas.setFullScreenMode(true);
    Display.getDisplay(MFMain.getInstance()).setCurrent(Game.canvas);
    Game.initSystem();
    Game.initAudio();
    Game.initData();
    Game.setLastTime(System.currentTimeMillis());
    Game.startGame();
    GraphicsContext.initFonts();
    Timer.init();
    Scene.init();
    while (!Game.isQuitting())
    {
      if (Game.getGraphics() != null) {
        Game.getGraphics().reset();
      }
      synchronized (Game.lock)
      {
        Scene.update();
      }
      Timer.update();
      if (Game.getNextState() != null)
      {
        Game.setState(Game.getNextState());
        Game.getState().enter();
        Game.clearNextState();
      }
      if (Game.isSuspended())
      {
        if (MFMain.getInstance().canResume()) {
          Game.resume();
        }
        if (Game.getGraphics() != null) {
          MFMain.getInstance().drawPrompt(Game.getGraphics());
        }
      }
      else
      {
        Game.getState().update();
        if ((!Game.isQuitting()) && (Game.getGraphics() != null)) {
          Game.getState().render(Game.getGraphics());
        }
      }
      Game.endFrame();
      for (;;)
      {
        try
        {
          Thread.sleep(10L);
        }
        catch (Exception e) {}
        Game.setCurrentTime(System.currentTimeMillis());
        // Sleeps in 10 ms steps until the state's frame interval has passed since the previous
        // frame ended. A null state, or a clock that has not moved forward, ends the wait at once.
        if ((Game.getState() == null) || (Game.getCurrentTime() - Game.getLastTime() <= 0L) || (Game.getCurrentTime() - Game.getLastTime() >= Game.getState().getFrameInterval())) {
          break;
        }
      }
      Game.setLastTime(System.currentTimeMillis());
    }
    if (Game.getExitTask() != null) {
      Game.runExitTask(Game.getExitTask(), false);
    }
    MFMain.getInstance().notifyDestroyed();
  }
}
