package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/** Static drawing, easing, trigonometry and text helpers. */
public final class Draw {

    /** sin of 0..90 degrees, x100. */
    private static final byte[] SIN = new byte[91];

    /** Scroll position of the text box, in pixels, and its limit from the last draw. */
    private static int scroll;
    private static int scrollMax;
    /** More text above / below the text box. */
    public static boolean canScrollUp, canScrollDown;

    static {
        for (int i = 0; i <= 90; i++) {
            // Rounded to the nearest whole, sin 30 gives 50; the largest value, 100, fits a byte.
            SIN[i] = (byte) Math.floor(Math.sin(Math.toRadians(i)) * 100 + 0.5);
        }
    }

    // -------------------------------------------------------------------------

    /** Sine x100 of an angle in degrees (y down: 90 points down). */
    public static final int sin(int deg) {
        // Java's % keeps the sign, so -90 stays -90 and becomes 270.
        deg %= 360;
        if (deg < 0) {
            deg += 360;
        }
        // The table covers 0..90; other quadrants mirror it: 120 reads SIN[60], 200 gives
        // -SIN[20], 300 gives -SIN[60].
        if (deg <= 90) {
            return SIN[deg];
        }
        if (deg <= 180) {
            return SIN[180 - deg];
        }
        if (deg <= 270) {
            return -SIN[deg - 180];
        }
        return -SIN[360 - deg];
    }

    public static final int cos(int deg) {
        // cos(0) = sin(90) = 100.
        return sin(deg + 90);
    }

    /** Moves a/b of the remaining distance toward target, at least 1, landing exactly on it. */
    public static final int approach(int cur, int target, int a, int b) {
        return approach(cur, target, a, b, 1);
    }

    /** Moves a/b of the remaining distance toward target, at least min, landing exactly on it. */
    public static final int approach(int cur, int target, int a, int b, int min) {
        // d * a / b truncates toward zero, so the floor of min keeps it moving and the target
        // check stops overshoot; d of 0 returns target. approach(0, 10, 1, 4) gives 2, 4, 5, 6, 7,
        // 8, 9, 10.
        int d = target - cur;
        int step = d * a / b;
        if (d > 0) {
            step = Math.max(step, min);
            return step >= d ? target : cur + step;
        }
        step = Math.min(step, -min);
        return step <= d ? target : cur + step;
    }

    /** Moves away from from toward to, faster the farther it gets (1 + a/b of the distance gone), landing on to. */
    public static final int approachAlt(int cur, int from, int to, int a, int b) {
        // approachAlt(cur, 0, 10, 1, 2) starting at 0 gives 1, 2, 4, 7, 10.
        int step = Math.abs(cur - from) * a / b + 1;
        if (to > from) {
            return cur + step >= to ? to : cur + step;
        }
        return cur - step <= to ? to : cur - step;
    }

    /** Pixels to the 1/64 unit. */
    public static final int toFixed(int px) {
        return px << 6;
    }

    public static final int fromFixed(int v) {
        // An arithmetic shift rounds toward minus infinity: -1 gives -1, not 0.
        return v >> 6;
    }

    /** A count of at least 1. */
    public static final int normalize(int n) {
        return n < 1 ? 1 : n;
    }

    /** Resolution scaling; the 176x208 layout is the base, so sizes stay as they are. */
    public static final int scale(int v) {
        return v;
    }

    public static final int scaleSize(int v, boolean round) {
        return v;
    }

    // -------------------------------------------------------------------------

    public static final void fillRect(GraphicsContext g, int x, int y, int w, int h) {
        g.fillRect(x, y, w, h);
    }

