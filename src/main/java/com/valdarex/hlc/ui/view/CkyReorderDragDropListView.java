package com.valdarex.hlc.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import app.util.BitmapUtils;
import app.util.ResourceHelper;

import app.calendar.ColorRes;
import app.calendar.DimenRes;

/**
 * 커스텀 리스트뷰
 * 순서 변경이 있는 드래그 앤 드롭 기능을 가진 리스트뷰
 */
public final class CkyReorderDragDropListView
	extends ListView
{
	/*
	 * 닿은 상태를 드래그 이동 상태로 바꾸기 위한 기준 값 (데드존)
	 * 드래그 하기에 손 떨림이 있으므로 적당한 거리를 설정
	 */
	private static int touchSlop = -1;
	
	/* Drag 이미지에 그려지는 사각형 하이라이팅 색 */
	private static final int highlightColor = ResourceHelper.getColor(ColorRes.skyblue_ff0099ff);
	/* Drag 이미지에 그려지는 사각형 테두리 두께 */
	private static final int strokeWidth = ResourceHelper.getDimensionPixelSize(DimenRes.reorder_list_dragging_rect_stroke_width);
	
	private Context context;
	private Rect tempRect;
	private Rect dragBounds;
	private Paint paint;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private Bitmap dragBitmap;
	private ImageView dragImageView;
	
	/* 드래그 이미지 창의 위치 좌표 x */
	private int dragImageX;
	/* 드래그 상태 모드 유무 */
	private boolean draggingMode;
	/* 현재 위치 */
	private int currentPosition;
	/* 움직이기 이전의 시작 위치 */
	private int startPosition;
	/* 실제 요소 상대 위치 */
	private int touchOffsetY;
	/* 전역과 OffSet */
	private int rawOffsetY;
	/* 스크롤이 가능한 Top 영역 바운드 */
	private int scrollTopBound;
	/* 스크롤이 가능한 Bottom 영역 바운드 */
	private int scrollBottomBound;
	/* 리스트 높이값 */
	private int listHeight;
	/* 스크롤 기준 자식을 찾기 위한 y 위치 좌표 */
	private int probeY;
	/* 리소스 해제 유무 */
	private boolean released;
	/* 드래그 이벤트 리스너 */
	private DragDropListener dragDropListener;
	
	/** 스크롤 가능 영역의 경계값을 변경 */
	private void updateScrollBounds(int touchY)
	{
		// Once the finger moves below the top third, the top bound snaps to that third, and above
		// two thirds the bottom bound snaps likewise. This relaxes the start bounds set around the
		// touch point. For a height of 900 the bounds become 300 and 600.
		if (touchY >= (listHeight / 3))
		{
			scrollTopBound = listHeight / 3;
		}
		
		if (touchY <= (listHeight * 2 / 3))
		{
			scrollBottomBound = listHeight * 2 / 3;
		}
	}
	
	/**
	 * 생성자
	 * @param context 리스트 생성 Activity context
	 */
	public CkyReorderDragDropListView(Context context)
	{
		super(context);
		init(context);
	}
	
	/**
	 * 생성자
	 * @param context 리스트 생성 Activity context
	 * @param attrs XML 속성값
	 */
	public CkyReorderDragDropListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	/**
	 * 생성자
	 * @param context 리스트 생성 Activity context
	 * @param attrs XML 속성값
	 * @param defStyle 스타일 설정값
	 */
	public CkyReorderDragDropListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * 초기화
	 * @param context 리스트 생성 Activity context
	 */
	private void init(Context context)
	{
		this.context = context;
		this.tempRect = new Rect();
		// The slop is static, so it is read from ViewConfiguration only by the first instance and
		// shared by all later ones.
		if (touchSlop == -1)
		{
			touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		}
	}
	
	/**
	 * 드래그 이벤트 리스너 지정 함수
	 * @param listener CkyReorderDragDropListView.DragDropListener
	 */
	public void setDragDropListener(DragDropListener listener)
	{
		dragDropListener = listener;
	}
	
	/**
	 * 드래그 모드 지정 함수
	 * @param flag 모드 사용시 true
	 */
	public void setDraggingMode(boolean flag)
	{
		draggingMode = flag;
	}
	
	/**
	 * 드래그 아이템에 대한 좌표값 설정
	 * @param x 좌표 x 값
	 */
	public void setDragImageX(int x)
	{
		dragImageX = x;
	}
	/**
	 * 드래그 이벤트에서 위치 변경시 View 위치 변경
	 * @param x 좌표 x 값
	 * @param y 좌표 y 값
	 */
	private void updateDragViewPosition(int x, int y)
	{
		WindowManager.LayoutParams params = layoutParams;
		// Converts the list-local y to a screen y. Subtracting touchOffsetY keeps the grabbed
		// point under the finger, and rawOffsetY is the rawY minus y gap taken at drag start.
		params.y = y - touchOffsetY + rawOffsetY;
		windowManager.updateViewLayout(dragImageView, params);
	}

	/**
	 * 드랍(이동)한 위치의 아이템 좌표값 구하기
	 * @param x 아이템 x 좌표값
	 * @param y 아이템 y 좌표값
	 * @return 아이템 위치, 없으면 -1
	 */
	private int findChildPosition(int x, int y)
	{
		final Rect rect = tempRect;
		final int childCount = getChildCount();
		
		// Scans the visible children from last to first and turns the child index into an adapter
		// position by adding the first visible position.
		for (int i = childCount - 1; i >= 0; --i)
		{
			View view = getChildAt(i);
			
			view.getHitRect(rect);
			if (rect.contains(x, y))
			{
				return getFirstVisiblePosition() + i;
			}
		}
		
		return ListView.INVALID_POSITION;
	}

	/**
	 * 이동된 위치 좌표값 계산
	 * @param token y 좌표값
	 * @return 리턴 int 좌표값
	 */
	protected int getDropPosition(int token)
	{
		int y = token - touchOffsetY - 32;
		int position = findChildPosition(0, y);
		// A hit on a child yields the slot after it, capped at the last item. A point above the
		// list yields 0, and anything else yields INVALID_POSITION.
		if (position >= 0)
		{
			return Math.min(position + 1, getCount() - 1);
		}
		
		if (y < 0)
		{
			return 0;
		}
		
		return position;
	}
	
	/**
	 * 드래그 이벤트 시작시 드로잉 처리
	 * @param bit Bitmap 이미지 데이터
	 * @param y 아이템 y 좌표값
	 */
	private void startDrag(Bitmap bit, int y)
	{
		// Any earlier overlay and bitmap are removed first, so only one drag window exists at a
		// time.
		releaseDragResources();
		
		final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		this.layoutParams = layoutParams;
		layoutParams.gravity = Gravity.TOP;
		layoutParams.x = dragImageX;
		layoutParams.y = y - touchOffsetY + rawOffsetY;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// The overlay is neither focusable nor touchable, so touch events keep going to this list
		// while it follows the finger.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
						WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
						WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.windowAnimations = 0;
		
		ImageView imageView = new ImageView(context);
		this.dragImageView = imageView;
		imageView.setImageBitmap(bit);
		imageView.setAlpha(180);
		
		BitmapUtils.recycle(this.dragBitmap);
		this.dragBitmap = bit;
		
		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(imageView, layoutParams);
	}
	
	/** 드래그 이벤트시 View 해제 */
	private void releaseDragResources()
	{
		if (dragImageView != null)
		{
			// The view must leave the window manager before it is recycled and nulled.
			windowManager.removeViewImmediate(dragImageView);
			dragImageView = BitmapUtils.recycle(dragImageView);
		}
		
		if (dragBitmap != null)
		{
			dragBitmap = BitmapUtils.recycle(dragBitmap);
		}
	}
	
	/** 사용중인 리소스 해제 */
	public void release()
	{
		// The guard makes release idempotent, which matters because finalize calls it again.
		if (!released)
		{
			released = true;
			
			dragBitmap = BitmapUtils.recycle(dragBitmap);
			dragImageView = BitmapUtils.recycle(dragImageView);
			
			tempRect = null;
			dragBounds = null;
			paint = null;
			context = null;
			windowManager = null;
			layoutParams = null;
			dragDropListener = null;
		}
	}
	
	/**
	 * 마지막 View 의 종결시점 자원 회수 함수
	 */
	@Override
	protected void finalize()
		throws Throwable
	{
		release();
		super.finalize();
	}
	
	/** 터치 이벤트 전처리 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (draggingMode && dragDropListener != null)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Once a drag image exists, later moves are not turned into a new drag here.
				if ((event.getAction() == MotionEvent.ACTION_MOVE) && (dragImageView != null))
				{
					return super.onInterceptTouchEvent(event);
				}
				
				final int x = (int)event.getX();
				final int y = (int)event.getY();
				
				int position = pointToPosition(x, y);
				if (position == INVALID_POSITION)
				{
					return super.onInterceptTouchEvent(event);
				}
				
				// The adapter position is converted to a child index, since getChildAt counts only
				// visible children.
				View target = getChildAt(position - getFirstVisiblePosition());
				touchOffsetY = y - target.getTop();
				rawOffsetY = ((int)event.getRawY()) - y;
				
				target.getDrawingRect(tempRect);
				if (x >= (tempRect.right * 2))
				{
					this.dragImageView = null;
					return super.onInterceptTouchEvent(event);
				}
				
				// Dropping the old cache makes the snapshot show the row's current content.
				if (target.isDrawingCacheEnabled())
				{
					/* 이전 드로잉 캐시 해제 */
					target.destroyDrawingCache();
				}
				
				target.setDrawingCacheEnabled(true);
				// The cache is copied because it belongs to the view, while the copy is drawn on
				// and recycled by this class.
				Bitmap bitmap = Bitmap.createBitmap(target.getDrawingCache());
				
				/*
				 * 드래그 처리를 위해 파라메터로 사용한 Bitmap에 대한 작업
				 * 테두리 사각형을 Bitmap 위에 그림
				 */
				if (paint == null)
				{
					// The paint and dragBounds are built once, sized from the first bitmap. Later
					// drags reuse those bounds.
					paint = BitmapUtils.createStrokePaint(highlightColor, strokeWidth);
					dragBounds = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
					paint.setShadowLayer(10f, 0f, 2f, 0xff000000);
				}
				
				Canvas canvas = new Canvas(bitmap);
				canvas.drawRect(dragBounds, paint);
				
				startDrag(bitmap, y);
				
				/* 현재 위치를 복사 */
				currentPosition = position;
				/* 움직이기 전의 시작 위치를 복사 */
				startPosition = position;
				
				/* 리스트 높이 값 */
				int listHeight = getHeight() + getDividerHeight();
				this.listHeight = listHeight;
				/* 스크롤 기준 자식을 찾기 위한 y 위치 좌표 */
				probeY = listHeight > 0 ? listHeight / 2 : 0;
				
				/* 드래그 이벤트 리스너가 있을시 DragDropListener.onDragStart 호출 */
				if (dragDropListener != null)
				{
					dragDropListener.onDragStart(startPosition);
				}
				 
				final int touchSlop = CkyReorderDragDropListView.touchSlop;
				// The start bounds sit at least one touch slop from the touch point. For y 100,
				// slop 16 and height 900, the top is min(84, 300) = 84 and the bottom is max(116,
				// 600) = 600.
				scrollTopBound = Math.min(y - touchSlop, listHeight / 3);
				scrollBottomBound = Math.max(y + touchSlop, listHeight * 2 / 3);
				
				// Returning false leaves the event uncaptured, so the drag continues through
				// onTouchEvent.
				return false;
			}
		}
		
		return super.onInterceptTouchEvent(event);
	}

	/** 터치 이벤트 동작 처리 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (dragDropListener != null && dragImageView != null)
		{
			final int action = event.getAction();
			switch (action)
			{
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragImageView.getDrawingRect(tempRect);
				releaseDragResources();
				
				/* 드랍 완료를 리스너에 알림 */
				if (currentPosition >= 0 && currentPosition < getCount())
				{
					dragDropListener.onDragEnd(startPosition, currentPosition);
				}
				
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_DOWN:
				final int x = (int)event.getX();
				final int y = (int)event.getY();
				
				updateDragViewPosition(x, y);
				int itemPosition = getDropPosition(y);
				
				/* 정상적인 위치 정보가 있을 경우 */
				if (itemPosition >= 0)
				{
					/* 다운이나 위치가 다를 경우, DragDropListener 호출 */
					if (action == MotionEvent.ACTION_DOWN || itemPosition != currentPosition)
					{
						dragDropListener.onItemMoved(currentPosition, itemPosition);
						
						currentPosition = itemPosition;
					}
					
					int scrollDelta = 0;
					int createScrollTopBound;
					updateScrollBounds(y);
					
					if (y > scrollBottomBound)
					{
						// Scrolling is faster beyond the midpoint between the bottom bound and the
						// list height. With a bound of 600 and a height of 900, past 750 the step
						// is 16, otherwise 4.
						scrollDelta = y > (scrollBottomBound + listHeight) / 2 ? 16 : 4;
					}
					else if (y < (createScrollTopBound = scrollTopBound))
					{
						// Above the top bound, the step is 16 in the upper half of that band and 4
						// below it.
						scrollDelta = y < (createScrollTopBound / 2) ? -16 : -4;
					}
					
					/* 스크롤이 필요한 경우, 좌표 변경 */
					if (scrollDelta != 0)
					{
						// The anchor is the child at the list's vertical middle. If that point
						// falls on a divider or a gap, a point lower down is tried.
						int pointToPosition = pointToPosition(0, probeY);
						if (pointToPosition == INVALID_POSITION)
						{
							pointToPosition = pointToPosition(0, probeY + getDividerHeight() + 64);
						}
						
						View view = getChildAt(pointToPosition - getFirstVisiblePosition());
						if (view != null)
						{
							// Re-placing the anchor child's top at its current top minus the step
							// scrolls the list by the step.
							setSelectionFromTop(pointToPosition, view.getTop() - scrollDelta);
						}
					}
				}
				
				return true;
			}
			
			// While a drag is active, every event is consumed so the list does not scroll or click
			// by itself.
			return true;
		}
		
		return super.onTouchEvent(event);
	}
	
	/** 드래그 이벤트 리스너 */
	public interface DragDropListener
	{
		/**
		 * 시작 시
		 * @param itemPosition 현재 위치
		 */
		void onDragStart(int itemPosition);
		
		/**
		 * 이동 시 (여러번 발생)
		 * @param startPosition 이전 위치
		 * @param currentPosition 새 위치
		 */
		void onItemMoved(int startPosition, int currentPosition);

		/**
		 * 드랍할 때 (종료 시)
		 * @param startPosition 시작 위치
		 * @param currentPosition 현재 위치
		 */
		void onDragEnd(int startPosition, int currentPosition);
	}

}
