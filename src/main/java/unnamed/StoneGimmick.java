package unnamed;

/**
 * A stone the player breaks by hitting it while in action. Until then it passes contacts back to
 * the player.
 */
public final class StoneGimmick extends Gimmick {
    
    // -------------------------------------------------------------------------

    /** Shared stone image; null until loaded and again after reset(). */
    private static Image stoneImage;
    
    // -------------------------------------------------------------------------
    
    /** Loads the shared stone image if needed and resets the collected state. */
    public StoneGimmick(int type, int x, int y, int w, int h, int v, int o) {
        super(type, x, y, w, h, v, o);
        
        // static
        if (stoneImage == null) {
            try {
                stoneImage = Image.load("/gimmick/stone.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        consumed = false;
    }
    
    // -------------------------------------------------------------------------
    
    /** Nothing to release for this gimmick. */
    public final void release() {
    }
    
    // -------------------------------------------------------------------------
    
    /** Render step: draws the stone unless it has been collected. */
    public final void draw(GraphicsContext g) {
        // stone
        if (!consumed) {
            // Anchor 33 is Graphics.BOTTOM | HCENTER, matching the bottom-centred hitbox.
            drawImage(g, stoneImage, posX, posY, 33);
        }
    }
    
    // -------------------------------------------------------------------------
    
    /** Sets this object's interaction hitbox from the given coordinates. */
    public final void updateBounds(int x, int y) {
        // 2624 by 1792 units is 41 by 28 pixels.
        hitBox.set(
            x - (2624 >> 1),
            y - (1792),
            2624,
            1792
        );
    }
    
    // -------------------------------------------------------------------------
    
    /** Collision rule: relation 1 from the player in action collects the stone, other contacts are passed back to the target. */
    public final void onInteract(SonicPlayer target, int relation) {
        if (consumed) {
            return;
        }
        
        switch (relation) {
            case 0:
            case 2:
            case 3:
                target.onEvent(relation, this);
                break;
            case 1:
                // Any other relation 1 contact falls through to onEvent like relations 0, 2 and 3.
                // Relations above 3 are ignored.
                if (target == StageObject.player && target.isInAction() && interactable) {
                    consumed = true;
                    target.bounceOff(relation);
                    break;
                }
                target.onEvent(relation, this);
                break;
            default:
                break;
        }
        
        // consumed is true here only on the collecting call, because consumed stones return at the
        // top.
        if (consumed) {
            Effect.spawn(StageObject.stoneEffect, 0, posX >> 6, posY >> 6, 0);
        }
    }

    // -------------------------------------------------------------------------

    /** Resets cached asset references when level resources are replaced. */
    public static void reset() {
        stoneImage = null;
    }
    
    // -------------------------------------------------------------------------
    
}
