package unnamed;

/**
 * A pair of coordinates compared by value: the camera's position in pixels.
 */
public final class TilePos {
    
    // -------------------------------------------------------------------------
    
    /** X in pixels. */
    public int tileX;
    /** Y in pixels. */
    public int tileY;
    
    // -------------------------------------------------------------------------
    
    public TilePos() {
        setTile(0, 0);
    }
    
    // -------------------------------------------------------------------------
    
    private void setTile(int tx, int ty) {
        this.tileX = tx;
        this.tileY = ty;
    }
    
    // -------------------------------------------------------------------------
    
    public final boolean equals(Object obj) {
        if (obj instanceof TilePos) {
            return ((tileX == ((TilePos) obj).tileX) && (tileY == ((TilePos) obj).tileY));
        } else {
            return false;
        }
    }
    
    // -------------------------------------------------------------------------

}
