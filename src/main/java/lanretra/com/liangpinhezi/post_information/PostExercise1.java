/*
 * One page of an exercise form holding the name, company and address text. setExercise hands in a
 * stored Information, and onCreateView inflates, injects and copies it into the fields.
 * onDestroyView copies the fields back into that object, creating it if absent, before reset
 * clears the views. processExercise then validates from the live fields or, once reset has nulled
 * them, from the stored copy, so the page can be checked whether or not its view exists.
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

import lanretra.com.liangpinhezi.R;
import lanretra.com.liangpinhezi.model.information.Information;
import lanretra.com.liangpinhezi.ui_view.HideInputScrollView;

public class PostExercise1 extends Fragment {
    @InjectView(R.id.title)
    EditText title;

    @InjectView(R.id.company)
    EditText company;

    @InjectView(R.id.address)
    EditText address;

    HideInputScrollView rootView;

    Information exercise;

    public PostExercise1 setExercise(Information exercise) {
        this.exercise = exercise;
        return this;
    }

    /**
     * Copies the three values into the given object in order, stopping at the first empty one and
     * returning its prompt; null means all passed. Values set before the failing check stay set,
     * e.g. an empty company leaves name filled in. In the view-less branch this.exercise must be
     * non-null, which onDestroyView ensures once a view has existed.
     */
    public String processExercise(Information exercise) {
        if (title == null) {
            exercise.name = this.exercise.name;
            if (TextUtils.isEmpty(exercise.name)) {
                return "请输入活动名称";
            }

            exercise.company = this.exercise.company;
            if (TextUtils.isEmpty(exercise.company)) {
                return "请输入主办方名称";
            }

            exercise.address = this.exercise.address;
            if (TextUtils.isEmpty(exercise.address)) {
                return "请输入活动开展地点";
            }
        } else {
            if (TextUtils.isEmpty(title.getText().toString())) {
                return "请输入活动名称";
            }
            exercise.name = title.getText().toString();

            if (TextUtils.isEmpty(company.getText().toString())) {
                return "请输入主办方名称";
            }
            exercise.company = company.getText().toString();

            if (TextUtils.isEmpty(address.getText().toString())) {
                return "请输入活动开展地点";
            }
            exercise.address = address.getText().toString();
        }

        return null;
    }

    /**
     * Runs only after inject, since it writes into the injected fields.
     */
    void initViews() {
        if (exercise != null) {
            title.setText(exercise.name);
            company.setText(exercise.company);
            address.setText(exercise.address);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (HideInputScrollView) inflater.inflate(R.layout.post_exercise1, null);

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
        exercise.name = title.getText().toString();
        exercise.company = company.getText().toString();
        exercise.address = address.getText().toString();
        ButterKnife.reset(this);
    }

    public void hideInput() {
        if (rootView != null) {
            rootView.hideInput();
        }
    }

}
