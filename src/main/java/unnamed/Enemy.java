package unnamed;

/** A ledge (gimmick 111) that sinks with the player standing on it; a TallTrigger it passes catches it (activate). */
public class Enemy extends StageObject {
    /** Pixels sunk with the player. */
    public int fallDistance;

    /** x, y in pixels: the middle of its top. */
    public Enemy(int x, int y) {
        posX = x << 6;
        posY = y << 6;
    }

    public void updateBounds(int x, int y) {
        // A 32x8 px box hanging below its top middle.
        hitBox.set(x - 1024, y, 2048, 512);
    }

    public void onInteract(SonicPlayer p, int side) {
        p.onEvent(side, this);
        // Only a ledge that has not sunk yet picks up the player on side 1.
        if (side == 1 && fallDistance == 0) {
            p.attachTo(this);
        }
    }

    /** Called by the player on it; jump lets go. */
    public void update() {
        if (!player.attached || player.attachTarget != this) {
            return;
        }
        if (Input.isPressed(Input.KEY_JUMP)) {
            player.attached = false;
            player.doJump();
            return;
        }
        // Sinks 256 units (4 px) an update until it reaches the ground; fallDistance counts the
        // same pixels.
        if (posY < groundYAt(posX, posY)) {
            posY += 256;
            fallDistance += 4;
        }
        updateBounds(posX, posY);
        // Carries the player down with it.
        player.moveSmooth(player.posX, player.posY, player.posX, posY);
    }

    public void activate() {
        // Lets the player go; the ledge stays where it sank to.
        player.attached = false;
        updateBounds(posX, posY);
    }

    public void draw(GraphicsContext g) {
        drawBounds(g);
    }
}
