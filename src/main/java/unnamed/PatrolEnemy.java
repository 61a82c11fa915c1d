/*
 * Moves along the ground between its start x and start x plus its width, turning at each end, and
 * snaps y to the ground under each new x.
 */
package unnamed;

/** Enemy type 15: walks back and forth along the ground over its width. */
public final class PatrolEnemy extends GameObject {
    private static Animation anim;
    private final int left, right;
    /**
     * 128 fixed-point units is 2 px per frame; the sign gives the direction.
     */
    private int speed = 128;

    public static void reset() {
        anim = null;
    }

    public PatrolEnemy(int type, int x, int y, int tx, int ty, int w, int h) {
        super(type, x, y, tx, ty, w, h);
        left = posX;
        right = posX + width;
        if (anim == null) {
            anim = new Animation("/animation/patrol_enemy");
        }
        currentAnimation = anim.createPlayer(0, true, 2);
        posY = groundYAt(posX, posY);
    }

    public final void update() {
        if (defeated) {
            return;
        }
        int ox = posX, oy = posY;
        posX += speed;
        // Reversing only flips the speed without clamping, so the next frame's step brings it back
        // inside the range.
        if (posX <= left || posX >= right) {
            speed = -speed;
            currentAnimation.setFlip(speed > 0 ? 2 : 0);
        }
        posY = groundYAt(posX, posY);
        trackMove(ox, oy, posX, posY);
    }

    public final void updateBounds(int x, int y) {
        // Box 24 px wide centred on x, and 16 px tall ending at y, its feet.
        hitBox.set(x - 768, y - 1024, 1536, 1024);
    }
}
