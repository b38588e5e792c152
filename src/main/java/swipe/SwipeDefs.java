/*
 * Only a holder for the SwipeMode enum. The private constructor keeps the outer class from being
 * instantiated.
 */
package swipe;

/**
 * Names shared by CkySwipeListView's users: which side of a row a swipe opened.
 */
public final class SwipeDefs {

    private SwipeDefs() {
    }

    /** The delete side or the edit side of a swiped row. */
    public enum SwipeMode {
        SWIPEMODE_DELETE,
        SWIPEMODE_EDIT
    }
}
