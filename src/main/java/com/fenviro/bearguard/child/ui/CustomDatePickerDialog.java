/*
 * Presents a DatePicker with OK and cancel buttons in a CustomPopupWindow that rises from the
 * bottom of the activity. The caller passes an initial CustomDate, or null for today, may set an
 * upper limit through setMaxDate and a listener, then calls show. OK closes the popup and hands
 * the listener a new CustomDate read from the picker, while cancel only closes it.
 */
package com.fenviro.bearguard.child.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;

import com.fenviro.bearguard.child.R;
import com.fenviro.bearguard.child.bean.CustomDate;

import java.util.Calendar;

public class CustomDatePickerDialog implements View.OnClickListener {
    private CustomDate date;
    private CustomPopupWindow mDialog;
    private Activity activity;
    private DatePicker mDatePicker;
    private Button bn_ok;
    private Button bn_cancel;
    private OnDatePickerListener onDatePickerListener;
    /**
     * Upper limit in milliseconds, as DatePicker.setMaxDate expects; 0 means no limit, and it must
     * be set before show to take effect.
     */
    private long maxDate;

    public CustomDatePickerDialog(@NonNull Activity activity, CustomDate date) {
        this.activity = activity;
        this.date = date;
    }

    public void show() {
        View mContentView = LayoutInflater.from(activity).inflate(R.layout.popupwindow_date_picker, null);
        mDatePicker = mContentView.findViewById(R.id.mDatePicker);
        bn_ok = mContentView.findViewById(R.id.bn_ok);
        bn_cancel = mContentView.findViewById(R.id.bn_cancel);

        if (date == null) {
            // Today's date is stored back into date, so a later show starts from that same day
            // rather than the current one.
            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH is zero-based, as are DatePicker.init and getMonth, so March is 2
            // throughout and CustomDate carries that zero-based value.
            date = new CustomDate(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
        }
        if (maxDate != 0) mDatePicker.setMaxDate(maxDate);
        mDatePicker.init(date.year, date.month, date.day, null);

        bn_ok.setOnClickListener(this);
        bn_cancel.setOnClickListener(this);
        mDialog = new CustomPopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true, activity.getWindow().getDecorView());
        mDialog.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mDialog.showAsBottom();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_cancel:
                cancel();
                break;
            case R.id.bn_ok:
                // Closed before the callback; the picker still returns its values afterwards.
                cancel();
                if (onDatePickerListener != null) {
                    onDatePickerListener.onDatePicker(this, new CustomDate(
                            mDatePicker.getYear(),
                            mDatePicker.getMonth(),
                            mDatePicker.getDayOfMonth()));
                }
                break;
        }
    }

    public void cancel() {
        // The isShowing check lets cancel be called again without dismissing twice.
        if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
    }

    public CustomDatePickerDialog setOnDatePickerListener(OnDatePickerListener listener) {
        this.onDatePickerListener = listener;
        return this;
    }

    public interface OnDatePickerListener {
        void onDatePicker(CustomDatePickerDialog dialog, CustomDate date);
    }

    public CustomDatePickerDialog setMaxDate(long date) {
        this.maxDate = date;
        return this;
    }
}
