/*
 * Third exercise page: a description plus images handled by the inherited uploadLayout. Like the
 * other pages, the stored Information is shown in initViews, written back with the image list in
 * onDestroyView, and read by processExercise when description is null because the view is gone.
 */
package lanretra.com.liangpinhezi.post_information;

import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class PostExercise3 extends PostImageSupportFragment {
    @InjectView(R.id.description)
    EditText description;

    HideInputScrollView rootView;

    Information exercise;

    public PostExercise3 setExercise(Information exercise) {
        this.exercise = exercise;
        return this;
    }

    public String processExercise(Information exercise) {
        if (description == null) {
            exercise.descriptionPhone = this.exercise.descriptionPhone;
            if (TextUtils.isEmpty(exercise.descriptionPhone)) {
                return "请输入描述";
            }
            // The pager keeps this page's view (see PostExerciseFragment), so no image saved at
            // teardown is still uploading here.
            exercise.images = this.exercise.images;
        } else {
            if (TextUtils.isEmpty(description.getText().toString())) {
                return "请输入描述";
            }
            exercise.descriptionPhone = description.getText().toString();

            // Checked after the description, so empty text is reported first; images still
            // uploading block the step.
            if (!uploadLayout.allImageUpload()) {
                return "请等待图片上传完成";
            }

            // Converts the layout's list to an array; an empty list gives an empty array, which
            // passes, since images are not required.
            exercise.images = uploadLayout.getAllImages().toArray(new String[0]);
        }
        return null;
    }


    /**
     * Needs injection done and, when exercise is set, a non-null images array, which onDestroyView
     * always writes.
     */
    void initViews() {
        if (exercise != null) {
            description.setText(exercise.descriptionPhone);
            for (int i = 0; i < exercise.images.length; i++) {
                uploadLayout.addImage(exercise.images[i]);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (HideInputScrollView) inflater.inflate(R.layout.post_exercise3, null);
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
        exercise.descriptionPhone = description.getText().toString();
        // Saved before reset, so the next view, or processExercise without a view, sees the same
        // images.
        exercise.images = uploadLayout.getAllImages().toArray(new String[0]);
        ButterKnife.reset(this);
    }

    public void hideInput() {
        if (rootView != null) {
            rootView.hideInput();
        }
    }

}
