/*
 * Wraps a MIDP Graphics so game code draws through one translation, clip and font state. create
 * builds an instance and setup stores the screen size and calls reset, which zeroes the
 * translation, makes the clip the full screen and picks the small font before the Graphics is
 * bound. Each drawing call resolves its anchor with computeOffset into the shared static
 * offsetX/offsetY, adds the translation and draws top-left aligned. Region drawing uses the Nokia
 * DirectGraphics extension: it mirrors source coordinates, narrows the clip to the region, then
 * restores the stored clip. initFonts must run before any text is measured, because the static
 * fonts stay null until then.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GraphicsContext {
    
    // -------------------------------------------------------------------------
    
    private static Font fontSmall;
    /**
     * Fonts shared by every context; all three are created together by initFonts and are null
     * before that.
     */
    private static Font fontMedium;
    private static Font fontLarge;
    
    /**
     * Index 0 to 2 of the selected font; setFont updates it only when fontFor returns a font, so
     * it stays in step with font.
     */
    private int fontIndex;
    /** Currently selected font. */
    private Font font;
    
    /**
     * Scratch results of computeOffset, shared by all instances; each caller reads them right
     * after the call, before the next call overwrites them.
     */
    private static int offsetX = 0;
    private static int offsetY = 0;
    
    /**
     * Clip rectangle in screen coordinates, already translated and limited to the screen;
     * drawRegion narrows the Graphics clip temporarily and restores it from these fields.
     */
    private int clipX;
    private int clipY;
    private int clipW;
    private int clipH;
    
    /**
     * Translation added to every draw coordinate; these fields are private and only reset writes
     * them, setting both to zero.
     */
    private int transX;
    private int transY;
    
    private Graphics graphics;
    /**
     * Screen size; reset uses it as the full clip and setClip as the upper bound.
     */
    private int width;
    private int height;

    // -------------------------------------------------------------------------
    
    // DirectGraphics manipulation value per flip index
    private static final short rotationDegreePerFlip[] = {
        0,
        90,
        8192,
        16474,
        16384,
        16654,
        180,
        270,
    };
    
    // mapping flip value when using DirectGraphics
    private static final byte flipsOfFlip[] = {
        0,
        4,
        2,
        6,
        3,
        7,
        1,
        5,
    };
    
    // -------------------------------------------------------------------------
    
    public static final void initFonts() {
        // Checking fontSmall is enough because all three fonts are assigned together, so later
        // calls do nothing.
        if ( fontSmall == null ) {
            fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        }
    }
    
    // -------------------------------------------------------------------------
    
    public static final GraphicsContext create( Object graphics, int width, int height ) {
        GraphicsContext g = new GraphicsContext();
        // setup must run before the context is used, since every draw call dereferences graphics.
        g.setup( graphics, width, height );

        return g;
    }    
    
    // -------------------------------------------------------------------------
    
    /**
     * Creates a new GraphicsContext.
     */
    private GraphicsContext() {
    }
    
    // -------------------------------------------------------------------------
    
    /** Stores the target Graphics and applies the current clip. */
    private void setGraphics( Object graphics ) {
        // The argument must be a Graphics or the cast throws; the stored clip is pushed to it
        // because a new Graphics carries its own clip.
        this.graphics = (Graphics) graphics;
        this.graphics.setClip( clipX, clipY, clipW, clipH );
    }
    
    // -------------------------------------------------------------------------
    
    /** Stores the screen size, resets the state and binds the Graphics. */
    private void setup( Object graphics, int width, int height ) {
        this.width = width;
        this.height = height;
        // On a new instance graphics is still null here, so reset skips binding and the following
        // setGraphics applies the full-screen clip it prepared.
        reset();
        setGraphics( graphics );
    }
    
    // -------------------------------------------------------------------------
    
    /** Resets translation, clip and font to their defaults. */
    public final void reset() {
        transX = 0;
        transY = 0;
        clipX = 0;
        clipY = 0;
        clipW = width;
        clipH = height;
        font = fontSmall;
        // On a context that already has a Graphics, the clip and small font are pushed to it at
        // once.
        if ( graphics != null ) { setGraphics( graphics ); setFont( 0 ); }
    }
    
    // -------------------------------------------------------------------------
    
    /** Sets the clip rectangle, translated and limited to the screen. */
    public final void setClip(int x, int y, int clipW, int clipH) {
        // some variable names have prefix:
        // v (virtual) - use virtual screen w/h        
        
        this.clipX = x + transX;
        this.clipY = y + transY;
        
        // Far edges are taken before clamping the origin; with transX 0, x -10 and clipW 50 the
        // edge is 40, the origin becomes 0 and the final width is 40.
        int vClipW = this.clipX + clipW;
        int vClipH = this.clipY + clipH;
        
        this.clipX = clipX < 0 ? 0 : clipX;
        this.clipY = clipY < 0 ? 0 : clipY;
        
        // vWidth and vHeight is virtual width, limit to screen width/height
        int vWidth = vClipW > width ? width : vClipW;
        int vHeight = vClipH > height ? height : vClipH;
        
        // if vWidth/Height smaller than clipX, just set it as width/height
        vWidth = vWidth < this.clipX ? this.clipX : vWidth;
        vHeight = vHeight < this.clipY ? this.clipY : vHeight;
        
        this.clipW = vWidth - this.clipX;
        this.clipH = vHeight - this.clipY;
        
        // The Graphics gets the limited rectangle, and the fields keep it for drawRegion to
        // restore.
        graphics.setClip(this.clipX, this.clipY, this.clipW, this.clipH);
    }
    
    // -------------------------------------------------------------------------
    
    /** Draws a whole image at the given anchor. */
    public final void drawImage( Image image, int x, int y, int anchor ) {
        int w = image.getWidth();
        int h = image.getHeight();
        
        // For a 32x32 image with HCENTER|BOTTOM at (100, 50) the offsets are -16 and -32, so the
        // image's top-left lands at (84, 18).
        computeOffset( w, h, anchor );
        
        x += offsetX;
        y += offsetY;
        
        // The anchor is already folded into x and y, so the image is always drawn top-left
        // aligned.
        graphics.drawImage(image.image, x + transX, y + transY,  Graphics.TOP | Graphics.LEFT);
    }
    
    // -------------------------------------------------------------------------
    
    /** Draws a transformed image region; the anchor is resolved to a top-left position first. */
    public final void drawRegion(
            Image src,
            int sx,
            int sy,
            int sw,
            int sh,
            int trans,
            int x,
            int y,
            int anchor
            ) {
        // transforms above 3 swap width and height
        if ( trans <= 3 ) {
            computeOffset( sw, sh, anchor );
        } else {
            computeOffset( sh, sw, anchor );
        }
        
        // Only the anchor offset is applied here; the translation is added in the call below so
        // the private drawRegion receives screen coordinates.
        x += offsetX;
        y += offsetY;
        
        drawRegion(src, sx, sy, sw, sh, trans, x + transX, y + transY);
        
    }
    
    // -------------------------------------------------------------------------
    
    private void drawRegion(Image src, int sx, int sy, int sw, int sh, int trans, int x, int y) {
        // The remapped value is read as bits: 1 means rotated, 2 mirrored horizontally, 4 mirrored
        // vertically.
        int flip = flipsOfFlip[trans];
        
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        
        int iw = src.getWidth();
        int ih = src.getHeight();

        // apply flip to compensate TRANS (bit 2 horizontal, bit 4 vertical)
        if ((flip & 2) > 0) {
            // A mirrored image shows the region at the opposite side, so the source offset is
            // reflected: with iw 64, sx 16 and sw 16, sx becomes 32.
            sx = iw - sx - sw;
        }
        if ((flip & 4) > 0) {
            sy = ih - sy - sh;
        }
        
        // The whole image is drawn, shifted so the wanted region sits at (x, y), and the clip
        // intersected with the stored clip hides the rest; when rotated, the region's width and
        // height trade places.
        if ((flip & 1) > 0) {
            // rotated: region width and height are swapped in the clip
            graphics.setClip(
                    Math.max(x, clipX),
                    Math.max(y, clipY),
                    Math.min(x + sh, clipX + clipW) - Math.max(x, clipX),
                    Math.min(y + sw, clipY + clipH) - Math.max(y, clipY));
            directGraphics.drawImage(src.image, 
                    (x) - (sy), 
                    (y) - (iw - sx - sw), 
                    0, rotationDegreePerFlip[flip]); 
        } else {
            // not rotated
            graphics.setClip(
                    Math.max(x, clipX),
                    Math.max(y, clipY),
                    Math.min(x + sw, clipX + clipW) - Math.max(x, clipX),
                    Math.min(y + sh, clipY + clipH) - Math.max(y, clipY));
            directGraphics.drawImage(src.image, (x) - (sx), (y - (sy)), 0, rotationDegreePerFlip[flip]);
        }
		// Restores the stored clip so the narrowed region clip does not affect later drawing.
		graphics.setClip(clipX, clipY, clipW, clipH);
    }
    
    // -------------------------------------------------------------------------
    
    private static void computeOffset(int w, int h, int anchor) {
        // Both offsets start at zero, so TOP and LEFT anchors add nothing.
        offsetX = offsetY = 0;
        
        // HCENTER takes precedence over RIGHT; if both bits are set only half the width is
        // subtracted.
        if ((anchor & Graphics.HCENTER) != 0) {
            // horizontally centered
            offsetX -= (w >> 1);
        } else if ((anchor & Graphics.RIGHT) != 0) {
            // horizontally right 
            offsetX -= w;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            // vertically centered
            offsetY -= (h >> 1);
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            // vertically bottom
            offsetY -= h;
        }
        
    }
    
    // -------------------------------------------------------------------------
    
    public final void setColor(int color) {
        graphics.setColor(color);
    }
    
    // -------------------------------------------------------------------------
    
    public final void drawRect(int x, int y, int w, int h) {
        // skip negative sizes
        if (w < 0 || h < 0) {
            // Zero sizes still reach drawRect; only negative width or height is dropped.
            return;
        }
        
        graphics.drawRect(x + transX, y + transY, w, h);
    }
    
    // -------------------------------------------------------------------------
    
    public final void fillRect(int x, int y, int w, int h) {
        // Unlike drawRect, sizes are passed through unchecked.
        graphics.fillRect(x + transX, y + transY, w, h);
    }
    
    // -------------------------------------------------------------------------
    
    private static final Font fontFor(int type) {
        switch (type) {
            case 0:
                return fontSmall;
            case 1:
                return fontMedium;
            case 2:
                return fontLarge;
            default:
                return null;
        }
    }
    
    // -------------------------------------------------------------------------
    
    public final void setFont(int type) {
        // A type outside 0 to 2 gives null, leaving the previous font and fontIndex in place.
        font = fontFor(type);
        
        if (font != null) {
            fontIndex = type;
            graphics.setFont(font);
        }
    }
    
    // -------------------------------------------------------------------------
    
    public final void drawText(String s, int x, int y, int align) {
        int w = textWidth(s);
        int h = currentFontHeight();
        
        computeOffset( w, h, align );
        // Fonts 0 to 2 are drawn one pixel lower; since fontIndex only holds those values, the 0
        // branch is not reached.
        graphics.drawString(s, x + offsetX + transX, y + offsetY + ((fontIndex == 0
                ? 1 : fontIndex == 1
                ? 1
                : fontIndex == 2
                ? 1
                : 0)) + transY, Graphics.TOP | Graphics.LEFT);
    }
    
    // -------------------------------------------------------------------------
    
    public final static int fontHeight(int type) {
        // Heights are fixed per type and are not read from the device fonts; unknown types report
        // 0.
        switch (type) {
            case 0:
                return 13;
            case 1:
                return 17;
            case 2:
                return 17;
            default:
                return 0;
        }
    }
    
    // -------------------------------------------------------------------------
    
    public final static int stringWidth(int type, String string) {
        Font font = fontFor(type);
        // type must be 0 to 2 and initFonts must have run, otherwise font is null and this call
        // throws.
        return font.stringWidth(string);
    }
    
    // -------------------------------------------------------------------------
    
    /** Returns the current font's height. */
    private int currentFontHeight() {
        // Uses the fixed table for fontIndex, not the selected Font's metrics.
        return fontHeight(fontIndex);
    }
    
    // -------------------------------------------------------------------------
    
    /** Returns the width of the supplied string in the current font. */
    private int textWidth(String s) {
        // Measures with the static font for fontIndex, which matches the Font set on graphics.
        return stringWidth(fontIndex, s);
    }
    
    // -------------------------------------------------------------------------
    
}
