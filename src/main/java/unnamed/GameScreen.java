package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Forwards key presses, key releases and hiding of the canvas to static Game methods; pointer
 * input is ignored.
 */
public final class GameScreen
  extends GameCanvas
{
  public GameScreen()
  {
    // false keeps game-key events reaching keyPressed and keyReleased.
    super(false);
    // full screen before GameThread takes getGraphics(): switching later replaces the buffer
    setFullScreenMode(true);
  }
  
  /**
   * Made public so code outside the class can draw into the off-screen buffer.
   */
  public final Graphics getGraphics()
  {
    return super.getGraphics();
  }
  
  /**
   * Runs when the canvas leaves the screen, which pauses the game.
   */
  public final void hideNotify()
  {
    Game.pause();
  }
  
  public final void showNotify() {}
  
  public final void keyPressed(int keyCode)
  {
    Game.keyPressed(keyCode);
  }
  
  public final void keyReleased(int keyCode)
  {
    Game.keyReleased(keyCode);
  }
  
  public final void pointerPressed(int x, int y) {}
  
  public final void pointerReleased(int x, int y) {}
  
  public final void pointerDragged(int x, int y) {}
}
