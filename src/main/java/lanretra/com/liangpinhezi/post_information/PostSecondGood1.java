/*
 * A fragment form for a good's title, description, original price and current price. onCreateView
 * inflates the layout, binds the four fields and then prefills them from the Information given to
 * setGood, so setGood has to run before the view is created for the prefill to show.
 * processInformation copies the field text back into a caller's Information and returns either a
 * prompt string for the first failed check or null when every field is filled. onDestroyView
 * unbinds the fields, so processInformation and initViews may only run while the view exists.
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

public class PostSecondGood1 extends Fragment{
    @InjectView(R.id.title)
    EditText title;

    @InjectView(R.id.description)
    EditText description;

    @InjectView(R.id.originPrice)
    EditText originPrice;

    @InjectView(R.id.price)
    EditText price;

    Information good;

    /**
     * Returns this so the fragment can be created and given its good in one expression.
     */
    public PostSecondGood1 setGood(Information good) {
        this.good = good;
        return this;
    }

    /**
     * Checks run in field order and stop at the first failure, so earlier fields may already be
     * written into secondGood when a prompt is returned. For example, a 16-character title returns
     * the length prompt with secondGood.name already set to it.
     */
    public String processInformation(Information secondGood) {
        if( TextUtils.isEmpty(title.getText().toString()) )
            return "请输入标题";
        secondGood.name = title.getText().toString();
        // The length check runs after the assignment and applies to the title only. Prices are
        // stored as raw text with no numeric check.
        if( secondGood.name.length() > 15 )
            return "标题长度超过15";
        if( TextUtils.isEmpty(description.getText().toString()) )
            return "请输入描述";
        secondGood.descriptionPhone = description.getText().toString();
        if( TextUtils.isEmpty(originPrice.getText().toString()))
            return "请输入原价";
        secondGood.originPrice = originPrice.getText().toString();
        if( TextUtils.isEmpty(price.getText().toString()))
            return "请输入现价";
        secondGood.price = price.getText().toString();
        return null;
    }

    void initViews() {
        // With no good set, the fields keep whatever the layout gives them.
        if( good != null ) {
            title.setText(good.name);
            description.setText(good.descriptionPhone);
            originPrice.setText(good.originPrice);
            price.setText(good.price);
        }
    }

    HideInputScrollView rootView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (HideInputScrollView) inflater.inflate(R.layout.post_second_good1, null);
        ButterKnife.inject(this, rootView);

        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields after the view is gone; hideInput guards on rootView, not on
        // these fields.
        ButterKnife.reset(this);
    }

    public void hideInput() {
        if( rootView != null ) {
            rootView.hideInput();
        }
    }
}
