/*
 * Walks a ground-bound enemy: while not defeated, each update steps it 1.5 px toward the player
 * when getPlayerDistanceType reports 0 for its pixel position, turns it that way, snaps it back
 * onto the floor with groundYAt and reports the move to trackMove.
 */
package unnamed;

/** Enemy type 6: stands on the ground and walks toward the player who comes near. */
public final class BasicEnemy extends GameObject {
    private static Animation anim;

    public static void reset() {
        anim = null;
    }

    public BasicEnemy(int type, int x, int y, int tx, int ty, int w, int h) {
        super(type, x, y, tx, ty, w, h);
        if (anim == null) {
            anim = new Animation("/animation/basic_enemy");
        }
        currentAnimation = anim.createPlayer(0, true, 0);
        posY = groundYAt(posX, posY);
    }

    public final void update() {
        if (defeated) {
            return;
        }
        int ox = posX, oy = posY;
        if (getPlayerDistanceType(posX >> 6, posY >> 6, 80, 40) == 0) {
            posX += posX < player.posX ? 96 : -96;
            currentAnimation.setFlip(posX < player.posX ? 2 : 0);
        }
        posY = groundYAt(posX, posY);
        trackMove(ox, oy, posX, posY);
    }

    public final void updateBounds(int x, int y) {
        // The box is 20 px wide, centred on x, and 20 px tall, ending at y, where the feet are.
        hitBox.set(x - 640, y - 1280, 1280, 1280);
    }
}
