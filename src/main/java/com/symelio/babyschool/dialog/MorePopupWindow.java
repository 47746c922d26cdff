/*
 * Builds a drop-down popup that holds a list of entries supplied through MoreAdapter and relays
 * the adapter's selections to a listener the caller sets. Every constructor inflates pop_more,
 * stores the entries, wires the adapter in initView, and sets a background with outside touch
 * enabled so a tap outside the popup closes it. The adapter's tag callback closes the popup before
 * forwarding, while its no-argument callback only closes it.
 */
package com.symelio.babyschool.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.symelio.babyschool.R;
import com.symelio.babyschool.adapter.MoreAdapter;

public class MorePopupWindow extends PopupWindow {
    private Context context;
    private LinearLayout popLayout;
    private String list[];
    MoreAdapter adapter;
    OnPopClickListener popClickListener;
    ListView listView;
    int path[];

    int aa = 1000;
    int bb = 1000;

    public MorePopupWindow(Context context, String list[]) {
        // Both sizes are -2, the WRAP_CONTENT value, and path stays null in this constructor.
        super(View.inflate(context, R.layout.pop_more, null), -2,
                -2);
        this.context = context;
        this.list = list;
        initView(null);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);
    }

    public MorePopupWindow(Context context, String list[], WebView webview) {
        super(View.inflate(context, R.layout.pop_more, null), -2,
                -2);
        this.context = context;
        this.list = list;
        initView(webview);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);
    }

    public MorePopupWindow(Context context, String list[], int[] path, WebView webview) {
        // The width is the more_pop_w dimension plus 30 pixels; for example, 200 px gives 230 px.
        // The height wraps its content.
        super(View.inflate(context, R.layout.pop_more, null), (int) context.getResources().getDimension(R.dimen.more_pop_w) + 30,
                -2);
        this.context = context;
        this.list = list;
        this.path = path;
        initView(webview);
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOutsideTouchable(true);
    }

    public MorePopupWindow(Context context, String list[], int[] path) {
        this(context, list, path, null);
    }

    private void initView(WebView webview) {
        popLayout = (LinearLayout) getContentView();
        // The adapter receives the entries, the path array and the WebView, any of which may be
        // null depending on the constructor used.
        adapter = new MoreAdapter(context, list, path, webview);
        adapter.setOnPopClickListener(new MoreAdapter.OnPopClickListener() {
            @Override
            public void onClick() {
                dismiss();
            }

            @Override
            public void onClick(String tag) {
                dismiss();
                if (popClickListener != null)
                    popClickListener.onClick(tag);
            }
        });

        listView = (ListView) popLayout.findViewById(R.id.listView);
        listView.setAdapter(adapter);
    }

    public void show(View v) {

        // The x offset puts the popup's left edge at two thirds of the anchor's width minus
        // more_pop_w. For example, a 90 px anchor and a 200 px dimension give 60 - 200 = -140,
        // which shifts the popup left of the anchor.
        this.showAsDropDown(v, v.getWidth() * 2 / 3 - (int) context.getResources().getDimension(R.dimen.more_pop_w), 0);
    }

    public static interface OnPopClickListener {
        public void onClick(String tag);

        public void onClick();
    }

    public void setOnPopClickListener(OnPopClickListener popClickListener) {
        this.popClickListener = popClickListener;
    }
}
