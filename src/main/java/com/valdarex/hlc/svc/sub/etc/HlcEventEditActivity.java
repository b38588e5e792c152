/*
 * Runs the screen for creating a calendar event or editing an existing one: title, comment, solar
 * or lunar date, yearly or monthly repeat, alarm with vibration and sound, color, category and up
 * to ten photos. startEdit hands the event over through a static field, and startNew passes a
 * category and date as intent extras. onCreate picks the mode and builds a working copy in event,
 * then initViews fills the views from it. Each click handler changes that working copy. The done
 * button validates it, writes the photo list into its option JSON, saves it, schedules the alarm
 * and returns a result code. Photo files are tracked in two lists: one is removed on cancel, the
 * other only after a save or delete.
 */
package com.valdarex.hlc.svc.sub.etc;

import alarm.AlarmEvent;
import alarm.CalendarEvent;
import alarm.CalendarEventStore;

import app.calendar.AnimIds;
import app.calendar.ColorRes;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.calendar.ViewIds;

import app.constants.ResourceTables;

import app.dialog.AlarmTimePickerDialog;
import app.dialog.DatePickerDialog2;
import app.dialog.DialogHelper;

import app.helper.ConfigUtil;

import app.photo2.PhotoEntry;
import app.photo2.ThumbnailGenerator;

import app.store.Category;
import app.store.CategoryCache;
import app.store.ImageFile;

import app.util.AppIntents;
import app.util.BitmapUtils;
import app.util.CursorUtils;
import app.util.FileUtils;
import app.util.LogUtils;
import app.util.LunarCalendar;
import app.util.PrefsUtils;
import app.util.ResourceHelper;
import app.util.FeedbackHelper;

import ads.banner.AdManager;

import app.widget.WidgetUpdater;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import screen.ScreenMetrics;

import app.toast.ToastHelper;
import ui.ToolbarBuilder;

import com.valdarex.hlc.base.activity.HlcBaseActivity;
import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.misc.photo.CkyPhotoPickerFolderActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the date and time picker callback and as the click listener for the color cells built
 * in createColorCells; onClick routes each click by view id range.
 */
