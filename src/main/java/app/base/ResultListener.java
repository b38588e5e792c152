/*
 * Reports whether a result was accepted, together with optional Intent data.
 */
package app.base;

import android.content.Intent;

public interface ResultListener {
    void onResult(boolean accepted, Intent data);
}
