/*
 * Runs a full-screen drawing editor. The canvas starts from a bitmap handed over through static
 * fields, or as a blank white sheet. A tool panel offers five pen kinds, eight color slots and
 * eight size slots, plus undo, redo, background choice, tooltip insertion and sticker images from
 * a photo picker. Pen color, kind, size index and the eight slot colors persist in preferences and
 * are restored in onCreate. On OK the canvas buffer is taken on a background thread and stored as
 * an application extra, and the screen finishes with RESULT_OK, or RESULT_CANCELED when no buffer
 * came back.
 */
package com.valdarex.hlc.svc.misc.drawing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valdarex.hlc.base.activity.HlcBaseActivity;
import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.misc.photo.CkyPhotoPickerFolderActivity;

import ads.banner.AdManager;
import alert.AlertBuilder;
import app.colorpicker.FragmentEventSource;
import app.dialog.DialogHelper;
import draw.PenColors;
import ui.dialog.ItemAdapter;
import ui.dialog.ListItem;
import app.photo2.PhotoEntry;
import app.calendar.AnimIds;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import screen.ScreenMetrics;
import app.util.AppIntents;
import app.util.BitmapUtils;
import app.util.CursorUtils;
import app.util.PrefsUtils;
import app.util.ResourceHelper;

import java.util.ArrayList;

public final class HlcDrawCanvasActivity extends HlcBaseActivity implements View.OnClickListener, View.OnLongClickListener, FragmentEventSource.FragmentListener {
	private LinearLayout rootLayout;
	private RelativeLayout canvasRoot;			// 캔버스 루트
	private HlcPictureCanvasScrollView canvasView;
	private ImageView modeImage;				// 모드 변경 아이콘
	private LinearLayout attributeLayout;		// 펜속성 편집 레이아웃
	private View[] penKindIndicators;			// 펜종류 표시 뷰
	private LinearLayout toolPanel;			// 도구창 레이아웃
	private LinearLayout[] colorItems;
	private FrameLayout[] sizeItems;
	private View penColorPreview;
	private View penSizeCircle;
	/**
	 * These three values hold the pen state from before the eraser (kind 4) was chosen, so leaving
	 * the eraser can restore it.
	 */
	private int savedPenKind;			// 지우개로 전환할 때 등의 기존값 저장용
	private int savedPenSize;
	private int savedPenColor;
	/**
	 * Color slot that was long-pressed; onFragmentEvent reads its tag to learn which slot gets the
	 * picked color.
	 */
	private View longPressedView;		// 색상 설정을 위해 선택한 뷰
	/**
	 * Tells onFragmentEvent whether the picked color goes to a pen slot or to the canvas background;
	 * reset to 0 after each pick.
	 */
	private int colorTarget;		// 컬러 대상
	/**
	 * Values for colorTarget; 0 means no pick is pending.
	 */
	private final int colorTargetPen = 1;
	private final int colorTargetBackground = 2;

	/**
	 * Set by startWithImage before launch, read by setupCanvas and cleared in onDestroy, so a
	 * later launch cannot pick up a stale bitmap.
	 */
	protected static String initialPath;					// 시작시에 전달받는 이미지 경로
	protected static Bitmap initialBitmap;					// 생성시에 전달받는 Bitmap 
	private final float unitScale = 1.0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When this returns early, canvasView and the pen views stay null.
		if (introShown || HlcApplication.getInstance() == null) return;
		
