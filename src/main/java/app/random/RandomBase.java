/*
 * Declares the two int operations that subclasses must supply; it holds no state.
 */
package app.random;

/**
 * The base of RandomSource (the place of kotlin.random.Random): an int, and an int from 0 below a
 * bound.
 */
public abstract class RandomBase {
    public abstract int nextInt2();

    public abstract int nextIntBelow(int bound);
}
