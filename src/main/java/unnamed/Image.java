package unnamed;

/** A loaded picture: wraps the lcdui image the GraphicsContext draws. */
public final class Image {

    public javax.microedition.lcdui.Image image;

    /** Loads a PNG resource; null when it can't be read. */
    public static Image load(String path) {
        try {
            Image img = new Image();
            img.image = javax.microedition.lcdui.Image.createImage(path);
            return img;
        } catch (Exception e) {
            return null;
        }
    }

    public final int getWidth() {
        return image.getWidth();
    }

    public final int getHeight() {
        return image.getHeight();
    }
}
