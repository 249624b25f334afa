/*
 * Draws a row of star bitmaps and lets the user set a rating by tapping or, when sliding is
 * enabled, by dragging across the row. The attributes read in init supply the two bitmaps, the
 * star count, the gap, the initial rating and the two mode flags. onMeasure derives the slot width
 * that both onDraw and onTouchEvent rely on, so touches map to stars only after a layout pass.
 * Every rating change goes through setSelectedStars, which stores the count and requests a redraw.
 */
package com.lanbedor.logistics.truck.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanbedor.logistics.truck.R;

/**
 * 自定义评价星星(支持设置star数量和间距，还有点击或滑动进行等级选择)
 */
public class AppraiseStars extends View {

	// 没有触摸的drawable
	private Bitmap nomalStar;
	// 选中的drawable（触摸时和点击后的效果）
	private Bitmap selectStar;
	// 设置的星星个数（默认是五个）
	private int starNumbers;
	// 每个星星之间的间距（默认是10）
	private int blankWidth;

	// 星星宽度（每个星星之间的间距+星星的宽度，以确定点击后的选择等级）
	private int starWidth;
	// 滑动事件中的实时的X坐标
	private int currentX;
	// 通过计算，记录当前选择的星星是几
	private int currentStarNumner;
	// 已经选中的星星个数
	private int selected;
	// 是否支持滑动
	private boolean canSliding;
	// 是否是指示器模式（也就是只是个指示当前等级，不响应点击）
	private boolean isIndicator;

	public AppraiseStars(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	// 初始化获得的属性
	private void init(Context context, AttributeSet attrs) {
		// Values are read by index, so positions 0 to 6 must match the declaration order of the
		// AppraiseStar styleable attributes; each call falls back to its default when the
		// attribute is absent.
		TypedArray arr = context.obtainStyledAttributes(attrs,
				R.styleable.AppraiseStar);
		// 默认的非触摸，非点击的drawable
		int nomal = arr.getResourceId(0, R.drawable.star_white_small);
		// 触摸和触摸后的drawable
		int select = arr.getResourceId(1, R.drawable.star_yellow_small);
		// 星星之间的间距
		blankWidth = (int) arr.getDimension(3, 10);
		// 星星个数，默认是五个
		starNumbers = arr.getInt(2, 5);
		// 默认是选中个数
		selected = arr.getInt(4, 0);
		// 是否支持滑动
		canSliding = arr.getBoolean(5, false);
		// 是否是指示器模式
		isIndicator = arr.getBoolean(6, false);

		// 解析资源为bitmap
		nomalStar = BitmapFactory.decodeResource(getResources(), nomal);
		selectStar = BitmapFactory.decodeResource(getResources(), select);

		arr.recycle();
	}

	/**
	 * The parent's measure specs are ignored: the size is always slot width times count, including
	 * a trailing gap after the last star. A 40 px star with a 10 px gap gives 50 px slots and a
	 * 250 x 40 view for five stars.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 获得星星的宽度，以绘制星星的距离
		starWidth = nomalStar.getWidth() + blankWidth;
		// 设置宽高
		setMeasuredDimension(starWidth * starNumbers, nomalStar.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Stars with an index below selected use the highlight image; if selected exceeds
		// starNumbers the condition fails for every index and the whole row draws unselected.
		for (int i = 0; i < starNumbers; i++) {
			// 如果当前绘制的star小于selected，那么就是选中的drawable
			if (i < selected && selected <= starNumbers) {
				canvas.drawBitmap(selectStar, starWidth * i, 0, null);
			} else {
				canvas.drawBitmap(nomalStar, starWidth * i, 0, null);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 如果是指示器模式就不支持用户操作
		if (!isIndicator) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// x maps to a 1-based count. With starWidth 50, x = 120 gives 120 / 50 + 1 = 3. A
				// point past the last slot counts as the last star, one before the first as none.
				currentX = (int) event.getX();
				// 计算点击的是第几个star
				currentStarNumner = Math.max(0, Math.min(currentX / starWidth + 1, starNumbers));
				// 设置选择星星的个数，并刷新吧
				setSelectedStars(currentStarNumner);
				break;
			case MotionEvent.ACTION_MOVE:
				// 当前的支持滑动，就支持滑动操作，否则不响应
				if (canSliding) {
					currentX = (int) event.getX();
					// 计算滑动到第几个star
					currentStarNumner = Math.max(0, Math.min(currentX / starWidth + 1, starNumbers));
					setSelectedStars(currentStarNumner);
				}
				break;
			}
		}
		// The event is consumed even in indicator mode, so the gesture stops here, and the move
		// events that sliding needs keep arriving after the down event.
		return true;
	}

	/**
	 * 获得选择的星星个数
	 */
	public int getSelectedStars() {
		return selected;
	}

	/**
	 * 设置star选择的个数
	 * 
	 * @param selected
	 */
	public void setSelectedStars(int selected) {
		// There is no range check here; onDraw treats a value above starNumbers as no selection.
		this.selected = selected;
		// 要求重绘
		invalidate();
	}

	public int getStarNumbers() {
		return starNumbers;
	}

	public void setStarNumbers(int starNumbers) {
		this.starNumbers = starNumbers;
		// 宽度随星星个数变化，要求重新布局和重绘
		requestLayout();
		invalidate();
	}

	/**
	 * 设置是否可以滑动
	 * 
	 * @param canSliding
	 */
	public void setSliding(boolean canSliding) {
		this.canSliding = canSliding;
	}

	/**
	 * 设置时候是指示器模式
	 * 
	 * @param isIndicator
	 */
	public void setIndicatorMode(boolean isIndicator) {
		this.isIndicator = isIndicator;
	}

	/**
	 * This only triggers a redraw; the measured size still comes from the previous bitmap until
	 * the next layout pass.
	 */
	public void setNomalStar(Bitmap star) {
		this.nomalStar = star;
		// 要求重绘
		invalidate();
	}

	public void setSelectStar(Bitmap star) {
		this.selectStar = star;
		// 要求重绘
		invalidate();
	}
}
