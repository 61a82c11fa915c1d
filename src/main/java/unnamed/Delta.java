package unnamed;

/** An object's last move in pixels. */
public final class Delta {
    public int dx, dy;
}
