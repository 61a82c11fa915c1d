package unnamed;

/** A shot: moves every frame, hurts the player it touches, and is gone on solid ground. */
public abstract class Projectile extends MovingObject {
    /** BeeBullet's animation. */
    public static Animation sharedAnimation;
    private static final TileProbe probe = new TileProbe();
    public AnimPlayer anim;
    public int debugColor = 0xff0000;
    private final boolean hostile;
    private boolean hit;

    /** kind: the shooter's type (1 Bee, 26 boss); position and velocity fixed point. */
    public static void spawn(int kind, int x, int y, int vx, int vy) {
        // Kind 26 makes a BossShot; any other kind makes a BeeBullet.
        addObject(kind == 26 ? (Projectile) new BossShot(x, y, vx, vy) : new BeeBullet(x, y, vx, vy));
    }

    public Projectile(int x, int y, int vx, int vy, boolean hostile) {
        posX = x;
        posY = y;
        velX = vx;
        velY = vy;
        this.hostile = hostile;
        // The box is set at spawn so the first collision check finds the shot where it starts.
        updateBounds(x, y);
    }

    public boolean isActive() {
        return !hitSolid();
    }

    public void move() {
        // trackMove needs both the old and the new position, so it runs before the position
        // changes.
        trackMove(posX, posY, posX + velX, posY + velY);
        posX += velX;
        posY += velY;
    }

    public final void update() {
        move();
        // A hit flagged by onInteract on the previous frame's collision pass removes the shot
        // here, after one more move.
        if (hit || !isActive()) {
            removeObject(this);
        }
    }

    public void draw(GraphicsContext g) {
        drawAnim(g, anim);
        drawBounds(g);
    }

    public void updateBounds(int x, int y) {
        // 1024 units is a 16 px square centred on the shot.
        hitBox.set(x - 512, y - 512, 1024, 1024);
    }

    public final void onInteract(SonicPlayer p, int side) {
        // The hit flag makes a shot hurt once at most; a shot that isn't hostile never hurts.
        if (hostile && !hit) {
            p.takeHit();
            hit = true;
        }
    }

    /** Inside a solid tile; fills the probe hitEdge reads. */
    public final boolean hitSolid() {
        MapLoader.loadCell(blockAt(posX, 512), blockAt(posY, 512), layer, probe);
        int h = probe.columnHeight(posX >> 6);
        // The pixel row within the 8 px cell counts as solid at or below the column's surface
        // offset; with h = 3, rows 3 to 7 are inside.
        return h >= 0 && ((posY >> 6) & 7) >= h;
    }

    /** The tile hitSolid found is a one-way ledge, which shots pass. */
    public final boolean hitEdge() {
        // The probe is static and shared by every shot, so this is only meaningful right after
        // this shot's hitSolid.
        return probe.oneWay;
    }
}
