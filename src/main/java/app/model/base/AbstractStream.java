/*
 * Package-private empty abstract layer over AbstractSource; adds no members.
 */
package app.model.base;

abstract class AbstractStream extends AbstractSource {
}
