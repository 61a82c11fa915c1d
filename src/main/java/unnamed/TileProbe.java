package unnamed;

// One 8x8 collision cell as MapLoader.loadCell loads it: column heights, row widths, flips and surface angle.
// Shape byte i: high nibble = solid pixels of column i (from the bottom), low nibble = solid pixels of row i.
public final class TileProbe {

    public boolean oneWay;
    private byte[] shape;
    private boolean flipV;
    private boolean flipH;
    private boolean empty;
    private int angle;

    public final void set(byte[] shape, boolean flipV, boolean flipH, int type, boolean oneWay) {
        this.shape = shape;
        this.flipV = flipV;
        this.flipH = flipH;
        this.oneWay = oneWay;
        // The type's low byte counts 256ths of a turn, so 64 becomes 90 degrees.
        int a = (type & 0xFF) * 360 >> 8;
        if (flipH) {
            a = 360 - a;
        }
        if (flipV) {
            // 540 - a taken mod 360 is 180 - a: an angle of 30 becomes 150.
            a = 540 - a;
        }
        // The % folds 360 (flipH of 0) back to 0, keeping the angle in 0..359.
        angle = a % 360;
        // A cell is empty only when all 8 shape bytes are zero.
        empty = true;
        for (int i = 0; i < 8; i++) {
            if (shape[i] != 0) {
                empty = false;
            }
        }
    }

    public final void copyFrom(TileProbe other) {
        // The shape array is shared, not copied.
        shape = other.shape;
        flipV = other.flipV;
        flipH = other.flipH;
        oneWay = other.oneWay;
        empty = other.empty;
        angle = other.angle;
    }

    // surface angle in degrees; an empty cell keeps the given one
    public final int getAngle(int current) {
        return empty ? current : angle;
    }

    public final int columnSpan(int px) {
        int i = px & 7;
        // The & 15 drops the sign extension of a byte whose high nibble is 8 or more.
        return shape[flipH ? 7 - i : i] >> 4 & 15;
    }

    public final int rowSpan(int py) {
        int j = py & 7;
        return shape[flipV ? 7 - j : j] & 15;
    }

    // -1 empty column, 0 full, else the surface offset from the cell top
    public final int columnHeight(int px) {
        int n = columnSpan(px);
        // n = 3 gives 5 unflipped, a surface 5 px below the cell top; with flipV it gives 3, the
        // solid's lower face.
        return n == 0 ? -1 : n == 8 ? 0 : flipV ? n : 8 - n;
    }

    // -1 empty row, 0 full, else the wall face offset from the cell left
    public final int rowWidth(int py) {
        int n = rowSpan(py);
        return n == 0 ? -1 : n == 8 ? 0 : searchRight(py, 0) ? n : 8 - n;
    }

    // the solid hangs from the top of the cell
    public final boolean searchDown(int px, int deg) {
        return flipV;
    }

    // the solid of the rows is on the left of the cell
    public final boolean searchRight(int py, int deg) {
        // The rows are solid on the left when column 0 is taller than column 7; flipH swaps the
        // answer.
        return (shape[0] >> 4 & 15) > (shape[7] >> 4 & 15) != flipH;
    }
}
