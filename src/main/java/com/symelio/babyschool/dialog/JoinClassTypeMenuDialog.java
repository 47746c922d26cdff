/*
 * Offers three choices for how joining a class is handled and reports the chosen one to a listener
 * as a label string plus a numeric status. All three TextViews share this class's click handler,
 * which closes the dialog and then switches on the view id.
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

public class JoinClassTypeMenuDialog extends Dialog implements View.OnClickListener {
    Context context;
    TextView nsh, njr, sh;
    OnDialogClickListener onDialogClickListener;

    int pos;

    /**
     * The context must be an Activity for the screen-size cast. The width is set to 80% of the
     * screen width, so a 1080 px screen gives 864 px.
     */
    public JoinClassTypeMenuDialog(Context context) {

        super(context, R.style.TransparentDialog);
        setContentView(R.layout.dialog_joinclasstype);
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
        nsh = (TextView) findViewById(R.id.nsh_tv);
        sh = (TextView) findViewById(R.id.sh_tv);
        njr = (TextView) findViewById(R.id.njr_tv);

        nsh.setOnClickListener(this);
        sh.setOnClickListener(this);
        njr.setOnClickListener(this);


    }

    /**
     * Stores pos before showing; each call replaces the previous value.
     */
    public void show(int pos) {
        this.pos = pos;
        super.show();
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Ids map to fixed pairs: nsh_tv gives status 1, sh_tv gives 2 and njr_tv gives 3, each
        // with its own literal label. Any other id, or a missing listener, leaves only the
        // dismissal.
        switch (v.getId()) {

            case R.id.nsh_tv:
                if (onDialogClickListener != null)
                    onDialogClickListener.onClick("不审核", 1);
                break;
            case R.id.sh_tv:
                if (onDialogClickListener != null)
                    onDialogClickListener.onClick("审核", 2);

                break;
            case R.id.njr_tv:
                if (onDialogClickListener != null)
                    onDialogClickListener.onClick("不加入", 3);
                break;
        }


    }

    public static interface OnDialogClickListener {
        public void onClick(String tag, int status);
    }
}
