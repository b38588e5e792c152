/*
 * Builds a list of category titles from CategoryCache.list; tapping an item opens an option dialog
 * whose choices view, rename, move or delete that category. Every change goes through
 * CategoryCache, is saved, and then refresh() rebuilds the adapter from the cache, so list
 * positions always equal cache indexes. The bottom button opens the same name dialog in add mode.
 * When the fragment is destroyed, onDestroy hands adShown and resultIntent to the callback, which
 * carries the chosen category key after the view option.
 */
package app.category;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.base.BaseFragment;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.calendar.ViewIds;
import app.dialog.DialogHelper;
import app.helper.FragmentUtils;
import app.store.Category;
import app.store.CategoryCache;
import app.toast.ToastHelper;
import app.util.CursorUtils;
import screen.ScreenMetrics;
import ui.ToolbarBuilder;

/**
 * The user's categories (the category table, through CategoryCache): list, add, rename, move up
 * or down (the order is saved) and delete. Choosing "view" on a category closes the screen with
 * that category's key as the result.
 */
public final class CategorySettingsFragment extends BaseFragment implements View.OnClickListener {

    /** The key of the category chosen to view; callers read it under these names. */
    public static final String EXTRA_VALUE = "CategorySettingsFragment.category";
    /**
     * All these names hold the same string, so any of them reads the same extra.
     */
    public static final String EXTRA_CATEGORY_ID = EXTRA_VALUE;
    public static final String EXTRA_MONTH = EXTRA_VALUE;
    public static final String resultCountKey = EXTRA_VALUE;

    /**
     * Holds titles in CategoryCache.list order; position i is cache index i.
     */
    private ArrayAdapter<String> adapter;
    /**
     * The dialog's listener reads this field, so it always points at the most recently opened
     * input dialog.
     */
    private DialogHelper.InputHolder input;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(LayoutIds.category_fragment, container, false);
        // When the base fragment is already initialized, no view is returned and none of the setup
        // below runs.
        if (initialized) return null;

        // This fragment receives the toolbar's clicks; onClick handles the left button by its id.
        final ToolbarBuilder toolbar = new ToolbarBuilder(activity, (ViewGroup) root.findViewById(ViewIds.lytMain), this);
        toolbar.setTitle(ResourceIds.categoryManagement);
        toolbar.setLeftIcon(DrawableRes.icons8_arrow_pointing_left, getString(ResourceIds.close));
        applyBottomButtonStyle(root, this);
        ScreenMetrics.setBottomButton(activity, (ViewGroup) root.findViewById(ViewIds.lytBottom1Buttons),
                ViewIds.btnBottomPositive, ResourceIds.addCategory);

