/*
 * A boss projectile that plays sequence 0 of a shared, looping animation.
 */
package unnamed;

/** The boss's shot (Projectile kind 26). */
public final class BossShot extends Projectile {
    private static Animation shotAnim;

    public static void reset() {
        shotAnim = null;
    }

    public BossShot(int x, int y, int vx, int vy) {
        super(x, y, vx, vy, true);
        // Loaded on the first shot; after reset() the next shot loads it again.
        if (shotAnim == null) {
            shotAnim = new Animation("/animation/boss_shot");
        }
        anim = shotAnim.createPlayer(0, true, 0);
    }
}
