package app.state;

/**
 * The read-only side of a state (kotlinx.coroutines' StateFlow); MutableState adds setValue.
 */
public interface ReadableState {
}
