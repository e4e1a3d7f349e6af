package random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import u3.NullChecks;

import rng.AbstractRandomSource;

/**
 * Implementation of [AbstractRandomSource] which uses [ThreadLocalRandom] to
 * generate random numbers.
 */
public final class ThreadLocalRandomSource extends AbstractRandomSource {
    @Override
    public final Random getRandom() {
        // Each call returns the generator of the calling thread, so the result should not be
        // handed to other threads.
        ThreadLocalRandom current = ThreadLocalRandom.current();
        NullChecks.checkNotNullWithText(current, "current(...)");
        return current;
    }
}
