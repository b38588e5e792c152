package app.cancel;

/**
 * A unit of work that can be asked to stop before it finishes.
 */
public interface Cancelable {

    /** 작업을 취소한다. */
    boolean cancel();
}
