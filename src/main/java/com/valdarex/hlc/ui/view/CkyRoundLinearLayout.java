package com.valdarex.hlc.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import res.AttrRes;

/**
 * 자식 그리기 영역을 corner radius로 클리핑하는 LinearLayout
 */
public class CkyRoundLinearLayout
	extends LinearLayout
{
	/* corner radius */
	private float cornerRadius;
	/* 그리기 영역 */
	private final RectF clipRect = new RectF();
	/* clipPath */
	private final Path clipPath = new Path();
	
	/**
	 * 생성자
	 * @param context - 상위 Activity 또는 View Context
	 * @param attrs - XML 속성값
	 */
	public CkyRoundLinearLayout(Context context, @Nullable AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	/** @see #CkyRoundLinearLayout(Context, AttributeSet) */
	public CkyRoundLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		
		/* 기본 라운드 값 초기화 */
		final TypedArray array = context.obtainStyledAttributes(attrs, AttrRes.RoundedLinearLayout, defStyleAttr, 0);
		// Without the attribute, the radius is -1.
		cornerRadius = array.getDimensionPixelSize(AttrRes.RoundedLinearLayout_radius, -1);
		array.recycle();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		/*
		 * corner radius가 적용된 Path로 클리핑한 뒤 자식 View 그리기
		 */
		final int canvasSaveCount = canvas.save();
		// Only dispatchDraw is clipped, so the children are clipped and the layout's own
		// background is not.
		canvas.clipPath(clipPath);
		super.dispatchDraw(canvas);
		// Restoring to the saved count keeps the clip from leaking into later drawing on the same
		// canvas.
		canvas.restoreToCount(canvasSaveCount);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		/* 화면 크기 변경시 경로 변경 */
		clipPath.reset();
		// The left and top of the rectangle stay 0, so the path is rebuilt to cover the full new
		// size each time the size changes.
		clipRect.right = w;
		clipRect.bottom = h;
		clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
		clipPath.close();
	}
	
}
