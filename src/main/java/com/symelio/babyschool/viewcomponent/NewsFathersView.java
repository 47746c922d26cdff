/*
 * Vertical news block: the first entity goes into the NewsHeadView header, and the rest become
 * NewsView rows in add_layout, separated by 1dp lines. Long presses on the header or on any row
 * all go to one listener.
 */
package com.symelio.babyschool.viewcomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.symelio.babyschool.R;
import com.symelio.babyschool.entity.NewsEntity;
import com.symelio.babyschool.util.XhdUtil;

import java.util.List;

public class NewsFathersView extends LinearLayout {

	LinearLayout add_layout;
	NewsHeadView newsHeadView;
	Context context;
	List<NewsEntity> newsEntities;
	private ViewLongClickListener viewLongClickListener;

	public NewsFathersView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public NewsFathersView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(R.layout.layout_news_fathers_view,
				this, true);
		newsHeadView = (NewsHeadView) findViewById(R.id.newsHeadView);
		newsHeadView
				.setViewLongClickListener(new NewsHeadView.ViewLongClickListener() {
					@Override
					public void onLongClick() {
						// The listener is read at press time, so setViewLongClickListener can be
						// called before or after setNewsEntities.
						if (viewLongClickListener != null) {
							viewLongClickListener.onLongClick();
						}
					}
				});
		add_layout = (LinearLayout) findViewById(R.id.add_layout);
	}

	/**
	 * Rebuilds all rows on each call. With three entities, the header shows item 0 and add_layout
	 * gets line, row 1, line, row 2. With one entity, add_layout stays empty. An empty list clears
	 * the rows but leaves the header showing its previous entity.
	 */
	public void setNewsEntities(List<NewsEntity> newsEntities) {
		add_layout.removeAllViews();
		this.newsEntities = newsEntities;

		for (int i = 0; i < newsEntities.size(); i++) {
			if (i == 0) {
				newsHeadView.setNews(newsEntities.get(i));
			} else {
				// The line before the first row separates it from the header.
				if (i == 1) {
					RelativeLayout line = new RelativeLayout(context);
					LinearLayout.LayoutParams linelp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							XhdUtil.dip2px(context, 1));
					line.setBackgroundColor(getResources()
							.getColor(R.color.line));
					line.setLayoutParams(linelp);
					add_layout.addView(line);
				}
				NewsView newsView = new NewsView(context);
				newsView.setViewLongClickListener(new NewsView.ViewLongClickListener() {
					@Override
					public void onLongClick() {
						if (viewLongClickListener != null) {
							viewLongClickListener.onLongClick();
						}
					}
				});
				newsView.setNews(newsEntities.get(i), i);
				add_layout.addView(newsView);
				newsView.cancelLongPress();
				// Lines go only between rows, never after the last one.
				if (i != newsEntities.size() - 1) {
					RelativeLayout line = new RelativeLayout(context);
					LinearLayout.LayoutParams linelp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							XhdUtil.dip2px(context, 1));
					line.setBackgroundColor(getResources()
							.getColor(R.color.line));
					line.setLayoutParams(linelp);
					add_layout.addView(line);
				}
			}
		}
	}

	public void setViewLongClickListener(ViewLongClickListener l) {
		viewLongClickListener = l;
	}

	public interface ViewLongClickListener {
		public void onLongClick();
	}
}
