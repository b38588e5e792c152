/*
 * A full-screen drawing editor that takes an optional source bitmap, lets the user draw over it,
 * and hands back a flattened bitmap. newInstance stores the source in static fields before the
 * fragment exists, and onCreateView reads them. setupDrawView sizes a DrawView to the screen,
 * minus the banner in non-paid builds. bindControls wires the bottom bar, pen-kind row, eight
 * colour slots and eight size slots to this listener. Pen colour, kind, size and per-slot colours
 * are restored from and saved to PrefsUtils through the shared PenColors arrays. On OK the canvas
 * is flattened in the background and stored in the app extras under imageKey, and onDestroy then
 * reports the outcome to the callback.
 */
package draw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;
import com.valdarex.hlc.base.application.HlcApplication;

import alert.AlertBuilder;
import app.base.BaseFragment;
import app.base.ResultListener;
import app.calendar.ColorRes;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.colorpicker.FragmentEventSource;
import app.constants.BuildFlavor;
import app.dialog.DialogHelper;
import app.photo2.PhotoEntry;
import app.helper.FragmentUtils;
import ui.dialog.ItemAdapter;
import ui.dialog.ListItem;
import app.photo.PhotoFolderFragment;
import screen.ScreenMetrics;
import app.toast.ToastHelper;
import app.util.BitmapUtils;
import app.util.CursorUtils;
import app.util.PrefsUtils;
import app.util.ResourceHelper;
import ads.banner.AdManager;

import java.util.ArrayList;

public final class DrawCanvasFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, FragmentEventSource.FragmentListener {
    /**
     * Key under which the OK handler stores the finished bitmap in the application extras; whoever
     * reads the result must use the same key.
     */
    public static String imageKey = "6171919-1933";
    private static String sourcePath;
    /**
     * Static so newInstance can hand the bitmap over before the no-argument fragment is
     * constructed; setupDrawView may replace it with a resized copy, and onDestroy drops the
     * reference.
     */
    private static Bitmap sourceBitmap;

    private RelativeLayout canvasRoot;
    private LinearLayout rootLayout;
    private DrawView drawView;
    private ImageView modeImage;
    private LinearLayout attributeLayout;
    private View currentPenIndicator;
    private View[] penSelectedViews;
    private View sizeIndicator;
    private LinearLayout[] colorLayouts;
    private FrameLayout[] sizeLayouts;
    private View lastTouchedView;
    private Context appContext;

    /**
     * Tells onFragmentEvent where the next colour-picker result goes; showColorPicker sets it and
     * onFragmentEvent resets it to 0 after use.
     */
    private int pickerMode; // 1:pen, 2:bg
    /**
     * True when the prepared source bitmap is larger than the canvas on either axis; the canvas
     * then starts in panning mode and the mode button is shown.
     */
    private boolean panning;
    private int backgroundColor;
    private final int pickerModePen = 0x01;
    private final int pickerModeBackground = 0x02;
    private final float scale = 1.0f;
    /**
     * Pen colour, size and kind captured on entering pen kind 4 (painted in the background
     * colour), so leaving that kind or pressing back can restore them.
     */
    private int savedPenColor;
    private int savedPenSize;
    private int savedPenKind;

    /**
     * Set just before the photo picker opens, so loadImage knows whether the chosen photo is an
     * attachment or the background.
     */
    private ImageTarget targetMode;

    private enum ImageTarget {
        AttachImage, BgImage
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appContext = HlcApplication.getOrAttachInstance(this.activity).getThemedContext();
        this.backgroundColor = ContextCompat.getColor(appContext, ColorRes.drawFgmtBg);
        // Must run before onCreateView, because bindControls and the preference lookups index the
        // arrays it allocates.
        PenColors.init(appContext);
        // Colour-picker results arrive through onFragmentEvent only while this registration lasts;
        // onDestroy clears it.
        this.activity.setFragmentListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutIds.draw_canvas_fragment, container, false);
        if(initialized) {
            return null; // create 는 실행되나 view 는 null 반환
        }

        rootLayout = (LinearLayout) root.findViewById(ViewIds.lytRoot);
        canvasRoot = (RelativeLayout) root.findViewById(ViewIds.lytCanvasRoot);
        // Order matters: modeImage must exist before setupDrawView may show it, and bindControls
        // must fill colorLayouts and sizeLayouts before the saved pen state below is applied.
        findModeImage();
        setupDrawView();
        bindControls();

