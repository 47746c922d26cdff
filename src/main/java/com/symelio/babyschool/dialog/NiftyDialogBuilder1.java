/*
 * Builds a full-screen styled alert dialog from one inflated layout. init looks up the title
 * panel, message panel, icon, divider, custom-content frame and two buttons once, and chained
 * setters that each return this then change them. Callers get a fresh dialog from getInstance,
 * chain setters for text, colors, buttons and listeners, then call show. A shared isCancelable
 * flag, written by the two cancel setters, decides whether a tap on the outer layout dismisses the
 * dialog.
 */
package com.symelio.babyschool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symelio.babyschool.R;

public class NiftyDialogBuilder1 extends Dialog implements DialogInterface {
	/**
	 * Default ARGB hex strings, parsed with Color.parseColor only by toDefault to reset the title,
	 * divider, message and panel colors.
	 */
	private final String defTextColor = "#FFFFFFFF";
	
	private final String defDividerColor = "#11000000";
	
	private final String defMsgColor = "#FFFFFFFF";
	
	private final String defDialogColor = "#FFE74C3C";

	private Button positiveButton, negativeButton;
	RelativeLayout line;
	private TextView mTitle;
	private TextView mMessage;
	private ImageView mIcon;
	private View mDialogView;
	private View mDivider;
	private RelativeLayout mRelativeLayoutView;
	private LinearLayout mLinearLayoutView;
	private LinearLayout mLinearLayoutMsgView;
	private LinearLayout mLinearLayoutTopView;
	private FrameLayout mFrameLayoutCustomView;
	private int mDuration = -1;
	private static int mOrientation = 1;
	private boolean isCancelable = false;
	/**
	 * Last dialog returned by getInstance; replaced on each call and set back to null by dismiss.
	 */
	private static volatile NiftyDialogBuilder1 instance = null;

	/**
	 * Builds a new dialog with the dialog_untran theme on every call and stores it, so two calls
	 * never return the same object.
	 */
	public static NiftyDialogBuilder1 getInstance(Context context) {
		if (instance != null) {
			instance = null;
		}
		instance = new NiftyDialogBuilder1(context, R.style.dialog_untran);
		return instance;
	}

	public NiftyDialogBuilder1(Context context) {
		super(context);
		init(context);
	}

