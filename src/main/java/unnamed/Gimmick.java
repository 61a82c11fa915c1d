package unnamed;

/** Base of the stage gimmicks (platforms, pipe, stones, triggers, goal) and their factory. */
public abstract class Gimmick extends StageObject {
    /** Horizontal parameter (direction index, offset flag...). */
    public int variant;
    /** Vertical parameter. */
    public int orientation;
    /** One-shot contact flag. */
    public boolean consumed;

    /** x, y, w, h in pixels. */
    public Gimmick(int type, int x, int y, int w, int h, int variant, int orientation) {
        // Pixels in, stored in fixed point (x64) like the other stage objects.
        this.posX = x << 6;
        this.posY = y << 6;
        this.width = w << 6;
        this.height = h << 6;
        this.variant = variant;
        this.orientation = orientation;
    }

    /** Gimmick ids 101..111 (116 is RollingIsland's AuxObject); the box is set once the object is built. */
    public static StageObject create(int type, int x, int y, int w, int h, int v, int o) {
        StageObject g;
        switch (type) {
            case 101: g = new DekaPlatform(type, x, y, w, h, v, o); break;
            case 102: g = new DownIsland(type, x, y, w, h, v, o); break;
            case 103: g = new MovingPlatform(type, x, y, w, h, v, o); break;
            case 104: g = new Pipe(type, x, y, w, h, v, o); break;
            case 105: g = new RollingIsland(type, x, y, w, h, v, o); break;
            case 106: g = new StoneBall(type, x, y, w, h, v, o); break;
            case 107: g = new StoneGimmick(type, x, y, w, h, v, o); break;
            case 108: g = new SubeyukaPlatform(type, x, y, w, h, v, o); break;
            case 109: g = new TallTrigger(type, x, y, w, h, v, o); break;
            case 110: g = new TerminalObject(type, x, y, w, h, v, o); break;
            // The ledge takes only its position; size and both parameters are not passed.
            case 111: g = new Enemy(x, y); break;
            // Unknown ids, 116 among them, build nothing and return null.
            default: return null;
        }
        // The box is set after construction, so subclass fields are ready when an overridden
        // updateBounds runs.
        g.updateBounds(g.posX, g.posY);
        return g;
    }
}
