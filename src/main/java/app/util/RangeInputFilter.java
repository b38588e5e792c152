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

	/**
	 * Tells whether more digits typed after toCheck can still give a value in range.
	 */
	private boolean canReachRange(final int min, final int max, final int toCheck) {
		final long lo = Math.min(min, max), hi = Math.max(min, max);
		final long a = Math.abs((long) toCheck), bound = Math.max(Math.abs(lo), Math.abs(hi));
		for (long m = 1; m <= bound && a * m <= bound; m *= 10) {
			final long from = toCheck < 0 ? -(a * m + m - 1) : a * m;
			final long to = toCheck < 0 ? -a * m : a * m + m - 1;
			if (from <= hi && to >= lo) {
				return true;
			}
		}
		return false;
	}

	@Override
	public CharSequence filter(final CharSequence source, final int start, final int end, final Spanned dest, final int dstart, final int dend) {
		try {
			// The source is appended to the existing text, which matches the result only when
			// typing at the end. Text that does not parse, such as an empty string or a lone "-",
			// is rejected. A partial value that further digits can still bring into range is accepted.
			final int input = Integer.parseInt(dest.toString() + source.toString());
			if (isInRange(min, max, input) || canReachRange(min, max, input)) {
				return null;
			}
		} catch (NumberFormatException nfe) {
		}
		return "";
	}
}
