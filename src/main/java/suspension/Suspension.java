package suspension;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * The marker a suspend function returns when it suspends (Kotlin's COROUTINE_SUSPENDED).
 */
public final class Suspension {
    private Suspension() {
    }

    public static Object marker() {
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
