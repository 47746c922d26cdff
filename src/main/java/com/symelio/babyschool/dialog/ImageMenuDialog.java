/*
 * Shows an 80%-width menu of five text options for an image and passes the tapped option's visible
 * text to a listener after closing. The constructor wires all five labels to this class's single
 * click handler, so options are told apart by their label text, not by their id. Each show call
 * rechecks the static XHDBizProxy.record_open flag to decide whether the growup option and its row
 * are visible.
 */
package com.symelio.babyschool.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symelio.babyschool.R;
import com.symelio.babyschool.biz.XHDBizProxy;

public class ImageMenuDialog extends Dialog implements View.OnClickListener {
    Context context;
    TextView weixin_tv, pengyouquan_tv, jiexi_tv, save_tv, growup_tv;
    RelativeLayout growup_line, weixin_line, pengyouquan_line, save_line, jiexi_line;
    OnDialogClickListener onDialogClickListener;
    TextView name_tv;

    /**
     * Casts the context to Activity to read the screen width, so only an Activity context works.
     * For example, a 720 px screen gives a 576 px wide dialog.
     */
    public ImageMenuDialog(Context context) {

        super(context, R.style.TransparentDialog);
        setContentView(R.layout.dialog_image_menu);
        this.context = context;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenheight = dm.heightPixels;


        Window dialogWindow = getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (screenWidth * 0.8); // 宽度设置为屏幕宽度的0.8
        dialogWindow.setAttributes(p);


        setCanceledOnTouchOutside(true);
        weixin_tv = (TextView) findViewById(R.id.weixin_tv);
        pengyouquan_tv = (TextView) findViewById(R.id.pengyouquan_tv);
        growup_tv = (TextView) findViewById(R.id.growup_tv);
        save_tv = (TextView) findViewById(R.id.save_tv);
        jiexi_tv = (TextView) findViewById(R.id.jiexi_tv);


        weixin_tv.setOnClickListener(this);
        pengyouquan_tv.setOnClickListener(this);
        growup_tv.setOnClickListener(this);
        save_tv.setOnClickListener(this);
        jiexi_tv.setOnClickListener(this);

        name_tv = (TextView) findViewById(R.id.name);

        growup_line = (RelativeLayout) findViewById(R.id.growup_line);
        weixin_line = (RelativeLayout) findViewById(R.id.weixin_line);
        pengyouquan_line = (RelativeLayout) findViewById(R.id.pengyouquan_line);

        save_line = (RelativeLayout) findViewById(R.id.save_line);
        jiexi_line = (RelativeLayout) findViewById(R.id.jiexi_line);
    }

    /**
     * Visibility is set again on every call, so a change to record_open between two shows takes
     * effect at the next show.
     */
    public void show(String path) {
        if (XHDBizProxy.record_open) {
            growup_tv.setVisibility(View.VISIBLE);
            growup_line.setVisibility(View.VISIBLE);
        } else {
            growup_tv.setVisibility(View.GONE);
            growup_line.setVisibility(View.GONE);
        }
        super.show();
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    /**
     * Dismisses first, then forwards the label text. The cast holds because only the five
     * TextViews are registered with this handler. With no listener set, a tap only closes the
     * menu.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        if (onDialogClickListener != null)
            onDialogClickListener.onClick(((TextView) v).getText().toString());
    }

    public static interface OnDialogClickListener {
        public void onClick(String tag);
    }
}
