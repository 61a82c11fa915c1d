/*
 * A projectile that shares one animation among all instances, keeps a 512-by-512 hit box centred
 * on a given point, and steps by its velocity, passing the old and new positions to trackMove
 * before updating them. It stays active unless it hits something solid away from the edge.
 */
package unnamed;

public final class BeeBullet extends Projectile {
    
    // -------------------------------------------------------------------------
    
    public BeeBullet(int px, int py, int vx, int vy) {
        super( px, py, vx, vy, true);

        // The animation is loaded only when the first bullet is built and is then reused, while
        // each bullet still gets its own player from it.
        if (sharedAnimation == null) {
            sharedAnimation = new Animation("/animation/bee_bullet");
        }
        
        anim = sharedAnimation.createPlayer(0, true, 0);
    }

    // -------------------------------------------------------------------------
    
    public final boolean isActive() {
        if (hitSolid() && !hitEdge()) {
            return false;
        }
        return true;
    }
    
    // -------------------------------------------------------------------------
    
    public final void draw(GraphicsContext g) {
        drawAnim(g, anim);
        hitBox.drawDebug(g, debugColor);
    }
    
    // -------------------------------------------------------------------------
    
    public final void updateBounds(int x, int y) {
        // 512 >> 1 is 256, so a point at (1000, 1000) gives a box from (744, 744) to (1256, 1256).
        hitBox.set(
                x - (512 >> 1),
                y - (512 >> 1),
                512,
                512
                );
    }

    // -------------------------------------------------------------------------
    
    public final void move() {
        trackMove(posX, posY, posX + velX, posY + velY);
        posX += velX;
        posY += velY;
    }
    
    // -------------------------------------------------------------------------
    
}
