/*
 * Header cell for one news entity: inflates layout_news_head_view, shows the description in
 * title_tv and the picture through BitmapCache. Tapping the background opens WebActivity with the
 * entity's url and title. A long press is forwarded to an optional listener.
 */
package com.symelio.babyschool.viewcomponent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symelio.babyschool.R;
import com.symelio.babyschool.activity.WebActivity;
import com.symelio.babyschool.entity.NewsEntity;
import com.symelio.babyschool.util.BitmapCache;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NewsHeadView extends RelativeLayout {
    TextView title_tv;
    ImageView news_iv;
    RelativeLayout bg_layout;
    BitmapCache cache;
    ImageLoader imageLoader;

    NewsEntity entity;

    Context context;
    
    private ViewLongClickListener viewLongClickListener;
    
    public NewsHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Only this constructor creates the BitmapCache that setNews uses.
        this.cache=new BitmapCache();
        imageLoader=ImageLoader.getInstance();
        initView();
    }

    public NewsHeadView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_news_head_view,
                this, true);

        title_tv = (TextView) findViewById(R.id.title_tv);
        news_iv = (ImageView) findViewById(R.id.news_iv);

        bg_layout = (RelativeLayout) findViewById(R.id.bg_layout);
        bg_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                // entity is read at click time, so setNews has to run before the cell is tapped.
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

    public void setNews(NewsEntity entity) {
        this.entity = entity;
        // The description, not the title, is what is shown; the title is only passed to
        // WebActivity.
        title_tv.setText(entity.getDescription());
        
        // The picture URL is passed as both key arguments. The callback sets the bitmap on the
        // ImageView that BitmapCache hands back.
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
