/*
 * The RoundedLinearLayout attribute array, and the position of its radius entry in that array, for
 * reading styled attributes.
 */
package res;

/** The app's styleables the code reads, as R (written by aapt) numbers them. */
public final class AttrRes {
    private AttrRes() {
    }

    public static final int[] RoundedLinearLayout = R.styleable.RoundedLinearLayout;
    /**
     * Valid only as an index into a TypedArray obtained with RoundedLinearLayout.
     */
    public static final int RoundedLinearLayout_radius = R.styleable.RoundedLinearLayout_radius;
}
