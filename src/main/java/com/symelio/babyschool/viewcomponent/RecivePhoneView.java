/*
 * Inflates a layout and fills its inner LinearLayout with the given phone number, cut into
 * four-character TextViews whose colours cycle through three fixed values.
 */
package com.symelio.babyschool.viewcomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symelio.babyschool.R;

public class RecivePhoneView extends LinearLayout {
	Context context;
	LinearLayout layout;
	int color1=0xFFE46D1E;
	int color2=0xFF3C7DCD;
	int color3=0xFFDC22C4;
	public RecivePhoneView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		LayoutInflater.from(context).inflate(R.layout.layout_recivephoneview, this, true);
		layout=(LinearLayout) findViewById(R.id.layout);
		System.out.println(layout);
		
	}
	public void setRecivePh(String ph){
		// Rounds up, so 10 characters give 3 chunks: "0123", "4567", "89"; an empty string adds
		// nothing. Each call appends views without removing earlier ones.
		int image_size=ph.length()/4;
		if(ph.length()%4!=0){
			image_size++;
		}
		for(int i=0;i<image_size;i++){
			TextView view=new TextView(context);
			view.setTextAppearance(context,R.style.et_20lg);
			// Colours repeat every three chunks by index.
			if(i%3==0){
				view.setTextColor(color1);
			}else if(i%3==1){
				view.setTextColor(color2);
			}else{
				view.setTextColor(color3);
			}
			// The last chunk takes whatever is left; exactly four left goes to the else branch
			// with the same result.
			if((ph.length()-i*4)>4){
				view.setText((ph.subSequence(i*4,(i+1)*4)));
			}else{
				view.setText((ph.subSequence(i*4,ph.length())));
			}
			layout.addView(view);
		}
	}

}
