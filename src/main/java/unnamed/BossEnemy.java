package unnamed;

/** Enemy type 26, the zone's boss: fences the view around its arena once the player reaches it, sweeps over its width, shoots at the player, takes 3 hits, then explodes and ends the stage. */
public final class BossEnemy extends GameObject {
    private static Animation anim;
    private final int left, right;
    /**
     * 128 units is 2 px an update.
     */
    private int speed = 128;
    private int hits = 3;
    private int timer, hurt;
    private Explosion boom;

    public static void reset() {
        anim = null;
    }

    public BossEnemy(int type, int x, int y, int tx, int ty, int w, int h) {
        super(type, x, y, tx, ty, w, h);
        left = posX;
        right = posX + width;
        if (anim == null) {
            anim = new Animation("/animation/boss");
        }
        currentAnimation = anim.createPlayer(0, true, 0);
        // Set as soon as the boss is built; cleared only by the third hit.
        GameState.bossActive = true;
    }

    public final void update() {
        if (defeated) {
            // The stage ends only once the explosion has finished; boom is cleared so endStage
            // runs a single time.
            if (boom != null && boom.finished) {
                boom = null;
                Config.endStage();
            }
            return;
        }
        // Fires one screen width (viewWidth pixels, shifted to fixed point) before the left end of
        // the sweep, and only once.
        if (!active && player.posX > left - (Camera.viewWidth << 6)) {
            // the player has reached the arena: hold it and the view from a screen left of the sweep to half a screen right of it
            active = true;
            // Clamped at 0 so an arena near the map's start gives no negative limit.
            Camera.setMinX(Math.max(0, (left >> 6) - Camera.viewWidth));
            Camera.setMaxX((right >> 6) + (Camera.viewWidth >> 1));
        }
        if (hurt > 0) {
            hurt--;
        }
        int ox = posX;
        posX += speed;
        // Turns at either end; it can pass an end by up to one step before coming back.
        if (posX <= left || posX >= right) {
            speed = -speed;
        }
        if (++timer % 60 == 0) {
            // Every 60 updates, 16 px below its position, with horizontal speed 1/40 of the gap: a
            // player 6400 units (100 px) away gives 160.
            Projectile.spawn(26, posX, posY + 1024, (player.posX - posX) / 40, 400);
        }
        trackMove(ox, posY, posX, posY);
    }

    public final void onInteract(SonicPlayer p, int side) {
        if (defeated) {
            return;
        }
        if (!p.isInAction()) {
            p.takeHit();
            return;
        }
        p.bounceOff(side);
        // Hits during the 20 updates after one still bounce the player but cost no hit.
        if (hurt == 0) {
            hurt = 20;
            if (--hits == 0) {
                defeat();
                GameState.bossActive = false;
                boom = new Explosion(26, posX >> 6, posY >> 6, 0, 0, 0, 0);
                addObject(boom);
            }
        }
    }

    public final void draw(GraphicsContext g) {
        // While hurt it is hidden two updates of every four, so it flickers.
        if (!defeated && hurt % 4 < 2) {
            drawAnim(g, currentAnimation);
            drawBounds(g);
        }
    }

    public final void updateBounds(int x, int y) {
        // A 48x48 px box centred on its position.
        hitBox.set(x - 1536, y - 1536, 3072, 3072);
    }
}
