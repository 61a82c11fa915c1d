// Stand-in for the Nokia UI API (com.nokia.mid.ui): hands out a DirectGraphics that draws through MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils
{
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
