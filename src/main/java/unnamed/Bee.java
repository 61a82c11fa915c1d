package unnamed;

/**
 * Patrolling enemy that flies between its spawn X and spawn X plus its width, and stops to fire
 * one shot down at the player. Positions are in 1/64 pixel units; update shifts them right by 6
 * for the pixel-based player checks.
 */
public final class Bee extends GameObject {

    // -------------------------------------------------------------------------
    
    /** Horizontal patrol speed; its sign is the patrol direction. */
    private int speedX = 192;
    /** Minimum/maximum X range used by moving enemies inside the interval. */
    private int minX;
    /** Minimum/maximum X range used by moving enemies inside the interval. */
    private int maxX;
    
    // animdef
    /** Shared bee animation; loaded on first construction and cleared by reset(). */
    private static Animation flyAnim;

    // misc
    private int state; // 0 == terbang, 1 == shoot
    
    /** Player distance relation from getPlayerDistanceType; 0 allows an attack. */
    private int distanceType;

    // size we want to check for player
    /** Horizontal size of the player distance check. */
    private int sensorW = 128;
    /** Vertical size of the player distance check. */
    private int sensorH = 108;
    
    // jarak check target
    /** Least steepness (dy * 100 / dx) at which the player counts as aligned. */
    private int minSlope = 36;
    /** Greatest steepness (dy * 100 / dx) at which the player counts as aligned. */
    private int maxSlope = 373;
    
    /** Shot velocity X toward the player. */
    private int dirX = 0;
    /** Shot velocity Y toward the player. */
    private int dirY = 0;
    /** Bee enemy lock flag that prevents a new shot until the patrol turns around. */
    private boolean returning = false;
    /** Projectile kind id to spawn from a moving enemy's attack state. */
    private int kind;
    
    // -------------------------------------------------------------------------
    
    /** Releases moving-enemy animation resources when the level package reloads. */
    public static void reset() {
        // The next Bee constructed loads the animation again.
        flyAnim = null;
    }

    // -------------------------------------------------------------------------
    
    /** Sets the patrol bounds, caches the bee animation and stores the projectile kind. */
    public Bee(int kind, int x, int y, int tx, int ty, int w, int h) {
        super(kind, x, y, tx, ty, w, h);
        
        // The patrol spans from the spawn X to spawn X plus the object width. speedX starts
        // positive, so the bee first heads toward maxX.
        this.minX = posX;
        this.maxX = posX + this.width;
        
        // static animation :p
        if ( flyAnim == null ) flyAnim = new Animation("/animation/bee");
        // Only the first bee loads the animation; later ones reuse it until reset() clears it.
        this.currentAnimation = flyAnim.createPlayer(1, true, 0);
        this.kind = kind;
    }

    // -------------------------------------------------------------------------
    
