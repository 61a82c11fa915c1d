package unnamed;

/** A one-shot animation played once at a place, then gone. */
public final class Effect extends StageObject {
    private AnimPlayer anim;

    /** x, y in pixels. */
    public static void spawn(Animation a, int seq, int x, int y, int flip) {
        Effect e = new Effect();
        // Not looping, so ended turns true and the effect removes itself.
        e.anim = a.createPlayer(seq, false, flip);
        e.posX = x << 6;
        e.posY = y << 6;
        addObject(e);
    }

    public final void update() {
        if (anim.ended) {
            removeObject(this);
        }
    }

    public final void draw(GraphicsContext g) {
        drawAnim(g, anim);
    }
}
