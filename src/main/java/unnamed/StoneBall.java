/*
 * Stone ball hazard that cycles: it waits hidden at its start point, rolls forward in a straight
 * line, then hands its motion to a SpriteMover and follows it until the mover finishes. On
 * finishing it spawns a stone effect, waits 20 updates and starts again from the start point. It
 * is drawn and kills the player on contact in every state except waiting. The animation is shared
 * across instances and dropped by reset, while release drops only this instance's player.
 */
package unnamed;

public final class StoneBall extends Gimmick {
    
    // -------------------------------------------------------------------------
    
    private static Animation ballAnim;
    /**
     * Per-instance player on the shared animation, so each ball keeps its own frame.
     */
    private AnimPlayer anim;
    
    /** Start X the ball returns to. */
    private int startX;
    /** Start Y the ball returns to. */
    private int startY;
    
    /**
     * Created once and re-armed by attach each time the ball finishes its straight roll.
     */
    private SpriteMover roller;
    
    /** Update-frame delay timer used by timed hazards and gimmicks. */
    private int cooldown;
    
    /** 0 waiting at the start, 1 rolling out, 2 moving under the mover. */
    public byte state;
    
    // -------------------------------------------------------------------------
    
    public StoneBall(int type, int x, int y, int w, int h, int v, int o) {
        super(type, x, y, w, h, v, o);
        
        // shared asset
        if ( ballAnim == null ) {
            ballAnim = new Animation("/animation/stone_ball");
        }
        anim = ballAnim.createPlayer(0, true, 0);
        
        this.startX = posX;
        this.startY = posY;
        // The first argument is the same point, 32 pixels ahead of the start, where state 1 hands
        // over to the mover.
        this.roller = new SpriteMover((startX + (32 << 6)), startY, 0, 0, this, layer);
    }
    
    // -------------------------------------------------------------------------
    
    public final void draw(GraphicsContext g) {
        // state roll, gambar
        if (state != 0) {
            drawAnim(g, anim);
        }
    }

    // -------------------------------------------------------------------------
    
    public final void updateBounds(int x, int y) {
        // A 1792 square, centered horizontally on x (896 is half) with its bottom edge at y.
        hitBox.set(x - (896), y - (1792), 1792, 1792);
    }
    
    // -------------------------------------------------------------------------
    
    public final void onInteract(SonicPlayer target, int relation) {
        // A waiting ball is not drawn and does no harm; a rolling one kills on any relation.
        if (this.state != 0) {
            target.die();
        }
    }

    // -------------------------------------------------------------------------
    
    public final void update() {
        int oldX = posX;
        int oldY = posY;
        // Counting down before the switch makes a cooldown of 20 keep state 0 for 20 updates, the
        // last of which switches to rolling; the initial 0 starts rolling on the first update.
        if (cooldown > 0) {
            --cooldown;
        }
        switch (state) {
            case 0:
                this.posX = startX;
                this.posY = startY;
                // Pinning the position and hitbox every waiting update undoes the drift from the
                // previous roll.
                updateBounds(this.posX, this.posY);
                
                if (cooldown == 0) {
                    state = 1;
                    return;
                }
                
                break;
            case 1:
                // 32 << 6 is 2048 units, so at 300 per update the ball passes it after 7 updates
                // (2100), not 6 (1800).
                this.posX += 300;
                
                // jika sudah sampai di depan, mulai roll
                if (this.posX > (startX + (32 << 6))) {
                    state = 2;
                    // set mover
                    roller.attach(this.posX, this.posY, 300, 0, this);
                    roller.remaining = 2;
                }

                trackMove(oldX, oldY, posX, posY);
                return;
            case 2:
                roller.update();
                // Movement is tracked from the current position to the mover's before the ball
                // copies it.
                trackMove(this.posX, this.posY, roller.getOwnerX(), roller.getOwnerY());
                this.posX = roller.getOwnerX();
                this.posY = roller.getOwnerY();
                // dah berhenti
                if (roller.isDone()) {
                    state = 0;
                    cooldown = 20;
                    
                    // The effect is spawned at the stop position, shifted right by 6 like the
                    // other effect calls.
                    Effect.spawn(StageObject.stoneEffect, 0, this.posX >> 6, this.posY >> 6, 0);
                    
                }
                
                break;
        }
    }
    
    // -------------------------------------------------------------------------
    
    /** Drops the instance animation player. */
    public final void release() {
        // After this the animation player is gone, so draw must not run in a non-waiting state.
        this.anim = null;
    }

    // -------------------------------------------------------------------------
    
    /** Releases shared art resources that must not survive asset-cache switches. */
    public static void reset() {
        // The next constructor reloads the shared animation.
        ballAnim = null;
    }

    // -------------------------------------------------------------------------
    
}