public final class HlcEventEditActivity extends HlcBaseActivity
		implements DatePickerDialog2.Callback, AlarmTimePickerDialog.TimeSetListener, View.OnClickListener {

	private LinearLayout rootLayout;
	private EditText titleEdit;
	private EditText commentEdit;
	private TextView titleLimitText;
	private TextView commentLimitText;
	private TextView dateValueText;
	private TextView categoryText;
	private TextView alarmText;
	private ImageView alarmImage;
	private RelativeLayout colorLayout;
	private LinearLayout colorPickerLayout;
	/**
	 * Holds only the 15 colored cells, not the transparent one, so index i lines up with
	 * colorValues[i] and roundRectArray entry i.
	 */
	private RelativeLayout[] colorCells;
	private ImageView repeatYearlyImage;
	private ImageView repeatMonthlyImage;
	private LinearLayout notiTypeLayout;
	private ImageView notiVibrationImage;
	private ImageView notiSoundImage;
	private TextView photoCountText;
	private LinearLayout photosLayout1To5;
	private LinearLayout photosLayout6To10;

	// 색상 목록
	private int[] colorValues;

	// 선택된 날짜
	private int[] defaultDate;
	// 카테고리
	private Category category;
	/**
	 * Built lazily by onClickCtg, with each category title prefixed by "#" and a final "+add"
	 * entry; it is set back to null after a category is added so the next opening rebuilds it.
	 */
	private String[] categoryNames;
	private DialogHelper.InputHolder addCategoryDialog;

	// 사진
	private final int maxPhotoCount = 10;
	/**
	 * PhotoEntry objects in display order; onClickPhoto uses a slot's tag as an index into this
	 * list.
	 */
	private ArrayList photos;
	/**
	 * Exactly ten slot ImageViews, filled once in initViews; slot i carries tag i, and onDestroy
	 * walks all ten.
	 */
	private ArrayList photoViews;
	private ArrayList photoLayouts;

	// 편집 중인 이벤트 정보
	private CalendarEvent event;
	// 편집 시 기존 이벤트 정보
	private CalendarEvent originalEvent;
	/**
	 * True only when onCreate found a pendingEvent, meaning the screen was opened through
	 * startEdit.
	 */
	private boolean editMode;
	/**
	 * Set only by a successful rotatePhoto, so a save reports RESULT_OK even when the event fields
	 * still equal the original and only photo files changed.
	 */
	private boolean modified;
	/**
	 * Static hand-off from startEdit to onCreate; onCreate clears it after reading, so a later
	 * startNew launch does not open in edit mode.
	 */
	private static CalendarEvent pendingEvent;

	/**
	 * Together with deleted, decides in onDestroy whether tempFiles are removed and whether
	 * clearPhotos deletes the remaining photo files.
	 */
	private boolean saved;
	private boolean deleted;
	/**
	 * Directory for rotated photos; clearPhotos and addTempFile do nothing while it is null.
	 */
	private String photoDir;
	/**
	 * Files of photos removed during an edit; they are kept until the screen ends so that
	 * cancelling leaves the stored event's photos in place.
	 */
	private ArrayList tempFiles;

	// 라운드 사각형 타입 배열
	private TypedArray roundRectArray;

	// 키보드 보이는 상태인지 저장
	private boolean keyboardVisible;

	private final int photosPerRow = 5; 	// 한 줄당 사진 개수

	/** Title Bar 좌우측 버튼 눌렀을 경우 호출되는 리스너 */
	View.OnClickListener titleBarListener = new View.OnClickListener() {
		// Every path ends in finish() except the validation and save-failure paths, which return
		// early and keep the screen open so the user can correct the input.
		public void onClick(View v) {
			hideKeyboard();
			int viewID = v.getId();

			// 완료 버튼
			if (viewID == ViewIds.viewPagerFrgmntTitleRightImgBtn) {
				// 1. 타이틀 미입력시 알람 주기
				String title = CursorUtils.getTextOrNull(titleEdit);
				// An empty title shakes the title box and shows a notice; after one second the
				// field regains focus and the keyboard is shown.
				if (CursorUtils.isNullOrEmpty(title)) {
					FeedbackHelper.shakeView(HlcEventEditActivity.this, findViewById(ViewIds.titleInputLayout), 500L);
					ToastHelper.showMessageRes(HlcEventEditActivity.this, ResourceIds.notice, ResourceIds.msg_plz_enter_title, 0);
					new Handler().postDelayed(new Runnable() {
						public void run() {
							titleEdit.requestFocus();
							ScreenMetrics.showKeyboard(HlcEventEditActivity.this, titleEdit);
						}
					}, 1000);
					return;
				}

				// 2. 날짜 미입력시 알람 주기
				if (!event.isRepeatDisplayable()) {
					FeedbackHelper.shakeView(HlcEventEditActivity.this, findViewById(ViewIds.lytDate), 500L);
					ToastHelper.showMessageRes(HlcEventEditActivity.this, ResourceIds.notice, ResourceIds.plzEnterDate, 0);
					return;
				}

				// 3. 변수에 저장
				event.title = title;
				event.comment = CursorUtils.getTextOrNull(commentEdit);

				// 4. 사진 정보 JSON 저장
				JSONObject jo = CursorUtils.parseJsonObject(event.option);
				// Keeps only photos whose image file still exists, storing just the file name. For
				// example, paths a.jpg (present) and b.jpg (missing) give
				// photo=[{fileName:"a.jpg"}] and currPhoto="a.jpg".
				if (photos != null && !photos.isEmpty()) {
					JSONArray photoArray = new JSONArray();
					PhotoEntry pe;
					String fileName;
					for (Object object : photos) {
						pe = (PhotoEntry) object;
						fileName = pe.path;
						if (FileUtils.existsAs(fileName, false)) {
							JSONObject photoObject = new JSONObject();
							fileName = FileUtils.getFileName(fileName);
							CursorUtils.putJsonString(photoObject, "fileName", fileName);
							photoArray.put(photoObject);
						}
					}
					int photoArrayLength = photoArray.length();
					if (photoArrayLength > 0) {
						JSONObject photoObject = null;
						String mainFileName = null;
						// currPhoto is the first entry with a non-empty file name.
						for (int i = 0; i < photoArrayLength; i++) {
							photoObject = photoArray.optJSONObject(i);
							if (photoObject != null) {
								mainFileName = photoObject.optString("fileName");
								if (TextUtils.isEmpty(mainFileName) == false)
									break;
							}
						}
						CursorUtils.putJsonString(jo, "currPhoto", mainFileName);
						CursorUtils.putJsonValue(jo, "photo", photoArray);
					}
				} else {
					// With no photos left, both keys are removed so that removing every photo also
					// clears them from the saved option.
					jo.remove("currPhoto");
					jo.remove("photo");
				}

				// JSONObject 변수에 저장
				event.setOptionJson(jo, false);

				// 5. Activity 종료 (변경된 내용으로 DB에 update하고 Activity 종료)
				Intent resultIntent = new Intent();
				if (editMode) {
					// The result type tells the caller what happened: 1 for a new event, 2 for an
					// edit and 3 for a delete.
					resultIntent.putExtra("resultok_type", 2);

					// 변경된 사항이 있는 경우 DB update하고 result OK로 종료
					if (originalEvent.equals(event)) {
						// With equal fields nothing is written; the result is still OK if a photo
						// was rotated, otherwise CANCELED.
						if (modified)
							setResult(Activity.RESULT_OK, resultIntent);
						else
							setResult(Activity.RESULT_CANCELED, resultIntent);
					} else {
						if (event.save() == false) {
							DialogHelper.showSimpleAlert(
								    HlcEventEditActivity.this,
								    0, DrawableRes.ic_launcher, ResourceIds.notice,
								    ResourceIds.msg_failed_to_store_data, ResourceIds.ok, null, null);
							return;
						} else {
							// The alarm is rescheduled only when its value changed: the old
							// schedule is cancelled by id, and a new one is made only if the alarm
							// is still on.
							if (event.alarm != originalEvent.alarm) {
								AlarmEvent.cancelEvent(app, originalEvent.id);
								if (event.alarm != 0)
									AlarmEvent.scheduleRule(app, event);
							}

							// originalEvent is the same object the caller passed to startEdit, so
							// assign makes the saved values visible to the caller.
							originalEvent.assign(event);
							setResult(Activity.RESULT_OK, resultIntent);
							saved = true;
							WidgetUpdater.updateWidgets(app);
						}
					}
				} else {
					// A new event is saved first, and only on success is its alarm scheduled, the
					// event added to the store and the event returned in the result intent.
					if (event.save() == false) {
						DialogHelper.showSimpleAlert(
							    HlcEventEditActivity.this,
							    0, DrawableRes.ic_launcher, ResourceIds.notice,
							    ResourceIds.msg_failed_to_store_data, ResourceIds.ok, null, null);
						return;
					} else {
						if (event.alarm != 0)
							AlarmEvent.scheduleRule(HlcApplication.getOrAttachInstance(HlcEventEditActivity.this), event);
						CalendarEventStore.getInstance(HlcEventEditActivity.this).addEvent(event);
						resultIntent.putExtra("resultok_type", 1);
						resultIntent.putExtra("542374410421233", event);
						setResult(Activity.RESULT_OK, resultIntent);
						saved = true;
						WidgetUpdater.updateWidgets(app);
					}
				}
			}
			// 취소 버튼
			else if (viewID == ViewIds.viewPagerFrgmntTitleLeftImgBtn) {
				// Cancel removes only the cacheFiles from this session's picks; tempFiles are left
				// alone, so the stored event keeps its photos.
				deleteTempFiles();
			}

			// 액티비티 종료
			finish();
		}
	};

	/**
	 * Must run after onCreate has set editMode and event, because the title bar text and every
	 * field value depend on them.
	 */
	private void initViews() { // 데이터를 읽어서 화면에 설정한다.

		rootLayout = (LinearLayout)findViewById(ViewIds.lytAllTodayMain);

		// Title Bar
		setupTitleBar();

		applyBarColor();

		// 내용 입력 EditText 초기화
		titleEdit = (EditText)rootLayout.findViewById(ViewIds.edtTitle);
		commentEdit = (EditText)rootLayout.findViewById(ViewIds.commentInputEditText);

		// 제목 길이 제한
		titleLimitText = (TextView)rootLayout.findViewById(ViewIds.titleHeadLimitTextView);
		titleLimitText.setText("0 / 48");
		titleLimitText.setVisibility(View.VISIBLE);
		// The filter caps input at 48 characters, and the watcher keeps the counter in step;
		// Math.min guards the counter display.
		titleEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(48) });
		titleEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				titleLimitText.setText(Math.min(48, s.length()) + " / 48");
			}
			public void afterTextChanged(Editable s) {}
		});

		// 내용 길이 제한
		commentLimitText = (TextView)rootLayout.findViewById(ViewIds.commentHeadLimitTextView);
		commentLimitText.setText("0 / 128");
		commentLimitText.setVisibility(View.VISIBLE);
		commentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(128) });
		commentEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				commentLimitText.setText(Math.min(128, s.length()) + " / 128");
			}
			public void afterTextChanged(Editable s) {}
		});

		// 배열 초기화
		roundRectArray = getResources().obtainTypedArray(SolarTermIds.roundRects);
		int[] thumbColors = ResourceTables.thumbColors;
		colorValues = new int[thumbColors.length];
		for (int i = 0, length = thumbColors.length; i < length; i++)
			colorValues[i] = ResourceHelper.getColor(ResourceTables.thumbColors[i]);

		// 색상 선택 위젯
		colorLayout = (RelativeLayout)findViewById(ViewIds.lytColor);
		colorPickerLayout = (LinearLayout)findViewById(ViewIds.lytColorPicker);

		// 색상 선택 Cell
		colorCells = createColorCells(
				rootLayout,
				ViewIds.lytLineColor,
				ViewIds.eventColor01ORANGE,
				DrawableRes.rs_empty);

		// 날짜
		dateValueText = (TextView)rootLayout.findViewById(ViewIds.txtDateValue);

		// Alarm
		alarmText = (TextView)rootLayout.findViewById(ViewIds.txtAlarm);
		alarmImage = (ImageView)rootLayout.findViewById(ViewIds.imgAlarm);
		notiTypeLayout = (LinearLayout)rootLayout.findViewById(ViewIds.lytNotiType);
		notiVibrationImage = (ImageView)notiTypeLayout.findViewById(ViewIds.imgNotiVibration);
		notiSoundImage = (ImageView)notiTypeLayout.findViewById(ViewIds.imgNotiSound);

		// 사진
		photos = new ArrayList(maxPhotoCount);
		photoViews = new ArrayList(maxPhotoCount);
		photoLayouts = new ArrayList(maxPhotoCount);
		photoCountText = (TextView)rootLayout.findViewById(ViewIds.photoCount);	// 사진 개수
		photosLayout1To5 = (LinearLayout)rootLayout.findViewById(ViewIds.photos_1_5_layout);
		String photoDescFormat = getString(ResourceIds.selectPhoto);
		// Slots are found as photo01 + i, so the five ids must be consecutive; the description
		// suffix is 1-based, so slot 0 gets "...1".
		for (int i = 0, j = 1; i < photosPerRow; i++, j++) {
			LinearLayout layout = (LinearLayout)photosLayout1To5.findViewById(ViewIds.photo01 + i);
			layout.setTag(i);
			ImageView imgView = (ImageView)layout.getChildAt(0);
			imgView.setTag(i);
			imgView.setContentDescription(photoDescFormat + j);
			photoViews.add(imgView);
			photoLayouts.add(layout);
		}
		photosLayout6To10 = (LinearLayout)rootLayout.findViewById(ViewIds.photos_6_10_layout);
		// The second row continues the numbering: tags 5 to 9 and descriptions 6 to 10.
		for (int i = 0, j = photosPerRow, k = photosPerRow + 1; i < photosPerRow; i++, j++, k++) {
			LinearLayout layout = (LinearLayout)photosLayout6To10.findViewById(ViewIds.photo06 + i);
			layout.setTag(j);
			ImageView imgView = (ImageView)layout.getChildAt(0);
			imgView.setTag(j);
			imgView.setContentDescription(photoDescFormat + k);
			photoViews.add(imgView);
			photoLayouts.add(layout);
		}

		// 값 변수
		String dateText = null;
		boolean repeatYealy = false;
		boolean repeatMonthly = false;

		// 편집일 경우
		if (editMode) {
			titleEdit.setText(event.title);
			commentEdit.setText(event.comment);

			// 삭제 버튼
			rootLayout.findViewById(ViewIds.btnDelete).setVisibility(View.VISIBLE);

			// Alarm
			alarmText = (TextView)findViewById(ViewIds.txtAlarm);
			alarmImage = (ImageView)findViewById(ViewIds.imgAlarm);
			// A non-null timeParts means an alarm is set, so the switch, its time text and the
			// notification options are shown.
			if (event.timeParts != null) {
				alarmImage.setImageResource(DrawableRes.btn_switch_on);
				alarmText.setText(Html.fromHtml(event.getDisplayHtml(this)));
				notiTypeLayout.setVisibility(View.VISIBLE);
				notiVibrationImage.setImageResource(
						event.isVibration() ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
				notiSoundImage.setImageResource(
						event.isSound() ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
			}

			dateText = event.isSolar() ? event.getSolarDisplayString() : event.getLunarDisplayString();
			repeatYealy = event.isYearlyRepeat();
			repeatMonthly = event.isMonthlyRepeat();
			
			// JSON에서 photo 정보 읽어서 photos 변수에 저장
			loadPhotosFromJson();

		} else {
			// onCreate always gives defaultDate a value for a new event. dayOfWeek returns a
			// 1-based day, so the -1 indexes the zero-based name array.
			if (defaultDate != null) {
				event.setSolarDateArray(defaultDate, true);
				dateText = String.format(
						"%d년 %d월 %d일 %s (양력)",
						defaultDate[0], defaultDate[1], defaultDate[2],
						LunarCalendar.shortDayOfWeekNames[
								LunarCalendar.dayOfWeek(defaultDate[0], defaultDate[1], defaultDate[2]) - 1]);
			}
			// New events start with the last color chosen in onClickColor2, which writes the same
			// preference key, or with yellow if none was chosen.
			event.setColor(PrefsUtils.getInt("081725030", ResourceHelper.getColor(ColorRes.thumbYellow)));
		}

		// 선택된 색상
		for (int i = 0, length = ResourceTables.thumbColors.length; i < length; i++) {
			if (event.color == colorValues[i]) {
				colorLayout.setBackgroundResource(roundRectArray.getResourceId(i, 0));
				break;
			}
		}

		// 날짜
		dateValueText.setText(dateText);

		// 매년 반복
		repeatYearlyImage = (ImageView)rootLayout.findViewById(ViewIds.imgRepeatYealy);
		repeatYearlyImage.setImageResource(repeatYealy ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

		// 매월 반복
		repeatMonthlyImage = (ImageView)rootLayout.findViewById(ViewIds.imgRepeatMonthly);
		repeatMonthlyImage.setImageResource(repeatMonthly ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

		// 선택된 카테고리
		category = CategoryCache.getById(event.category);
		categoryText = (TextView)rootLayout.findViewById(ViewIds.txtCtgValue);
		// An unknown category id leaves the text empty.
		categoryText.setText(category != null ? category.title : null);

		// 사진 ImageView 표시하기
		refreshPhotoViews();

		// 광고 불러오기
		AdManager.loadBannerThrottled(this, ViewIds.adLayout, 12000L);

		// 키보드 보임 여부를 클래스 변수에 저장한다.
		final Rect rect = new Rect();
		// Treats the keyboard as open when the visible frame's bottom sits more than 15% of the
		// root height above the bottom. For example, a root of 2000 px with a frame bottom of 1200
		// gives a gap of 800, which exceeds 300, so the keyboard counts as visible. The bottom
		// cancel button reads this flag.
		rootLayout.getViewTreeObserver()
			.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					if (rootLayout != null) {
						rootLayout.getWindowVisibleDisplayFrame(rect);
						final int screenHeight = rootLayout.getRootView().getHeight();
						final int heightDifference = screenHeight - rect.bottom;
						keyboardVisible = (heightDifference > (screenHeight * 0.15));
					}
				}
			});
	}
	
	/**
	 * The transparent cell takes colorResId0 as its view id, and colored cell i takes
	 * colorResId1st + i; onClick relies on exactly these ids to route color clicks.
	 */
	private RelativeLayout[] createColorCells(View rootView, int layoutId, int colorResId1st, int colorResId0) {
		LinearLayout layout = (LinearLayout)rootView.findViewById(layoutId);
		int cellWidthHeight = ResourceHelper.getDimensionPixelSize(DimenRes.colorPickCellWidthHeight);
		LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(cellWidthHeight, cellWidthHeight);
		cellLayoutParams.rightMargin = ResourceHelper.getDimensionPixelSize(DimenRes.colorPickCellMarginRight);

		// 투명 선택 Cell
		RelativeLayout noColorCell = (RelativeLayout)View.inflate(this, LayoutIds.colorpick_cell, null);
		noColorCell.setId(colorResId0);
		noColorCell.setOnClickListener(this);
		noColorCell.getChildAt(0).setBackgroundResource(colorResId0);
		layout.addView(noColorCell, cellLayoutParams);

		// 나머지 컬러 Cell 생성
		int thumbColorCount = 15;
		RelativeLayout[] cells = new RelativeLayout[thumbColorCount];
		for (int i = 0; i < thumbColorCount; i++) {
			RelativeLayout cell = (RelativeLayout)View.inflate(this, LayoutIds.colorpick_cell, null);
			cells[i] = cell;
			cell.setId(colorResId1st + i);
			cell.setOnClickListener(this);
			cell.getChildAt(0).setBackgroundResource(roundRectArray.getResourceId(i, 0));
			if (i + 1 == thumbColorCount)
				cellLayoutParams.leftMargin = cellLayoutParams.rightMargin;
			layout.addView(cell, cellLayoutParams);
		}

		return cells;
	}

	/**
	 * Always recycles the bitmaps; files are removed only when delete is true, which onDestroy
	 * passes after the event was deleted.
	 */
	private void clearPhotos(boolean delete) {
		if (photos != null && !photos.isEmpty() && (photoDir != null)) {
			for (Object photo : photos) {
				if (delete) {
					((PhotoEntry)photo).deleteImageFile();
					((PhotoEntry)photo).deleteThumbnailFile();
				}
				((PhotoEntry)photo).recycleBitmaps();
			}
			photos.clear();
		}
	}

	/**
	 * Rotates the full image, saves it under a new timestamped name with a "_thumb" square
	 * thumbnail, and swaps the thumbnail into the photo's slot. It then deletes the old files and
	 * moves the new ones onto the old paths, so the entry's names in the event JSON stay valid.
	 * Failures show E:1 (rotate), E:2 (save) or E:3 (thumbnail).
	 */
	private void rotatePhoto(PhotoEntry photo, int degree) {
		Bitmap bm = BitmapFactory.decodeFile(photo.path);
		if (bm == null)
			return;

		Bitmap rotatedBitmap = BitmapUtils.rotate(bm, degree);
		if (rotatedBitmap == null || rotatedBitmap == bm) {
			ScreenMetrics.showToast(this, getString(ResourceIds.photoRotationError) + "(E:1)", Gravity.CENTER);
		} else {
			String filePath = photoDir + System.currentTimeMillis() + ".jpg";
			if (BitmapUtils.saveAsJpeg(rotatedBitmap, filePath)) {
				String fileName = filePath + "_thumb";
				Bitmap newThumb = null;
				if ((newThumb = BitmapUtils.squareThumbnail(rotatedBitmap)) != null) {
					BitmapUtils.saveAsJpeg(newThumb, fileName);
					int index = photos.indexOf(photo);
					if (index != -1) {
						ImageView photoImgView = (ImageView)photoViews.get(index);
						BitmapUtils.recycleView(photoImgView);
						photoImgView.setImageBitmap(newThumb);
						photoImgView.setBackgroundResource(DrawableRes.btn_add_photo);
					}
					photo.setPrimaryBitmap(newThumb, true);
					// 이전 파일 삭제하고 새로 저장한다.
					photo.deleteThumbnailFile();
					photo.deleteImageFile();
					if (TextUtils.isEmpty(photo.path) || TextUtils.equals(filePath, photo.path)) {
						photo.path = filePath;
					} else {
						// 이전 파일 위, 원본 사진 (PhotoEntry path)
						FileUtils.moveFileByPath(filePath, photo.path);
					}
					if (TextUtils.isEmpty(photo.fileName) || TextUtils.equals(fileName, photo.fileName)) {
						photo.fileName = fileName;
					} else {
						// 이전 파일 위, 썸네일 사진 (PhotoEntry fileName)
						FileUtils.moveFileByPath(fileName, photo.fileName);
					}
					modified = true;
				} else {
					ScreenMetrics.showToast(this, getString(ResourceIds.photoRotationError) + "(E:3)", Gravity.CENTER);
				}
			} else {
				ScreenMetrics.showToast(this, getString(ResourceIds.photoRotationError) + "(E:2)", Gravity.CENTER);
			}
		}

		// Runs on every path after decoding; rotatedBitmap may be null or the same object as bm.
		BitmapUtils.recycle(rotatedBitmap);
		BitmapUtils.recycle(bm);
		photo.setSecondaryBitmap(null, true);
	}

	/**
	 * Child 1 of each cell is the selection mark; passing -1 hides every mark.
	 */
	private void selectColorCell(int selectedPos) {
		for (int i = 0; i < 15; i++) {
			colorCells[i].getChildAt(1).setVisibility(selectedPos == i ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The event is handed over through the static pendingEvent rather than an intent extra; the
	 * request code is 46.
	 */
	public static boolean startEdit(final Activity activity, CalendarEvent event) {
		Intent intent = new Intent(activity, HlcEventEditActivity.class);
		pendingEvent = event;
		return AppIntents.startIntentWithResult(
				activity,
				intent,
				46,
				AnimIds.activity_slideup_100_to_0,
				AnimIds.activity_hold);
	}

	/**
	 * The date is attached only when it has at least year, month and day; otherwise onCreate falls
	 * back to today.
	 */
	public static boolean startNew(final Activity activity, int categoryId, int[] selectedDate) {
		Intent intent = new Intent(activity, HlcEventEditActivity.class);
		intent.putExtra("542374410421231", categoryId);
		if (selectedDate != null && selectedDate.length >= 3)
			intent.putExtra("542374410421232", selectedDate);
		return AppIntents.startIntentWithResult(
				activity,
				intent,
				46,
				AnimIds.activity_slideup_100_to_0,
				AnimIds.activity_hold);
	}

	private void setupTitleBar() {
		ToolbarBuilder bar = new ToolbarBuilder(this, rootLayout, titleBarListener);
		bar.setTitle(editMode ? ResourceIds.editEvent : ResourceIds.enterEvent);
		bar.setLeftIcon(DrawableRes.icons8_arrow_pointing_left);
		bar.setRightIcon(DrawableRes.icons8_checkmark_filled);
	}

	/**
	 * Packs every photo that has a thumbnail into the first slots, counting them in i; the second
	 * row appears once the fifth slot is filled. The remaining slots are cleared, the first empty
	 * one shows as the add button and the rest are hidden. For example, 3 photos fill slots 0 to
	 * 2, show the add button in slot 3, hide slots 4 to 9 and set the text to "3/10".
	 */
	private void refreshPhotoViews() {
		FileUtils.noOp(photoDir);
		int i = 0;
		if (!photos.isEmpty()) {
			PhotoEntry photo;
			for (int j = 0, length = photos.size(); j < length; j++) {
				photo = (PhotoEntry)photos.get(j);
				if (photo.thumbnail != null) {
					ImageView imgView = (ImageView)photoViews.get(i);
					BitmapUtils.recycleView(imgView);
					imgView.setBackgroundColor(Color.TRANSPARENT);
					imgView.setImageBitmap(photo.thumbnail);
					((LinearLayout)photoLayouts.get(i)).setVisibility(View.VISIBLE);
					if (++i == maxPhotoCount / 2)
						photosLayout6To10.setVisibility(View.VISIBLE);
				}
			}
		}

		for (int j = i; j < maxPhotoCount; j++) {
			ImageView imgView = (ImageView)photoViews.get(j);
			BitmapUtils.recycleView(imgView);
			imgView.setImageBitmap(null);
			imgView.setBackgroundResource(DrawableRes.btn_add_photo);
			((LinearLayout)photoLayouts.get(j)).setVisibility(i == j ? View.VISIBLE : View.INVISIBLE);
		}

		photoCountText.setText(String.format("%d/%d", i, maxPhotoCount));
	}

	private void hideKeyboard() {
		ScreenMetrics.hideKeyboard(this, titleEdit);
		ScreenMetrics.hideKeyboard(this, commentEdit);
	}

	/**
	 * Turning the alarm on sets the time to now and opens the picker. timeParts[1] holds the hour
	 * on a 24-hour clock and is compared with 12 to choose AM (0) or PM (1). Either way, both
	 * notification switches are drawn off.
	 */
	public void onClickAlarm(View view) {
		int viewId = view.getId();
		if (viewId == ViewIds.imgAlarm || viewId == ViewIds.txtAlarm) {
			if (event.alarm == 0) {
				event.setToNow();
				alarmText.setText(Html.fromHtml(event.getDisplayHtml(this)));
				alarmImage.setImageResource(DrawableRes.btn_switch_on);
				notiTypeLayout.setVisibility(View.VISIBLE);
				AlarmTimePickerDialog.show2(
						this, this, 0,
						new int[] {event.timeParts[0], event.getHour12(), event.timeParts[2]},
						event.timeParts[1] < 12 ? 0 : 1);
			} else {
				event.setAlarm(0);
				alarmImage.setImageResource(DrawableRes.btn_switch_off);
				alarmText.setText("-- -- -- : --");
				notiTypeLayout.setVisibility(View.GONE);
			}
			notiVibrationImage.setImageResource(DrawableRes.btn_switch_off);
			notiSoundImage.setImageResource(DrawableRes.btn_switch_off);
		}
	}
	public void onClickAlarmNotiType(View view) {
		int viewId = view.getId();
		if (viewId == ViewIds.imgNotiVibration) {
			// Each switch flips its flag on the event and redraws from the new value.
			event.setVibration(!event.isVibration());
			notiVibrationImage.setImageResource(
					event.isVibration() ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
		} else if (viewId == ViewIds.imgNotiSound) {
			event.setSound(!event.isSound());
			notiSoundImage.setImageResource(
					event.isSound() ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
		}
		hideKeyboard();
	}

	public void onClickClearTitle(View view) {
		titleEdit.setText(null);
		ScreenMetrics.showKeyboard(this, titleEdit);
	}

	/**
	 * On opening, the current color's cell is marked and the strip scrolls to it after 250 ms,
	 * once layout has placed the cells; the strip's child 0 is the transparent cell.
	 */
	public void onClickColor(View view) {
		if (colorPickerLayout.getVisibility() == View.GONE) {
			for (int i = 0, length = colorValues.length; i < length; i++) {
				if (event.color == colorValues[i]) {
					selectColorCell(i);
					final View cell = ((LinearLayout) rootLayout.findViewById(ViewIds.lytLineColor)).getChildAt(i);
					rootLayout.postDelayed(new Runnable() {
						public void run() {
							((HorizontalScrollView)rootLayout.findViewById(ViewIds.scrLineColor))
								.smoothScrollTo(cell.getRight(), 0);
						}
					}, 250);
					break;
				}
			}
			colorPickerLayout.setVisibility(View.VISIBLE);
		} else {
			colorPickerLayout.setVisibility(View.GONE);
		}
	}

	public void onClickCtg(View view) {
		// 항목 배열에 담기
		if (categoryNames == null) {
			int catgCount = CategoryCache.list.size();
			String[] items = new String[catgCount + 1];
			for (int i = 0; i < catgCount; i++)
				items[i] = "#" + ((Category)CategoryCache.list.get(i)).title;
			items[catgCount] = "+" + getString(ResourceIds.add1);
			categoryNames = items;
		}

		DialogHelper.showItemsDialogRes(
				HlcEventEditActivity.this,
				0, android.R.drawable.ic_dialog_info, ResourceIds.category,
				categoryNames, ResourceIds.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A negative value is a button press, not a list item; an index equal to
						// the category count is the final "+add" entry.
						if (which < 0)
							return;
						// 카테고리 추가
						ArrayList categories = CategoryCache.list;
						if (categories.size() == which) {
							addCategoryDialog = DialogHelper.showInputDialogRes(
									HlcEventEditActivity.this,
									0,
									android.R.drawable.ic_input_add,
									ResourceIds.addCategory,
									ResourceIds.plzEnterNewCtgName,
									null,
									InputType.TYPE_CLASS_TEXT,
									ResourceIds.ok,
									ResourceIds.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											EditText et = addCategoryDialog.editText;
											addCategoryDialog = null;
											if (which == DialogInterface.BUTTON_POSITIVE) {
												String newCategory = CursorUtils.getTextOrNull(et);
												if (TextUtils.isEmpty(newCategory)) {
													ToastHelper.showMessage(
															HlcEventEditActivity.this,
															getString(ResourceIds.notice),
															getString(ResourceIds.categoryNotEntered),
															0);
													return;
												}
												// "#" is stripped because names are listed with a
												// "#" prefix; the duplicate check runs on the
												// stripped name.
												newCategory = newCategory.replaceAll("#", "");
												if (CategoryCache.hasTitle(newCategory)) {
													ToastHelper.showMessage(
															HlcEventEditActivity.this, ResourceHelper.getString(ResourceIds.notice),
															"'" + newCategory + "' " + ResourceHelper.getString(ResourceIds._categoryAlreadyUse_N_plzEnterCtgNameAgain),
															0);
													return;
												}
												// On success the cached names are dropped so the
												// next list includes the new category; the new
												// category is not selected for this event.
												if (CategoryCache.add(new Category(CategoryCache.nextId(), newCategory)))
													categoryNames = null;
											}
											ScreenMetrics.hideKeyboard(HlcEventEditActivity.this, et);
										}
									});
							return;
						}
						// 카테고리 선택
						category = (Category)categories.get(which);
						categoryText.setText(category.title);
						event.category = category.key;
					}
				});
	}

	private void onClickColor1(View view) {
		// The transparent cell sets the color to 0 and marks no cell.
		if (view.getId() == DrawableRes.rs_empty) {
			event.setColor(0);
			colorLayout.setBackgroundResource(DrawableRes.rs_empty);
			selectColorCell(-1);
		}
	}

	private void onClickColor2(View view) {
		int viewId = view.getId();
		if (viewId >= ViewIds.eventColor01ORANGE && viewId <= ViewIds.eventColor15DKGRAY) {
			// The palette index is the id offset. For example, eventColor01ORANGE + 3 selects
			// colorValues[3] and stores it as the default for new events.
			int resId = viewId - ViewIds.eventColor01ORANGE;
			event.setColor(colorValues[resId]);
			colorLayout.setBackgroundResource(roundRectArray.getResourceId(resId, 0));
			selectColorCell(resId);
			PrefsUtils.putInt("081725030", colorValues[resId]);
		}
	}

	public void onClickDate(View view) {
		hideKeyboard();
		// Mode 2 is passed for editing and 1 for a new event; a new event with no date yet opens
		// the picker with no preset.
		if (event.isRepeatDisplayable()) {
			DatePickerDialog2.showWithMask(
					HlcEventEditActivity.this,
					this,
					editMode ? 2 : 1,
					event.getDateArray(),
					event.kind,
					true);
		} else {
			if (editMode) {
				DatePickerDialog2.showWithMask(
						HlcEventEditActivity.this,
						this,
						2,
						event.getDateArray(),
						event.kind,
						true);
			} else {
				DatePickerDialog2.showWithMask(
						HlcEventEditActivity.this,
						this,
						1,
						null,
						0,
						true);
			}
		}
	}

	public void onClickRepeat(View view) {
		boolean yearlyOn = false;
		boolean monthlyOn = false;
		
		int viewId = view.getId();
		if (viewId == ViewIds.imgRepeatYealy)
			yearlyOn = !event.isYearlyRepeat();
		else if (viewId == ViewIds.imgRepeatMonthly)
			monthlyOn = !event.isMonthlyRepeat();
		else
			return;
		
		// Yearly and monthly repeat exclude each other here, because the switch not tapped is
		// always set to false. For example, tapping monthly while yearly is on gives monthly on
		// and yearly off.
		event.setYearlyRepeat(yearlyOn);
		event.setMonthlyRepeat(monthlyOn);

		repeatYearlyImage.setImageResource(yearlyOn ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
		repeatMonthlyImage.setImageResource(monthlyOn ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

		hideKeyboard();
	}

	private void onClickPhoto(View view) {
		// With no photos, the picker allows up to 10; the request code 50 is handled in
		// onActivityResult.
		if (photos.isEmpty()) {
			CkyPhotoPickerFolderActivity.launch(this, maxPhotoCount, 50);
			return;
		}

		int size = photos.size();
		int tag = (Integer)view.getTag();
		// 사진 개별 뷰 클릭
		if (tag < size) {
			// (1) 삭제
			// (2) 왼쪽으로 회전
			// (3) 오른쪽으로 회전
			final PhotoEntry photo = (PhotoEntry)photos.get(tag);
			if (photo != null)
				photo.reset();
			final int position = tag;

			DialogHelper.showListDialogRes(
					HlcEventEditActivity.this,
					0, 0,
					ResourceIds.edit2,
					SolarTermIds.deleteLeftRotateRightRotate,
					ResourceIds.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
								// 삭제
								case 0:
									// In edit mode the removed photo's files are kept in tempFiles
									// until the screen ends; for a new event they are deleted at
									// once.
									photos.remove(position);
									photo.recycleBitmaps();
									refreshPhotoViews();
									// 편집 모드일 경우만 Temp 파일에 추가
									if (editMode)
										addTempFile(photo);
									else
										photo.deleteFiles();
									break;
								// 왼쪽으로 회전
								case 1:
									rotatePhoto(photo, -90);
									break;
								// 오른쪽으로 회전
								case 2:
									rotatePhoto(photo, 90);
									break;
							}
						}
					});
		} else {
			// 사진 추가
			if (tag == size && size < maxPhotoCount)
				CkyPhotoPickerFolderActivity.launch(this, Math.max(1, maxPhotoCount - size), 50);
		}
	}

	public void onClickDelete(View view) {
		hideKeyboard();
		// Deleting is only possible in edit mode; if ConfigUtil shows no dialog and returns false,
		// a standard alert is shown instead.
		if (editMode) {
			final String title = ResourceHelper.getString(ResourceIds.msg_delete_target_confirm).replace("target", event.title);

			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_NEGATIVE:
							break;
						case DialogInterface.BUTTON_POSITIVE:
							// On success the event is removed from the store, and finish() sends a
							// result with type 3.
							if (event.delete(HlcEventEditActivity.this)) {
								CalendarEventStore.getInstance(HlcEventEditActivity.this).removeEvent(event);
								deleted = true;
								Intent resultIntent = new Intent();
								resultIntent.putExtra("resultok_type", 3);
								setResult(Activity.RESULT_OK, resultIntent);
								finish();
								WidgetUpdater.updateWidgets(app);
							}
							break;
					}
				}
			};

			int positiveId = ResourceIds.delete1;
			int negativeId = ResourceIds.cancel;
			if (ConfigUtil.showMessageWithButtons(this, title, positiveId, negativeId, onClickListener) == false) {
				DialogHelper.showMixedAlert(
					HlcEventEditActivity.this,
					0,
					android.R.drawable.ic_dialog_alert,
					ResourceHelper.getString(ResourceIds.notice),
					title,
					positiveId,
					negativeId,
					0,
					onClickListener,
					null);
			}
		}
	}

	@Override
	public void onDateSet2(DatePickerDialog2 dialog, String tag, int year, int month, int day, boolean isLunar, boolean isLeapMonth) {
		// A lunar date sets kind 2 for a leap month and 1 otherwise, and turns monthly repeat off;
		// a solar date sets kind 0.
		if (isLunar) {
			event.setKind(isLeapMonth ? 2 : 1);
			event.setLunarDate(year, month, day, isLeapMonth, true);
			dateValueText.setText(event.getLunarDisplayString());
			// 음력일 경우 매월 반복 해제
			if (event.isMonthlyRepeat()) {
				event.setMonthlyRepeat(false);
				repeatMonthlyImage.setImageResource(DrawableRes.btn_switch_off);
			}
		} else {
			event.setKind(0);
			event.setSolarDate(year, month, day, true);
			dateValueText.setText(event.getSolarDisplayString());
		}
	}

	@Override
	public void onDateCancel(DatePickerDialog2 dialog) {}

	@Override
	public void onTimeSet(AlarmTimePickerDialog dialog, int requestID, int hour12, int minute, int amPm) {
		// Converts the 12-hour picker value to 24 hours, for example 12 AM to 0 and 12 PM to 12.
		event.setTime(requestID, hour12 % 12 + (amPm == 1 ? 12 : 0), minute);
		alarmText.setText(Html.fromHtml(event.getDisplayHtml(this)));
	}

	@Override
	public void onTimeCancelled(AlarmTimePickerDialog dialog) {}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// 사진 선택한 경우
			case 50:
				// Code 50 matches the photo picker launches. Picked items are taken from the
				// application, thumbnails are built with cacheFiles, and only then are the items
				// appended and the slots redrawn.
				if (resultCode == Activity.RESULT_OK) {
					ArrayList picked = app.takePendingItems();
					if (picked != null && !picked.isEmpty()) {
						new ThumbnailGenerator(this, picked, cacheFiles, new Runnable() {
							public void run() {
								photos.addAll(picked);
								refreshPhotoViews();
							}
						}).execute();
					}
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All setup runs only when the intro is not showing and the app is not shutting down; otherwise fields
		// stay null, and onDestroy and clearPhotos check for null.
		if ((introShown == false) && !app.isShuttingDown()) {
			// 컨텐츠 뷰를 설정한다.
			setContentView(LayoutIds.user_event_edit);

			// 시작 시 전달된 값을 읽어서 초기화한다.
			Intent intent = getIntent();

			// 캘린더 컨텐트 설정 (신규 등록인 경우 확인)
			CalendarEvent event = pendingEvent;
			// Edits go to a copy, so the caller's object changes only through assign after a
			// successful save.
			if (event != null) {
				// 키보드 자동 표시를 막는다.
				(getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				// 편집 모드로 변경
				editMode = true;
				originalEvent = event;
				pendingEvent = null;
				// 새 이벤트를 생성한다.
				this.event = new CalendarEvent(originalEvent);
			} else {
				// 현재 카테고리
				int catgId = intent.getIntExtra("542374410421231", -1);
				// A missing or invalid category falls back to 100. For example, no extra gives -1,
				// which is below 100, so 100 is used.
				this.event = new CalendarEvent(catgId < 100 || CategoryCache.getById(catgId) == null ? 100 : catgId);
				defaultDate = intent.getIntArrayExtra("542374410421232");
				// Defaults to LunarCalendar's current year, month and day fields.
				if (defaultDate == null)
					defaultDate = new int[] {LunarCalendar.year, LunarCalendar.month, LunarCalendar.day};
			}

			// 사진 임시 디렉토리 설정
			photoDir = FileUtils.getFilesSubDirPath(this, "image", true);

			// 데이터를 읽어서 화면에 설정한다.
			initViews();
		}
	}

	@Override
	protected void onDestroy() {
		if (roundRectArray != null) {
			roundRectArray.recycle();
			roundRectArray = null;
		}
		// tempFiles are removed only after a save or delete; after a cancel the stored event still
		// points at them.
		if (saved || deleted) {
			if (tempFiles != null && !tempFiles.isEmpty()) {
				for (Object file : tempFiles)
					FileUtils.deleteFile((String)file);
			}
		}
		if (photoViews != null) {
			for (int i = 0; i < maxPhotoCount; i++)
				BitmapUtils.recycleView((ImageView)photoViews.get(i));
		}
		// Files of photos still in the list are deleted only when the event itself was deleted.
		clearPhotos(deleted);
		// 배너 광고 제거
		AdManager.removeBanner(this);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (introShown == false) {
			// Plays the slide-down close animation unless the exiting flag is set.
			if (exiting == false)
				overridePendingTransition(AnimIds.activity_hold, AnimIds.activity_slidedown_0_to_100);
		}
	}

	/**
	 * The range checks rely on consecutive ids. A RoundedImageView matches too, since the slot
	 * images carry the same slot tag as their layouts.
	 */
	@Override
	public void onClick(View view) {
		final int viewId = view.getId();
		if (viewId == DrawableRes.rs_empty)
			onClickColor1(view);
		else if (viewId >= ViewIds.eventColor01ORANGE && viewId <= ViewIds.eventColor15DKGRAY)
			onClickColor2(view);
		else if ((viewId >= ViewIds.photo01 && viewId <= ViewIds.photo10) || view instanceof RoundedImageView)
			onClickPhoto(view);
		// 완료 버튼
		else if (viewId == ViewIds.btnBottomPositive)
			titleBarListener.onClick(findViewById(ViewIds.viewPagerFrgmntTitleRightImgBtn));
		// 취소 버튼
		else if (viewId == ViewIds.btnBottomNegative) {
			// The first press only hides an open keyboard; a press while it is hidden acts as
			// cancel.
			if (keyboardVisible)
				hideKeyboard();
			else
				titleBarListener.onClick(findViewById(ViewIds.viewPagerFrgmntTitleLeftImgBtn));
		}
	}

	@Override
	public void onBackPressed() {
		// Back removes the session's picked files just as the cancel button does.
		deleteTempFiles();
		super.onBackPressed();
	}

	/**
	 * Despite its name, this clears cacheFiles, not tempFiles.
	 */
	private void deleteTempFiles() {
		if (cacheFiles != null && !cacheFiles.isEmpty()) {
			for (Object file : cacheFiles)
				FileUtils.deleteFile((String)file);
			cacheFiles.clear();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// An open date picker is dismissed when the configuration changes.
		DatePickerDialog2.cancelCurrent();
	}

	/**
	 * Passed to each ThumbnailGenerator run, and deleted on cancel or back by deleteTempFiles.
	 */
	private ArrayList cacheFiles = new ArrayList();

	private void addTempFile(PhotoEntry photo) {
		if (photo == null || photoDir == null)
			return;
		String path;
		if (tempFiles == null)
			tempFiles = new ArrayList();
		// Both the image and its thumbnail path are recorded, each only if it exists as a file.
		if (FileUtils.isFile(path = photo.path))
			tempFiles.add(path);
		if (FileUtils.isFile(path = photo.fileName))
			tempFiles.add(path);
	}

	/**
	 * Reads each stored entry as an ImageFile and reuses the thumbnail file when it decodes.
	 * Otherwise it builds a thumbnail from a scaled original and saves it for next time. Entries
	 * with no decodable image are skipped. It returns true for any non-empty array, even if
	 * nothing loaded, and returns false after logging any parse or decode exception.
	 */
	private boolean loadPhotosFromJson() {
		if (TextUtils.isEmpty(event.option))
			return false;
		ImageFile.initDirectory(this);
		try {
			JSONObject jo = CursorUtils.parseJsonObject(event.option);
			if (jo.has("photo") == false)
				return false;

			JSONArray photoArray = (JSONArray)jo.get("photo");
			if (photoArray != null) {
				int length = photoArray.length();
				if (length > 0) {
					Bitmap thumb = null;
					ImageFile imgFile;
					Bitmap orgBm;
					PhotoEntry pe;
					for (int l = 0; l < length; l++) {
						imgFile = new ImageFile(photoArray.getJSONObject(l));
						// 존재하는 썸네일 이미지를 decode 시도한다.
						thumb = FileUtils.existsAs(imgFile.thumbPath, false) ?
								BitmapFactory.decodeFile(imgFile.thumbPath) : null;
						if (thumb == null) {
							orgBm = BitmapUtils.decodeScaled(imgFile.path);
							if (orgBm != null) {
								thumb = BitmapUtils.squareThumbnail(orgBm);
								if (thumb != null)
									BitmapUtils.saveAsJpeg(thumb, imgFile.thumbPath);
							}
							BitmapUtils.recycle(orgBm);
						}
						// 정사각형 썸네일 이미지를 획득했으니 PhotoEntry 생성 & 리스트 add!
						if (thumb != null) {
							pe = new PhotoEntry();
							pe.setPrimaryBitmap(thumb, false);
							pe.fileName = imgFile.thumbPath;
							pe.path = imgFile.path;
							photos.add(pe);
						}
					}
					return true;
				}
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return false;
	}
}
