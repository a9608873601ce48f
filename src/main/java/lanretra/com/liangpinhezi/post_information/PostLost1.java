/*
 * First page of a lost-item form, covering the title, the description and the images from the
 * inherited upload layout. setLost seeds an existing entry, which initViews copies into the fields
 * when the view is built. processLost validates the fields and writes them into the Information
 * the caller passes.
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

public class PostLost1 extends PostImageSupportFragment {
    @InjectView(R.id.title)
    EditText title;
    @InjectView(R.id.description)
    EditText description;

    Information lost;

    HideInputScrollView rootView;

    /**
     * It returns this so the call can be chained right after construction.
     */
    public PostLost1 setLost(Information lost) {
        this.lost = lost;
        return this;
    }

    /**
     * Checks the title, then the description, then the image upload, and returns the first error,
     * or null. Fields checked before the error are already written: with a title but no
     * description, lost.name is set and the images are left alone. It reads the views directly, so
     * the view must exist; after onDestroyView the reset fields are null.
     */
    public String processLost(Information lost) {
        String error = null;

        if (TextUtils.isEmpty(title.getText().toString())) {
            error = "请输入标题";
        } else {
            lost.name = title.getText().toString();
        }

        if (error == null) {
            if (TextUtils.isEmpty(description.getText().toString())) {
                error = "请输入描述";
            } else {
                lost.descriptionPhone = description.getText().toString();
            }
        }

        if (error == null) {
            if (!uploadLayout.allImageUpload()) {
                error = "请等待图片上传完成";
            } else {
                // Images are copied only once every upload has finished, so the array holds the
                // complete set.
                lost.images = uploadLayout.getAllImages().toArray(new String[0]);
            }
        }

        return error;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (HideInputScrollView) inflater.inflate(R.layout.post_lost1, null);
        ButterKnife.inject(this, rootView);
        initViews();
        return rootView;
    }

    void initViews() {
        if (lost != null) {
            title.setText(lost.name);
            description.setText(lost.descriptionPhone);
            // An existing entry must carry a non-null images array. Each entry is handed to the
            // upload layout in order.
            for (int i = 0; i < lost.images.length; i++) {
                uploadLayout.addImage(lost.images[i]);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    public void hideInput() {
        if (rootView != null)
            rootView.hideInput();
    }
}