	public NiftyDialogBuilder1(Context context, int theme) {
		super(context, theme);
		init(context);
	}
	/**
	 * Makes the window fill the screen in both directions; setAttributes is the call that pushes
	 * the edited values back to the window.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.height = WindowManager.LayoutParams.MATCH_PARENT;
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(p);
	}
	/**
	 * Runs from both constructors before any setter can be called. It inflates dialog_layout,
	 * caches each child view in a field, hides the title divider and installs the content view.
	 * Every setter dereferences these cached fields.
	 */
	private void init(Context context) {
		mDialogView = View.inflate(context, R.layout.dialog_layout, null);
		mLinearLayoutView = (LinearLayout) mDialogView
				.findViewById(R.id.parentPanel);
		mRelativeLayoutView = (RelativeLayout) mDialogView
				.findViewById(R.id.main);
		mLinearLayoutTopView = (LinearLayout) mDialogView
				.findViewById(R.id.topPanel);
		mLinearLayoutMsgView = (LinearLayout) mDialogView
				.findViewById(R.id.contentPanel);
		mFrameLayoutCustomView = (FrameLayout) mDialogView
				.findViewById(R.id.customPanel);

		mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
		mMessage = (TextView) mDialogView.findViewById(R.id.message);
		mIcon = (ImageView) mDialogView.findViewById(R.id.icon);
		mDivider = mDialogView.findViewById(R.id.titleDivider);
		mDivider.setVisibility(View.GONE);
		positiveButton = (Button) mDialogView.findViewById(R.id.button1);
		negativeButton = (Button) mDialogView.findViewById(R.id.button2);
		line =  (RelativeLayout) mDialogView.findViewById(R.id.line);

		setContentView(mDialogView);
		// Forces the parent panel visible each time the dialog appears.
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				mLinearLayoutView.setVisibility(View.VISIBLE);
			}
		});
		// Taps on the outer layout close the dialog only while isCancelable is true, as last set
		// by setCanceleOnTouchOutside or isCancelable.
		mRelativeLayoutView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (isCancelable) {
					dismiss();
				}
			}
		});

	}

	/**
	 * Restores the four default colors; the divider gets its color even though init leaves it
	 * hidden.
	 */
	public void toDefault() {
		mTitle.setTextColor(Color.parseColor(defTextColor));
		mDivider.setBackgroundColor(Color.parseColor(defDividerColor));
		mMessage.setTextColor(Color.parseColor(defMsgColor));
		mLinearLayoutView.setBackgroundColor(Color.parseColor(defDialogColor));
	}

	public NiftyDialogBuilder1 setDividerColor(String colorString) {
		mDivider.setBackgroundColor(Color.parseColor(colorString));
		return this;
	}

	public NiftyDialogBuilder1 setDividerColor(int color) {
		mDivider.setBackgroundColor(color);
		return this;
	}

	/**
	 * toggleView hides the title panel only when title is null; an empty string still shows the
	 * panel with an empty title.
	 */
	public NiftyDialogBuilder1 setTitle(String title) {
		toggleView(mLinearLayoutTopView, title);
		mTitle.setText(title);
		return this;
	}

	public NiftyDialogBuilder1 setTitleColor(String colorString) {
		mTitle.setTextColor(Color.parseColor(colorString));
		return this;
	}

	public NiftyDialogBuilder1 setTitleColor(int color) {
		mTitle.setTextColor(color);
		return this;
	}

	/**
	 * The int is boxed before toggleView sees it, so it is never null and the message panel is
	 * always shown, along with line.
	 */
	public NiftyDialogBuilder1 setMessage(int textResId) {
		toggleView(mLinearLayoutMsgView, textResId);
		mMessage.setText(textResId);
		line.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * An empty message hides only the message text and leaves the panel and line as they were. Any
	 * other text shows the panel, the text and line. msg.toString() runs first, so msg must not be
	 * null.
	 */
	public NiftyDialogBuilder1 setMessage(CharSequence msg) {
		if ("".equals(msg.toString())) {
			mMessage.setVisibility(View.GONE);
		} else {
			toggleView(mLinearLayoutMsgView, msg);
			mMessage.setText(msg);
			mMessage.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public NiftyDialogBuilder1 setMessageColor(String colorString) {
		mMessage.setTextColor(Color.parseColor(colorString));
		return this;
	}

	public NiftyDialogBuilder1 setMessageColor(int color) {
		mMessage.setTextColor(color);
		return this;
	}

	/**
	 * Unlike the Drawable overload, this leaves the icon's visibility unchanged, so the icon
	 * appears only if it is already visible.
	 */
	public NiftyDialogBuilder1 setIcon(int drawableResId) {
		mIcon.setImageResource(drawableResId);
		return this;
	}

	public NiftyDialogBuilder1 setIcon(Drawable icon) {
		mIcon.setImageDrawable(icon);
		mIcon.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Only stores the value in mDuration.
	 */
	public NiftyDialogBuilder1 setDuration(int duration) {
		mDuration = duration;
		return this;
	}

	public NiftyDialogBuilder1 setButtonDrawable(int resid) {
		positiveButton.setBackgroundResource(resid);
		negativeButton.setBackgroundResource(resid);
		return this;
	}

	/**
	 * Setting text also makes the button visible; its click handler is set separately through
	 * setPositiveButtonClick.
	 */
	public NiftyDialogBuilder1 setPositiveButtonText(CharSequence text) {
		positiveButton.setVisibility(View.VISIBLE);
		positiveButton.setText(text);
		return this;
	}

	public NiftyDialogBuilder1 setNegativeButtonText(CharSequence text) {
		negativeButton.setVisibility(View.VISIBLE);
		negativeButton.setText(text);
		return this;
	}

	public NiftyDialogBuilder1 setPositiveButtonClick(View.OnClickListener click) {
		positiveButton.setOnClickListener(click);
		return this;
	}

	public NiftyDialogBuilder1 setNegativeButtonClick(View.OnClickListener click) {
		negativeButton.setOnClickListener(click);
		return this;
	}

	/**
	 * Inflates resId and replaces any existing custom child, so the frame holds at most one view.
	 * It also shows line, which the View overload below does not.
	 */
	public NiftyDialogBuilder1 setCustomView(int resId, Context context) {
		View customView = View.inflate(context, resId, null);
		if (mFrameLayoutCustomView.getChildCount() > 0) {
			mFrameLayoutCustomView.removeAllViews();

		}
		mFrameLayoutCustomView.addView(customView);
		line.setVisibility(View.VISIBLE);
		return this;
	}

	public NiftyDialogBuilder1 setCustomView(View customView, Context context) {
		if (mFrameLayoutCustomView.getChildCount() > 0) {
			mFrameLayoutCustomView.removeAllViews();
		}
		mFrameLayoutCustomView.addView(customView);
		return this;
	}

	/**
	 * This and isCancelable write the same flag, so whichever is called last decides whether outer
	 * taps close the dialog. This one also sets the platform touch-outside cancel.
	 */
	public NiftyDialogBuilder1 setCanceleOnTouchOutside(boolean cancelable) {
		isCancelable = cancelable;
		setCanceledOnTouchOutside(cancelable);
		return this;
	}

	public NiftyDialogBuilder1 isCancelable(boolean cancelable) {
		isCancelable = cancelable;
		setCancelable(cancelable);
		return this;
	}

	/**
	 * Visibility depends only on null, not on emptiness: null gives GONE and anything else gives
	 * VISIBLE.
	 */
	private void toggleView(View view, Object obj) {
		if (obj == null) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows, labels and wires the negative button in one call, the same as setNegativeButtonText
	 * followed by setNegativeButtonClick.
	 */
	public NiftyDialogBuilder1 setNegativeButton(String text, final View.OnClickListener onClickListener) {
		negativeButton.setVisibility(View.VISIBLE);
		negativeButton.setText(text);
		negativeButton.setOnClickListener(onClickListener);
		return this;
	}

	public NiftyDialogBuilder1 setPositiveButton(String text, final View.OnClickListener onClickListener) {
		positiveButton.setVisibility(View.VISIBLE);
		positiveButton.setText(text);
		positiveButton.setOnClickListener(onClickListener);
		return this;
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * Drops the stored static reference and hides both buttons. A dialog shown again after this
	 * needs its buttons set again.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (instance != null) {
			instance = null;
		}
		/*
		 * 按钮消失
		 */
		positiveButton.setVisibility(View.GONE);
		negativeButton.setVisibility(View.GONE);
	}

}
