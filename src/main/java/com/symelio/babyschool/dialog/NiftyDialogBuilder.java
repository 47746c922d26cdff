/*
 * Builds a configurable alert dialog from dialog_layout with a title, message, icon, custom view
 * and two buttons, whose visibility follows what the caller sets. init inflates the layout and
 * caches every sub-view, so the setters only change those cached views and can run in any order
 * before show. getInstance always builds a new instance stored in a static field. dismiss clears
 * that field and hides both buttons, so each reuse of an object needs its buttons set again.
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

public class NiftyDialogBuilder extends Dialog implements DialogInterface {

    private final String defTextColor = "#FFFFFFFF";

    private final String defDividerColor = "#11000000";

    private final String defMsgColor = "#FFFFFFFF";

    private final String defDialogColor = "#FFE74C3C";

    /**
     * Holds the dialog made by the most recent getInstance call until any instance's dismiss
     * clears it.
     */
    private static volatile NiftyDialogBuilder instance;
    private int duration = -1;
    private static int mOrientation = 1;
    public Button positiveButton, negativeButton;

    private LinearLayout mLinearLayoutView;
    private RelativeLayout mRelativeLayoutView;
    private LinearLayout mLinearLayoutTopView;
    private LinearLayout mLinearLayoutMsgView;

    private FrameLayout mFrameLayoutCustomView;
    RelativeLayout line;


    private View mDialogView;
    private View mDivider;
    private TextView mTitle;
    private TextView mMessage;
    private ImageView mIcon;
    /**
     * Decides whether a tap on the main layout dismisses the dialog. Both cancel setters write it,
     * and it starts as false.
     */
    private boolean isCancelable = false;

    public NiftyDialogBuilder(Context context) {
        super(context);
        init(context);
    }

    public NiftyDialogBuilder(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    /**
     * Sets the window to match its parent in both directions, so the inflated layout, including
     * the main layout whose tap handler is set in init, spans the whole window.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }

    /**
     * Each call makes a new dialog with the dialog_untran style and overwrites the static field.
     * Any dialog held there before is neither dismissed nor reused.
     */
    public static NiftyDialogBuilder getInstance(Context context) {
        if (instance != null) {
            instance = null;
        }
        instance = new NiftyDialogBuilder(context, R.style.dialog_untran);
        return instance;
    }

    /**
     * Runs from both constructors, so every cached view field is filled before any setter can be
     * called.
     */
    private void init(Context context) {
        mDialogView = View.inflate(context, R.layout.dialog_layout, null);
        mLinearLayoutView = (LinearLayout) mDialogView.findViewById(R.id.parentPanel);
        mRelativeLayoutView = (RelativeLayout) mDialogView.findViewById(R.id.main);
        mLinearLayoutTopView = (LinearLayout) mDialogView.findViewById(R.id.topPanel);
        mLinearLayoutMsgView = (LinearLayout) mDialogView.findViewById(R.id.contentPanel);
        mFrameLayoutCustomView = (FrameLayout) mDialogView.findViewById(R.id.customPanel);
        mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
        mMessage = (TextView) mDialogView.findViewById(R.id.message);
        mIcon = (ImageView) mDialogView.findViewById(R.id.icon);
        mDivider = mDialogView.findViewById(R.id.titleDivider);
        positiveButton = (Button) mDialogView.findViewById(R.id.button1);
        negativeButton = (Button) mDialogView.findViewById(R.id.button2);
        line = (RelativeLayout) mDialogView.findViewById(R.id.line);

        setContentView(mDialogView);


        setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                mLinearLayoutView.setVisibility(View.VISIBLE);
            }
        });
        // With isCancelable false, which is the default, taps on this layout are ignored.
        mRelativeLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCancelable) {
                    NiftyDialogBuilder.this.dismiss();
                }
            }
        });
    }

    /**
     * Resets the title, divider, message and panel background colours to the constants above.
     */
    public void toDefault() {
        mTitle.setTextColor(Color.parseColor(defTextColor));
        mDivider.setBackgroundColor(Color.parseColor(defDividerColor));
        mMessage.setTextColor(Color.parseColor(defMsgColor));
        mLinearLayoutView.setBackgroundColor(Color.parseColor(defDialogColor));
    }

    public void setDividerColor(String colorString) {
        mDivider.setBackgroundColor(Color.parseColor(colorString));
    }

    public void setDividerColor(int color) {
        mDivider.setBackgroundColor(color);
    }

    /**
     * Only a null title hides the top panel; an empty string keeps it visible with no text.
     */
    public void setTitle(String title) {
        toggleView(mLinearLayoutTopView, title);
        mTitle.setText(title);
    }

    public void setTitleColor(String colorString) {
        mTitle.setTextColor(Color.parseColor(colorString));
    }

    public void setTitleColor(int color) {
        mTitle.setTextColor(color);
    }

    /**
     * The int is boxed when passed to toggleView and is never null, so this overload always shows
     * the message panel and the line.
     */
    public void setMessage(int textResId) {
        toggleView(mLinearLayoutMsgView, textResId);
        mMessage.setText(textResId);
        line.setVisibility(View.VISIBLE);
    }

    public void setMessage(CharSequence msg) {
        // An empty message hides only the message text and leaves the panel and line as they were.
        // A null msg throws NullPointerException from toString.
        if ("".equals(msg.toString())) {
            mMessage.setVisibility(View.GONE);
        } else {
            toggleView(mLinearLayoutMsgView, msg);
            mMessage.setText(msg);
            mMessage.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        }
    }

    public void setMessageColor(String colorString) {
        mMessage.setTextColor(Color.parseColor(colorString));
    }

    public void setMessageColor(int color) {
        mMessage.setTextColor(color);
    }

    /**
     * Unlike the Drawable overload, this leaves the icon's visibility unchanged.
     */
    public void setIcon(int drawableResId) {
        mIcon.setImageResource(drawableResId);
    }

    public void setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
        mIcon.setVisibility(View.VISIBLE);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setButtonDrawable(int resid) {
        positiveButton.setBackgroundResource(resid);
        negativeButton.setBackgroundResource(resid);
    }

    /**
     * Only shows and labels the button; its click listener comes from setPositiveButtonClick or
     * setPositiveButton.
     */
    public void setPositiveButtonText(CharSequence text) {
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(text);
    }


    public void setNegativeButtonText(CharSequence text) {
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(text);
    }


    public void setPositiveButtonClick(View.OnClickListener click) {
        positiveButton.setOnClickListener(click);
    }

    public void setNegativeButtonClick(View.OnClickListener click) {
        negativeButton.setOnClickListener(click);
    }

    /**
     * Any earlier custom child is removed first, so the panel then holds just this inflated view.
     * The line is also shown, which the View overload does not do.
     */
    public void setCustomView(int resId, Context context) {
        View customView = View.inflate(context, resId, null);
        if (mFrameLayoutCustomView.getChildCount() > 0) {
            mFrameLayoutCustomView.removeAllViews();
        }
        mFrameLayoutCustomView.addView(customView);

        line.setVisibility(View.VISIBLE);
    }

    public void setCustomView(View customView, Context context) {
        if (mFrameLayoutCustomView.getChildCount() > 0) {
            mFrameLayoutCustomView.removeAllViews();
        }
        mFrameLayoutCustomView.addView(customView);
    }

    /**
     * Also sets isCancelable, so a tap on the main layout follows the same rule as the platform's
     * outside-touch handling.
     */
    public void setCanceleOnTouchOutside(boolean cancelable) {
        isCancelable = cancelable;
        setCanceledOnTouchOutside(cancelable);
    }

    /**
     * Sets the back-key cancel behaviour and the same isCancelable flag, so whichever of the two
     * setters runs last decides the main-layout tap.
     */
    public void isCancelable(boolean cancelable) {
        isCancelable = cancelable;
        setCancelable(cancelable);
    }


    /**
     * Only a null object hides the view; any other value, including an empty string, shows it.
     */
    private void toggleView(View view, Object obj) {
        if (obj == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // The static field is cleared whichever dialog it points to. Both buttons are hidden, so
        // the next show displays only the buttons that are set again.
        super.dismiss();
        if (instance != null) {
            instance = null;
        }
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
    }

    /**
     * Sets visibility, text and listener together, the same as calling setNegativeButtonText and
     * then setNegativeButtonClick.
     */
    public void setNegativeButton(String text, View.OnClickListener onClickListener) {
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(text);
        negativeButton.setOnClickListener(onClickListener);

    }

    public void setPositiveButton(String text, View.OnClickListener onClickListener) {
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(text);
        positiveButton.setOnClickListener(onClickListener);

    }
}
