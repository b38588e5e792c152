/*
 * Wraps a single table row layout with a title view and a value view found by id. Each setter
 * takes either plain text or an HTML string parsed by Html.fromHtml.
 */
package afterdays;

import android.text.Html;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.calendar.ViewIds;

final class OneLineTableCell {

    public OneLineTableCell(RelativeLayout layout) {
        rootLayout = layout;
        bindViews();
    }

    /**
     * The layout must contain both ids; the casts assume they are text views.
     */
    private void bindViews() {
        titleView = (TextView) rootLayout.findViewById(ViewIds.oneline_tablecell_title_textview);
        valueView = (TextView) rootLayout.findViewById(ViewIds.oneline_tablecell_value_textview);
    }

    /**
     * Plain-text shortcut; the text is shown as it is, without parsing HTML.
     */
    public void setTitle(String title) {
        setTitleText(title, false);
    }

    public void setTitleText(String text, boolean isHtml) {
        if (isHtml) {
            titleView.setText(Html.fromHtml(text));
        } else {
            titleView.setText(text);
        }
    }

    public void setValue(String value) {
        setValueText(value, false);
    }

    public void setValueText(String text, boolean isHtml) {
        if (isHtml) {
            valueView.setText(Html.fromHtml(text));
        } else {
            valueView.setText(text);
        }
    }

    public void setValueGravity(int gravity) {
        valueView.setGravity(gravity);
    }


    public RelativeLayout rootLayout;
    public TextView titleView, valueView;
}
