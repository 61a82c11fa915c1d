/*
 * Mutable pair of coordinates that starts at (0, 0) and compares equal to another TilePos when
 * both fields match. The fields are public, so callers change them directly.
 */
package unnamed;

/**
 * A pair of coordinates compared by value: the camera's position in pixels.
 */
public final class TilePos {
    
    // -------------------------------------------------------------------------
    
    /** X in pixels. */
    public int x;
    /** Y in pixels. */
    public int y;
    
    // -------------------------------------------------------------------------
    
    public TilePos() {
        set(0, 0);
    }
    
    // -------------------------------------------------------------------------
    
    private void set(int x, int y) {
        // Only the constructor calls this, since it is private.
        this.x = x;
        this.y = y;
    }
    
    // -------------------------------------------------------------------------
    
    public final boolean equals(Object obj) {
        // instanceof is false for null, so equals(null) returns false.
        if (obj instanceof TilePos) {
            return ((x == ((TilePos) obj).x) && (y == ((TilePos) obj).y));
        } else {
            return false;
        }
    }
    
    // -------------------------------------------------------------------------

}
