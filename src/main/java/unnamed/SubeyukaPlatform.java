/*
 * A platform that starts moving when the player lands on it from side 1. It then follows a
 * SpriteMover set up with 2 remaining until the mover reports done. Once finished, it stops
 * drawing and stops reacting to contact. If the player is still riding it at that moment, the
 * player jumps and an effect spawns at the platform's position shifted right by 6.
 */
package unnamed;

public final class SubeyukaPlatform
  extends Gimmick
{
  private static Image sharedImage;
  private boolean active;
  private SpriteMover mover;
  private boolean finished;
  
  public SubeyukaPlatform(int type, int x, int y, int w, int h, int v, int o)
  {
    super(type, x, y, w, h, v, o);
    if (sharedImage == null) {
      try
      {
        sharedImage = Image.load("/gimmick/subeyuka_5.png");
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    mover = new SpriteMover(posX, posY, 0, 0, this, layer);
  }
  
  public final void draw(GraphicsContext g)
  {
    if (finished) {
      return;
    }
    StageObject.drawImage(g, sharedImage, posX, posY + 384, 33);
  }
  
  public final void onInteract(SonicPlayer player, int side)
  {
    if (finished) {
      return;
    }
    if (side == 1)
    {
      if (!active)
      {
        active = true;
        mover.attach(posX, posY, 0, 0, this);
        mover.remaining = 2;
      }
      player.onEvent(side, this);
    }
  }
  
  public final void update()
  {
    if ((active) && (!finished))
    {
      mover.update();
      // trackMove gets the old position before posX and posY take the mover's new one.
      trackMove(posX, posY, mover.getOwnerX(), mover.getOwnerY());
      posX = mover.getOwnerX();
      posY = mover.getOwnerY();
      if (mover.isDone())
      {
        finished = true;
        if (StageObject.player.isRidingPlatform(this))
        {
          StageObject.player.doJump();
          Effect.spawn(StageObject.effectImages, 0, posX >> 6, posY >> 6, 0);
        }
      }
    }
  }
  
  public final void updateBounds(int x, int y)
  {
    // The box is 3072 wide, ends at y and rises 1664 above it.
    hitBox.set(x - 1536, y - 1664, 3072, 1664);
  }
  
  public final void release()
  {
    mover = null;
  }
  
  public static void clearCache()
  {
    sharedImage = null;
  }
}
