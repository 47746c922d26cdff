/*
 * Shows a small menu for one list entry with two actions. Each action reports the entry's position
 * to a listener and then closes the dialog. The caller sets the listener, then calls show with the
 * position, a name and a flag. show fills in the name, picks the second label's text from the flag
 * and stores the position that both click handlers read.
 */
package com.symelio.babyschool.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.symelio.babyschool.R;

public class HomeMenuDialog extends Dialog {
    Context context;
    TextView zhiding_tv, delete_tv;
    OnDialogClickListener onDialogClickListener;
    TextView name_tv;
    int position = 0;

    /**
     * The context must be an Activity, because it is cast to one to read the screen size. The
     * window width becomes 80% of the screen width; for example, 1080 px gives 864 px.
     */
    public HomeMenuDialog(Context context) {

        super(context, R.style.TransparentDialog);
        setContentView(R.layout.dialog_delete);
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
        delete_tv = (TextView) findViewById(R.id.delete_tv);
        // The listener is called without a null check, so setOnDialogClickListener must run before
        // the user can tap either label.
        delete_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onDialogClickListener.onClick(position);
                dismiss();
            }
        });
        zhiding_tv = (TextView) findViewById(R.id.zhiding_tv);
        zhiding_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onDialogClickListener.onZhiding(position);
                dismiss();
            }
        });
        name_tv = (TextView) findViewById(R.id.name);
    }

    /**
     * A true flag shows the first literal label and false shows the second. The position is kept
     * until the next show call.
     */
    public void show(int position, String name, boolean zhiding) {
        name_tv.setText(name);
        this.position = position;
        if (zhiding) {
            zhiding_tv.setText("置顶该聊天");
        } else {
            zhiding_tv.setText("取消置顶");
        }
        super.show();
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public static interface OnDialogClickListener {
        public void onClick(int tag);

        public void onZhiding(int tag);
    }
}
