/*
 * A one-shot trigger. When the player is attached to an Enemy whose fallDistance exceeds 90, it
 * moves that enemy to the trigger's position, activates it and marks itself consumed.
 */
package unnamed;

public final class TallTrigger
  extends Gimmick
{
  public TallTrigger(int type, int x, int y, int w, int h, int v, int o)
  {
    super(type, x, y, w, h, v, o);
  }
  
  public final void onInteract(SonicPlayer player, int side)
  {
    if (consumed) {
      return;
    }
    if ((player.attached) && ((player.attachTarget instanceof Enemy)))
    {
      Enemy enemy = (Enemy)player.attachTarget;
      if (enemy.fallDistance > 90)
      {
        enemy.posX = posX;
        enemy.posY = posY;
        enemy.activate();
        consumed = true;
      }
    }
  }
  
  public final void updateBounds(int x, int y)
  {
    hitBox.set(x - 512, y, 1024, 2560);
  }
}
