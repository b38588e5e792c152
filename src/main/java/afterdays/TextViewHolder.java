/*
 * Holds three text view references with no behavior of its own.
 */
package afterdays;

import android.widget.TextView;

final class TextViewHolder {
    public TextView titleView, valueView, extraView;
}
