package core;

/**
 * kotlin.Unit under the name app.iteration.FlowCollector returns.
 */
public final class VoidResult {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;

    private VoidResult() {
    }
}
