package unnamed;

/** Enemy type 7: pops out of the ground and sinks back, on a cycle all of them share (updateAll). */
public final class SpawnEnemy extends GameObject {
    private static Animation anim;
    private static int cycle;

    /**
     * The animation is shared by all instances, so clearing it makes the next constructor load it
     * again.
     */
    public static void reset() {
        anim = null;
    }

    /** Once a frame while any is in the stage. */
    public static void updateAll() {
        // A 64-frame cycle: frames 0..31 up, frames 32..63 under the ground.
        cycle = (cycle + 1) % 64;
    }

    public SpawnEnemy(int type, int x, int y, int tx, int ty, int w, int h) {
        super(type, x, y, tx, ty, w, h);
        if (anim == null) {
            anim = new Animation("/animation/spawn_enemy");
        }
        currentAnimation = anim.createPlayer(0, true, 0);
        // The enemy sits on the top of the ground below its map position.
        posY = groundYAt(posX, posY);
    }

    public final void update() {
        updateBounds(posX, posY);
    }

    public final void draw(GraphicsContext g) {
        if (!defeated && cycle < 32) {
            drawAnim(g, currentAnimation);
            drawBounds(g);
        }
    }

    /** No box while under the ground. */
    public final void updateBounds(int x, int y) {
        // The box is 20 px wide and 20 px tall above the feet while up.
        hitBox.set(x - 640, y - 1280, 1280, cycle < 32 ? 1280 : 0);
    }
}
