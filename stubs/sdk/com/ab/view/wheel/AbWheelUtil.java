/*
 * Stand-in for AndBase's com.ab.view.wheel.AbWheelUtil (the AndBase library is not served by any registry).
 * Wires three AbWheelViews (year, month, day) and an OK / Cancel pair into a date picker shown in the
 * activity's bottom dialog (dialog id 1, opened by the activity with showDialog(1, view)).
 */
package com.ab.view.wheel;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ab.util.AbDateUtil;

public class AbWheelUtil {

	/** Id of the bottom dialog the picker lives in. */
	private static final int DIALOG_BOTTOM = 1;

	/**
	 * Sets up the date wheels: years startYear..startYear+endYearOffset, months 1..12, days of the chosen
	 * month. The wheels open on the default date (on startYear-01-01 when initStart is true), and that
	 * date is written into mText at once as yyyy-MM-dd. OK writes the chosen date into mText and closes
	 * the bottom dialog; Cancel only closes it.
	 */
	public static void initWheelDatePicker(final Activity activity, final TextView mText,
			final AbWheelView mWheelViewY, final AbWheelView mWheelViewM, final AbWheelView mWheelViewD,
			Button okBtn, Button cancelBtn, int defaultYear, int defaultMonth, int defaultDay,
			int startYear, int endYearOffset, boolean initStart) {
		int year = initStart ? startYear : defaultYear;
		int month = initStart ? 1 : defaultMonth;
		int day = initStart ? 1 : defaultDay;

		mWheelViewY.setRange(startYear, startYear + endYearOffset, "年");
		mWheelViewY.setCurrentValue(year);
		mWheelViewM.setRange(1, 12, "月");
		mWheelViewM.setCurrentValue(month);
		mWheelViewD.setRange(1, daysOfMonth(mWheelViewY.getCurrentValue(), mWheelViewM.getCurrentValue()), "日");
		mWheelViewD.setCurrentValue(day);

		AbWheelView.OnValueChangedListener monthChanged = new AbWheelView.OnValueChangedListener() {
			@Override
			public void onValueChanged(AbWheelView wheel, int value) {
				mWheelViewD.setRange(1, daysOfMonth(mWheelViewY.getCurrentValue(), mWheelViewM.getCurrentValue()), "日");
			}
		};
		mWheelViewY.setOnValueChangedListener(monthChanged);
		mWheelViewM.setOnValueChangedListener(monthChanged);

		mText.setText(format(mWheelViewY.getCurrentValue(), mWheelViewM.getCurrentValue(), mWheelViewD.getCurrentValue()));

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mText.setText(format(mWheelViewY.getCurrentValue(), mWheelViewM.getCurrentValue(),
						mWheelViewD.getCurrentValue()));
				activity.removeDialog(DIALOG_BOTTOM);
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.removeDialog(DIALOG_BOTTOM);
			}
		});
	}

	private static int daysOfMonth(int year, int month) {
		switch (month) {
		case 2:
			return AbDateUtil.isLeapYear(year) ? 29 : 28;
		case 4:
		case 6:
		case 9:
		case 11:
			return 30;
		default:
			return 31;
		}
	}

	private static String format(int year, int month, int day) {
		return year + "-" + (month < 10 ? "0" : "") + month + "-" + (day < 10 ? "0" : "") + day;
	}
}
