package unnamed;

/**
 * An object that carries a velocity and a speed value.
 */
public abstract class MovingObject extends StageObject {
    
    // -------------------------------------------------------------------------
    
    /** Horizontal velocity. */
    public int velX;

    /** Vertical velocity. */
    public int velY;

    public int groundSpeed;
    
    // -------------------------------------------------------------------------
    
    public void setVelX(int velX) {
        // Plain assignments with no clamping; callers may also write the public fields directly.
        this.velX = velX;
    }
    
    // -------------------------------------------------------------------------
    
    public void setVelY(int velY) {
        this.velY = velY;
    }
    
    // -------------------------------------------------------------------------

}
