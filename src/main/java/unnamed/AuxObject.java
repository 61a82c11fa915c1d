package unnamed;

/** RollingIsland's rail (id 116): dots from the island's origin along its direction, as far as its range. */
public final class AuxObject extends StageObject {
    private final int direction, range;

    /** x, y fixed point. */
    public AuxObject(int id, int x, int y, int w, int h, int direction, int range) {
        posX = x;
        posY = y;
        this.direction = direction;
        this.range = range;
    }

    public final void draw(GraphicsContext g) {
        TilePos c = Camera.getPosition();
        g.setColor(0x808080);
        // One dot every 512 fixed-point units (8 px), including one at the full range; a range of
        // 0 draws only the origin, a negative range draws none.
        for (int d = 0; d <= range; d += 512) {
            // The shift by 6 turns fixed point into pixels, and -1 centres the 2x2 dot on its
            // point.
            g.fillRect(((posX + RollingIsland.DIRECTIONS[direction][0] * d) >> 6) - c.x - 1,
                    ((posY + RollingIsland.DIRECTIONS[direction][1] * d) >> 6) - c.y - 1, 2, 2);
        }
    }
}