        int savedColor = PrefsUtils.getInt("57368692476-3", PenColors.currentPenColor);
        // false applies the restored colour without writing it back to preferences.
        setPenColorValue(savedColor, false);

        // Stored kind defaults to 0; selectPenKind returns early when it equals the DrawView's
        // current kind.
        int savedKind = PrefsUtils.getInt("57368692476-1", 0);
        selectPenKind(savedKind);

        // Defaults to index 2 and is used directly as an index into sizeLayouts, so a stored value
        // must stay within 0..7.
        int savedSize = PrefsUtils.getInt("57368692476-2", 0x02);
        drawView.setPenSizeByIndex(savedSize, false);

        // size indicator 설정
        sizeIndicator = new View(activity);
        sizeIndicator.setBackgroundResource(DrawableRes.apen_pensize_circle);
        sizeLayouts[savedSize].addView(sizeIndicator);
        // FrameLayout.addView gives the child FrameLayout.LayoutParams, so the cast is valid only
        // after the addView above.
        FrameLayout.LayoutParams sizeLp = (FrameLayout.LayoutParams) sizeIndicator.getLayoutParams();
        sizeLp.width = sizeLp.height = ResourceHelper.getDimensionPixelSize(DimenRes.apenPenSizeSelectedWH);
        sizeLp.gravity = Gravity.CENTER;

        ToastHelper.show(activity, 0, panning ? ResourceIds.draggingmode : ResourceIds.drawingmode, 1);

