/*
 * Stand-in for AndBase's com.ab.view.wheel.AbWheelView (the AndBase library is not served by any registry).
 * A vertical wheel picker of consecutive numbers (each shown with a label such as "年"): drag or fling it,
 * it settles on the row under the centre band (drawn with the centre-select drawable).
 */
package com.ab.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

public class AbWheelView extends View {

	/** Rows shown at once; the middle one is the selected row. */
	private static final int VISIBLE_ITEMS = 5;

	/** Told whenever the selected value changes, while the wheel turns or when it is set. */
	public interface OnValueChangedListener {
		void onValueChanged(AbWheelView wheel, int value);
	}

	private int minValue = 0;
	private int maxValue = 0;
	private String label = "";
	private int currentIndex = 0;
	/** Pixel shift of the rows from their resting place; positive moves them down. */
	private float offset = 0;

	private Drawable centerSelectDrawable;
	private final Paint textPaint;
	private final Paint selectedPaint;
	private final int itemHeight;

	private final GestureDetector detector;
	private final Scroller scroller;
	private int lastScrollerY;
	private boolean flinging;

	private OnValueChangedListener listener;

	public AbWheelView(Context context) {
		this(context, null);
	}

	public AbWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setColor(Color.GRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		selectedPaint.setTextSize(textSize * 1.15f);
		selectedPaint.setColor(Color.BLACK);
		selectedPaint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (textSize * 2.4f);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				flinging = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				moveBy(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollerY = 0;
				flinging = true;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
				return true;
			}
		});
	}

	/** Sets the numbers the wheel offers (min..max) and the label shown after each; keeps the value if it still fits. */
	public void setRange(int min, int max, String label) {
		int value = getCurrentValue();
		minValue = min;
		maxValue = max;
		this.label = label == null ? "" : label;
		offset = 0;
		currentIndex = Math.max(0, Math.min(max - min, value - min));
		if (getCurrentValue() != value && listener != null) {
			listener.onValueChanged(this, getCurrentValue());
		}
		requestLayout();
		invalidate();
	}

	/** The number under the centre band. */
	public int getCurrentValue() {
		return minValue + currentIndex;
	}

	/** Turns the wheel to the given number (clamped to the range). */
	public void setCurrentValue(int value) {
		int index = Math.max(0, Math.min(maxValue - minValue, value - minValue));
		offset = 0;
		selectIndex(index);
		invalidate();
	}

	public void setOnValueChangedListener(OnValueChangedListener listener) {
		this.listener = listener;
	}

	/** The drawable painted behind the selected (centre) row. */
	public void setCenterSelectDrawable(Drawable drawable) {
		centerSelectDrawable = drawable;
		invalidate();
	}

	private void selectIndex(int index) {
		if (index == currentIndex) {
			return;
		}
		currentIndex = index;
		if (listener != null) {
			listener.onValueChanged(this, getCurrentValue());
		}
	}

	/** Shifts the rows by dy pixels, stepping the selection each time a neighbour row reaches the centre. */
	private void moveBy(float dy) {
		int last = maxValue - minValue;
		offset += dy;
		while (offset <= -itemHeight / 2f && currentIndex < last) {
			offset += itemHeight;
			selectIndex(currentIndex + 1);
		}
		while (offset >= itemHeight / 2f && currentIndex > 0) {
			offset -= itemHeight;
			selectIndex(currentIndex - 1);
		}
		if (currentIndex == 0 && offset > 0) {
			offset = 0;
		}
		if (currentIndex == last && offset < 0) {
			offset = 0;
		}
		invalidate();
	}

	/** Lets the rows come to rest on the selected row. */
	private void settle() {
		flinging = false;
		lastScrollerY = 0;
		scroller.startScroll(0, 0, 0, Math.round(-offset), 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			moveBy(y - lastScrollerY);
			lastScrollerY = y;
			if (scroller.isFinished() && flinging) {
				settle();
			}
			invalidate();
		} else if (flinging) {
			settle();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		detector.onTouchEvent(event);
		int action = event.getAction();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging) {
			settle();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wantedWidth = (int) selectedPaint.measureText(maxValue + label) + itemHeight + getPaddingLeft() + getPaddingRight();
		int wantedHeight = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		float centerY = getHeight() / 2f;
		if (centerSelectDrawable != null) {
			centerSelectDrawable.setBounds(0, (int) (centerY - itemHeight / 2f), width, (int) (centerY + itemHeight / 2f));
			centerSelectDrawable.draw(canvas);
		}
		int half = VISIBLE_ITEMS / 2 + 1;
		int count = maxValue - minValue + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentIndex + i;
			if (index < 0 || index >= count) {
				continue;
			}
			float rowCenter = centerY + i * itemHeight + offset;
			Paint paint = i == 0 ? selectedPaint : textPaint;
			float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText((minValue + index) + label, width / 2f, baseline, paint);
		}
	}
}
