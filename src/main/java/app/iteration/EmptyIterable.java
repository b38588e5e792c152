/*
 * Shared IterableSource whose iterator() returns Kotlin's EmptyIterator, so it yields nothing; the
 * private constructor leaves EMPTY as the instance.
 */
package app.iteration;

import java.util.Iterator;

import kotlin.collections.EmptyIterator;

final class EmptyIterable implements IterableSource {
    public static final EmptyIterable EMPTY = new EmptyIterable();

    private EmptyIterable() {
    }

    @Override
    public Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }
}
