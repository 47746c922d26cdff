package com.symelio.babyschool;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.ab.view.ioc.AbIocView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Base of the app's screens. It tracks itself in ActivityTack, binds the @AbIocView fields of the
 * concrete class in setContentView, and shows a view as a bottom (1), centre (2) or top (3) dialog.
 * A dialog opened by showDialog(id, view) is closed with removeDialog(id).
 */
public class BaseActivity extends FragmentActivity {

	public static final int DIALOGBOTTOM = 1;
	public static final int DIALOGCENTER = 2;
	public static final int DIALOGTOP = 3;

	/** Display width in pixels. */
	public static int screenWidth;

	protected LayoutInflater mInflater;

	private View mBottomDialogView;
	private View mCenterDialogView;
	private View mTopDialogView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = LayoutInflater.from(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		ActivityTack.getInstanse().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityTack.getInstanse().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initIocView();
	}

	/**
	 * Fills each null @AbIocView field of the concrete class with its view and attaches the named
	 * click / item-click methods. Errors are printed and leave the field as it was.
	 */
	private void initIocView() {
		Field[] fields = getClass().getDeclaredFields();
		for (Field field : fields) {
			AbIocView ioc = field.getAnnotation(AbIocView.class);
			if (ioc == null)
				continue;
			try {
				field.setAccessible(true);
				if (field.get(this) != null)
					continue;
				View view = findViewById(ioc.id());
				field.set(this, view);
				if (view == null)
					continue;
				if (!"".equals(ioc.click())) {
					final Method m = findMethod(ioc.click(), View.class);
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							invoke(m, v);
						}
					});
				}
				if (!"".equals(ioc.itemClick()) && view instanceof AbsListView) {
					final Method m = findMethod(ioc.itemClick(), AdapterView.class,
							View.class, int.class, long.class);
					((AbsListView) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							invoke(m, parent, v, position, id);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Method findMethod(String name, Class<?>... types) throws NoSuchMethodException {
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, types);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
			}
		}
		throw new NoSuchMethodException(name);
	}

	private void invoke(Method m, Object... args) {
		try {
			m.invoke(this, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows view in dialog id: 1 at the bottom (full width), 2 in the centre, 3 at the top. Another
	 * view under the same id replaces the earlier dialog.
	 */
	public void showDialog(int id, View view) {
		View old = null;
		if (id == DIALOGBOTTOM) {
			old = mBottomDialogView;
			mBottomDialogView = view;
		} else if (id == DIALOGCENTER) {
			old = mCenterDialogView;
			mCenterDialogView = view;
		} else if (id == DIALOGTOP) {
			old = mTopDialogView;
			mTopDialogView = view;
		}
		if (old != null && old != view)
			removeDialog(id);
		showDialog(id);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		View view;
		int gravity;
		if (id == DIALOGBOTTOM) {
			view = mBottomDialogView;
			gravity = Gravity.BOTTOM;
		} else if (id == DIALOGCENTER) {
			view = mCenterDialogView;
			gravity = Gravity.CENTER;
		} else if (id == DIALOGTOP) {
			view = mTopDialogView;
			gravity = Gravity.TOP;
		} else
			return super.onCreateDialog(id);
		if (view == null)
			return null;
		// A view kept from an earlier (removed) dialog is still attached there.
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setGravity(gravity);
		WindowManager.LayoutParams lp = window.getAttributes();
		if (id == DIALOGBOTTOM)
			lp.width = screenWidth;
		else
			lp.width = screenWidth * 9 / 10;
		window.setAttributes(lp);
		return dialog;
	}
}