		// Order matters: PenColors must be ready before initPenViews loads the slot colors, and
		// the canvas must exist before the saved color, kind and size are applied to it.
		PenColors.init(this);
		setContentView(LayoutIds.draw_canvas_activity);
		rootLayout = (LinearLayout) findViewById(ViewIds.lytRoot);
		canvasRoot = (RelativeLayout) findViewById(ViewIds.lytCanvasRoot);
		bindModeImage();
		setupCanvas();
		initPenViews();
		// Restores the saved pen color with saveValue false, so startup does not write the
		// preference back.
		applyPenColor(PrefsUtils.getInt("57368692476-3", PenColors.currentPenColor), false);
		changePenKind(PrefsUtils.getInt("57368692476-1", 0));
		// Defaults to size index 2; the index also selects one of the eight size slots below, so
		// it must lie in 0..7.
		int sizeIndex = PrefsUtils.getInt("57368692476-2", 2);
		canvasView.setPenSizeByIndex(sizeIndex, false);
		penSizeCircle = new View(this);
		penSizeCircle.setBackgroundResource(DrawableRes.apen_pensize_circle);
		sizeItems[sizeIndex].addView(penSizeCircle);
		// The layout params are read only after addView, because the FrameLayout parent assigns
		// FrameLayout.LayoutParams, which this cast relies on.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) penSizeCircle.getLayoutParams();
		params.width = params.height = ResourceHelper.getDimensionPixelSize(DimenRes.apenPenSizeSelectedWH);
		params.gravity = Gravity.CENTER;

		// draggingMode was decided by setupCanvas, so the toast names the mode the canvas actually
		// started in.
		ScreenMetrics.showToastResWithGravity(this, draggingMode ? ResourceIds.draggingmode : ResourceIds.drawingmode, Gravity.CENTER);