    public static final void setClip(GraphicsContext g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    /** Draws a whole image; a missing image draws nothing. */
    public static final void drawImage(GraphicsContext g, Image img, int x, int y, int anchor) {
        if (img != null) {
            g.drawImage(img, x, y, anchor);
        }
    }

    public static final void drawRegion(GraphicsContext g, Image img, int sx, int sy, int sw, int sh, int trans, int x, int y, int anchor) {
        g.drawRegion(img, sx, sy, sw, sh, trans, x, y, anchor);
    }

    /** Text with a one-pixel outline: four offset copies in the outline colour, then the text. */
    public static final void drawString(GraphicsContext g, String s, int x, int y, int anchor, int rgb, int outlineRgb) {
        g.setColor(outlineRgb);
        g.drawText(s, x - 1, y, anchor);
        g.drawText(s, x + 1, y, anchor);
        g.drawText(s, x, y - 1, anchor);
        g.drawText(s, x, y + 1, anchor);
        g.setColor(rgb);
        g.drawText(s, x, y, anchor);
    }

    /** Draws lines from firstLine on, scrolled and clipped to the box; sets canScrollUp/Down. */
    public static final void drawTextBox(GraphicsContext g, String[] lines, int x, int y, int w, int h, int firstLine, int rgb, int outlineRgb, int anchor) {
        // Text height minus box height: 20 lines at 15 px in an 80 px box gives 220. The flags use
        // scroll as it stands before this draw.
        scrollMax = Math.max(0, (lines.length - firstLine) * Constants.lineSpacing - h);
        canScrollUp = scroll > 0;
        canScrollDown = scroll < scrollMax;
        // One pixel wider each side so the outline copies at x - 1 and x + 1 are not cut off.
        g.setClip(x - 1, y, w + 2, h);
        for (int i = firstLine; i < lines.length; i++) {
            drawString(g, lines[i], x, y + (i - firstLine) * Constants.lineSpacing - scroll, anchor, rgb, outlineRgb);
        }
        // Leaves the full screen as clip; any earlier clip is not restored.
        g.setClip(0, 0, Constants.screenWidth, Constants.screenHeight);
    }

    public static final void resetScroll() {
        scroll = 0;
    }

    /** Scrolls the text box 3 px a call while down or up is held, within the text. */
    public static final void updateScroll(boolean down, boolean up) {
        if (down) {
            // Limited by scrollMax from the last draw.
            scroll = Math.min(scroll + 3, scrollMax);
        }
        if (up) {
            scroll = Math.max(scroll - 3, 0);
        }
    }

    /** Splits text into lines no wider than maxWidth in the small font; '|' forces a break. */
    public static final String[] wrapText(String text, int maxWidth) {
        Vector out = new Vector();
        String line = "";
        int i = 0;
        while (i < text.length()) {
            int j = i;
            // A word ends at a space or '|'.
            while (j < text.length() && text.charAt(j) != ' ' && text.charAt(j) != '|') {
                j++;
            }
            String word = text.substring(i, j);
            // A word wider than maxWidth alone still gets a line of its own, unsplit.
            if (line.length() > 0 && GraphicsContext.stringWidth(0, line + " " + word) > maxWidth) {
                out.addElement(line);
                line = word;
            } else {
                line = line.length() > 0 ? line + " " + word : word;
            }
            // '|' ends the line even when it is empty, so "||" gives a blank line.
            if (j < text.length() && text.charAt(j) == '|') {
                out.addElement(line);
                line = "";
            }
            i = j + 1;
        }
        // Empty text gives no lines.
        if (line.length() > 0) {
            out.addElement(line);
        }
        String[] lines = new String[out.size()];
        out.copyInto(lines);
        return lines;
    }

    /** The page title: the first wrapped line. */
    public static final String extractTitle(String line) {
        return line.trim();
    }

    /** Reads a UTF-8 text resource, one entry per line. */
    public static final String[] readLines(String path) {
        Vector out = new Vector();
        try {
            InputStream in = Game.openResource(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // All bytes are gathered first and decoded in one go, so no multi-byte UTF-8 character
            // is split.
            for (int c; (c = in.read()) >= 0; ) {
                bytes.write(c);
            }
            in.close();
            StringBuffer buf = new StringBuffer();
            String text = new String(bytes.toByteArray(), "UTF-8");
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                // '\r' is dropped, so CRLF and LF files read alike; a trailing newline adds no
                // empty entry.
                if (c == '\n') {
                    out.addElement(buf.toString());
                    buf.setLength(0);
                } else if (c != '\r') {
                    buf.append(c);
                }
            }
            if (buf.length() > 0) {
                out.addElement(buf.toString());
            }
        } catch (Exception e) {
            // Lines read so far are kept; a missing resource gives an empty array.
            e.printStackTrace();
        }
        String[] lines = new String[out.size()];
        out.copyInto(lines);
        return lines;
    }

    /** The string table: line n is string id n. */
    public static final String[] loadStringTable(String path) {
        // Blank lines count, so ids follow the file's lines exactly.
        return readLines(path);
    }
}
