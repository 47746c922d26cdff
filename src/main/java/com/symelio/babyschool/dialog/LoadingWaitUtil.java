/*
 * Wraps a loading dialog built from the loading layout and lets callers change its message, show
 * it and close it. The constructor inflates the view and builds the dialog in one pass, so the
 * same instance can be shown and cancelled repeatedly.
 */
package com.symelio.babyschool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symelio.babyschool.R;

public class LoadingWaitUtil
{
    //"loading.xml"布局文件所在的上下文环境及视图
    private Context context;
    private View myView;
    //加载框
    private Dialog dialog;
    //显示"loading"
    private TextView lodingTxt;

    //读取布局文件，实例化对象
    public LoadingWaitUtil(Context context)
    {
        //获取加载时所连接到的上下文环境
        this.context = context;
        //加载布局文件到视图中进行显示
        myView = LayoutInflater.from(context).inflate(R.layout.loading, null);
        //查找布局文件中的"loading"
        lodingTxt = (TextView) myView.findViewById(R.id.lodingTxt);
        //加载框内容的设置
        initView();
    }

    //加载框内容的设置
    private void initView()
    {
        dialog = new Dialog(context, R.style.dialog1);
        //定义布局参数
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //添加内容视图
        dialog.addContentView(myView, params);
        //点击加载框外部不取消
        dialog.setCanceledOnTouchOutside(false);
        //back键可以取消
        dialog.setCancelable(true);
    }

    //设置加载的提示语并显示加载框
    public void showAlertDialog(String... args)
    {
        // The text changes only when exactly one argument is given. With none, or with two or
        // more, the previous message stays.
        if (args.length == 1)
            lodingTxt.setText(args[0]);
        // Any exception from show is caught and dropped, so a failed show leaves the caller
        // running with no dialog on screen.
        try
        {
            dialog.show();
        } catch (Exception e)
        {

        }
    }

    //关闭加载框
    public void cancelAlertDialog()
    {
        try
        {
            // Dismisses only while the dialog is showing, so extra calls do nothing.
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }
        } catch (Exception e)
        {

        }
    }
}
