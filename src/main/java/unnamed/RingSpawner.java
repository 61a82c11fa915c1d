/*
 * Throws up to 16 rings that fall under gravity, bounce on the ground and vanish after 180 frames;
 * any ring updates even off screen, so its life always runs out.
 */
package unnamed;

/** A ring a hit player loses: it flies, bounces on the ground and can be picked up again for a while. */
public final class RingSpawner extends StageObject {
    private static Image ringImage;
    private int velX, velY;
    private int life = 180;

    /** x, y fixed point. */
    public static void scatter(int count, int x, int y, int layer) {
        if (ringImage == null) {
            ringImage = Image.load("/title/ui_ring.png");
        }
        for (int i = 0; i < count && i < 16; i++) {
            RingSpawner r = new RingSpawner();
            r.posX = x;
            r.posY = y - 1024;
            r.layer = layer;
            // Rings alternate direction and get faster with i: ring 0 goes right at 128, ring 1
            // left at 160, ring 2 right at 192.
            r.velX = (i % 2 == 0 ? 1 : -1) * (128 + i * 32);
            // Upward speed cycles over four values: -640, -768, -896, -1024.
            r.velY = -640 - (i % 4) * 128;
            addObject(r);
        }
    }

    public final void update() {
        velY += gravity;
        posX += velX;
        posY += velY;
        // Searches from the height before this frame's fall, so a ring that has passed through the
        // surface still finds it.
        int ground = groundYAt(posX, posY - velY);
        if (velY > 0 && posY >= ground) {
            posY = ground;
            // Keeps three quarters of the speed: falling at 400 it bounces up at -300.
            velY = -velY * 3 / 4;
        }
        updateBounds(posX, posY);
        if (--life <= 0) {
            removeObject(this);
        }
    }

    public final void updateBounds(int x, int y) {
        hitBox.set(x - 384, y - 768, 768, 768);
    }

    public final void onInteract(SonicPlayer p, int side) {
        // Only once life is below 150, after its first 30 frames.
        if (life > 0 && life < 150) {
            SonicPlayer.addRings(1);
            life = 0;
        }
    }

    public final void draw(GraphicsContext g) {
        // In its last 40 frames the ring blinks, shown two frames in four.
        if (life > 0 && (life > 40 || life % 4 < 2)) {
            drawImage(g, ringImage, 33);
        }
    }
}