		AdManager.loadBannerThrottled(this, ViewIds.adLayout, 12000L);
	}

	/**
	 * Called by confirmDiscard just before finish; the returned value is not used there.
	 */
	protected boolean prepareExit() {
		return false;
	}

	@Override
	protected void onDestroy() {
		ScreenMetrics.cancelToast();

		// 캔버스 뷰에 적용한 메모리를 해제한다.
		if (canvasView != null) {
			canvasView.release();
		}

		initialBitmap = null;
		initialPath = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// While the eraser is active in drawing mode, Back switches back to the pen kind used
		// before the eraser instead of leaving.
		if (canvasView.isDrawingMode() && canvasView.getPenKind() == 4) {
			ScreenMetrics.showToastRes(this, ResourceIds.change);
			changePenKind(savedPenKind);
			return;
		}
		// A pending tooltip or crop is cancelled first, and drawing mode is restored, before Back
		// can offer to discard.
		if (canvasView.hasTooltip() || canvasView.hasCrop()) {
			canvasView.clearOverlays();
			canvasView.setDrawingMode(true);
			return;
		}
		confirmDiscard();
	}

	@SuppressLint("StaticFieldLeak")
	@Override
	public void onClick(View v) {
		int id = v.getId();

		// 다른 작업이 진행중인 경우에는 해당 조작만 수행하도록 한다.
		if (canvasView.hasTooltip() && id != ViewIds.lytPenTooltip) {
			ScreenMetrics.showToastResWithGravity(this, ResourceIds.photoeditdraw_warning_process_tooltip, Gravity.CENTER);
			return;
		}
		if (canvasView.hasCrop() && id != ViewIds.lytPenImage) {
			ScreenMetrics.showToastResWithGravity(this, ResourceIds.photoeditdraw_warning_process_image, Gravity.CENTER);
			return;
		}

		if (id == ViewIds.imgMode) {
			// draw/drag 모드 변경
			attributeLayout.setVisibility(View.GONE);
			toggleDrawingMode();
			return;
		} else if (id == ViewIds.imgUndo) {
			// 실행취소
			attributeLayout.setVisibility(View.GONE);
			canvasView.undo();
			return;
		} else if (id == ViewIds.imgRedo) {
			// 다시실행
			attributeLayout.setVisibility(View.GONE);
			canvasView.redo();
			return;
		} else if (id == ViewIds.imgBgImage) {
			// 배경 이미지 선택
			attributeLayout.setVisibility(View.GONE);
			showBackgroundMenu();
			return;
		} else if (id == ViewIds.lytPenTooltip) {
			// 툴팁 삽입
			attributeLayout.setVisibility(View.GONE);
			if (canvasView.hasTooltip()) {
				canvasView.showTooltipOptions();
			} else {
				// 드래그 모드로 전환하고
				setDrawingMode(false);
				canvasView.addNewTooltip();
			}
			return;
		} else if (id == ViewIds.lytPenImage) {
			// 스티커 이미지 삽입
			attributeLayout.setVisibility(View.GONE);
			// Tells applyPickedImage that the photo returned under request code 50 is a sticker,
			// not a background.
			imageTarget = ImageTarget.AttachImage;
			CkyPhotoPickerFolderActivity.launch(this, 1, 50);
			return;
		} else if (id == ViewIds.lytPenNormal) {
			// 일반 펜
			toggleAttributes(v,0);
			return;
		} else if (id == ViewIds.lytPenBlur) {
			// 블러 펜
			toggleAttributes(v,1);
			return;
		} else if (id == ViewIds.lytPenEmboss) {
			// 엠보싱 펜
			toggleAttributes(v,2);
			return;
		} else if (id == ViewIds.lytPenWater) {
			// 워터페인팅 펜
			toggleAttributes(v,3);
			return;
		} else if (id == ViewIds.lytPenErase) {
			// 지우개
			toggleAttributes(v,4);
			return;
		} else if (id == ViewIds.lytColor1) {
			// Slots 0 to 7 index colorItems and PenColors.savedPenColors.
			onColorItemClick(v, 0);
			return;
		} else if (id == ViewIds.lytColor2) {
			onColorItemClick(v, 1);
			return;
		} else if (id == ViewIds.lytColor3) {
			onColorItemClick(v, 2);
			return;
		} else if (id == ViewIds.lytColor4) {
			onColorItemClick(v, 3);
			return;
		} else if (id == ViewIds.lytColor5) {
			onColorItemClick(v, 4);
			return;
		} else if (id == ViewIds.lytColor6) {
			onColorItemClick(v, 5);
			return;
		} else if (id == ViewIds.lytColor7) {
			onColorItemClick(v, 6);
			return;
		} else if (id == ViewIds.lytColor8) {
			onColorItemClick(v, 7);
			return;
		} else if (id == ViewIds.lytSize1) {
			// Slots 0 to 7 index sizeItems; the canvas receives the index, not a pixel size.
			selectPenSize(v,0);
			return;
		} else if (id == ViewIds.lytSize2) {
			selectPenSize(v,1);
			return;
		} else if (id == ViewIds.lytSize3) {
			selectPenSize(v,2);
			return;
		} else if (id == ViewIds.lytSize4) {
			selectPenSize(v,3);
			return;
		} else if (id == ViewIds.lytSize5) {
			selectPenSize(v,4);
			return;
		} else if (id == ViewIds.lytSize6) {
			selectPenSize(v,5);
			return;
		} else if (id == ViewIds.lytSize7) {
			selectPenSize(v,6);
			return;
		} else if (id == ViewIds.lytSize8) {
			selectPenSize(v,7);
			return;
		} else if (id == ViewIds.imgCancel) {
			confirmDiscard();
		} else if (id == ViewIds.imgOk) {
			// 편집 내용을 적용한다.
			if (canvasView.hasTooltip()) {
				canvasView.placeTooltip();
			} else if (canvasView.hasCrop()) {
				canvasView.applyCrop();
			}

			// 처리 대기 메시지를 표시한다.
			ScreenMetrics.showToastResWithGravity(this, ResourceIds.msg_plzwait, Gravity.CENTER);

			// 작업 스레드 생성 처리
			new AsyncTask<Void, Void, Void>() {
				Bitmap resultBitmap;
				@Override
				protected Void doInBackground(Void... params) {
					// Runs off the UI thread; only the buffer is taken here, and every view and
					// finish call happens in onPostExecute.
					resultBitmap = canvasView.takeBuffer();
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);

					// A null buffer finishes the screen as cancelled.
					int resultCode = Activity.RESULT_CANCELED;		// 작업취소시에는 RESULT_CANCELED가 전달되도록 한다.
					if (resultBitmap != null) {
						// The buffer is handed to the application extra, which takes it over, so
						// it is recycled only when no buffer came back.
						app.putExtra("6171919-1933", resultBitmap);
						resultCode = Activity.RESULT_OK;
					}

					// 이미지 성공적으로 캐시에 저장한 경우 이곳에서는 해제하지 않는다.
					if (resultCode != Activity.RESULT_OK) {
						BitmapUtils.recycle(resultBitmap);
					}

					HlcDrawCanvasActivity.this.setResult(resultCode);
					HlcDrawCanvasActivity.this.finish();
				}
			}.execute();
			return;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Remembers the slot for onFragmentEvent. Returning false leaves the long press
		// unconsumed, so the slot's click can still fire when the finger is lifted.
		longPressedView = v;
		showColorPicker(colorTargetPen, ResourceIds.backgroundSetting);
		return false;
	}

	// from FragmentEventSource.FragmentListener
	@Override
	public void onFragmentEvent(FragmentEventSource src, int color) {
		if (colorTarget == colorTargetPen) {
			// The slot's tag must parse to an index 0..7; anything else, including a tag that does
			// not parse, ends the handler without a change.
			int colorIndex = CursorUtils.parseIntOrDefault((String) longPressedView.getTag(), -1);
			if (colorIndex < 0 || colorIndex > 7) return;
			longPressedView = ((LinearLayout)longPressedView).getChildAt(0);
			// 현재 색상을 캐시에 저장하고
			PenColors.savedPenColors[colorIndex] = color;
			PrefsUtils.putInt("22379801518" + colorIndex, color);
			GradientDrawable ring2 = (GradientDrawable)colorItems[colorIndex].getChildAt(0).getBackground();
			ring2.setColor(color);
			// 펜 컬러를 적용한다.
			applyPenColor(color, true);
			updatePenColorPreview();
		} else if (colorTarget == colorTargetBackground) {
			// Background color is applied by redrawing the canvas buffer and then invalidating the
			// view.
			canvasView.setBgColor(color);
			canvasView.redrawBuffer();
			canvasView.invalidate();
		}
		// clear the color target
		colorTarget = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (introShown || exiting || isFinishing()) return;
		if (resultCode != Activity.RESULT_OK) return;
		// Only request 50, the photo picker, is handled here; other codes go to the base class.
		if (requestCode != 50) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// The picker's selection comes from the application, not from the intent; only the first
		// entry's path is used.
		ArrayList selectedItems = app.takePendingItems();
		if (selectedItems == null || selectedItems.isEmpty()) return;

		PhotoEntry entry = (PhotoEntry) selectedItems.get(0);
		applyPickedImage(entry.path);
	}

	// ==========================================================================================
	//
	// Custom methods
	//
	// ==========================================================================================

	public static void start(Activity activity, int requestCode) {
		startWithImage(activity, requestCode, null, null);
	}

	/**
	 * 확장된 시작 메소드로, 전달할 이미지와 경로를 저장한 뒤 화면을 시작한다.
	 */
	public static void startWithImage(Activity activity, int requestCode, Bitmap bitmap, String path) {
		// These statics must be set before the intent starts, since the new instance reads them in
		// setupCanvas.
		initialBitmap = bitmap;
		initialPath = path;

		Intent intent = new Intent(activity, HlcDrawCanvasActivity.class);
		AppIntents.startIntentWithResult(activity, intent, requestCode, AnimIds.activity_slideup_100_to_0, AnimIds.activity_hold);
	}

	private void bindModeImage() {
		modeImage = (ImageView) findViewById(ViewIds.imgMode);
	}

	private void setupCanvas() {
		// canvasRoot's child 0 holds the canvas, child 1 the tool panel and child 2 the pen
		// attribute area used by initPenViews.
		LinearLayout layout = (LinearLayout) canvasRoot.getChildAt(0);
		canvasView = new HlcPictureCanvasScrollView(this);

		int canvasHeight = ScreenMetrics.screenHeight;
		// 패키지명으로 실제 광고가 출력될 상태인지 확인한다.
		if (getPackageName().equals("com.valdarex.hlcfree")) {
			canvasHeight -= AdManager.getBannerHeight();
		}
		
		// 전달된 이미지가 있는경우에는 캔버스 시작처리 bitmap으로 전달한다.
		if (initialBitmap != null) {
			int width = initialBitmap.getWidth();
			int height = initialBitmap.getHeight();
			
			// 출력크기를 넘어서는 이미지인 경우에는 출력 크기로 resize 되도록 한다.
			LinearLayout.LayoutParams lp;
			int xPos, yPos;
			
			// 전달된 영역에 맞는 크기로 전달된 이미지를 늘리거나 줄인다.
			Pair<Bitmap, Canvas> pairBitmap;

			// 출력대상 이미지가 있는 경우 전달된 이미지를 출력영역에 맞는 크기로 변환한다.
			int[] newDimensions = BitmapUtils.fitDimensions(ScreenMetrics.screenWidth, canvasHeight, width, height);
			int newWidth = newDimensions[0];
			// When the size is unchanged, no scaled copy is made and the original bitmap goes to
			// the canvas with a null pair.
			if (width == newWidth && height == newDimensions[1]) {
				pairBitmap = null;
			} else {
				height = newDimensions[1];
				pairBitmap = BitmapUtils.createBitmapCanvas(newWidth, height, Color.WHITE);
				BitmapUtils.drawBitmapFull(pairBitmap.second, 0, 0, newWidth, height, initialBitmap, null);
				// The original is recycled and replaced by the scaled copy, so initialBitmap now
				// points at the bitmap the canvas draws on.
				BitmapUtils.recycle(initialBitmap);
				initialBitmap = pairBitmap.first;
				width = newWidth;
			}

			// 이미지가 출력영역보다 작으면 가운데에 배치한다.
			int layoutWidth = ScreenMetrics.screenWidth;
			int layoutHeight;
			// Example: screen width 1080, canvas height 1800 and a 800x600 image give xPos 140 and
			// yPos 600, with a 800x600 layout. A taller image is clamped to the canvas height with
			// yPos 0.
			if (width < layoutWidth) {
				xPos = (layoutWidth - width) / 2;
				layoutWidth = width;
			} else {
				xPos = 0;
			}
			if (height < canvasHeight) {
				yPos = (canvasHeight - height) / 2;
				layoutHeight = height;
			} else {
				yPos = 0;
				layoutHeight = canvasHeight;
			}
			lp = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
			lp.leftMargin = xPos;
			lp.topMargin = yPos;
			canvasView.loadBitmap(layoutWidth, layoutHeight, initialBitmap, width, height, pairBitmap);
			layout.addView(canvasView, lp);
			// 배경화면을 설정한다.
			if (xPos >= 0 || yPos >= 0) {
				Drawable bitmapDrawable = BitmapUtils.createColorDrawable(DrawableRes.trans_pattern);
				layout.setBackgroundDrawable(bitmapDrawable);
			}
			
			// 드로잉/드래깅 모드에 따른 속성값 반영
			draggingMode = (width > ScreenMetrics.screenWidth || height > canvasHeight);
			if (draggingMode) {
				modeImage.setVisibility(View.VISIBLE);
			}
			canvasView.setDrawingMode(!draggingMode);
			return;
		}
		// 기본 캔버스를 생성하도록 한다.
		else {
			// A blank canvas keeps draggingMode false, so it opens in drawing mode.
			canvasView.resetCanvasScaled(ScreenMetrics.screenWidth, canvasHeight, unitScale, Color.WHITE);
			canvasView.setDrawingMode(!draggingMode);
			layout.addView(canvasView);
		}
	}

	private boolean draggingMode;
	private enum ImageTarget {AttachImage, BgImage}
	private ImageTarget imageTarget;

	private void initPenViews() {
		// These circle sizes go into PenColors statics and are read later by selectColorIndex.
		PenColors.selectedSize = ResourceHelper.getDimensionPixelSize(DimenRes.apenColorCircleSelectedWH);
		PenColors.unselectedSize = ResourceHelper.getDimensionPixelSize(DimenRes.apenColorCircleWH);

		toolPanel = (LinearLayout) canvasRoot.getChildAt(1);
		LinearLayout layout = (LinearLayout) canvasRoot.getChildAt(2);
		penKindIndicators = new View[5];
		penKindIndicators[0] = layout.findViewById(ViewIds.viwPenNormalSelected);
		penKindIndicators[1] = layout.findViewById(ViewIds.viwPenBlurSelected);
		penKindIndicators[2] = layout.findViewById(ViewIds.viwPenEmbossSelected);
		penKindIndicators[3] = layout.findViewById(ViewIds.viwPenWaterSelected);
		penKindIndicators[4] = layout.findViewById(ViewIds.viwPenEraseSelected);
		attributeLayout = (LinearLayout) layout.findViewById(ViewIds.lytAttribute);
		LinearLayout colorLayout = (LinearLayout) layout.findViewById(ViewIds.lytColor);
		LinearLayout sizeLayout = (LinearLayout) layout.findViewById(ViewIds.lytSize);

		colorItems = new LinearLayout[8];
		sizeItems = new FrameLayout[8];
		GradientDrawable ring2;
		int penSize, pixels;
		ViewGroup.LayoutParams lp;
		// Each of the color and size rows must have eight children in the same order as the slot
		// indexes.
		for (int i = 0; i < colorItems.length; i++) {
			colorItems[i] = (LinearLayout) colorLayout.getChildAt(i);
			colorItems[i].setOnLongClickListener(this);
			// Each slot's color comes from its own preference key, with the built-in color at that
			// index as the default.
			PenColors.savedPenColors[i] = PrefsUtils.getInt("22379801518" + i, PenColors.penColors[i]);
			ring2 = (GradientDrawable) colorItems[i].getChildAt(0).getBackground();
			ring2.setColor(PenColors.savedPenColors[i]);
			sizeItems[i] = (FrameLayout)sizeLayout.getChildAt(i);
			lp = sizeItems[i].getChildAt(0).getLayoutParams();
			penSize = PenColors.penSizes[i];
			// Each size slot's dot is sized from its dp value, and the pixel value is cached in
			// PenColors.penSizePx.
			pixels = ScreenMetrics.dpToPx(penSize);
			PenColors.penSizePx[i] = pixels;
			lp.height = pixels;
			lp.width = pixels;
		}
	}

	private void toggleAttributes(View v, int penKind) {
		// 펜 모드를 변경한다.
		if (changePenKind(penKind)) {
			return;
		}
		// 펜 종류가 바뀌지 않으면 펜속성 레이아웃의 표시 상태를 바꾼다.
		int state = attributeLayout.getVisibility();
		attributeLayout.setVisibility(state == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	private void onColorItemClick(View v, int index) {
		selectColorIndex(index, true);
	}

	private void selectColorIndex(int selected, boolean saveValue) {
		ViewGroup.LayoutParams lp;
		int size;
		for (int i = 0; i < 8; i++) {
			View v = colorItems[i].getChildAt(0);
			lp = v.getLayoutParams();
			// Only circles whose width differs are resized, so views already at the right size
			// trigger no new layout pass.
			size = (i == selected) ? PenColors.selectedSize : PenColors.unselectedSize;
			if (size != lp.width) {
				lp.height = size;
				lp.width = size;
				v.requestLayout();
			}
		}
		// 색상을 적용한다.
		int color = PenColors.savedPenColors[selected];
		canvasView.setPenColor(color);
		updatePenColorPreview();
		// 변경된 펜색상을 저장한다.
		if (saveValue) {
			PrefsUtils.putInt("57368692476-3", color);
		}
	}

	private void selectPenSize(View v, int selected) {
		((ViewGroup) penSizeCircle.getParent()).removeView(penSizeCircle);
		sizeItems[selected].addView(penSizeCircle);
		canvasView.setPenSizeByIndex(selected, true);
	}

	// 기본 8개 색상에 해당하는 색상이면 해당 위치의 컬러를 선택하고, 그렇지 않으면 해당 색상을 그대로 적용한다.
	private void applyPenColor(int color, boolean saveValue) {
		// The first slot whose saved color matches is selected. With no match, the raw color is
		// applied and the slot highlights stay as they were.
		for (int i = 0; i < 8; i++) {
			if (PenColors.savedPenColors[i] == color) {
				selectColorIndex(i, saveValue);
				updatePenColorPreview();
				return;
			}
		}
		canvasView.setPenColor(color);
		if (saveValue) {
			PrefsUtils.putInt("57368692476-3", color);
		}
	}

	private boolean changePenKind(int newPenKind) {
		int oldPenKind = canvasView.getPenKind();
		// Returning false for an unchanged kind lets toggleAttributes show or hide the panel
		// instead.
		if (oldPenKind == newPenKind) {
			return false;
		}

		// 지우개 모드의 경우에는 적용값을 별도로 관리한다.
		if (newPenKind == 4) {
			savedPenColor = canvasView.getPenColor();
			savedPenSize = canvasView.getPenSize();
			savedPenKind = oldPenKind;
		} else {
			// 이번 변경이 지우개로부터 전환되는 경우에는 해당값을 복원하도록 한다.
			if (oldPenKind == 4) {
				canvasView.setPenSize(savedPenSize);
				canvasView.setPenColor(savedPenColor);	
			}
		}
		// 펜 종류를 변경한다.
		boolean result = canvasView.applyPenKind(newPenKind, false);
		if (result) {
			View penIndicator;
			// Only the new kind's indicator stays visible, and it becomes penColorPreview, the
			// view whose ring shows the pen color.
			for (int i = 0; i < penKindIndicators.length; i++) {
				if (i == newPenKind) {
					penIndicator = penKindIndicators[i];
					penIndicator.setVisibility(View.VISIBLE);
					penColorPreview = penIndicator;
					updatePenColorPreview();
				} else {
					penIndicator = penKindIndicators[i];
					penIndicator.setVisibility(View.INVISIBLE);
				}
			}
			// The eraser draws in white at size index 4; saveValue false keeps the user's saved
			// size preference.
			if (newPenKind == 4) {
				canvasView.setPenColor(Color.WHITE);
				canvasView.setPenSizeByIndex(4, false);
			}
		}
		return result;
	}

	private void confirmDiscard() {
		DialogHelper.showResAlert(this, 0, android.R.drawable.ic_dialog_alert, ResourceIds.notice, ResourceIds.photoeditdraw_edit_cancel, ResourceIds.yes, ResourceIds.no, 0, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int which) {
						// Only the positive button exits; finish is called without setResult here.
						if (which == DialogInterface.BUTTON_POSITIVE) {
							prepareExit();
							finish();
						}
					}
				}, null);
	}

	private void showColorPicker(int target, int title) {
		// Set before the picker opens so onFragmentEvent knows where the chosen color goes.
		colorTarget = target;
		new FragmentEventSource.ColorPickerBuilder(this, title)
			.setTitle(ResourceIds.selectColor)
			.setShowAlpha(true)
			.setPositiveText(ResourceIds.ok)
			.setNegativeText(ResourceIds.cancel)
			.setShowPreview(true)
			.show();
	}

	public void onAttributeCollapsed(int penKind) {
		// Only pen kind 0 hides the attribute panel through this callback.
		if (penKind == 0) {
			attributeLayout.setVisibility(View.GONE);
		}
	}

	private void applyPickedImage(String path) {
		if (imageTarget == ImageTarget.BgImage) {
			Bitmap bgImage = BitmapUtils.decodeScaled(path);
			if (bgImage != null) {
				// 캔버스 크기에 맞춰서 이미지를 가운데 기준으로 자르기 한다.
				Bitmap cropImage = BitmapUtils.centerCrop(bgImage, canvasView.getWidth(), canvasView.getHeight(), 0.5f, 0.5f);
				if (cropImage != null) {
					// When the crop returned a new bitmap, the uncropped one is no longer needed.
					if (cropImage != bgImage) {
						BitmapUtils.recycle(bgImage);
					}
					canvasView.setBgImage(cropImage);
					// The bitmap is recycled right after setBgImage, so setBgImage must not keep a
					// reference to it.
					BitmapUtils.recycle(cropImage);
				} else {
					canvasView.setBgImage(bgImage);
					BitmapUtils.recycle(bgImage);
				}
			}
		} else if (imageTarget == ImageTarget.AttachImage) {
			Bitmap imageBitmap = BitmapUtils.decodeScaled(path);
			if (imageBitmap != null) {
				try {
					if (canvasView.setImage(imageBitmap)) {
						// After a sticker is placed, the screen switches to dragging mode so the
						// sticker can be moved.
						setDrawingMode(false);
					}
				} catch (Exception e) {
					ScreenMetrics.showToast(this, "Error : " + e.toString());
				}
			}
		}
	}

	private void updatePenColorPreview() {
		if (penColorPreview != null) {
			GradientDrawable ring2 = (GradientDrawable)penColorPreview.getBackground();
			// While the eraser is active, the preview shows white and not the pen's color.
			ring2.setColor(canvasView.getPenKind() == 4 ? Color.WHITE : canvasView.getPenColor());
		}
	}

	private void toggleDrawingMode() {
		boolean nextState = !canvasView.isDrawingMode();
		setDrawingMode(nextState);
	}

	public void setDrawingMode(boolean drawingMode) {
		// Setting the mode it already has does nothing, so no toast or icon change follows.
		if (canvasView.isDrawingMode() == drawingMode) return;

		// 이동이 수행되고 있는 상태라면 중지되도록 한다.
		canvasView.setDrawingMode(drawingMode);
		// Stops any scroll still in progress so it does not continue after the mode change.
		canvasView.stopScrolling(false);

		if (drawingMode) {
			modeImage.setImageResource(DrawableRes.ic_border_color_black_48dp);
			ScreenMetrics.showToastRes(this, ResourceIds.drawingmode);
		} else {
			modeImage.setImageResource(DrawableRes.ic_open_with_black_48dp);
			ScreenMetrics.showToastRes(this, ResourceIds.draggingmode);

		}
	}

	private void showBackgroundMenu() {
		final ItemAdapter adapter = new ItemAdapter(this);
		int textColor = (app.isDarkTheme() ? Color.DKGRAY : Color.WHITE);
		
		// The order of these five items fixes the which values handled below.
		adapter.add(new ListItem.Builder(this).setText(ResourceIds.background1).setIcon(DrawableRes.spen_bg1).setColor(textColor).build());
		adapter.add(new ListItem.Builder(this).setText(ResourceIds.background2).setIcon(DrawableRes.spen_bg2).setColor(textColor).build());
		adapter.add(new ListItem.Builder(this).setText(ResourceIds.background3).setIcon(DrawableRes.spen_bg3).setColor(textColor).build());
		adapter.add(new ListItem.Builder(this).setText(ResourceIds.selectColor).setIcon(DrawableRes.spen_bg_color).setColor(textColor).build());
		adapter.add(new ListItem.Builder(this).setText(ResourceIds.selectPhoto).setIcon(DrawableRes.ic_filter_black_36dp).setColor(textColor).build());

		new AlertBuilder.DialogBuilder(this)
			.setTitle(ResourceIds.backgroundSetting)
			.setAdapter(adapter, new AlertBuilder.ItemClickListener() {
				@Override
				public void onItemSelected(AlertBuilder b, View v, int which, CharSequence text) {
					if (which == 0 || which == 1 || which == 2) {
						// The three background ids must be consecutive for spen_bg1 plus which to
						// select the right one.
						canvasView.setBgImage(DrawableRes.spen_bg1 + which);
					} else if (which == 3) {
						// 배경화면없이 색만 채우기
						showColorPicker(colorTargetBackground, ResourceIds.backgroundSetting);
					} else if (which == 4){
						// 기기에 저장된 사진 선택
						imageTarget = ImageTarget.BgImage;
						CkyPhotoPickerFolderActivity.launch(HlcDrawCanvasActivity.this, 1, 50);
					}		
					// The dialog is dismissed after any item, including the two that open a
					// picker.
					b.dismiss();
				}
			})
			.show();
	}
}
