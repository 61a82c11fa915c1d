package unnamed;

/** Marker for classes that draw rows; holds the menu row pitch. */
public interface Drawable {

    int lineHeight = 20;
}
