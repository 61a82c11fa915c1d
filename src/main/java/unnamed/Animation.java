package unnamed;

import java.io.InputStream;

/**
 * Frame sequences cut from one sheet. Data file (little-endian shorts): sequence count, then per sequence
 * its frame count and per frame sx, sy, w, h, ox, oy, duration (ox, oy: the anchor inside the frame; duration in ticks).
 */
public final class Animation {

    private static final int FRAME = 7;

    private Image sheet;
    /** Per sequence, FRAME shorts per frame. */
    private short[][] frames;
    private short seq;
    private byte frame;

    /** Loads the data and its sheet, named <path>.png. */
    public Animation(String path) {
        this(Image.load(path + ".png"), path);
    }

    public Animation(Image sheet, String path) {
        this.sheet = sheet;
        try {
            InputStream in = Game.openResource(path);
            frames = new short[DrawUtil.readShort(in)][];
            for (int s = 0; s < frames.length; s++) {
                short[] f = frames[s] = new short[DrawUtil.readShort(in) * FRAME];
                for (int i = 0; i < f.length; i++) {
                    f[i] = DrawUtil.readShort(in);
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final AnimPlayer createPlayer() {
        return new AnimPlayer(this);
    }

    public final AnimPlayer createPlayer(int seq, boolean loop, int flip) {
        return new AnimPlayer(this, seq, loop, flip);
    }

    public final void select(short seq) {
        this.seq = seq;
    }

    public final void select(byte frame) {
        this.frame = frame;
    }

    /** True when the selected frame has been shown for its duration. */
    public final boolean isDue(int ticks) {
        return ticks >= frames[seq][frame * FRAME + 6];
    }

    public final int frameCount(int seq) {
        return frames[seq].length / FRAME;
    }

    /** Draws a frame with its anchor at (x, y), given in fixed units; flip is a DrawUtil.FLIP_FLAGS value. */
    public final void drawFrame(GraphicsContext g, int seq, int frame, int x, int y, int flip) {
        short[] f = frames[seq];
        int i = frame * FRAME;
        int ox = (flip & 0x2000) != 0 ? f[i + 2] - f[i + 4] : f[i + 4];
        int oy = (flip & 0x4000) != 0 ? f[i + 3] - f[i + 5] : f[i + 5];
        DrawUtil.drawClipped(g, Draw.fromFixed(x) - ox, Draw.fromFixed(y) - oy, sheet, f[i], f[i + 1], f[i + 2], f[i + 3], flip);
    }

    public final int frameWidth(int seq, int frame) {
        return Draw.toFixed(frames[seq][frame * FRAME + 2]);
    }

    public final int frameHeight(int seq, int frame) {
        return Draw.toFixed(frames[seq][frame * FRAME + 3]);
    }
}
