/*
 * Third page of the internship form. It holds the company field, and processIntern writes that
 * field into the Information object the host builds. The typed value is kept in _company when the
 * view is destroyed, so validation still works while the page has no view. initViews writes the
 * value back when the view is rebuilt.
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

public class PostIntern3 extends PostAuthSupportFragment {
    @InjectView(R.id.company)
    EditText company;

    /**
     * Seeded by setInfo when editing and refreshed from the field in onDestroyView. It is what
     * processIntern reads while company is null.
     */
    String _company;

    HideInputScrollView rootView;

    public void setInfo(String company) {
        this._company = company;
    }

    /**
     * Writes the company into intern and returns an error message, or null when valid. While the
     * view is gone, the saved _company is checked instead.
     */
    public String processIntern(Information intern) {
        String error = null;
        // In this branch intern.company is written even when empty, while the view branch below
        // writes only a non-empty value.
        if (this.company == null) {
            intern.company = this._company;
            if (TextUtils.isEmpty(this._company)) error = "请输入单位或公司全称";
        } else if (TextUtils.isEmpty(this.company.getText().toString())) {
            error = "请输入单位或公司全称";
        } else {
            intern.company = this.company.getText().toString();
        }
        return error;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (HideInputScrollView) inflater.inflate(R.layout.post_intern3, null);
        ButterKnife.inject(this, rootView);
        initViews();
        return rootView;
    }

    void initViews() {
        if (_company != null) {
            company.setText(_company);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The text must be read before ButterKnife.reset, which sets company to null.
        _company = company.getText().toString();
        ButterKnife.reset(this);
    }

    public void hideInput() {
        if (rootView != null) {
            rootView.hideInput();
        }
    }
}
