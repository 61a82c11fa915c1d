package unnamed;

public final class StoneBall extends Gimmick {
    
    // -------------------------------------------------------------------------
    
    private static Animation ballAnim;
    private AnimPlayer anim;
    
    /** Start X the ball returns to. */
    private int startX;
    /** Start Y the ball returns to. */
    private int startY;
    
    private SpriteMover roller;
    
    /** Update-frame delay timer used by timed hazards and gimmicks. */
    private int cooldown;
    
    /** 0 waiting at the start, 1 rolling out, 2 moving under the mover. */
    public byte state;
    
    // -------------------------------------------------------------------------
    
    public StoneBall(int type, int x, int y, int width, int height, int nspx, int nspy) {
        super(type, x, y, width, height, nspx, nspy);
        
        // shared asset
        if ( ballAnim == null ) {
            ballAnim = new Animation("/animation/stone_ball");
        }
        anim = ballAnim.newPlayer(0, true, 0);
        
        this.startX = worldX;
        this.startY = worldY;
        this.roller = new SpriteMover((startX + (32 << 6)), startY, 0, 0, this, moverMode);
    }
    
    // -------------------------------------------------------------------------
    
    public final void draw(GraphicsContext g) {
        // state roll, gambar
        if (state != 0) {
            drawAnim(g, anim);
        }
    }

    // -------------------------------------------------------------------------
    
    public final void hitBox(int x, int y) {
        box.set(x - (896), y - (1792), 1792, 1792);
    }
    
    // -------------------------------------------------------------------------
    
    public final void onTouch(SonicPlayer target, int relation) {
        if (this.state != 0) {
            target.die();
        }
    }

    // -------------------------------------------------------------------------
    
    public final void update() {
        int ow = worldX;
        int oh = worldY;
        if (cooldown > 0) {
            --cooldown;
        }
        switch (state) {
            case 0:
                this.worldX = startX;
                this.worldY = startY;
                placeAt(this.worldX, this.worldY);
                
                if (cooldown == 0) {
                    state = 1;
                    return;
                }
                
                break;
            case 1:
                this.worldX += 300;
                
                // jika sudah sampai di depan, mulai roll
                if (this.worldX > (startX + (32 << 6))) {
                    state = 2;
                    // set mover
                    roller.attach(this.worldX, this.worldY, 300, 0, this);
                    roller.remaining = 2;
                }

                trackMove(ow, oh, worldX, worldY);
                return;
            case 2:
                roller.step();
                trackMove(this.worldX, this.worldY, roller.getScreenX(), roller.getScreenY());
                this.worldX = roller.getScreenX();
                this.worldY = roller.getScreenY();
                // dah berhenti
                if (roller.isDone()) {
                    state = 0;
                    cooldown = 20;
                    
                    Effect.spawn(GameObject2.stoneEffect, 0, this.worldX >> 6, this.worldY >> 6, 0);
                    
                }
                
                break;
        }
    }
    
    // -------------------------------------------------------------------------
    
    /** Drops the instance animation player. */
    public final void clearAnim() {
        this.anim = null;
    }

    // -------------------------------------------------------------------------
    
    /** Releases shared art resources that must not survive asset-cache switches. */
    public static void reset() {
        ballAnim = null;
    }

    // -------------------------------------------------------------------------
    
}
