/*
 * Public abstract class adding no members over package-private AbstractReader.
 */
package app.model.base;

public abstract class AbstractRecord extends AbstractReader {
}