        return root;
    }

    @Override
    public void onDestroy() {
        ScreenMetrics.reset();

        if(this.drawView != null) {
            this.drawView.release();
        }

        // adShown is true only when the OK task stored a bitmap, so the listener can tell a
        // finished drawing from a cancel.
        if(this.callback != null && this.isActivityAlive()) {
            this.callback.onResult(adShown, resultIntent);
        }

        this.activity.setFragmentListener(null);

        // Cleared so the next instance cannot pick up this editor's source bitmap.
        sourceBitmap = null;
        sourcePath = null;

        PenColors.release();

        super.onDestroy();
    }

    @Override
    public boolean handleBack() {
        // With pen kind 4 active, back only switches to the kind saved on entering it and shows a
        // toast.
        if(drawView.isDrawingMode() && drawView.getPenKind() == 4) {
            ToastHelper.show(activity, 0, ResourceIds.change, 1);
            selectPenKind(savedPenKind);
            return false;
        }
        // With no pending tooltip or image, back asks for confirmation to leave; otherwise it
        // discards the pending item and returns to drawing mode.
        if(!drawView.hasTooltip() && !drawView.hasImage()) {
            confirmCancel();
            return true;
        }
        // 진행중인 tooltip/image 작업을 취소하고 드로잉모드로 돌아간다
        drawView.clearTargets();
        drawView.setDrawingMode(true);
        return false;
    }

    @Override
    public void onFragmentEvent(FragmentEventSource source, int color) {
        // Pen mode: lastTouchedView is the colour slot that was long-pressed, and its string tag
        // holds the slot index; a missing or unparsable tag gives -1 and, like any index past 7,
        // is ignored.
        if(this.pickerMode == 0x01) {
            //롱클릭으로 색상변경
            int colorIndex = CursorUtils.parseIntOrDefault((String) this.lastTouchedView.getTag(), -1);
            if(colorIndex < 0 || colorIndex > 7) {
                return;
            }

            this.lastTouchedView = ((LinearLayout) this.lastTouchedView).getChildAt(0);
            PenColors.savedPenColors[colorIndex] = color;
            // Saved under the per-slot key that bindControls reads back for slot colorIndex.
            PrefsUtils.putInt("22379801518" + colorIndex, color);
            ((GradientDrawable) this.colorLayouts[colorIndex].getChildAt(0).getBackground()).setColor(color);
            // setPenColorValue scans the slots from 0, so it selects this slot unless a lower slot
            // already holds the same colour; either way it saves the colour as current.
            this.setPenColorValue(color, true);
            this.updatePenIndicator();
        } else if(this.pickerMode == 0x02) {
            // Background mode: the new colour is applied, merged into the drawing, and the view
            // redrawn.
            this.drawView.setBgColor(color);
            this.drawView.flatten();
            this.drawView.invalidate();
        }

        // Reset so that an event arriving without a fresh showColorPicker call changes nothing.
        this.pickerMode = 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; cancelled results fall through and are dropped.
        if(resultCode == Activity.RESULT_OK) {
            // Request code 50 is the one both photo-picker listeners pass, mapping success to -1
            // (RESULT_OK) and failure to 0 (RESULT_CANCELED).
            switch(requestCode) {
                case 50:
                    // Only the first picked entry is used; a null or empty list is ignored.
                    ArrayList<PhotoEntry> attached = this.app.takePendingItems();
                    if(attached != null && !attached.isEmpty()) {
                        this.loadImage(attached.get(0).path);
                    }
                    return;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Remembered so onFragmentEvent knows which slot to recolour; returning false leaves the
        // long press unconsumed, so a click listener on the same view can still fire.
        this.lastTouchedView = v;
        this.showColorPicker(0x01, ResourceIds.backgroundSetting);
        return false;
    }

    // region Controls

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // While a tooltip or image is pending, only its own button responds, and every other
        // control gives a warning toast.
        if(this.drawView.hasTooltip() && viewId != ViewIds.lytPenTooltip) {
            ToastHelper.show(activity, 0, ResourceIds.photoeditdraw_warning_process_tooltip, 1);
            return;
        }
        if(this.drawView.hasImage() && viewId != ViewIds.lytPenImage) {
            ToastHelper.show(activity, 0, ResourceIds.photoeditdraw_warning_process_image, 1);
            return;
        }

        if(viewId == ViewIds.imgMode) {
            // Each bottom-bar and tooltip/image action first hides the pen attribute panel.
            hideAttributeLayout(0);
            toggleDrawingMode();
        }
        else if(viewId == ViewIds.imgUndo) {
            hideAttributeLayout(0);
            drawView.undo();

        }
        else if(viewId == ViewIds.imgRedo) {
            hideAttributeLayout(0);
            drawView.redo();

        }
        else if(viewId == ViewIds.imgBgImage) {
            hideAttributeLayout(0);
            showBackgroundMenu();

        }
        else if(viewId == ViewIds.lytPenTooltip) {
            hideAttributeLayout(0);
            // A second tap on the tooltip button opens options for the pending tooltip instead of
            // adding another.
            if(drawView.hasTooltip()) {
                drawView.showTooltipOptions();
            } else {
                // Drawing mode is switched off before the tooltip is added.
                setDrawMode(false);
                drawView.addTooltip();
            }

        }
        else if(viewId == ViewIds.lytPenImage) {
            hideAttributeLayout(0);
            targetMode = ImageTarget.AttachImage;
            // The picker's result is fed back through onActivityResult with request code 50, where
            // targetMode (set above) routes it to loadImage.
            PhotoFolderFragment.newInstanceWithCount(activity, 1, new ResultListener() {
                public void onResult(boolean success, Intent resultIntent) {
                    onActivityResult(50, success ? -1 : 0, resultIntent);
                }
            });

        }
        else if(viewId == ViewIds.lytPenNormal) {
            // Pen kinds 0..4 match the indices of penSelectedViews used by selectPenKind.
            togglePenAttribute(v, 0x00);

        }
        else if(viewId == ViewIds.lytPenBlur) {
            togglePenAttribute(v, 0x01);

        }
        else if(viewId == ViewIds.lytPenEmboss) {
            togglePenAttribute(v, 0x02);

        }
        else if(viewId == ViewIds.lytPenWater) {
            togglePenAttribute(v, 0x03);

        }
        else if(viewId == ViewIds.lytPenErase) {
            togglePenAttribute(v, 0x04);

        }
        else if(viewId == ViewIds.lytColor1) {
            // Colour slots 0..7 match colorLayouts and PenColors.savedPenColors.
            selectColorIndex(v, 0);

        }
        else if(viewId == ViewIds.lytColor2) {
            selectColorIndex(v, 1);

        }
        else if(viewId == ViewIds.lytColor3) {
            selectColorIndex(v, 2);

        }
        else if(viewId == ViewIds.lytColor4) {
            selectColorIndex(v, 3);

        }
        else if(viewId == ViewIds.lytColor5) {
            selectColorIndex(v, 4);

        }
        else if(viewId == ViewIds.lytColor6) {
            selectColorIndex(v, 5);

        }
        else if(viewId == ViewIds.lytColor7) {
            selectColorIndex(v, 6);

        }
        else if(viewId == ViewIds.lytColor8) {
            selectColorIndex(v, 7);

        }
        else if(viewId == ViewIds.lytSize1) {
            // Size slots 0..7 match sizeLayouts and the PenColors size arrays.
            selectSizeSlot(v, 0);

        }
        else if(viewId == ViewIds.lytSize2) {
            selectSizeSlot(v, 1);

        }
        else if(viewId == ViewIds.lytSize3) {
            selectSizeSlot(v, 2);

        }
        else if(viewId == ViewIds.lytSize4) {
            selectSizeSlot(v, 3);

        }
        else if(viewId == ViewIds.lytSize5) {
            selectSizeSlot(v, 4);

        }
        else if(viewId == ViewIds.lytSize6) {
            selectSizeSlot(v, 5);

        }
        else if(viewId == ViewIds.lytSize7) {
            selectSizeSlot(v, 6);

        }
        else if(viewId == ViewIds.lytSize8) {
            selectSizeSlot(v, 7);

        }
        else if(viewId == ViewIds.imgCancel) {
            confirmCancel();

        }
        else if(viewId == ViewIds.imgOk) {
            // A pending tooltip or image is committed first, so it is part of the bitmap taken
            // below.
            if(drawView.hasTooltip()) {
                drawView.commitTooltip();
            } else if(drawView.hasImage()) {
                drawView.commitImage();
            }

            ToastHelper.show(activity, 0, ResourceIds.msg_plzwait, 1);

            // flatten 및 bitmap try 작업 (취소 불가)
            new AsyncTask<Void, Void, Void>() {
                Bitmap bitmap;

                @Override
                protected Void doInBackground(Void... params) {
                    bitmap = drawView.takeBuffBitmap();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);

                    int resultCode = Activity.RESULT_CANCELED;
                    if(bitmap != null) {
                        app.putExtra(imageKey, bitmap);
                        resultCode = Activity.RESULT_OK;
                    }
                    if(resultCode != Activity.RESULT_OK) {
                        BitmapUtils.recycle(bitmap); // 에러시 to recycle bitmap
                    }

                    // Success is recorded here and delivered to the listener from onDestroy after
                    // the removal below.
                    adShown = (resultCode == Activity.RESULT_OK);
                    FragmentUtils.removeFragmentSlideDown(activity, DrawCanvasFragment.this);
                }

            }.execute();
        }
    }

    private void loadImage(String path) {
        ImageTarget target = this.targetMode;
        if(target == ImageTarget.BgImage) {
            // Background: the photo is decoded, centre-cropped to the DrawView's size with anchors
            // 0.5/0.5, and the uncropped bitmap is recycled only if the crop produced a new one.
            Bitmap bitmap = BitmapUtils.decodeScaled(path);
            if(bitmap != null) {
                Bitmap scaled = BitmapUtils.centerCrop(bitmap, drawView.getWidth(), drawView.getHeight(), 0.5f, 0.5f);
                if(scaled != bitmap) {
                    BitmapUtils.recycle(bitmap);
                }
                drawView.setBgImage(scaled);
                // Recycled right after setBgImage, so DrawView must be done with this bitmap once
                // that call returns.
                BitmapUtils.recycle(scaled);
                return;
            }
        } else if(target == ImageTarget.AttachImage) {
            Bitmap bitmap = BitmapUtils.decodeScaled(path);
            if(bitmap != null) {
                try {
                    // Attachment: a true result switches out of drawing mode so the image can be
                    // placed; an exception is reported in a toast, and a failed decode is ignored.
                    if(drawView.setImage(bitmap)) {
                        setDrawMode(false);
                        return;
                    }
                } catch(Exception e) {
                    ToastHelper.showMessage(activity, 0, "Error : " + e.toString(), 1);
                }
            }
        }
    }

    private boolean hasPendingChanges() {
        return false;
    }

    private void findModeImage() {
        modeImage = (ImageView) rootLayout.findViewById(ViewIds.imgMode);
    }

    private void setupDrawView() {
        // The canvas container is the first child of canvasRoot; bindControls relies on the same
        // child order.
        LinearLayout canvasContainer = (LinearLayout) canvasRoot.getChildAt(0);
        drawView = new DrawView(this);

        // Canvas size is the screen size minus the banner height in non-paid builds, e.g. a
        // 1080x1920 screen with a 150 px banner gives 1080x1770.
        int canvasWidth = ScreenMetrics.screenWidth;
        int canvasHeight = ScreenMetrics.screenHeight;
        int bannerHeight = 0;
        if(!BuildFlavor.isPaid()) {
            bannerHeight = AdManager.getBannerHeight();
            canvasHeight -= bannerHeight;
        }

        int bgColor = this.backgroundColor;

        if(sourceBitmap != null) {
            // 이미지의 원본 크기
            int sourceWidth = sourceBitmap.getWidth();
            int sourceHeight = sourceBitmap.getHeight();

            // 이미지를 캔버스에 표시위한 최대한 축소된(큰) 크기
            int bitmapWidth = sourceWidth;
            int bitmapHeight = sourceHeight;
            Pair<Bitmap, Canvas> flattenPair = null;

            int[] targetSize = BitmapUtils.fitDimensions(canvasWidth, canvasHeight, sourceWidth, sourceHeight);
            int fittedWidth = targetSize[0];
            int fittedHeight = targetSize[1];
            // 원본 사이즈가 캔버스에 맞지 않는 경우
            if(fittedWidth != sourceWidth || fittedHeight != sourceHeight) {
                bitmapWidth = fittedWidth;
                bitmapHeight = fittedHeight;
                flattenPair = BitmapUtils.createBitmapCanvas(bitmapWidth, bitmapHeight, bgColor);

                BitmapUtils.drawBitmapFull(flattenPair.second, 0, 0, bitmapWidth, bitmapHeight, sourceBitmap, null);
                BitmapUtils.recycle(sourceBitmap);
                sourceBitmap = flattenPair.first;
            }

            // draw view 의 최대 화면 크기 하단에 광고가 펼쳐져 있어 (선택)전체 화면을 사용할 수 없다
            // 따라서 canvas 에 맞춰 사이즈를 줄이되 여백을 설정해 가운데 놓이게 한다 아랫쪽은 광고가 표시되어 딱 맞춰야 한다
            int left = 0,
                    top = 0,
                    width = canvasWidth,
                    height = canvasHeight;

            // 최대 가로가 딱 맞으면 기본 0 이 남고 여백이 남으면 가운데 정렬 한다
            if(bitmapWidth < canvasWidth) {
                width = bitmapWidth;
                left = (canvasWidth - width) / 2;
            }

            // 최대 세로가 딱 맞으면 기본 0 이 남고 여백이 남으면 가운데 정렬 한다
            if(bitmapHeight < canvasHeight) {
                height = bitmapHeight;
                top = (canvasHeight - height) / 2;
            }

            // 반드시 화면 전체를 채워야 하지만 각종 버튼과 광고때문에 width, height 를 가지는 layout 을 별도로 생성해야 한다
            LinearLayout.LayoutParams canvasLp = new LinearLayout.LayoutParams(width, height);
            canvasLp.leftMargin = left; // 화면을 안채운 경우 여백과 가운데 정렬을 위해
            canvasLp.topMargin = top;

            drawView.initFromBitmap(width, height, sourceBitmap, bitmapWidth, bitmapHeight, flattenPair);
            drawView.setContentDescription(this.getString(ResourceIds.penMemo));
            canvasContainer.addView(drawView, canvasLp);

            if(left >= 0 || top >= 0) {
                // 위, 아래 또는 좌, 우 여백이 있으면 trans 배경을 표시
                canvasContainer.setBackgroundDrawable(BitmapUtils.createColorDrawable(DrawableRes.trans_pattern));
            }

            // 캔버스보다 크면 패닝모드 아니면 드로잉모드
            panning = !(bitmapWidth <= canvasWidth && bitmapHeight <= canvasHeight);
            if(panning) {
                modeImage.setVisibility(View.VISIBLE);
            }
            drawView.setDrawingMode(!panning);

        } else {
            // Without a source bitmap a blank canvas fills the whole canvas area at scale 1.0 in
            // the background colour; panning is still false here, so drawing mode is on.
            drawView.initScaled(canvasWidth, canvasHeight, scale, bgColor);
            drawView.setDrawingMode(!panning);
            canvasContainer.addView(drawView);
        }
    }

    private void bindControls() {
        // 펜색상 리소스 크기
        PenColors.selectedSize = ResourceHelper.getDimensionPixelSize(DimenRes.apenColorCircleSelectedWH);
        PenColors.unselectedSize = ResourceHelper.getDimensionPixelSize(DimenRes.apenColorCircleWH);

        // 하단 panel (cancel, undo, redo, image, mode, ok)
        LinearLayout bottomRoot = (LinearLayout) canvasRoot.getChildAt(1);
        bottomRoot.findViewById(ViewIds.imgCancel).setOnClickListener(this);
        bottomRoot.findViewById(ViewIds.imgUndo).setOnClickListener(this);
        bottomRoot.findViewById(ViewIds.imgRedo).setOnClickListener(this);
        bottomRoot.findViewById(ViewIds.imgBgImage).setOnClickListener(this);
        bottomRoot.findViewById(ViewIds.imgMode).setOnClickListener(this);
        bottomRoot.findViewById(ViewIds.imgOk).setOnClickListener(this);

        // 펜 설정 판넬
        LinearLayout penRoot = (LinearLayout) canvasRoot.getChildAt(2);

        // 펜 종류 설정
        LinearLayout penKindRow = (LinearLayout) penRoot.getChildAt(0);
        for(int i = 0; i < 7; i++) {
            penKindRow.getChildAt(i).setOnClickListener(this);
        }

        // 색상 및 크기 설정
        LinearLayout colorSizeRoot = (LinearLayout) penRoot.getChildAt(1);
        LinearLayout colorRow = (LinearLayout) colorSizeRoot.getChildAt(0);
        LinearLayout sizeRow = (LinearLayout) colorSizeRoot.getChildAt(1);
        for(int i = 0; i < 8; i++) {
            colorRow.getChildAt(i).setOnClickListener(this);
            sizeRow.getChildAt(i).setOnClickListener(this);
        }

        penSelectedViews = new View[5];
        penSelectedViews[0] = penRoot.findViewById(ViewIds.viwPenNormalSelected);
        penSelectedViews[1] = penRoot.findViewById(ViewIds.viwPenBlurSelected);
        penSelectedViews[2] = penRoot.findViewById(ViewIds.viwPenEmbossSelected);
        penSelectedViews[3] = penRoot.findViewById(ViewIds.viwPenWaterSelected);
        penSelectedViews[4] = penRoot.findViewById(ViewIds.viwPenEraseSelected);

        this.attributeLayout = (LinearLayout) penRoot.findViewById(ViewIds.lytAttribute);
        LinearLayout colorLinear = (LinearLayout) penRoot.findViewById(ViewIds.lytColor);
        LinearLayout sizeLinear = (LinearLayout) penRoot.findViewById(ViewIds.lytSize);
        colorLayouts = new LinearLayout[8];
        sizeLayouts = new FrameLayout[8];
        for(int i = 0; i < 8; i++) {
            colorLayouts[i] = (LinearLayout) colorLinear.getChildAt(i);
            colorLayouts[i].setOnLongClickListener(this);
            // Each slot shows its stored colour, or the default palette colour for that slot if
            // none was stored; setPenColorValue matches against these values.
            PenColors.savedPenColors[i] = PrefsUtils.getInt("22379801518" + i, PenColors.penColors[i]);
            ((GradientDrawable) colorLayouts[i].getChildAt(0).getBackground()).setColor(PenColors.savedPenColors[i]);

            sizeLayouts[i] = (FrameLayout) sizeLinear.getChildAt(i);
            ViewGroup.LayoutParams sizeLp = sizeLayouts[i].getChildAt(0).getLayoutParams();
            // Sizes are stored in dp and converted to pixels, so each slot's inner dot is drawn at
            // the stroke size it selects.
            PenColors.penSizePx[i] = ScreenMetrics.dpToPx(PenColors.penSizes[i]);
            sizeLp.height = sizeLp.width = PenColors.penSizePx[i];
        }
    }

    private void selectColorIndex(View v, int colorIndex) {
        // Picking a slot also saves its colour as the current pen colour.
        selectColorSlot(colorIndex, true);
    }

    private void togglePenAttribute(View v, int kind) {
        if(!selectPenKind(kind)) {
            // Tapping the kind that is already selected toggles the attribute panel; choosing a
            // different kind leaves the panel as it is.
            attributeLayout.setVisibility(attributeLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    private void selectSizeSlot(View v, int sizeIndex) {
        ((ViewGroup) sizeIndicator.getParent()).removeView(sizeIndicator);
        sizeLayouts[sizeIndex].addView(sizeIndicator);
        drawView.setPenSizeByIndex(sizeIndex, true);
    }

    /**
     * A colour equal to a slot's colour selects the first such slot; any other colour is applied
     * directly, without changing the slot highlight, and is saved only when isCurrent is true.
     */
    private void setPenColorValue(int color, boolean isCurrent) {
        // 이미 등록된 색상은 버튼으로 선택
        for(int i = 0; i < 8; i++) {
            if(PenColors.savedPenColors[i] == color) {
                selectColorSlot(i, isCurrent);
                updatePenIndicator();
                return;
            }
        }

        drawView.setPenColor(color);
        if(isCurrent) {
            PrefsUtils.putInt("57368692476-3", color);
        }
    }

    private void selectColorSlot(int colorIndex, boolean isCurrent) {
        // 선택 색상 크기 조정
        for(int i = 0; i < 8; i++) {
            View container = colorLayouts[i].getChildAt(0);
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            int size = (i == colorIndex) ? PenColors.selectedSize : PenColors.unselectedSize;
            if(size != lp.width) {
                lp.width = lp.height = size;
                container.requestLayout();
            }
        }

        drawView.setPenColor(PenColors.savedPenColors[colorIndex]);
        updatePenIndicator();

        if(isCurrent) {
            PrefsUtils.putInt("57368692476-3", PenColors.savedPenColors[colorIndex]);
        }
    }

    /**
     * Returns true only when the DrawView accepted a new kind. Example: going from kind 0 to 4
     * saves the current colour, size and kind, then paints with backgroundColor at size index 4;
     * going from 4 to 1 first restores the saved size and colour.
     */
    private boolean selectPenKind(int penKind) {
        boolean changed = false;
        int currentKind = drawView.getPenKind();
        if(currentKind == penKind) {
            return changed;
        } else if(penKind == 4) {
            // save pen
            savedPenColor = drawView.getPenColor();
            savedPenSize = drawView.getPenSize();
            savedPenKind = currentKind;
        } else if(currentKind == 4) {
            // restore pen
            drawView.setPenSize(savedPenSize);
            drawView.setPenColor(savedPenColor);
        }

        changed = drawView.applyPenKind(penKind, false);
        if(changed) {
            for(int i = 0; i < 5; i++) {
                if(i == penKind) {
                    // Becomes the indicator that updatePenIndicator tints with the pen colour.
                    currentPenIndicator = penSelectedViews[i];
                    currentPenIndicator.setVisibility(View.VISIBLE);
                    updatePenIndicator();
                } else {
                    penSelectedViews[i].setVisibility(View.INVISIBLE);
                }
            }

            if(penKind == 4) {
                drawView.setPenColor(backgroundColor);
                drawView.setPenSizeByIndex(4, false);
            }
        }

        return changed;
    }

    private void showBackgroundMenu() {
        ArrayAdapter<ListItem> adapter = new ItemAdapter(activity);
        int textColor = (app.isDarkTheme()) ? Color.DKGRAY : Color.WHITE;
        // Items are added in the same order as the which values handled by the click listener
        // below.
        adapter.add(new ListItem.Builder(activity)
                .setText(ResourceIds.background1)
                .setIcon(DrawableRes.spen_bg1)
                .setColor(textColor)
                .build());
        adapter.add(new ListItem.Builder(activity)
                .setText(ResourceIds.background2)
                .setIcon(DrawableRes.spen_bg2)
                .setColor(textColor)
                .build());
        adapter.add(new ListItem.Builder(activity)
                .setText(ResourceIds.background3)
                .setIcon(DrawableRes.spen_bg3)
                .setColor(textColor)
                .build());
        adapter.add(new ListItem.Builder(activity)
                .setText(ResourceIds.selectColor)
                .setIcon(DrawableRes.spen_bg_color)
                .setColor(textColor)
                .build());
        adapter.add(new ListItem.Builder(activity)
                .setText(ResourceIds.selectPhoto)
                .setIcon(DrawableRes.ic_filter_black_36dp)
                .setColor(textColor)
                .build());

        new AlertBuilder.DialogBuilder(activity).setTitle(ResourceIds.backgroundSetting)
                .setAdapter(adapter, new AlertBuilder.ItemClickListener() {
                    @Override
                    public void onItemClick(AlertBuilder alertBuilder, View v, int which, CharSequence text) {
                        switch(which) {
                            case 0x00:
                            case 0x01:
                            case 0x02: {
                                // Items 0..2 map to spen_bg1 plus the index, so the three
                                // background drawable ids must be consecutive.
                                DrawCanvasFragment.this.drawView.setBgImage(DrawableRes.spen_bg1 + which);
                                break;
                            }
                            case 0x03: {
                                // Mode 2 sends the picked colour to the background path of
                                // onFragmentEvent.
                                showColorPicker(0x02, ResourceIds.backgroundSetting);
                                break;
                            }
                            case 0x04: {
                                targetMode = ImageTarget.BgImage;
                                PhotoFolderFragment.newInstanceWithCount(activity, 1, new ResultListener() {
                                    @Override
                                    public void onResult(boolean success, Intent resultIntent) {
                                        onActivityResult(50, (success) ? -1 : 0, resultIntent);
                                    }
                                });

                                break;
                            }
                        }

                        // The dialog closes after any choice, including those that open a picker.
                        alertBuilder.dismiss();
                    }
                })
                .show();
    }

    private void confirmCancel() {
        // No dialog is shown while the activity is finishing.
        if(activity.isFinishing()) return;
        DialogHelper.showResAlert(activity, 0, android.R.drawable.ic_dialog_alert, ResourceIds.notice, ResourceIds.photoeditdraw_edit_cancel, ResourceIds.yes, ResourceIds.no, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == DialogInterface.BUTTON_POSITIVE) {
                    hasPendingChanges();
                    // Leaves without taking a bitmap, so nothing is stored under imageKey.
                    FragmentUtils.removeFragmentSlideDown(activity, DrawCanvasFragment.this);
                }
            }
        }, null);
    }

    private void showColorPicker(int mode, int selectId) {
        // Set before the picker opens, so the result delivered to onFragmentEvent is routed to the
        // right target.
        this.pickerMode = mode;
        FragmentEventSource.ColorPickerBuilder builder = new FragmentEventSource.ColorPickerBuilder(this.activity, selectId);
        builder.setTitle(ResourceIds.selectColor)
                .setShowAlpha(true)
                .setPositiveButton(ResourceIds.ok)
                .setNegativeButton(ResourceIds.cancel)
                .setDismissOnSelect(true).show();
    }

    private void toggleDrawingMode() {
        setDrawMode(!drawView.isDrawingMode());
    }

    /**
     * Pen kind 4 is shown in the background colour; until selectPenKind first changes the kind
     * there is no indicator and nothing happens.
     */
    private void updatePenIndicator() {
        if(currentPenIndicator != null) {
            ((GradientDrawable) currentPenIndicator.getBackground()).setColor(
                    (drawView.getPenKind() == 4) ? this.backgroundColor : drawView.getPenColor());
        }
    }

    // endregion

    public void hideAttributeLayout(int kind) {
        // Only kind 0 hides the panel; kind 1 and any other value leave it alone.
        switch(kind) {
            case 0: {
                attributeLayout.setVisibility(View.GONE);
                break;
            }
            case 1: {
                break;
            }
        }
    }

    public void setDrawMode(boolean on) {
        // Returns early when the mode is unchanged, so no toast repeats; stopFling ends any
        // ongoing fling before the button icon and toast are updated.
        if(drawView.isDrawingMode() == on) return;
        drawView.setDrawingMode(on);
        drawView.stopFling(false);

        // 드로잉/패닝 모드일때 버튼 모양을 바꿉니다.
        if(on) {
            modeImage.setImageResource(DrawableRes.ic_border_color_black_48dp);
            ToastHelper.show(activity, 0, ResourceIds.drawingmode, 1);
        } else {
            modeImage.setImageResource(DrawableRes.ic_open_with_black_48dp);
            ToastHelper.show(activity, 0, ResourceIds.draggingmode, 1);
        }
    }

    /**
     * Instantiates a new {@link DrawCanvasFragment} with the specified bitmap.
     * The fragment keeps a reference to the specified {@link Bitmap} and may recycle it
     * when it has to be resized, so do not recycle it until this ends.
     *
     * @param activity the activity to add
     * @param source the bitmap to edit
     * @param path the source path
     * @param listener the listener to be notified
     * @return the new fragment instance
     */
    public static DrawCanvasFragment newInstance(HlcBaseFragmentActivity activity, Bitmap source, String path, ResultListener listener) {
        // A second call before the first fragment builds its view replaces the bitmap that
        // fragment will use.
        sourceBitmap = source;
        sourcePath = path;

        DrawCanvasFragment fragment = new DrawCanvasFragment();
        return (DrawCanvasFragment) FragmentUtils.addFragmentSlideUp(activity, null, fragment, listener);
    }

    /**
     * Instantiates a new {@link DrawCanvasFragment} without a source bitmap.
     *
     * @param activity the activity to add
     * @param listener the listener to be notified
     * @return the new fragment instance
     */
    public static DrawCanvasFragment newEmptyInstance(HlcBaseFragmentActivity activity, ResultListener listener) {
        // A null source makes setupDrawView build a blank canvas.
        return newInstance(activity, null, null, listener);
    }

}
