package unnamed;

/** Screen size and text layout metrics of the 176x208 build. */
public final class Constants {

    public static final int screenWidth = 176;
    public static final int screenHeight = 208;
    /** Width of the help/about text panel. */
    public static final int contentWidth = 160;
    /** Pitch of wrapped text lines. */
    public static final int lineSpacing = 15;
    /** Half the small font's height: lifts text so its middle sits on y. */
    public static final int textOffsetY = 6;
    public static final int fontHeight = 13;
    public static final int charWidth = 12;
    public static final int digitWidth = 6;
    public static final int menuCharWidth = 16;
    /** Height of a level-select row bar. */
    public static final int BAR_HEIGHT = 12;
    /** Gap from the best-time label to its value. */
    public static final int TIME_VALUE_OFFSET = 22;
    public static final int offset = 0;

    public static boolean compactLayout = false;
}
