// Stand-in for the missing runtime library: a random whole number from min to max, both included.
package framework.android.runtime;

import java.util.concurrent.ThreadLocalRandom;

public class RandomHelper {
    public static int randomInt(int min, int max) { return ThreadLocalRandom.current().nextInt(min, max + 1); }
}
