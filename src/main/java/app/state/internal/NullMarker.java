package app.state.internal;

import kotlinx.coroutines.flow.internal.NullSurrogateKt;

/**
 * The marker a state flow stores in place of null (kotlinx.coroutines' NullSurrogateKt.NULL).
 */
public final class NullMarker {
    public static final Object INSTANCE = NullSurrogateKt.NULL;

    private NullMarker() {
    }
}
