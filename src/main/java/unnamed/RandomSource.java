package unnamed;

import java.util.Random;

/** Shared random numbers. */
public final class RandomSource {

    private static final Random random = new Random();

    /** A value in [0, n). */
    public static final int next(int n) {
        return random.nextInt(n);
    }

    /** A value in [lo, hi]. */
    public static final int range(int lo, int hi) {
        return lo + random.nextInt(hi - lo + 1);
    }
}
