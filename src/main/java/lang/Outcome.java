package lang;

/**
 * kotlin.Result as Java code sees it. Result is an inline class, so the value passed to
 * Continuation.resumeWith is the success value itself, or the object kotlin.ResultKt.createFailure
 * makes. of() is Result's constructor, which has no name Java can call.
 */
public final class Outcome {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }

    private Outcome() {
    }

    public static Object of(Object value) {
        return value;
    }
}
