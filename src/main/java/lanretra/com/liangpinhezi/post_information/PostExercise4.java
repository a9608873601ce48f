/*
 * Fourth exercise page, where the user toggles eight labels to choose which enrollment details are
 * required. choose holds the on/off state by index and textViewList maps each index to its label.
 * initText builds both from the stored Information, and getEnrollRequired turns the chosen labels
 * into keys through Enroll.chn2eng. onDestroyView stores that result before reset, so
 * processExercise can still check it without a view.
 */
package lanretra.com.liangpinhezi.post_information;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.List;

import lanretra.com.liangpinhezi.R;
import lanretra.com.liangpinhezi.model.information.Enroll;
import lanretra.com.liangpinhezi.model.information.Information;
import lanretra.com.liangpinhezi.ui_view.HideInputScrollView;
import lanretra.com.liangpinhezi.util.StringUtil;

public class PostExercise4 extends PostAuthSupportFragment {
    @InjectView(R.id.enrollContainer)
    ViewGroup enrollContainer;

    HideInputScrollView rootView;

    Information exercise;

    public PostExercise4 setExercise(Information exercise) {
        this.exercise = exercise;
        return this;
    }

    List<TextView> textViewList;

    /**
     * Eight slots, one per label, indexed row * 4 + column; the array lives on the fragment, so
     * selections survive a rebuilt view.
     */
    boolean[] choose = new boolean[8];

    /**
     * Collects, in index order, the mapped key of each chosen label after stripping spaces; e.g.
     * choose[5] true selects the second row's second label.
     */
    String[] getEnrollRequired() {
        List<String> required = new ArrayList<String>();
        for (int i = 0; i < choose.length; i++) {
            if (choose[i]) {
                String require = textViewList.get(i).getText().toString().replaceAll(" ", "");
                required.add(Enroll.chn2eng.get(require));
            }
        }
        return required.toArray(new String[0]);
    }

    /**
     * Either source must give at least one key; the view-less branch also treats a null array as
     * empty.
     */
    public String processExercise(Information exercise) {
        if (enrollContainer== null) {
            exercise.enrollRequired = this.exercise.enrollRequired;
            if (exercise.enrollRequired == null || exercise.enrollRequired.length == 0) {
                return "请至少选择一项报名所需要的信息";
            }
        } else {
            exercise.enrollRequired = getEnrollRequired();
            if (exercise.enrollRequired.length == 0) {
                return "请至少选择一项报名所需要的信息";
            }
        }
        return null;
    }

    /**
     * Selected labels get the filled red background and white text; unselected ones get the red
     * border and orange text.
     */
    void showText(TextView text, boolean choose) {
        if (choose) {
            text.setBackgroundResource(R.drawable.corner_red_full);
            text.setTextColor(getResources().getColor(R.color.white));
        } else {
            text.setBackgroundResource(R.drawable.corner_red_border);
            text.setTextColor(getResources().getColor(R.color.theme_orange));
        }
    }

    /**
     * Walks two row groups of the container; in each row the labels sit at even child positions 0,
     * 2, 4 and 6, so odd children are skipped. A label is preselected when the stored list
     * contains its key, and a slot already true stays true.
     */
    void initText() {
        textViewList = new ArrayList<TextView>();
        for (int i = 0; i < 2; i++) {
            final ViewGroup viewGroup = (ViewGroup) enrollContainer.getChildAt(i);
            for (int j = 0; j < 4; j++) {
                final TextView text = (TextView) viewGroup.getChildAt(j * 2);
                final int index = i * 4 + j;
                String label = text.getText().toString();
                // Spaces are removed before the lookup, as in getEnrollRequired.
                String engName = Enroll.chn2eng.get(label.replaceAll(" ", ""));
                if (exercise != null && StringUtil.contains(exercise.enrollRequired, engName)) {
                    choose[index] = true;
                }
                showText(text, choose[index]);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles only the state and look; nothing is saved until
                        // getEnrollRequired runs.
                        choose[index] = !choose[index];
                        showText(text, choose[index]);
                    }
                });
                textViewList.add(text);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (HideInputScrollView) inflater.inflate(R.layout.post_exercise4, null);
        ButterKnife.inject(this, rootView);
        initText();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (exercise == null) {
            exercise = new Information();
        }
        exercise.enrollRequired = getEnrollRequired();
        ButterKnife.reset(this);
    }

    public void hideInput() {
        if (rootView != null) {
            rootView.hideInput();
        }
    }

}
