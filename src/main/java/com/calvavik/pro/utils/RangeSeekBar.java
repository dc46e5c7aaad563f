/*
 * Draws a two-thumb range bar whose selection is kept as fractions from 0 to 1 of the span between
 * absoluteMin and absoluteMax. Setters turn values into fractions with normalize, and touches turn
 * positions into fractions with toNormalized; both clamp to the ends. A touch picks the nearer
 * thumb on down, then moves it on each move and up, keeping min at or below max. Values reported
 * to the listener are turned back with valueOf. setNewRanges must be called before touches take
 * effect, and before the value setters.
 */
package com.calvavik.pro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calvavik.pro.R;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum. The user
 * drags the nearer thumb; the listener hears the selected values while it moves. While previewing
 * it marks the playing position. Values are whole numbers (the cutters' Long seconds).
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	/**
	 * The start handle's size sets the bar's height and the padding at both ends.
	 */
	private Drawable startHandle, endHandle, previewIndicator;
	private Paint paint = new Paint();
	private T absoluteMin, absoluteMax;
	/**
	 * Fractions of the range, not values, so drawing needs no value arithmetic.
	 */
	private double normalizedMin = 0, normalizedMax = 1, normalizedPreview;
	/**
	 * Chosen on ACTION_DOWN and kept for the rest of the gesture.
	 */
	private boolean preview, draggingMin;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		startHandle = context.getResources().getDrawable(R.drawable.start_handle);
		endHandle = context.getResources().getDrawable(R.drawable.end_handle);
		previewIndicator = context.getResources().getDrawable(R.drawable.preview_indicator);
	}

	/**
	 * Stored fractions are not recomputed, so the thumbs keep their relative places within the new
	 * range.
	 */
	public void setNewRanges(T min, T max) {
		absoluteMin = min;
		absoluteMax = max;
		invalidate();
	}

	public void setSelectedMinValue(T value) {
		normalizedMin = normalize(value);
		invalidate();
	}

	public void setSelectedMaxValue(T value) {
		normalizedMax = normalize(value);
		invalidate();
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
		invalidate();
	}

	public void setPreviewValue(T value) {
		normalizedPreview = normalize(value);
		invalidate();
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	private double normalize(T value) {
		double range = absoluteMax.doubleValue() - absoluteMin.doubleValue();
		// A zero-width range gives 0 rather than dividing by zero.
		if (range == 0) {
			return 0;
		}
		// With a range of 0 to 60, 15 gives 0.25, and 75 is clamped to 1.
		return Math.max(0, Math.min(1, (value.doubleValue() - absoluteMin.doubleValue()) / range));
	}

	@SuppressWarnings("unchecked")
	private T valueOf(double normalized) {
		// The result is always a Long, whatever T is: 0.25 of 0 to 60 gives 15.
		return (T) Long.valueOf(Math.round(absoluteMin.doubleValue()
				+ normalized * (absoluteMax.doubleValue() - absoluteMin.doubleValue())));
	}

	/** The thumbs' centres run from half a handle in from each end. */
	private float toScreen(double normalized) {
		// Both ends use the start handle's width, so the end handle is assumed to be the same
		// width.
		float padding = startHandle.getIntrinsicWidth() / 2f;
		return (float) (padding + normalized * (getWidth() - 2 * padding));
	}

	private double toNormalized(float x) {
		float padding = startHandle.getIntrinsicWidth() / 2f;
		// The inverse of toScreen, clamped so touches outside the track pin to an end.
		return Math.max(0, Math.min(1, (x - padding) / (getWidth() - 2 * padding)));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the width it is given and is exactly as tall as the start handle.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), startHandle.getIntrinsicHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float middle = getHeight() / 2f;
		paint.setStrokeWidth(4);
		paint.setColor(0xFF9E9E9E);
		// The full track is drawn first, then the selected part over it in a colour that depends
		// on whether the bar is enabled.
		canvas.drawLine(toScreen(0), middle, toScreen(1), middle, paint);
		paint.setColor(isEnabled() ? 0xFF29B6F6 : 0xFF607D8B);
		canvas.drawLine(toScreen(normalizedMin), middle, toScreen(normalizedMax), middle, paint);
		drawAt(canvas, startHandle, normalizedMin);
		drawAt(canvas, endHandle, normalizedMax);
		if (preview) {
			drawAt(canvas, previewIndicator, normalizedPreview);
		}
	}

	private void drawAt(Canvas canvas, Drawable drawable, double normalized) {
		// Centres the drawable on the fraction's screen position, at full bar height.
		int left = Math.round(toScreen(normalized) - drawable.getIntrinsicWidth() / 2f);
		drawable.setBounds(left, 0, left + drawable.getIntrinsicWidth(), getHeight());
		drawable.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches do nothing while the bar is disabled or before setNewRanges, and they are not
		// consumed.
		if (!isEnabled() || absoluteMin == null) {
			return false;
		}
		double touched = toNormalized(event.getX());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The nearer thumb wins; when both sit at 0.5, a touch at 0.3 takes the min thumb and
			// one at 0.7 takes the max, since equal distances fall to max unless the touch is
			// below.
			draggingMin = Math.abs(touched - normalizedMin) < Math.abs(touched - normalizedMax)
					|| (normalizedMin == normalizedMax && touched < normalizedMin);
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (draggingMin) {
				// Each thumb is clamped at the other, so min never passes max.
				normalizedMin = Math.min(touched, normalizedMax);
			} else {
				normalizedMax = Math.max(touched, normalizedMin);
			}
			invalidate();
			if (listener != null) {
				// Values are reported on move and up, never on down.
				listener.onRangeSeekBarValuesChanged(this, valueOf(normalizedMin), valueOf(normalizedMax));
			}
			break;
		default:
			break;
		}
		return true;
	}
}
