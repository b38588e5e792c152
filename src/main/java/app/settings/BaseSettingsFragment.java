/*
 * Provides the shared scaffolding for settings screens: a toolbar whose left button closes the
 * screen, helpers that fill in table-row layouts found under rootView, and back handling that
 * slides the fragment away. Subclasses must assign rootView before calling setupToolbar or the row
 * helpers, since every one of them looks views up through it.
 */
package app.settings;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.BaseFragment;
import app.calendar.DrawableRes;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.helper.FragmentUtils;
import ui.ToolbarBuilder;
import app.util.ResourceHelper;

public abstract class BaseSettingsFragment extends BaseFragment implements View.OnClickListener {
    protected View rootView;

    protected void setupToolbar(int titleResId) {
        // Passing this as the listener routes the toolbar's button clicks to onClick below, which
        // checks for the left button's id.
        ToolbarBuilder toolbar = new ToolbarBuilder(activity, (ViewGroup) rootView.findViewById(ViewIds.lytMain), this);
        toolbar.setTitle(titleResId);
        toolbar.setLeftButton(DrawableRes.icons8_arrow_pointing_left, getString(ResourceIds.close));
    }

    protected void navigateBack() {
        FragmentUtils.removeFragmentSlideDown(activity, this);
    }

    protected RelativeLayout addRow(int resId, int bgResId, int titleResId, int commentResId) {
        return this.initRow(resId, bgResId, ResourceHelper.getString(titleResId), ResourceHelper.getString(commentResId));
    }

    protected RelativeLayout initRow(int resId, int bgResId, String title, String comment) {
        RelativeLayout relativeLayout = rootView.findViewById(resId);
        relativeLayout.setBackgroundResource(bgResId);

        TextView txtTitle = relativeLayout.findViewById(ViewIds.txtTitle);
        txtTitle.setText(title);

        // A null comment leaves the row's comment view as laid out; otherwise the text is parsed
        // as HTML so markup in string resources renders.
        if (comment != null) {
            TextView txtComment = relativeLayout.findViewById(ViewIds.txtComment);
            txtComment.setText(Html.fromHtml(comment));
        }
        return relativeLayout;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.viewPagerFrgmntTitleLeftImgBtn) {
            navigateBack();
        }
    }

    @Override
    public boolean handleBack() {
        this.navigateBack();
        return true;
    }
}
