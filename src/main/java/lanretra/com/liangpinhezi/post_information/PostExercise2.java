/*
 * Second exercise page: three dates picked from a dialog plus an optional capacity. Picked Dates
 * are kept in dateMap keyed by their EditText, and the text only shows them formatted. initViews
 * seeds both from the stored Information, onDestroyView writes the map and capacity back before
 * reset, and processExercise validates from the live map or from the stored copy, depending on
 * whether the views are injected.
 */
package lanretra.com.liangpinhezi.post_information;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import lanretra.com.liangpinhezi.R;
import lanretra.com.liangpinhezi.alert.DatePickerDialog;
import lanretra.com.liangpinhezi.model.information.Information;
import lanretra.com.liangpinhezi.ui_view.HideInputScrollView;

public class PostExercise2 extends Fragment {
    @InjectView(R.id.enrollStartDate)
    EditText enrollStartDate;

    @InjectView(R.id.startDate)
    EditText startDate;

    @InjectView(R.id.endDate)
    EditText endDate;

    @InjectView(R.id.capacity)
    EditText capacity;

    HideInputScrollView rootView;

    Information exercise;
    /**
     * Four-digit year, month and day, then two spaces and 24-hour time; the text is only displayed
     * and never parsed back.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd  HH:mm");

    public PostExercise2 setExercise(Information exercise) {
        this.exercise = exercise;
        return this;
    }

    /**
     * Keyed by EditText instance, so each recreated view needs initViews to put the dates again
     * under its new fields.
     */
    Map<EditText, Date> dateMap = new HashMap<EditText, Date>();

    /**
     * Checks the three dates in order and stops at the first missing one with its prompt,
     * returning null when all are set; capacity is never required. Empty capacity text stores -1,
     * the same marker initViews uses to leave the field blank.
     */
    public String processExercise(Information exercise) {
        if (enrollStartDate == null) {
            exercise.enrollStartDate = this.exercise.enrollStartDate;
            if (exercise.enrollStartDate == null) {
                return "请选择报名开始时间";
            }

            exercise.startDate = this.exercise.startDate;
            if (exercise.startDate == null) {
                return "请选择活动开始时间";
            }

            exercise.endDate = this.exercise.endDate;
            if (exercise.endDate == null) {
                return "请选择活动结束时间";
            }

            exercise.capacity = this.exercise.capacity;
        } else {
            // The Dates are checked in dateMap, not in the text, which a recreated view restores
            // without them.
            if (dateMap.get(enrollStartDate) == null) {
                return "请选择报名开始时间";
            }
            exercise.enrollStartDate = dateMap.get(enrollStartDate);

            if (dateMap.get(startDate) == null) {
                return "请选择活动开始时间";
            }
            exercise.startDate = dateMap.get(startDate);

            if (dateMap.get(endDate) == null) {
                return "请选择活动结束时间";
            }
            exercise.endDate = dateMap.get(endDate);

            if (TextUtils.isEmpty(capacity.getText().toString())) {
                exercise.capacity = -1;
            } else {
                // The field takes at most nine digits (post_exercise2.xml), so the value fits an int.
                exercise.capacity = Integer.valueOf(capacity.getText().toString());
            }
        }

        return null;
    }

    /**
     * One handler serves all three date fields; the listener captures the clicked field, so the
     * picked date goes into that field's map entry and text.
     */
    @OnClick({R.id.enrollStartDate, R.id.startDate, R.id.endDate})
    public void datePickr(final EditText text) {
        new DatePickerDialog()
                .setDateSelectListener(new DateSelectListener() {
                    @Override
                    public void dateSelect(Date date) {
                        // The map entry is what validation reads; setting only the text would
                        // leave the date unset.
                        dateMap.put(text, date);
                        text.setText(format.format(date));
                    }
                }).show(getFragmentManager(), null);
    }

    /**
     * With a stored exercise, dates and capacity are shown and the map is refilled; null dates are
     * skipped for the text but still put as null, which processExercise treats as not chosen.
     */
    void initViews() {
        if (exercise != null) {
            if (exercise.enrollStartDate != null) {
                enrollStartDate.setText(format.format(exercise.enrollStartDate));
            }
            if (exercise.startDate != null) {
                startDate.setText(format.format(exercise.startDate));
            }
            if (exercise.endDate != null) {
                endDate.setText(format.format(exercise.endDate));
            }
            if (exercise.capacity != -1) {
                capacity.setText(String.valueOf(exercise.capacity));
            }
            dateMap.put(enrollStartDate, exercise.enrollStartDate);
            dateMap.put(startDate, exercise.startDate);
            dateMap.put(endDate, exercise.endDate);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (HideInputScrollView) inflater.inflate(R.layout.post_exercise2, null);
        ButterKnife.inject(this, rootView);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (exercise == null) {
            exercise = new Information();
        }

        // Reads the map rather than the text, since the text holds only the formatted date.
        exercise.enrollStartDate = dateMap.get(enrollStartDate);

        exercise.startDate = dateMap.get(startDate);

        exercise.endDate = dateMap.get(endDate);

        if (capacity.getText().toString().length() != 0) {
            exercise.capacity = Integer.valueOf(capacity.getText().toString());
        } else {
            exercise.capacity = -1;
        }
        // Runs last because the reads above need the views; afterwards the null fields switch
        // processExercise to the stored copy.
        ButterKnife.reset(this);
    }

    public void hideInput() {
        if (rootView != null) {
            rootView.hideInput();
        }
    }

    public interface DateSelectListener {
        public void dateSelect(Date date);
    }
}
