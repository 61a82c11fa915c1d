package unnamed;

/**
 * A box that releases its item once when the player hits it, then lifts the item icon for 20
 * frames. Positions are in 1/64 pixel units.
 */
public final class ItemBox extends StageObject {
    
    // -------------------------------------------------------------------------

    /** Runtime item/effect kind the player can collect. */
    private int itemId;

    /** Shared closed-box image; null until loaded and again after resetImages(). */
    public static Image boxImage;
    /** Shared item icon strip; null until loaded and again after resetImages(). */
    public static Image contentImage;

    /** Cached source-frame pixel size for item/power-up icons. */
    private static int contentSize;

    /** Gimmick state flag: true after the item box has already granted its contents. */
    private boolean opened;

    /** Frames remaining for the content rise after the box is opened. */
    private int timer;
    
    // -------------------------------------------------------------------------
    
    /** Creates an item box at the given pixel position and sets its hitbox; returns null for item 0 in game mode 1. */
    public static ItemBox create(int id, int x, int y) {
        // Pixel coordinates come in and 1/64 units are stored: x = 10 becomes 640.
        int xx = x << 6;
        int yy = y << 6;

        // Callers must accept null, because item 0 is left out in game mode 1.
        if ( id == 0 && gameMode == 1 ) return null;
        
        ItemBox obj = new ItemBox(id, xx, yy);
        // The hitbox is set only here. update moves posY but never calls updateBounds.
        obj.updateBounds(obj.posX, obj.posY);
                
        return obj;
    }
    
    // -------------------------------------------------------------------------
    
    /** Releases shared art resources that must not survive asset-cache switches. */
    public static void resetImages() {
        boxImage = null;
        contentImage = null;
    }
    
    // -------------------------------------------------------------------------
    
    /** Assigns the item id and size, and loads box/content art with the cached icon size. */
    private ItemBox(int id, int xx, int yy) {
        // set item id
        itemId = id;
        
        // 1536 by 2048 units is 24 by 32 pixels.
        width = 1536;
        height = 2048;

        posX = xx;
        // The box sits 320 units (5 px) below the given point.
        posY = (yy + 320);

        // static
        if ( boxImage == null ) {
            try {
                boxImage = Image.load("/item/item_box.png");
            } catch ( Exception e ) { e.printStackTrace(); }
        }
        if ( contentImage == null ) {
            try {
                contentImage = Image.load("/item/item_content.png");
            } catch (Exception e) { e.printStackTrace(); }
            // Computed only when the strip is loaded. Icons are squares one eighth of the scaled
            // strip width, and icon n starts at n * contentSize.
            contentSize = Draw.scaleSize(contentImage.getWidth(), true) >> 3;
        }

        // belum buka
        opened = false;
    }
    
    // -------------------------------------------------------------------------
    
    /** Sets this object's interaction hitbox from the given coordinates. */
    public final void updateBounds(int x, int y) {
        // Bottom-centred: the box spans width around x and height above y.
        hitBox.set(x - (width >> 1), y - (height), width, height);
    }
    
    // -------------------------------------------------------------------------
    
    /** Nothing to release for this gimmick. */
    public final void release() {
        // nothing
    }
    
    // -------------------------------------------------------------------------
    
    /** Render step: draws the item icon while the box is closed or the rise runs, and the box while closed. */
    public final void draw(GraphicsContext g) {
        // The icon is drawn before the box so the closed box covers it. It stays visible during
        // the rise until timer becomes -1.
        if (opened == false || timer >= 0) {
            // Drawn 1024 units (16 px) above posY.
            drawFrame(g, contentImage, itemId * contentSize, 0, contentSize, contentSize, 0, posX, posY - 1024, 3);
        }
        if ( opened == false ) drawImage(g, boxImage, 33);
    }
    
    // -------------------------------------------------------------------------
    
    /** Collision rule: relation 1 in the air or a stomp (2, 3) opens the box and grants its effect slot; relation 4 is ignored. */
    public final void onInteract(SonicPlayer target, int relation) {
        // buka jika belum
        if (opened) {
            return;
        }

        // Relation 4 neither opens the box nor reaches onEvent.
        if (relation != 4) {
            switch (relation) {
                case 1:
                    if (target == player && target.isInAirAction() && interactable) {
                        target.bounceOff(relation);
                        opened = true;
                        timer = 20;

                        SonicPlayer.queueItem(itemId);
                        
                        SoundManager.playEffect();
                    }
                    break;
                case 2:
                case 3:
                    if (target == player && (target.isOnPlatformBlocked(interactable))) {
                        target.bounceOff(relation);
                        opened = true;
                        timer = 20;
                        
                        SonicPlayer.queueItem(itemId);
                        
                        SoundManager.playEffect();
                        if (itemId == 0) {}
                    }
                    break;
                default:
                    break;
            }

            // not opened: pass the contact back to the target
            if (opened == false) {
                target.onEvent(relation, this);
            }
        }

        // opened is true here only on the call that opened the box, since an already opened box
        // returns at the top, so the effect spawns once.
        if (opened) {
            // Shift binds looser than minus, so Y is (posY - height/2) >> 6, the box's middle in
            // pixels.
            Effect.spawn(StageObject.itemEffect, 0, posX >> 6, posY - (this.height >> 1) >> 6, 0);            
        }
    }
    
    // -------------------------------------------------------------------------
    
    public final void update() {
        // raise the content while the timer runs
        if ( opened ) {
            if ( timer > 0 ) {
                --timer;
                // 20 frames of 200 units lift the icon 4000 units, which is 62.5 pixels.
                posY -= 200;
            }
            if ( timer == 0 ) {
                // -1 ends both the rise and the icon drawing.
                timer = -1;
            }
        }
    }
    
    // -------------------------------------------------------------------------
    
}
