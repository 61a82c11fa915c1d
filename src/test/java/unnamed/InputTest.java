/*
 * Feeds raw key codes to Input and calls update() where a frame would. The @Before setUp re-inits
 * the static state before each test, so no key state carries over from another test.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

// Input's edge rules: pressed lasts the frame a key went down, held lasts while it is down.
public class InputTest {
    @Before
    public void setUp() {
        Input.init();
    }

    @Test
    public void pressedOnlyInTheFrameTheKeyWentDown() {
        // Code -1 is read as KEY_UP after update().
        Input.keyPressed(-1);
        Input.update();
        assertTrue(Input.isPressed(Input.KEY_UP));
        assertTrue(Input.isHeld(Input.KEY_UP));
        Input.update();
        assertFalse(Input.isPressed(Input.KEY_UP));
        assertTrue(Input.isHeld(Input.KEY_UP));
        Input.keyReleased(-1);
        Input.update();
        assertFalse(Input.isHeld(Input.KEY_UP));
    }

    @Test
    public void tapBetweenFramesIsStillOnePress() {
        // Press and release both happen before update(): pressed still reads true for that one
        // frame, and on the next frame neither pressed nor held is set.
        Input.keyPressed('5');
        Input.keyReleased('5');
        Input.update();
        assertTrue(Input.isPressed(Input.KEY_A));
        Input.update();
        assertFalse(Input.isPressed(Input.KEY_A) || Input.isHeld(Input.KEY_A));
    }

    @Test
    public void disabledInputReadsNothing() {
        Input.keyPressed(-4);
        Input.update();
        // Disabling hides a held key without clearing it; once re-enabled, it reads held again
        // with no new press.
        Input.setEnabled(false);
        assertFalse(Input.isPressed(Input.KEY_RIGHT) || Input.isHeld(Input.KEY_RIGHT));
        Input.setEnabled(true);
        assertTrue(Input.isHeld(Input.KEY_RIGHT));
    }
}
