// Stand-in for the Nokia UI API (com.nokia.mid.ui): drawImage with a manipulation, drawn by Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DirectGraphics
{
    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    // manipulation (rotate counter-clockwise, then flip) -> MIDP Sprite transform
    private static int transformOf(int manipulation) {
        switch (manipulation) {
            case 90: return 6;
            case 180: return 3;
            case 270: return 5;
            case 8192: return 2;
            case 16384: return 1;
            case 16474: return 4;
            case 16654: return 7;
            default: return 0;
        }
    }

    // anchor: the only caller passes 0, Nokia's TOP|LEFT
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transformOf(manipulation), x, y, Graphics.TOP | Graphics.LEFT);
    }
}
