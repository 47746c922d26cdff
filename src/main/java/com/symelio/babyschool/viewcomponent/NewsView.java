/*
 * Row cell for one news entity, used by NewsFathersView for every item after the first. It
 * inflates cell_news, shows the description and loads the picture through BitmapCache. Tapping it
 * opens WebActivity with the entity's url and title. A long press goes to an optional listener.
 */
package com.symelio.babyschool.viewcomponent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symelio.babyschool.R;
import com.symelio.babyschool.activity.WebActivity;
import com.symelio.babyschool.entity.NewsEntity;
import com.symelio.babyschool.util.BitmapCache;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NewsView extends LinearLayout {
    TextView content_tv;
    ImageView news_iv;
    LinearLayout bg_layout;

    NewsEntity entity;

    Context context;
    BitmapCache cache;
    ImageLoader imageLoader;
    
    private ViewLongClickListener viewLongClickListener;
    public NewsView(Context context) {
        super(context);
        this.context = context;
        // Only this constructor, the one NewsFathersView calls, creates the BitmapCache that
        // setNews uses.
        this.cache=new BitmapCache();
        imageLoader=ImageLoader.getInstance();
        initView();
    }

    public NewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.cell_news, this, true);
        content_tv = (TextView) findViewById(R.id.content_tv);
        news_iv = (ImageView) findViewById(R.id.news_iv);
        bg_layout = (LinearLayout) findViewById(R.id.bg_layout);
        bg_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    Intent intent = new Intent(context, WebActivity.class);
                    // entity is read at click time, so setNews has to run before the row is
                    // tapped.
                    intent.putExtra("url", entity.getUrl());
                    intent.putExtra("title", entity.getTitle());
                    context.startActivity(intent);
            }
        });
        bg_layout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

            	if(viewLongClickListener!=null){
                	viewLongClickListener.onLongClick();
                }
                // Returning true consumes the long press, so a click is not also delivered.
                return true;
            }
        });
    }
	
    /**
     * The description fills content_tv, and the picture URL is passed as both key arguments to
     * BitmapCache.
     */
    public void setNews(NewsEntity entity, int position) {
        this.entity = entity;

        content_tv.setText(entity.getDescription());
        
        cache.displayBmp(news_iv, entity.getPicurl(), entity.getPicurl(), new BitmapCache.ImageCallback() {
            @Override
            public void imageLoad(ImageView imageView, Bitmap bitmap,
                    Object... objects) {
                System.out.println("1111");
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    public void setViewLongClickListener(ViewLongClickListener l) {
    	viewLongClickListener=l;
    }

    public interface ViewLongClickListener{
    	void onLongClick();
    }
}