        // Reloads before the adapter fills, so the list shows the stored categories.
        CategoryCache.reload();
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        final ListView listView = (ListView) root.findViewById(ViewIds.lstCategory);
        listView.setAdapter(adapter);
        // Shown whenever the adapter has no items.
        listView.setEmptyView(root.findViewById(ViewIds.emptyElement));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showOptions(position);
            }
        });
        refresh();
        return root;
    }

    private void refresh() {
        adapter.clear();
        for (Object ctg : CategoryCache.list) {
            adapter.add(((Category) ctg).title);
        }
        adapter.notifyDataSetChanged();
    }

    private void showOptions(final int position) {
        // getAt may give null, in which case no dialog opens.
        final Category ctg = CategoryCache.getAt(position);
        if (ctg == null) return;
        // The option order in category_options must match the switch below: view, rename, up,
        // down, delete.
        DialogHelper.showListDialog(activity, 0, 0, ctg.title, SolarTermIds.category_options, ResourceIds.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0: // view this category
                                resultIntent.putExtra(EXTRA_VALUE, ctg.key);
                                // Marks a result, which onDestroy passes to the callback.
                                adShown = true;
                                FragmentUtils.removeFragmentSlideDown(activity, CategorySettingsFragment.this);
                                break;
                            case 1:
                                editName(ctg);
                                break;
                            case 2:
                            case 3:
                                // 2 moves up to position - 1 and 3 moves down to position + 1; the
                                // top item moved up gives -1, which move ignores.
                                move(position, which == 2 ? position - 1 : position + 1);
                                break;
                            case 4:
                                confirmDelete(position, ctg);
                                break;
                        }
                    }
                });
    }

    private void move(int from, int to) {
        // Targets outside 0 to size - 1 change nothing and save nothing.
        if (to < 0 || to >= CategoryCache.list.size()) return;
        // Remove, then insert: from 1 to 2 removes index 1, the old index 2 shifts to 1, and the
        // item lands at 2, so the two swap.
        CategoryCache.list.add(to, CategoryCache.list.remove(from));
        CategoryCache.saveOrder();
        refresh();
    }

    private void confirmDelete(final int position, Category ctg) {
        DialogHelper.showMixedAlert(activity, 0, 0, getString(ResourceIds.notice),
                String.format(getString(ResourceIds.doYouWantToDeleteX), ctg.title),
                ResourceIds.delete2, ResourceIds.cancel, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is saved or refreshed when removeAt returns null; the position
                        // is the one captured when the dialog opened.
                        if (which == DialogInterface.BUTTON_POSITIVE && CategoryCache.removeAt(position) != null) {
                            CategoryCache.saveOrder();
                            refresh();
                        }
                    }
                }, null);
    }

    /** Adds a category (ctg null) or renames one; '#' is dropped and a title in use is refused. */
    private void editName(final Category ctg) {
        // Add mode (ctg null) opens empty; rename mode prefills the current title.
        input = DialogHelper.showInputDialogRes(activity, 0, android.R.drawable.ic_input_add,
                ctg == null ? ResourceIds.addCategory : ResourceIds.editCategory, ResourceIds.plzEnterNewCtgName,
                ctg == null ? null : ctg.title, InputType.TYPE_CLASS_TEXT, ResourceIds.ok, ResourceIds.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The keyboard is hidden for both buttons, before the early return on
                        // cancel.
                        ScreenMetrics.hideKeyboard(activity, input.editText);
                        if (which != DialogInterface.BUTTON_POSITIVE) return;
                        String name = CursorUtils.getTextOrNull(input.editText);
                        // " #work# " becomes "work".
                        name = name == null ? null : name.replaceAll("#", "").trim();
                        if (TextUtils.isEmpty(name)) {
                            ToastHelper.show(activity, ResourceIds.notice, ResourceIds.categoryNotEntered, Toast.LENGTH_SHORT);
                            return;
                        }
                        // Checked against every title, so renaming a category to its own unchanged
                        // title shows the same refusal.
                        if (CategoryCache.hasTitle(name)) {
                            ToastHelper.show(activity, ResourceIds.notice,
                                    "'" + name + "' " + getString(ResourceIds._categoryAlreadyUse_N_plzEnterCtgNameAgain), Toast.LENGTH_SHORT);
                            return;
                        }
                        if (ctg == null) {
                            // The order is saved only when the add succeeds.
                            if (CategoryCache.add(new Category(CategoryCache.nextId(), name))) {
                                CategoryCache.saveOrder();
                            }
                        } else {
                            // Renaming edits the cached object and saves it alone; the list order
                            // is not rewritten.
                            ctg.title = name;
                            ctg.save();
                        }
                        refresh();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ViewIds.btnBottomPositive) {
            editName(null);
        } else if (v.getId() == ViewIds.viewPagerFrgmntTitleLeftImgBtn) {
            FragmentUtils.removeFragmentSlideDown(activity, this);
        }
    }

    @Override
    public void onDestroy() {
        // The result is delivered once, at destruction, and only while the activity is alive.
        if (callback != null && isActivityAlive()) {
            callback.onResult(adShown, resultIntent);
        }
        super.onDestroy();
    }
}
