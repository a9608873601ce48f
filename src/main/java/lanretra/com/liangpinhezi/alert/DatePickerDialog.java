/*
 * Builds a two-step dialog that picks a date and then a time, and delivers them as one
 * java.util.Date. A single button drives both steps. Its label records which step is showing: the
 * first press swaps the date picker for the time picker, and the second press builds the Date and
 * dismisses the dialog. The time starts at 12:00 in 24-hour view, and everything sits in a
 * ScrollView.
 */
package lanretra.com.liangpinhezi.alert;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Date;

import lanretra.com.liangpinhezi.R;
import lanretra.com.liangpinhezi.post_information.PostExercise2;
import lanretra.com.liangpinhezi.util.DensityUtilKt;

public class DatePickerDialog extends DialogFragment {

    /**
     * Optional; when it is null the dialog still dismisses, but the chosen date goes nowhere.
     */
    PostExercise2.DateSelectListener dateSelectListener;

    public DatePickerDialog setDateSelectListener(PostExercise2.DateSelectListener dateSelectListener) {
        this.dateSelectListener = dateSelectListener;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final DatePicker datePicker = new DatePicker(getActivity());
        // This hides the calendar, so the date is picked with spinners only.
        datePicker.setCalendarViewShown(false);
        final TimePicker timePicker = new TimePicker(getActivity());
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(12);
        timePicker.setCurrentMinute(0);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final Button button = new Button(getActivity());
        button.setBackgroundResource(R.drawable.corner_login_bg);
        button.setTextColor(getResources().getColor(android.R.color.white));
        button.setText("下一步");
        LinearLayout.LayoutParams buttonLayoutParam = new LinearLayout.LayoutParams(-1,-1);
        int dp10 = DensityUtilKt.dp2px(getActivity(),10);
        buttonLayoutParam.setMargins(dp10,dp10,dp10,dp10);
        button.setLayoutParams(buttonLayoutParam);
        layout.addView(datePicker);
        layout.addView(timePicker);
        layout.addView(button);
        // The time picker starts hidden, so the first step shows only the date.
        timePicker.setVisibility(View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label is the only step state, so this string must match the label set
                // above.
                if(button.getText().toString().equals("下一步")){
                    timePicker.setVisibility(View.VISIBLE);
                    datePicker.setVisibility(View.GONE);
                    button.setText("确认");
                }else{
                    // Starts from the current moment; only the date, hour and minute are replaced
                    // below, so the seconds and milliseconds of "now" stay in the result.
                    Date date = new Date();
                    // start from the 1st so changing year/month can't roll over into the next month
                    date.setDate(1);
                    // Date counts years from 1900, so a picked year Y becomes Y - 1900. The
                    // picker's month is 0-based, as Date expects.
                    date.setYear(datePicker.getYear() - 1900);
                    date.setMonth(datePicker.getMonth());
                    date.setDate(datePicker.getDayOfMonth());
                    date.setHours(timePicker.getCurrentHour());
                    date.setMinutes(timePicker.getCurrentMinute());
                    if(dateSelectListener!=null)
                        dateSelectListener.dateSelect(date);
                    dismiss();
                }
            }
        });
        // The picker plus button can exceed a short screen, so the column is placed in a
        // ScrollView.
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(layout);
        builder.setView(scrollView);
        return builder.create();
    }
}