    /** Frame update: patrols between the bounds, starts a shot when the player is in range, and tracks movement. */
    public final void update() {
        // Defeated bees neither move nor shoot, and draw skips them too.
        if (defeated) {
            return;
        }

        // The sensor and alignment checks take pixel coordinates, hence the shift by 6.
        distanceType = getPlayerDistanceType(posX >> 6, posY >> 6, sensorW, sensorH);

        int oldX = posX;
        int oldY = posY;
        // State 0 patrols and may start a shot. State 1 holds position until the shot animation
        // ends.
        switch (state) {
            // state terbang
            case 0:
                if (this.speedX > 0) {
                    // 192 units per frame is 3 pixels.
                    posX += speedX;
                    if (currentAnimation.loop || currentAnimation.ended) { // a turn plays to its end
                        currentAnimation.setSequence(0);
                        currentAnimation.setFlip(2);
                        currentAnimation.loop = true;
                    }
                    // At the bound: clamp, reverse, play the non-looping turn sequence, and clear
                    // returning so the next leg may shoot again.
                    if (this.posX >= maxX) {
                        this.posX = this.maxX;
                        // flip direction
                        this.speedX = -this.speedX;
                        // reset anim
                        currentAnimation.setSequence(1);
                        currentAnimation.setFlip(0);
                        currentAnimation.loop = false;
                        returning = false;
                    }
                } else {
                    posX += speedX;
                    if (currentAnimation.loop || currentAnimation.ended) { // a turn plays to its end
                        currentAnimation.setSequence(0);
                        currentAnimation.setFlip(0);
                        currentAnimation.loop = true;
                    }
                    // Same turn as at maxX, mirrored at minX.
                    if (this.posX <= minX) {
                        this.posX = this.minX;
                        // flip direction
                        this.speedX = -this.speedX;
                        // reset anim
                        currentAnimation.setSequence(1);
                        currentAnimation.setFlip(0);
                        currentAnimation.loop = false;
                        returning = false;
                    }
                }

                // check distance to player
                if (distanceType == 0
                        && ((posY + 1536) < player.getCenterY()) // player is below us
                        && !returning // is not returning
                        && GameObject.isPlayerAligned(posX >> 6, posY >> 6, minSlope, maxSlope) // player is in range
                        && facingPlayer()) // is facing player
                {
                    // set kontrol arah cari player
                    if (this.posX < player.getCenterX()) {
                        // Reached only when the player is inside the sensor box, more than 1536
                        // units (24 px) below, inside the slope window and on the side the bee
                        // flies toward, and returning is clear. facingPlayer is false when the X
                        // positions are equal.
                        if (this.speedX > 0) {// is heading toward player
                            // pause
                            currentAnimation.setSequence(2);
                            currentAnimation.setFlip(2);
                            // The shot sequence does not loop, so its end is what lets state 1
                            // fire.
                            currentAnimation.loop = false;
                            // change state
                            state = 1;
                            // set angle
                            dirX = -(this.posX - player.getCenterX()) / 20;
                            // Both shot velocities are one twentieth of the offset to the player's
                            // centre, truncated toward zero; an offset of 1280 gives 64.
                            dirY = -(this.posY - player.getCenterY()) / 20;
                        }
                    } else if (this.posX > player.getCenterX()) {
                        if (this.speedX < 0) {// is heading toward player
                            // pause
                            currentAnimation.setSequence(2);
                            currentAnimation.setFlip(0);
                            currentAnimation.loop = false;
                            // change state1
                            state = 1;
                            // set angle
                            dirX = -(this.posX - player.getCenterX()) / 20;
                            dirY = -(this.posY - player.getCenterY()) / 20;
                        }
                    }
                }
                trackMove(oldX, oldY, posX, posY);
                break;
            // state tembak
            case 1:
                // Fires once the shot sequence finishes. 768 units puts the projectile 12 px below
                // the bee.
                if (currentAnimation.ended) {
                    Projectile.spawn(kind, this.posX, this.posY + 768, dirX, dirY);
                    state = 0;
                    // Blocks another shot until the patrol reaches a bound and turns.
                    returning = true;
                }
                // The bee does not move in this state, so this reports zero movement.
                trackMove(oldX, oldY, posX, posY);
                break;
        }
    }

    // -------------------------------------------------------------------------
    
    private boolean facingPlayer() {
        // moving toward the player's side
        if ((posX > player.posX && speedX < 0) || (posX < player.posX && speedX > 0)) {
            return true;
        }

        return false;
    }

    // -------------------------------------------------------------------------
    
    public final void draw(GraphicsContext g) {
        if (defeated) {
            return;
        }
        drawAnim(g, currentAnimation);
        drawBounds(g);
    }

    // -------------------------------------------------------------------------
    
    public final void updateBounds(int x, int y) {
        // A 1536-unit (24 px) square centred on the given point.
        hitBox.set(
                x - (1536 >> 1),
                y - (1536 >> 1),
                1536,
                1536
                );
    }

}
