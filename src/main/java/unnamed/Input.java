/*
 * Maps phone key codes to bit masks and latches them per frame: key callbacks write down and
 * wentDown, update() copies them into pressed and held, and the queries read only those latched
 * copies, so a whole frame sees one consistent key set.
 */
package unnamed;

// Key state: phone key codes mapped to masks, with the edges latched once a frame.
public final class Input
{
    public static final int KEY_B = 0x1;
    public static final int KEY_UP = 0x4;
    public static final int KEY_DOWN = 0x8;
    public static final int KEY_LEFT = 0x10;
    public static final int KEY_RIGHT = 0x20;
    public static final int KEY_A = 0x40;
    public static final int KEY_JUMP = 0x200;
    public static final int KEY_ACTION = 0x400;
    public static final int KEY_DASH_LEFT = 0x1000;
    public static final int KEY_DASH_RIGHT = 0x2000;

    private static int down;
    private static int wentDown;
    private static int held;
    private static int pressed;
    private static boolean enabled = true;

    public static final void init() {
        clearInput();
        enabled = true;
    }

    /**
     * Each code maps to one or more bits, e.g. '2' or -1 sets both KEY_UP and KEY_ACTION; unknown
     * codes give 0 and change nothing.
     */
    private static int maskOf(int code) {
        switch (code) {
            case -1: case '2': return KEY_UP | KEY_ACTION;
            case -2: case '8': return KEY_DOWN;
            case -3: case '4': return KEY_LEFT;
            case -4: case '6': return KEY_RIGHT;
            case -5: case '5': return KEY_A | KEY_JUMP;
            case -6: return KEY_B;
            case -7: return 2;
            case '0': return KEY_ACTION;
            case '1': return KEY_DASH_LEFT;
            case '3': return KEY_DASH_RIGHT;
            case '7': return 0x100000;
            case '9': return 0x200000;
            case '*': return 0x80000;
            case '#': return 0x1000000 | 0x2000000;
            default: return 0;
        }
    }

    public static final synchronized void keyPressed(int code) {
        down |= maskOf(code);
        wentDown |= maskOf(code);
    }

    public static final synchronized void keyReleased(int code) {
        // Release clears only down; wentDown keeps the edge until the next update().
        down &= ~maskOf(code);
    }

    public static final synchronized void update() {
        pressed = wentDown;
        // ORing in wentDown makes a key tapped and released within one frame still count as held
        // for that frame.
        held = down | wentDown;
        wentDown = 0;
    }

    /**
     * While disabled both queries answer false, but the latched bits are kept.
     */
    public static final boolean isPressed(int mask) {
        return enabled && (pressed & mask) != 0;
    }

    public static final boolean isHeld(int mask) {
        return enabled && (held & mask) != 0;
    }

    public static final void setEnabled(boolean on) {
        enabled = on;
    }

    public static final synchronized void clearInput() {
        down = 0;
        wentDown = 0;
        held = 0;
        pressed = 0;
    }
}
