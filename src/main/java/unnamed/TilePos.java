package unnamed;

/**
 * A pair of tile coordinates compared by value.
 */
public final class TilePos {
    
    // -------------------------------------------------------------------------
    
    /** Tile column. */
    public int tileX;
    /** Tile row. */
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
