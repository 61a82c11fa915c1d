/*
 * Moves a position back and forth between start and start+travel, 128 units per getPosition call,
 * turning around at each end.
 */
package unnamed;

/** One-axis back-and-forth mover for platforms: each getPosition() advances one frame. */
public final class Body {
    private final int start, travel;
    private int offset, step;

    public Body(int startPos, int travel, boolean reversed) {
        this.start = startPos;
        this.travel = travel;
        this.offset = reversed ? travel : 0;
        this.step = reversed ? -128 : 128;
    }

    public final int getPosition() {
        offset += step;
        // Hitting either end clamps offset there and reverses step; with travel 256, calls return
        // start plus 128, 256, 128, 0.
        if (offset <= 0 || offset >= travel) {
            offset = offset <= 0 ? 0 : travel;
            step = -step;
        }
        return start + offset;
    }
}
