/*
 * A platform that sinks 250 units per update while the player rides it and climbs back by the same
 * step otherwise, stopping at its starting height. Contact on side 1, or on side 4 when the
 * player's bounds end above the box bottom, sends event 1 to the player and sets consumed. Every
 * instance shares one image that is loaded once.
 */
package unnamed;

public final class DownIsland
  extends Gimmick
{
  /**
   * Field initializers run after the Gimmick constructor returns, so this holds the posY it set.
   */
  private int initialY = posY;
  private static Image sharedImage;
  
  public DownIsland(int type, int x, int y, int w, int h, int v, int o)
  {
    super(type, x, y, w, h, v, o);
    if (sharedImage == null) {
      try
      {
        sharedImage = Image.load("/gimmick/down_island.png");
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  public final void update()
  {
    int oldY = posY;
    if (StageObject.player.isRidingPlatform(this))
    {
      posY += 250;
      trackMove(posX, oldY, posX, posY);
    }
    else
    {
      posY -= 250;
      if (posY <= initialY) {
        posY = initialY;
      }
    }
    trackMove(posX, oldY, posX, posY);
  }
  
  public final void updateBounds(int x, int y)
  {
    // A 2560-unit square centred on the position.
    hitBox.set(x - 1280, y - 1280, 2560, 2560);
  }
  
  public final void draw(GraphicsContext g)
  {
    drawImage(g, sharedImage, 3);
  }
  
  public final void onInteract(SonicPlayer player, int side)
  {
    switch (side)
    {
    case 1: 
      player.onEvent(1, this);
      consumed = true;
      break;
    case 4: 
      if ((player.sprites.size() > 0) && (player.getBounds().bottom < hitBox.bottom))
      {
        player.onEvent(1, this);
        consumed = true;
      }
      break;
    }
  }
  
  public static void clearCache()
  {
    sharedImage = null;
  }
}
