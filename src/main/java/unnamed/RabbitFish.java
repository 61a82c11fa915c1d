/*
 * A patrolling enemy that swims back and forth along a 4096-unit stretch, starting from its
 * middle. State 0 moves it by speed on each update and turns it at either bound. When the player
 * is close and ahead, it switches to state 1, which holds it still for a count of updates before
 * resuming. Contact defeats the fish only if the player is in action while the fish is in state 0;
 * any other contact kills the player.
 */
package unnamed;

public final class RabbitFish
  extends GameObject
{
  private int speed = 140;
  private int leftBound;
  private int rightBound;
  private static Animation sharedAnimation;
  private int state;
  private int moveDistance = 0;
  private int waitCount = 0;
  private int waitMax = 16;
  private int distanceType;
  
  public static void clearCache()
  {
    sharedAnimation = null;
  }
  
  public RabbitFish(int type, int x, int y, int tx, int ty, int w, int h)
  {
    super(type, x, y, tx, ty, w, h);
    // rangeSpan must be set before the bounds. The spawn x becomes the left edge, and the fish
    // starts 2048 units to the right of it.
    rangeSpan = 4096;
    leftBound = this.posX;
    rightBound = (this.posX + rangeSpan);
    this.posX += (rangeSpan >> 1);
    if (sharedAnimation == null) {
      sharedAnimation = new Animation("/animation/rabbit_fish");
    }
    currentAnimation = sharedAnimation.createPlayer(0, true, 0);
  }
  
  public final void onInteract(SonicPlayer player, int side)
  {
    if (defeated) {
      return;
    }
    if (player == StageObject.player) {
      // During the state 1 pause, even a player who is in action dies on contact.
      if ((StageObject.player.isInAction()) && (state == 0))
      {
        StageObject.player.bounceOff(side);
        defeat();
        SoundManager.playEffect();
      }
      else
      {
        StageObject.player.die();
      }
    }
  }
  
  // true while the fish is moving toward the player
  private boolean facingPlayer()
  {
    if (((this.posX > StageObject.player.posX) && (speed < 0)) || ((this.posX < StageObject.player.posX) && (speed > 0))) {
      return true;
    }
    return false;
  }
  
  public final void update()
  {
    if (defeated) {
      return;
    }
    int oldX = this.posX;
    int oldY = this.posY;
    switch (state)
    {
    case 0: 
      distanceType = GameObject.getPlayerDistanceType(this.posX >> 6, this.posY >> 6, 80, 80);
      if (speed > 0)
      {
        this.posX += speed;
        moveDistance += Math.abs(speed);
        currentAnimation.setSequence(0);
        // Flip 2 is used while moving right and flip 0 while moving left.
        currentAnimation.setFlip(2);
        if (this.posX >= rightBound)
        {
          this.posX = rightBound;
          speed = (-speed);
        }
      }
      else
      {
        this.posX += speed;
        moveDistance += Math.abs(speed);
        currentAnimation.setSequence(0);
        currentAnimation.setFlip(0);
        if (this.posX <= leftBound)
        {
          this.posX = leftBound;
          speed = (-speed);
        }
      }
      // A pause needs distance type 0, the player ahead, and at least 5120 units moved since the
      // last pause. At 140 units per update, that takes 37 updates.
      if ((distanceType == 0) && (facingPlayer()) && (moveDistance >= 5120))
      {
        state = 1;
        currentAnimation.setSequence(1);
        waitCount = 0;
        moveDistance = 0;
        if (speed > 0) {
          currentAnimation.setFlip(2);
        } else {
          currentAnimation.setFlip(0);
        }
      }
      trackMove(oldX, oldY, this.posX, this.posY);
      break;
    case 1: 
      // waitCount counts from 0 up to waitMax, so the pause lasts waitMax updates plus the update
      // that resumes the patrol.
      if (waitCount < waitMax)
      {
        waitCount += 1;
      }
      else
      {
        state = 0;
        currentAnimation.setSequence(0);
        if (speed > 0) {
          currentAnimation.setFlip(2);
        } else {
          currentAnimation.setFlip(0);
        }
      }
      trackMove(oldX, oldY, this.posX, this.posY);
    }
  }
  
  public final void draw(GraphicsContext g)
  {
    if (defeated) {
      return;
    }
    drawAnim(g, currentAnimation);
    drawBounds(g);
  }
  
  public final void updateBounds(int x, int y)
  {
    hitBox.set(x - 768, y - 768, 1536, 1536);
  }
}
