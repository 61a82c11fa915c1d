/*
 * Holds state shared by a stage's objects and the loop over them. loadObjects parses the object
 * file into the static list; each frame updateObjects updates objects near the camera, then
 * checkCollisions calls onInteract on each object overlapping the player with the side of contact,
 * and drawObjects draws the near ones. clearObjects releases everything and resets each type's
 * static cache. Positions are fixed point at 64 units per pixel, and terrain cells are 8 px, 512
 * units.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

/** Base of every stage object (and the player): position, box, hooks, drawing helpers and the stage's object list. */
public abstract class StageObject {
    /**
     * Set by StageState before objects update; updateObjects, checkCollisions and isPlayerNear
     * read it without a null check.
     */
    public static SonicPlayer player;
    public static int gravity;
    public static int gameMode;
    public static long frameCounter;
    /** Defeat, item and stone sparkles for Effect.spawn. */
    public static Animation effectImages, itemEffect, stoneEffect;

    /** Every object of the stage. */
    static final Vector objects = new Vector();
    /**
     * One scratch cell for every object's groundYAt call, refilled on each loadCell.
     */
    private static final TileProbe probe = new TileProbe();

    public int posX, posY, width, height;
    public Bounds hitBox = new Bounds();
    public int layer;
    /**
     * Only read for the player, in checkCollisions, as its box corner before the move.
     */
    public int cornerX, cornerY;
    public Delta delta = new Delta();
    public boolean interactable = true;

    // hooks --------------------------------------------------------------------

    public void update() {
    }

    public void draw(GraphicsContext g) {
    }

    public void updateBounds(int x, int y) {
    }

    /** side: 0 ceiling, 1 top (landing), 2 and 3 walls, 4 overlap. */
    public void onInteract(SonicPlayer p, int side) {
    }

    public void release() {
    }

    public int getType() {
        return 0;
    }

    public Bounds getBounds() {
        return hitBox;
    }

    public boolean canRelease() {
        return true;
    }

    /**
     * The default keeps a rider while its x lies within the box horizontally.
     */
    public boolean isStillOn(SonicPlayer p) {
        return p.posX >= hitBox.left && p.posX <= hitBox.right;
    }

    /** Keeps the rider on top (trackMove moves it along). */
    public void carry(SonicPlayer p) {
        p.moveSmooth(p.posX, p.posY, p.posX, hitBox.top);
    }

    // helpers -----------------------------------------------------------------

    public static int blockLeft(int i) {
        // A block is 512 units, 8 px: block 2 starts at 1024.
        return i << 9;
    }

    public static int blockRight(int i) {
        // Start of the block's last pixel: block 0 ends at 448.
        return ((i + 1) << 9) - 64;
    }

    public static int blockTop(int i) {
        return i << 9;
    }

    public static int blockBottom(int i) {
        return ((i + 1) << 9) - 64;
    }

    public final int blockAt(int coord, int size) {
        // Floor division: coord -1 gives 0 / 512 - 1 = -1 and -512 gives -511 / 512 - 1 = -1,
        // where plain division would put -1 in block 0.
        return coord >= 0 ? coord / size : (coord + 1) / size - 1;
    }

    public final void trackMove(int oldX, int oldY, int newX, int newY) {
        // Delta in whole pixels from each position's floored pixel, so sub-pixel steps add up over
        // frames.
        delta.dx = (newX >> 6) - (oldX >> 6);
        delta.dy = (newY >> 6) - (oldY >> 6);
        // Taken before updateBounds so the rider follows the change of the box top, which need not
        // match the change in y.
        int top = hitBox.top;
        updateBounds(newX, newY);
        // the player riding this object moves with its top
        if (player != null && player.isRidingPlatform(this)) {
            player.moveSmooth(player.posX, player.posY, player.posX + newX - oldX, player.posY + hitBox.top - top);
        }
    }

    /** The ground's top below (or at) x, y; y if there is none near. */
    public final int groundYAt(int x, int y) {
        // Scans from two rows above y's block to 15 rows below it and takes the first non-empty
        // column: y in block 10 checks rows 8 through 25.
        for (int row = blockAt(y, 512) - 2; row < blockAt(y, 512) + 16; row++) {
            MapLoader.loadCell(blockAt(x, 512), row, layer, probe);
            int h = probe.columnHeight(x >> 6);
            if (h >= 0) {
                // Row top plus the column's pixel offset in units: row 3, offset 5 gives 1536 +
                // 320 = 1856.
                return blockTop(row) + (h << 6);
            }
        }
        return y;
    }

    public final boolean isPlayerNear() {
        // Within 96 px horizontally and 64 px vertically.
        return Math.abs(player.posX - posX) < 96 << 6 && Math.abs(player.posY - posY) < 64 << 6;
    }

    public static void drawAnim(GraphicsContext g, AnimPlayer a, int x, int y) {
        TilePos c = Camera.getPosition();
        // World pixel minus camera position gives the screen position.
        a.draw(g, (x >> 6) - c.x, (y >> 6) - c.y);
    }

    public static void drawImage(GraphicsContext g, Image img, int x, int y, int anchor) {
        TilePos c = Camera.getPosition();
        g.drawImage(img, (x >> 6) - c.x, (y >> 6) - c.y, anchor);
    }

    public final void drawAnim(GraphicsContext g, AnimPlayer a) {
        drawAnim(g, a, posX, posY);
    }

