/*
 * A WebView subclass that lays a thin progress bar and a floating back button over the page and
 * keeps both fixed on screen while the content scrolls. The inner WebChromeClient feeds load
 * progress, page titles and a load-finished event to the bar and to the two listeners. It also
 * runs full-screen video through showCustomView and hideCustomView, which attach a black holder to
 * the activity decor view, hide the status bar and switch orientation. The back key first leaves
 * full screen and then walks page history. A long press on an image opens a save dialog whose
 * click downloads the image with SaveImage into an app-named folder under the SD path.
 */
package com.symelio.babyschool.viewcomponent;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.symelio.babyschool.BaseApplication;
import com.symelio.babyschool.R;
import com.symelio.babyschool.biz.XHDBizProxy;
import com.symelio.babyschool.dialog.SaveImaDialog;
import com.symelio.babyschool.util.DeviceInfo;
import com.symelio.babyschool.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class ProgressWebView extends XHDWebView {
    private ProgressBar progressbar;
    private View customView;
    private FrameLayout fullscreenContainer;
    private android.webkit.WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * The same match-parent params size both the video view inside its holder and the holder
     * inside the decor view.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    OnLoadedListener onLoadedListener;// 网页加载完成监听
    OnTitleClickListener onTitleClickListener;// webview标题监听，拿到网页标题
    Context context1;
    public String title1;
    /**
     * Parallel to list: the icon at index i belongs to the menu label at index i, so both arrays
     * always have the same length (four, or five with the extra first entry).
     */
    public int[] path;
    public String[] list;
    ImageView imageView;
    WebView.HitTestResult hitTestResult;
    /**
     * Null when no SD path is available, and the save click then does nothing; otherwise it ends
     * in "/" so that a file name can be appended directly.
     */
    String imageTemplePath = DeviceInfo.getSDPath() == null ? null
            : DeviceInfo.getSDPath() + "/"
            + getResources().getString(R.string.app_name) + "/";
    String imaurl = "";
    /**
     * True only while a full-screen custom view is shown.
     */
    boolean is_q = false;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        context1 = context;
        // Used below as the height of the progress bar.
        int t_margin = (int) context.getResources().getDimension(R.dimen.t_margin_five);
        //菜单栏按钮
        if (!XHDBizProxy.record_open) {
            list = new String[]{"分享给微信好友", "分享到微信朋友圈", "复制链接", "在浏览器中打开"};
            path = new int[]{R.drawable.wx, R.drawable.wxp, R.drawable.fz, R.drawable.llq};
        } else {
            list = new String[]{"分享到成长记录", "分享给微信好友", "分享到微信朋友圈", "复制链接", "在浏览器中打开"};
            path = new int[]{R.drawable.cz, R.drawable.wx, R.drawable.wxp, R.drawable.fz, R.drawable.llq};
        }

        // 新建一个水平ProgressBar
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setProgressDrawable(this.getResources().getDrawable(R.drawable.barcolor));
        //组件参数
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, t_margin,
                0, 0);
        //设置布局
        progressbar.setLayoutParams(lp);
        addView(progressbar);
        imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.webback);
        // Placed by offsets taken from the screen size in BaseApplication.w and h, so the button
        // sits near the bottom-right corner; onScrollChanged adds the vertical scroll to keep it
        // there.
        imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(
                (int) context.getResources().getDimension(R.dimen.web_ima_wh),
                (int) context.getResources().getDimension(R.dimen.web_ima_wh),
                BaseApplication.w - (int) context.getResources().getDimension(R.dimen.web_ima_wa),
                BaseApplication.h - (int) context.getResources().getDimension(R.dimen.web_ima11_ma)));
        addView(imageView);
        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no history the click does nothing.
                if (canGoBack()) {
                    goBack();
                }

            }
        });
        setWebChromeClient(new WebChromeClient());

        this.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Kept in a field because SaveImage reads its extra (the image URL) later, on a
                // background thread; a later long press replaces it.
                hitTestResult = getHitTestResult();
                //  hitTestResult.getType()  获取 当前点击区域的类型
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.IMAGE_ANCHOR_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    final SaveImaDialog dialog = new SaveImaDialog(context1);
                    dialog.setOnDialogClickListener(new SaveImaDialog.OnDialogClickListener() {
                        @Override
                        public void onClick(int position) {
                            // No SD path, so there is no folder to save into.
                            if (imageTemplePath == null) {
                                return;
                            }
                            File file = new File(imageTemplePath);
                            if (!file.exists()) {
                                FileUtils.creatFile(imageTemplePath);
                            }
                            new SaveImage().execute();

                        }
                    });
                    dialog.show();
                    initImagePaths();
                }
                // Returning false leaves the long press unconsumed, so the WebView's default
                // long-press handling still runs after the dialog opens.
                return false;
            }
        });
    }

    public void setOnTitleClickListener(OnTitleClickListener onTitleClickListener) {
        this.onTitleClickListener = onTitleClickListener;
    }

    public void setOnLoadedListener(OnLoadedListener onLoadedListener) {
        this.onLoadedListener = onLoadedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Children of the WebView scroll with the page, so the bar is moved to the current scroll
        // offset to stay at the top of the viewport; scrolling to t=300 puts it at y=300.
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        if (canGoBack()) {
            imageView.setVisibility(VISIBLE);
            // The button's y gets the scroll offset t added so it keeps the same screen position.
            imageView.setLayoutParams(new AbsoluteLayout.LayoutParams(
                    (int) context.getResources().getDimension(R.dimen.web_ima_wh),
                    (int) context.getResources().getDimension(R.dimen.web_ima_wh),
                    BaseApplication.w - (int) context.getResources().getDimension(R.dimen.web_ima_wa),
                    BaseApplication.h - (int) context.getResources().getDimension(R.dimen.web_ima11_ma) + t));
        } else {
            imageView.setVisibility(GONE);
        }
        if (mOnScrollChangedCallback != null) {
            // Reports deltas, not positions: moving t from 100 to 160 gives dy=60.
            mOnScrollChangedCallback.onScroll(l - oldl, t - oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private OnScrollChangedCallback mOnScrollChangedCallback;

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(
            final OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    public static interface OnScrollChangedCallback {
        public void onScroll(int dx, int dy);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {


        super.setOnLongClickListener(l);
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public View getVideoLoadingProgressView() {
            // An empty full-size frame shown while video loads.
            FrameLayout frameLayout = new FrameLayout(context1);
            frameLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
            return frameLayout;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            showCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            hideCustomView();
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (onTitleClickListener != null) {
                onTitleClickListener.onTitle(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Back-button visibility is refreshed on every progress step, so it also appears
            // before any scrolling happens.
            if (canGoBack()) {
                imageView.setVisibility(VISIBLE);
            } else {
                imageView.setVisibility(GONE);
            }
            // At 100 the bar hides, the listener fires and the page returns to the top; a later
            // load below 100 shows the bar again through the else branch.
            if (newProgress == 100) {
                progressbar.setVisibility(GONE);
                if (onLoadedListener != null) {
                    onLoadedListener.Loaded();
                }
                scrollTo(0, 0);
            } else {
                if (progressbar.getVisibility() == GONE)
                    progressbar.setVisibility(VISIBLE);
                progressbar.setProgress(newProgress);
            }
            System.out.println("newProgress" + newProgress);
            super.onProgressChanged(view, newProgress);
        }

    }

    public static interface OnLoadedListener {
        public void Loaded();
    }

    private void showCustomView(View view, android.webkit.WebChromeClient.CustomViewCallback callback) {
        // Only one custom view at a time: a second request is turned down by telling its callback
        // it is already hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
        } else {
            is_q = true;
            // Requires context1 to be an Activity whose decor view is a FrameLayout, or the casts
            // throw.
            FrameLayout decor = (FrameLayout) ((Activity) context1).getWindow().getDecorView();
            fullscreenContainer = new FullscreenHolder(context1);
            fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
            decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
            customView = view;
            setStatusBarVisibility(false);
            customViewCallback = callback;
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void hideCustomView() {
        // Does nothing when no custom view is shown, so the back key and the chrome client can
        // both call it.
        if (customView == null) {
            return;
        }
        is_q = false;
        FrameLayout decor = (FrameLayout) ((Activity) context1).getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        // customViewCallback was stored by showCustomView together with customView, so it is set
        // whenever this line is reached.
        customViewCallback.onCustomViewHidden();
        setVisibility(View.VISIBLE);
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }


    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Takes every touch so that nothing reaches the views under the full-screen video.
            return true;
        }
    }

    private void setStatusBarVisibility(boolean visible) {
        // The mask limits the change to FLAG_FULLSCREEN: a flag of 0 clears that bit and
        // FLAG_FULLSCREEN sets it.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        ((Activity) context1).getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes full-screen video, then goes back in history, and only with neither
        // passes the key to the parent.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (customView != null) {
                    hideCustomView();
                } else if (canGoBack()) {
                    goBack();
                } else {
                    return super.onKeyDown(keyCode, event);
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static interface OnTitleClickListener {
        public void onTitle(String title);
    }

    private class SaveImage extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Holds either the saved path message or the failure message with the exception text.
            String result;
            try {
                File file = new File(imageTemplePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The suffix runs from the last "." in the last path part of the image URL to its
                // end (empty if there is none), then is cut at a
                // "?" found after its first character; "photo.jpg?w=1" gives ".jpg".
                String src = hitTestResult.getExtra().toString();
                int index = src.lastIndexOf(".");
                String filename = index > src.lastIndexOf("/") ? src.substring(index) : "";
                index = filename.lastIndexOf("?");
                if (index > 0) {
                    filename = filename.substring(0, index);
                }
                InputStream is = null;
                // A millisecond timestamp plus the suffix, so saving the same URL twice gives two
                // different files.
                file = new File(imageTemplePath + new Date().getTime() + filename);
                URL url = new URL(hitTestResult.getExtra().toString());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                try {
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(20 * 1000);
                    // Only status 200 is read; any other code throws and ends as the failure
                    // message.
                    if (conn.getResponseCode() == 200) {
                        // 获得图片的数据流
                        is = conn.getInputStream();
                    } else {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    // 读取字节数组
                    byte[] buffer = new byte[4096];
                    int len = 0;
                    // 每次读取的长度，如果为-1，代表全部读取完毕
                    // 将输入流写入文件
                    FileOutputStream outStream = new FileOutputStream(file);
                    // The streams are closed in the inner finally and the connection is released
                    // in the outer one, even when reading or writing throws.
                    try {
                        while ((len = is.read(buffer)) != -1) {
                            outStream.write(buffer, 0, len);
                        }
                    } finally {
                        outStream.close();
                        is.close();
                    }
                } finally {
                    conn.disconnect();
                }
                result = "图片已保存至：" + file.getAbsolutePath();
                // Runs only after the file has been fully written and closed.
                FileUtils.scanPhotos(file.getAbsolutePath(), context1);
            } catch (Exception e) {
                result = "保存失败！" + e.getLocalizedMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }
}
