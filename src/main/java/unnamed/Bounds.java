package unnamed;

/** Axis-aligned rectangle in fixed point (1/64 px): an object's collision box. */
public final class Bounds {
    public int left, top, right, bottom;

    /**
     * A height of 0 makes a flat box, which intersects treats as touching nothing.
     */
    public final void set(int x, int y, int w, int h) {
        left = x;
        top = y;
        right = x + w;
        bottom = y + h;
    }

    public final int width() {
        return right - left;
    }

    public final int height() {
        return bottom - top;
    }

    public final boolean intersects(Bounds b) {
        // a flat box (a hidden object) touches nothing
        return top < bottom && b.top < b.bottom && left < b.right && b.left < right && top < b.bottom && b.top < bottom;
    }

    public final boolean contains(int x, int y) {
        // Half-open: the right and bottom edges are outside.
        return x >= left && x < right && y >= top && y < bottom;
    }

    /** Outlines the box on screen (the placeholder art is blank, so this is what shows). */
    public final void drawDebug(GraphicsContext g, int color) {
        TilePos c = Camera.getPosition();
        g.setColor(color);
        // Fixed point to pixels, then into screen space by the camera's pixel position.
        g.drawRect((left >> 6) - c.x, (top >> 6) - c.y, width() >> 6, height() >> 6);
    }
}
