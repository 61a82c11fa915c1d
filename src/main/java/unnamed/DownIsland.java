package unnamed;

public final class DownIsland
  extends Gimmick
{
  private int initialY = posY;
  private static Image sharedImage;
  
  public DownIsland(int x, int y, int width, int height, int type, int x1, int y1)
  {
    super(x, y, width, height, type, x1, y1);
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
    if (GameObject2.player.isOnPlatform(this))
    {
      posY += 250;
      carryPlayer(posX, oldY, posX, posY);
    }
    else
    {
      posY -= 250;
      if (posY <= initialY) {
        posY = initialY;
      }
    }
    updatePosition(posX, oldY, posX, posY);
  }
  
  public final void addCollision(int x, int y)
  {
    hitBox.set(x - 1280, y - 1280, 2560, 2560);
  }
  
  public final void draw(GraphicsContext g)
  {
    drawSprite(g, sharedImage, 3);
  }
  
  public final void onInteract(SonicPlayer player, int side)
  {
    switch (side)
    {
    case 1: 
      player.collideWith(1, this);
      consumed = true;
      break;
    case 4: 
      if ((player.sprites.count > 0) && (player.getCollisionRect().bottom < hitBox.bottom))
      {
        player.collideWith(1, this);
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
