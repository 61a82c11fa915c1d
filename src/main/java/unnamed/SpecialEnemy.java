/*
 * Bobs about its spawn height along a sine wave, moving any rider through trackMove.
 */
package unnamed;

/** Enemy type 11: hovers in place, bobbing up and down over its height. */
public final class SpecialEnemy extends GameObject {
    private static Animation anim;
    private final int baseY;
    private int angle;

    public static void reset() {
        anim = null;
    }

    public SpecialEnemy(int type, int x, int y, int tx, int ty, int w, int h) {
        super(type, x, y, tx, ty, w, h);
        baseY = posY;
        if (anim == null) {
            anim = new Animation("/animation/special_enemy");
        }
        currentAnimation = anim.createPlayer(0, true, 0);
    }

    public final void update() {
        if (defeated) {
            return;
        }
        int oy = posY;
        // 6 degrees a frame, so one full bob takes 360 / 6 = 60 frames.
        angle = (angle + 6) % 360;
        // Multiplies before dividing by 100 so integer division does not zero the offset; the
        // swing scales with half the height.
        posY = baseY + Draw.sin(angle) * (height >> 1) / 100;
        trackMove(posX, oy, posX, posY);
    }

    public final void updateBounds(int x, int y) {
        hitBox.set(x - 768, y - 768, 1536, 1536);
    }
}
