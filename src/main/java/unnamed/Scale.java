package unnamed;

public final class Scale {
    
    // -------------------------------------------------------------------------

    /** Horizontal scale factor. */
    private int xScale;
    /** Vertical scale factor. */
    private int yScale;
    
    // -------------------------------------------------------------------------
    
    /** Stores the X/Y scale values. */
    public Scale(int xScale, int yScale) {
        this.xScale = xScale;
        this.yScale = yScale;
    }
    
    // -------------------------------------------------------------------------

    /** Returns the absolute value scaled by the X factor. */
    public final int scaledX(int value) {
        return xScale * Math.abs(value);
    }
    
    // -------------------------------------------------------------------------

    /** Returns the absolute value scaled by the Y factor. */
    public final int scaledY(int value) {        
        return yScale * Math.abs(value);
    }
    
    // -------------------------------------------------------------------------

}
