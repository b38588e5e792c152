/*
 * Package-private empty abstract layer over AbstractSourceBase; adds no members.
 */
package app.model.base;

abstract class AbstractSource extends AbstractSourceBase {
}
