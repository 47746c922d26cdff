package com.symelio.babyschool.viewcomponent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.symelio.babyschool.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF (attribute gif, or setMovieResource) with android.graphics.Movie,
 * scaled down to fit and centred. With paused it shows the first frame only.
 */
public class GifView extends View {

	private static final int DEFAULT_MOVIE_DURATION = 1000;

	private Movie movie;
	private long movieStart = 0;
	private boolean paused;
	private float scale = 1f;
	private float left;
	private float top;
	private int movieWidth;
	private int movieHeight;

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.gifViewStyle);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Movie draws on software canvases only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.GifView, defStyle, R.style.Widget);
		int movieId = array.getResourceId(R.styleable.GifView_gif, 0);
		paused = array.getBoolean(R.styleable.GifView_paused, false);
		array.recycle();
		if (movieId != 0) {
			setMovieResource(movieId);
		}
	}

	public void setMovieResource(int movieResId) {
		InputStream is = getResources().openRawResource(movieResId);
		movie = Movie.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = movie.width();
		int height = movie.height();
		float shrink = 1f;
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
				&& width > MeasureSpec.getSize(widthMeasureSpec)) {
			shrink = (float) width / MeasureSpec.getSize(widthMeasureSpec);
		}
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED
				&& height > MeasureSpec.getSize(heightMeasureSpec)) {
			shrink = Math.max(shrink, (float) height / MeasureSpec.getSize(heightMeasureSpec));
		}
		scale = 1f / shrink;
		movieWidth = (int) (width * scale);
		movieHeight = (int) (height * scale);
		setMeasuredDimension(movieWidth, movieHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		left = (getWidth() - movieWidth) / 2f;
		top = (getHeight() - movieHeight) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		if (duration == 0) {
			duration = DEFAULT_MOVIE_DURATION;
		}
		movie.setTime(paused ? 0 : (int) ((now - movieStart) % duration));
		canvas.save();
		canvas.scale(scale, scale);
		movie.draw(canvas, left / scale, top / scale);
		canvas.restore();
		if (!paused) {
			invalidate();
		}
	}
}
