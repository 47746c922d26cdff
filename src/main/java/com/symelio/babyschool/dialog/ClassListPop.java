/*
 * Pops up a list of MyClassEntity rows, w pixels wide with a height that wraps its content.
 * ClassListAdapter raises the clicks: each one closes the popup, and a row click also passes its
 * index and name on to the OnPopClickListener when one is set.
 */
package com.symelio.babyschool.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.symelio.babyschool.R;
import com.symelio.babyschool.adapter.ClassListAdapter;
import com.symelio.babyschool.entity.MyClassEntity;

import java.util.List;

/**
 * 弹出选择班级popwindow
 */
public class ClassListPop extends PopupWindow {

	private Context context;
	OnPopClickListener popClickListener;
	ClassListAdapter adapter;

	List<MyClassEntity> pfs;
	ListView listView;
	private LinearLayout popLayout;

	public ClassListPop(Context context, List<MyClassEntity> pfs, int w) {
		super(View.inflate(context, R.layout.pop_photofilename, null), w,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.context = context;
		this.pfs = pfs;

		// A background drawable together with outside touch lets a tap outside dismiss the popup.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		initView();

	}

	private void initView() {

		// Requires the pop_photofilename root to be a LinearLayout.
		popLayout = (LinearLayout) getContentView();

		adapter = new ClassListAdapter(context, pfs);
		adapter.setOnPopClickListener(new ClassListAdapter.OnPopClickListener() {

			@Override
			public void onClick() {
				// Closes the popup only; nothing is forwarded for this callback.
				ClassListPop.this.dismiss();
			}

			@Override
			public void onClick(int i, String name) {
				ClassListPop.this.dismiss();
				if (popClickListener != null) {
					popClickListener.onClick(i, name);
				}
			}
		});
		listView = (ListView) popLayout.findViewById(R.id.listView);
		listView.setAdapter(adapter);
	}

	public interface OnPopClickListener {
		public void onClick(int i, String name);

		/**
		 * This class never calls this method on popClickListener.
		 */
		public void onClick();
	}

	public void setOnPopClickListener(OnPopClickListener onPopClickListener) {
		this.popClickListener = onPopClickListener;
	}

}
