/*
 * Helpers for reading a little-endian 16-bit value from a stream and for drawing a clipped,
 * optionally flipped or rotated region of an image; FLIP_FLAGS turns a transform index into flag
 * bits, which drawClipped turns back into the same index.
 */
package unnamed;

import java.io.InputStream;

public final class DrawUtil implements LayoutConstants {

    // -------------------------------------------------------------------------
    
    /** Flip bits per transform index: 0x1000 rotate 90, 0x2000 horizontal, 0x4000 vertical. */
    public static final short FLIP_FLAGS[] = {
        0,
        16384,
        8192,
        24576,
        20480,
        28672,
        4096,
        12288,
    };

    // -------------------------------------------------------------------------
    
    public static short readShort(InputStream is) {
        short v = 0;
        short tmp [] = new short[2];
        try {
            tmp[0] = (short)is.read();
            tmp[1] = (short)is.read();
            // The low byte comes first, so bytes 0x34 then 0x12 give 0x1234; if a read throws, 0
            // is returned.
            v = (short)((tmp[1] << 8) + tmp[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }
    
    // -------------------------------------------------------------------------
    
    public static void drawClipped(GraphicsContext g, int x, int y, Image src, int sx, int sy, int sw, int sh, int trans) {
        if (src == null) {
            return;
        }
        int iw = src.getWidth();
        int ih = src.getHeight();
        
        if (sx >= iw || sy >= ih) {
            return;
        }
        
        // map the flip bits to a transform index
        int ntrans = 0;
        // This mapping inverts FLIP_FLAGS: rotate plus vertical (0x5000) gives 6 ^ 2 = 4, and both
        // flips without rotate (0x6000) give 2 | 1 = 3.
        if ((trans & 0x1000) != 0) {
            ntrans = 6;
            if ((trans & 0x2000) != 0) {
                ntrans = 7;
            }
            if ((trans & 0x4000) != 0) {
                ntrans ^= 2;
            }
        } else {
            if ((trans & 0x2000) != 0) {
                ntrans = 2;
            }
            if ((trans & 0x4000) != 0) {
                ntrans |= 1;
            }
        }
        
        // Width and height are cut back to the image edge, so with iw 100, sx 90 and sw 20, sw
        // becomes 10.
        if (sx + sw > iw) {
            sw = iw - sx;
        }
        if (sy + sh > ih) {
            sh = ih - sy;
        }
        Draw.drawRegion(g, src, sx, sy, sw, sh, ntrans, x, y, 0);
    }
    
    // -------------------------------------------------------------------------
    
}