    public final void drawImage(GraphicsContext g, Image img, int anchor) {
        drawImage(g, img, posX, posY, anchor);
    }

    public final void drawFrame(GraphicsContext g, Image img, int sx, int sy, int sw, int sh, int trans, int x, int y, int anchor) {
        TilePos c = Camera.getPosition();
        g.drawRegion(img, sx, sy, sw, sh, trans, (x >> 6) - c.x, (y >> 6) - c.y, anchor);
    }

    public final void drawBounds(GraphicsContext g) {
        hitBox.drawDebug(g, 0xff0000);
    }

    // the stage's objects -------------------------------------------------------

    public static void addObject(StageObject o) {
        if (o != null) {
            objects.addElement(o);
        }
    }

    public static void removeObject(StageObject o) {
        objects.removeElement(o);
    }

    /** Reads the object list: lines of 7 numbers "type x y a b c d" (x, y in pixels); type < 100 enemy,
     *  100 item box (a = item), > 100 gimmick. */
    public static void loadObjects(String path) {
        if (effectImages == null) {
            // One animation is shared by all three names.
            effectImages = itemEffect = stoneEffect = new Animation("/animation/effect");
        }
        try {
            InputStream in = Game.openResource(path);
            int[] v = new int[7];
            int n = 0, num = 0, sign = 1;
            boolean digits = false;
            // Reads to end of stream, where read returns -1.
            for (int c = in.read();; c = in.read()) {
                if (c == '-') {
                    // A minus sets the sign of the next number; it is reset once that number is
                    // stored.
                    sign = -1;
                } else if (c >= '0' && c <= '9') {
                    num = num * 10 + c - '0';
                    digits = true;
                } else {
                    // Any other character ends a number; runs of separators store nothing, since
                    // digits is false.
                    if (digits) {
                        v[n++] = sign * num;
                        num = 0;
                        sign = 1;
                        digits = false;
                    }
                    // Checked even at end of stream, so a last line with no trailing newline is
                    // still built.
                    if (n == 7) {
                        n = 0;
                        // An item box gets a as its item and x, y; the other values are ignored; a
                        // null from a factory is dropped by addObject.
                        addObject(v[0] < 100 ? (StageObject) GameObject.create(v[0], v[1], v[2], v[3], v[4], v[5], v[6])
                                : v[0] == 100 ? ItemBox.create(v[3], v[1], v[2]) : Gimmick.create(v[0], v[1], v[2], v[3], v[4], v[5], v[6]));
                    }
                    // Stops only after the last number is stored and built.
                    if (c < 0) {
                        break;
                    }
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean near(StageObject o) {
        TilePos c = Camera.getPosition();
        int x = (o.posX >> 6) - c.x;
        int y = (o.posY >> 6) - c.y;
        // Near means within 128 px of the screen on each side.
        return x > -128 && x < Constants.screenWidth + 128 && y > -128 && y < Constants.screenHeight + 128;
    }

    public static void updateObjects() {
        GameObject.updateSpawnEnemies();
        // Backward, so an object that removes itself during update shifts only already-visited
        // elements and none is skipped.
        for (int i = objects.size() - 1; i >= 0; i--) {
            StageObject o = (StageObject) objects.elementAt(i);
            // the player updates what it is attached to
            if ((near(o) || o instanceof RingSpawner) && !(player.attached && player.attachTarget == o)) {
                o.update();
            }
        }
        // also when the player stands still and something moves into it
        checkCollisions(player);
    }

    public static void drawObjects(GraphicsContext g) {
        for (int i = 0; i < objects.size(); i++) {
            StageObject o = (StageObject) objects.elementAt(i);
            if (near(o)) {
                o.draw(g);
            }
        }
    }

    /** Tells each object the player touches from which side the player came (its box before this move). */
    public static void checkCollisions(SonicPlayer p) {
        Bounds h = p.hitBox;
        // Previous box: centre x 8 px right of the corner, bottom 24 px below it; half is half the
        // current box width.
        int cx = p.cornerX + 512, bottom = p.cornerY + 1536, half = h.width() >> 1;
        for (int i = 0; i < objects.size(); i++) {
            StageObject o = (StageObject) objects.elementAt(i);
            Bounds b = o.hitBox;
            // A dead player touches nothing.
            if (!p.dead && near(o) && b.intersects(h)) {
                // the player's own wall contact (onEvent) leaves it 1 px inside the left wall
                o.onInteract(p, bottom <= b.top ? 1 : bottom - h.height() >= b.bottom ? 0
                        : cx + half <= b.left + 64 ? 3 : cx - half >= b.right ? 2 : 4);
            }
        }
    }

    public static void clearObjects() {
        for (int i = 0; i < objects.size(); i++) {
            ((StageObject) objects.elementAt(i)).release();
        }
        objects.removeAllElements();
        // Each type's statics are reset so the next stage loads its own images and animations.
        GameObject.resetFactories();
        GameObject.clearSpawnEnemyFlag();
        DekaPlatform.resetImage();
        DownIsland.clearCache();
        MovingPlatform.resetImage();
        Pipe.resetAnimation();
        RollingIsland.resetAnimation();
        StoneBall.reset();
        StoneGimmick.reset();
        SubeyukaPlatform.clearCache();
        TerminalObject.resetAnimation();
        ItemBox.resetImages();
        Projectile.sharedAnimation = null;
        effectImages = itemEffect = stoneEffect = null;
        GameState.bossActive = false;
    }
}
