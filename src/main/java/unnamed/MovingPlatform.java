/*
 * Moves a platform along one axis by copying a Body's position into posX when it is at least as
 * wide as tall, otherwise into posY. While the player rides it, drawOffset drops both the drawn
 * image and the hitbox by 256 units, and trackMove is told of each move. The sprite is static, so
 * every instance shares it; the first constructor call loads it, and resetImage clears it so the
 * next construction loads it again.
 */
package unnamed;

public class MovingPlatform extends Gimmick {

    private boolean horizontal;
    public int drawOffset = 0;
    public Body mover;

    private boolean active = true;
    private static Image sprite;
    private final Bounds tempBounds = new Bounds();

    public static void resetImage() {
        sprite = null;
    }

    public MovingPlatform(int type, int x, int y, int w, int h, int v, int o) {
        super(type, x, y, w, h, v, o);
        // Tries the variant's image first and falls back to the variant-0 image; if both loads
        // fail, sprite stays null.
        if (sprite == null) {
            try {
                sprite = Image.load("/gimmick/platform" + Config.getVariant() + ".png");
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    sprite = Image.load("/gimmick/platform0.png");
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        if (width >= height) {
            horizontal = true;
            // The Body's third argument comes from variant for horizontal platforms and from
            // orientation for vertical ones.
            mover = new Body(posX, width, variant != 0);
        } else {
            horizontal = false;
            mover = new Body(posY, height, orientation != 0);
        }
        active = true;
    }

    public void update() {
        if (!active) {
            return;
        }
        int oldX = posX;
        int oldY = posY;
        if (horizontal) {
            posX = mover.getPosition();
        } else {
            posY = mover.getPosition();
        }
        // drawOffset is read by both draw and updateBounds, so riding moves the hitbox as well as
        // the image.
        boolean onPlatform = StageObject.player.isRidingPlatform(this);
        if (onPlatform) {
            drawOffset = 256;
        } else {
            drawOffset = 0;
        }
        trackMove(oldX, oldY, posX, posY);
    }

    public void onInteract(SonicPlayer p, int dir) {
        if (!active) {
            return;
        }
        boolean onPlatform = StageObject.player.isRidingPlatform(this);
        if (onPlatform) {
            return;
        }
        switch (dir) {
            case 4:
                if (p.velY > 0) {
                    Bounds b = p.getBounds();
                    // Case 4 accepts only a falling player whose bounds bottom is still above the
                    // hitbox bottom; case 1 fires the event with no check.
                    if (b.bottom < hitBox.bottom) {
                        p.onEvent(1, this);
                        consumed = true;
                    }
                }
                break;
            case 1:
                p.onEvent(1, this);
                consumed = true;
                break;
        }
    }

    public void draw(GraphicsContext gc) {
        if (!active) {
            return;
        }
        drawImage(gc, sprite, posX, posY + 192 * 4 + drawOffset, 33);
    }

    public final void updateBounds(int x, int y) {
        // With drawOffset 0 the box top is y - 512, and the box is 3072 by 960 units centred on x.
        int top = y + 64 * 4 - 192 * 4 + drawOffset;
        int w = 768 * 4;
        int h = 240 * 4;

        hitBox.set(x - w / 2, top, w, h);
    }

    public final boolean isStillOn(SonicPlayer player) {
        Bounds pB = player.getBounds();
        Bounds tB = getBounds();
        // Shrinks the player's box by 192 units on each side before the overlap test; for example,
        // a box 640 wide is tested as 256 wide.
        int sX = pB.left + 48 * 4;
        int sY = pB.top;
        int lX = pB.width() - 96 * 4;
        int lY = pB.height();
        tempBounds.set(sX, sY, lX, lY);
        return tB.intersects(tempBounds);
    }

    public final int getType() {
        return 0;
    }

}
