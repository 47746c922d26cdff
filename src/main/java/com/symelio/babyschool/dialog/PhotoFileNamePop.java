/*
 * Pops up a list of photo folders at a caller-given width and content height. The constructor
 * inflates the layout and lets outside taps dismiss it, and initView binds an adapter over the
 * entries to a ListView. Adapter taps close the popup, and the two-argument callback also forwards
 * position and name to the listener set by setOnPopClickListener.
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
import com.symelio.babyschool.adapter.PhotoFileNameAdapter;
import com.symelio.babyschool.entity.PhotoFileEntity;

import java.util.List;

public class PhotoFileNamePop extends PopupWindow {

	private Context context;

	private LinearLayout popLayout;

	ListView listView;

	List<PhotoFileEntity> pfs;

	PhotoFileNameAdapter adapter;

	OnPopClickListener popClickListener;

	@SuppressWarnings("deprecation")
	public PhotoFileNamePop(Context context, List<PhotoFileEntity> pfs, int w) {
		super(View.inflate(context, R.layout.pop_photofilename, null), w,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.context = context;
		this.pfs = pfs;
		// Setting a background drawable together with setOutsideTouchable is what lets touches
		// outside the popup dismiss it.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		initView();
	}

	public void setOnPopClickListener(OnPopClickListener popClickListener) {
		this.popClickListener = popClickListener;
	}

	private void initView() {
		popLayout = (LinearLayout) getContentView();
		adapter = new PhotoFileNameAdapter(context, pfs, path);
		// Both adapter callbacks dismiss the popup; only the one carrying a position and name is
		// passed on, and only when a listener exists.
		adapter.setOnPopClickListener(new PhotoFileNameAdapter.OnPopClickListener() {

			@Override
			public void onClick(int pos, String name) {
				PhotoFileNamePop.this.dismiss();
				if (popClickListener != null)
					popClickListener.onClick(pos, name);
			}

			@Override
			public void onClick() {
				PhotoFileNamePop.this.dismiss();
			}
		});
		listView = (ListView) popLayout.findViewById(R.id.listView);
		listView.setAdapter(adapter);
	}

	public interface OnPopClickListener {
		public void onClick(int pos, String name);

		public void onClick();
	}

	int[] path;

}
