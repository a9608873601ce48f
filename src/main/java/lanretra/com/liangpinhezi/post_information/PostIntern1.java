/*
 * Collects the title, description and address of an intern listing on one form page. Values arrive
 * through setInfo or as typed input. initViews copies the cache into the fields when a view is
 * created, and onDestroyView copies the typed text back into the cache. processIntern reads the
 * fields while the view exists and the cache otherwise.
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

public class PostIntern1 extends Fragment {

    @InjectView(R.id.title)
    EditText title;
    @InjectView(R.id.description)
    EditText description;
    @InjectView(R.id.address)
    EditText address;

    HideInputScrollView v;

    String _title,_address,_description;

    public void setInfo(String title, String description,String address){
        this._title = title;
        this._description = description;
        this._address = address;
    }

    /**
     * Returns the first missing-field message, or null when valid. With no view, the cached values
     * are checked the same way.
     */
    public String processIntern(Information e){
        // Fields are written one by one as each check passes, so after a failed check e already
        // holds the earlier values. Example: a set title and an empty description leave e.name
        // filled, and the method returns the description message.
        if (title==null){
            if (TextUtils.isEmpty(_title)) return "请输入标题";
            e.name = _title;
            if (TextUtils.isEmpty(_description)) return "请输入描述";
            e.descriptionPhone = _description;
            if (TextUtils.isEmpty(_address)) return "请输入地址";
            e.address = _address;
        }else {
            if (TextUtils.isEmpty(title.getText().toString())) {
                return "请输入标题";
            }
            e.name = title.getText().toString();
            if (TextUtils.isEmpty(description.getText().toString())) {
                return "请输入描述";
            }
            e.descriptionPhone = description.getText().toString();
            if (TextUtils.isEmpty(address.getText().toString())) {
                return "请输入地址";
            }
            e.address = address.getText().toString();
        }
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = (HideInputScrollView) inflater.inflate(R.layout.post_intern1, null);
        ButterKnife.inject(this, v);
        initViews();
        return v;
    }

    void initViews(){
        // A null cached title skips filling all three fields, even when the other two were set.
        if (_title!=null){
            title.setText(_title);
            description.setText(_description);
            address.setText(_address);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The text must be read before ButterKnife.reset, which nulls these fields.
        _title = title.getText().toString();
        _description = description.getText().toString();
        _address = address.getText().toString();
        ButterKnife.reset(this);
    }

    public void hideInput(){
        // Does nothing until the view has been inflated once; v is not cleared afterwards.
        if (v!=null) {
            v.hideInput();
        }
    }
}
