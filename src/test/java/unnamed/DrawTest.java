/*
 * Checks Draw's integer helpers against worked values: sin and cos scaled by 100, three easing
 * calls run frame by frame toward a target, and wrapText measured with
 * GraphicsContext.stringWidth. Only the wrap test starts the running game through GameHarness,
 * before any width is measured.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Draw's rules: sin/cos x100 over 0..360, easing that lands exactly on its target, text wrapped within its width.
public class DrawTest {
    @Test
    public void sinCosKnownValuesAndRange() {
        assertEquals(0, Draw.sin(0));
        assertEquals(50, Draw.sin(30));
        assertEquals(100, Draw.sin(90));
        assertEquals(-100, Draw.sin(270));
        assertEquals(0, Draw.sin(360));
        assertEquals(100, Draw.cos(0));
        assertEquals(-100, Draw.cos(180));
        assertEquals(100, Draw.cos(360));
        for (int a = 0; a <= 360; a++) {
            int s = Draw.sin(a), c = Draw.cos(a);
            // Scaled by 100, sin² + cos² should be 10000; the 200 of slack absorbs integer
            // rounding, e.g. values 70 and 71 give 4900 + 5041 = 9941.
            assertTrue(Math.abs(s * s + c * c - 10000) <= 200);
        }
    }

    @Test
    public void approachLandsExactlyWithoutOvershoot() {
        // Start and target pairs: rising, falling below zero, a one-unit step, and no change at
        // all.
        int[][] runs = { { 0, 173 }, { 200, -7 }, { 5, 6 }, { 40, 40 } };
        for (int r = 0; r < runs.length; r++) {
            int from = runs[r][0], to = runs[r][1];
            int[] v = { from, from, from, from };
            for (int i = 0; i < 200; i++) {
                v[0] = Draw.approach(v[0], to, 1, 3);
                v[1] = Draw.approach(v[1], to, 1, 5);
                v[2] = Draw.approach(v[2], to, 3, 6, 4);
                v[3] = Draw.approachAlt(v[3], from, to, 1, 2);
                for (int k = 0; k < 4; k++) {
                    // The product stays non-negative only while v[k] is still on the start side of
                    // the target, so any overshoot fails at once; in the {40, 40} run both factors
                    // are zero.
                    assertTrue((v[k] - to) * (from - to) >= 0);
                }
            }
            // After 200 calls, every easing must sit exactly on the target, not merely near it.
            for (int k = 0; k < 4; k++) {
                assertEquals(to, v[k]);
            }
        }
    }

    @Test
    public void wrapTextStaysWithinWidth() {
        GameHarness.start();
        String[] lines = Draw.wrapText("Собирайте кольца: с ними удар не отнимает жизнь, кольца лишь рассыпаются.", 100);
        assertTrue(lines.length > 1);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(GraphicsContext.stringWidth(0, lines[i]) <= 100);
        }
        // A '|' forces a break, so the first line ends there.
        assertEquals("Кольца", Draw.wrapText("Кольца|Сто колец", 160)[0]);
    }
}
