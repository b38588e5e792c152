package app.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * This class is used when there is a need to set a range of input allowed to
 * the user in an EditText.
 */
public final class RangeInputFilter implements InputFilter {

	private int min, max;

	public RangeInputFilter(final int min, final int max) {
		this.min = min;
		this.max = max;
	}

	/**
	 * Accepts bounds in either order, e.g. (10, 1) behaves as 1..10.
	 */
	private boolean isInRange(final int min, final int max, final int toCheck) {
		return max > min ? toCheck >= min && toCheck <= max : toCheck >= max && toCheck <= min;
	}

	@Override
	public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
		try {
			// The source is appended to the existing text, which matches the result only when
			// typing at the end. Text that does not parse, such as an empty string or a lone "-",
			// is rejected.
			final int input = Integer.parseInt(dest.toString() + source.toString());
			if (isInRange(min, max, input)) {
				return null;
			}
		} catch (NumberFormatException nfe) {
		}
		return "";
	}
}
