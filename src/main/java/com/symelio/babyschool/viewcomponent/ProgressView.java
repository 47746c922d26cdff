/*
 * Draws a 10-pixel-high light-green bar across the screen width that narrows over time. setData
 * supplies elapsed milliseconds, and each full 500 ms pulls both ends inward by one-sixtieth of
 * the screen width.
 */
package com.symelio.babyschool.viewcomponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.symelio.babyschool.BaseActivity;
import com.symelio.babyschool.R;

@SuppressLint("DrawAllocation")
public class ProgressView extends View
{
  private Paint mProgressPaint;
  private int ms;
  private int screenWidth;
  //每500毫秒两端各收缩的宽度
  private int ew;
  Context context;
  
  {
    this.ew = 0;
  }

  public ProgressView(Context paramContext)
  {
    super(paramContext);
    
    context = paramContext;
    
    init();
  }
  
  public ProgressView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    
    context = paramContext;

    init();
  }

  public ProgressView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    
    context = paramContext;
    
    init();
  }

  private void init()
  {
	this.mProgressPaint = new Paint();
    this.mProgressPaint.setColor(context.getResources().getColor(R.color.lightgreen));
    this.mProgressPaint.setStyle(Paint.Style.FILL);
    
    // The width is read once from BaseActivity.screenWidth, so a later change to that value is not
    // picked up.
    screenWidth = BaseActivity.screenWidth;
    this.ew = (screenWidth/60);
  }
  
  protected void onDraw(Canvas paramCanvas)
  {
    super.onDraw(paramCanvas);
    // Integer division makes the bar shrink in steps. For example, width 1080 gives ew 18, and ms
    // 1200 gives 2 steps, so the bar spans 36 to 1044; at 30 steps the two ends meet.
    Rect localRect = new Rect(ms / 500 * this.ew, 0, this.screenWidth - ms / 500 * this.ew, 10);
    paramCanvas.drawRect(localRect, this.mProgressPaint);
  }

  public void setData(int paramInt)
  {
	// invalidate() is not called here, so the new value appears on the next draw.
	ms = paramInt;
  }
}
