package app.state;

import app.state.internal.BaseHolder;

/**
 * Shared base for state classes in this package; it adds nothing to BaseHolder.
 */
abstract class StateBase extends BaseHolder {
}
