/*
 * Second page of the lost-item form, holding only the contact field. setLost seeds an existing
 * entry, and initViews copies it into the field when the view is built. processLost validates the
 * contact and writes it into the caller's Information.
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

public class PostLost2 extends PostAuthSupportFragment {
    @InjectView(R.id.contact)
    EditText contact;

    Information lost;

    HideInputScrollView rootView;

    public PostLost2 setLost(Information lost) {
        this.lost = lost;
        return this;
    }

    /**
     * The view must exist, since reset in onDestroyView nulls contact. An empty field returns the
     * message and leaves lost.contact untouched.
     */
    public String processLost(Information lost) {
        String error = null;

        if (TextUtils.isEmpty(contact.getText().toString())) {
            error = "请输入联系方式";
        } else {
            lost.contact = contact.getText().toString();
        }

        return error;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (HideInputScrollView) inflater.inflate(R.layout.post_lost2, null);
        ButterKnife.inject(this, rootView);
        initViews();
        return rootView;
    }

    /**
     * Only the contact comes from the seeded entry. Without an entry, the field keeps its inflated
     * content.
     */
    void initViews() {
        if (lost != null) {
            contact.setText(lost.contact);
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
