/*
 * One-method contract: hand out an Iterator over the source's elements.
 */
package app.iteration;

import java.util.Iterator;

public interface IterableSource {
    Iterator iterator();
}
