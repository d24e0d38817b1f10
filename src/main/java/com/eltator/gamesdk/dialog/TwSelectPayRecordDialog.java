/*
 * Lets the player step a calendar month forward or back by a year or by a month, showing it as
 * year and month. Confirm posts the chosen year and month on the EventBus and closes the dialog.
 * Each dialog instance keeps its own Calendar, starting at the current month.
 */
package com.eltator.gamesdk.dialog;

import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.mobile.eventbus.EventDoubleInt;

import java.util.Calendar;

import de.greenrobot.event.EventBus;

/** Month picker of the pay records: year and month steppers; "确定" posts EventDoubleInt(year, month 1-12). */
public class TwSelectPayRecordDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * The Calendar starts at the moment the dialog is created, and it is mutated in place by each
     * stepper tap.
     */
    private final Calendar mMonth = Calendar.getInstance();
    private TextView mDate;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_select_pay_record";
    }

    @Override
    public void initView(View root) {
        mDate = (TextView) root.findViewById(TwUtils.addRInfo("id", "eltator_tv_select_date"));
        for (String id : new String[]{"eltator_btn_prev_year", "eltator_btn_next_year", "eltator_btn_prev_month", "eltator_btn_next_month", "eltator_btn_select_ok"}) {
            root.findViewById(TwUtils.addRInfo("id", id)).setOnClickListener(this);
        }
        showDate();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == TwUtils.addRInfo("id", "eltator_btn_select_ok")) {
            // Calendar.MONTH is zero-based, so 1 is added. January is stored as 0 and posted as 1.
            EventBus.getDefault().post(new EventDoubleInt(mMonth.get(Calendar.YEAR), mMonth.get(Calendar.MONTH) + 1));
            dismiss();
            return;
        }
        // Only the two year buttons set this flag, and every other stepper moves the month.
        boolean year = id == TwUtils.addRInfo("id", "eltator_btn_prev_year") || id == TwUtils.addRInfo("id", "eltator_btn_next_year");
        boolean prev = id == TwUtils.addRInfo("id", "eltator_btn_prev_year") || id == TwUtils.addRInfo("id", "eltator_btn_prev_month");
        // Calendar.add carries across year boundaries. Stepping one month back from January of
        // year Y gives December of year Y-1.
        mMonth.add(year ? Calendar.YEAR : Calendar.MONTH, prev ? -1 : 1);
        showDate();
    }

    private void showDate() {
        // The month shown uses the same 1-12 value that is posted, so what is shown matches what
        // is sent.
        mDate.setText(mMonth.get(Calendar.YEAR) + "年" + (mMonth.get(Calendar.MONTH) + 1) + "月");
    }
}
