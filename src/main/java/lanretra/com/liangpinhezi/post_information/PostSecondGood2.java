/*
 * A fragment form for the second step of posting a good: the seller's address, the uploaded images
 * and which delivery ways are offered. onCreateView inflates and binds the views, then initViews
 * restores images, dispatch flags and address from the good set through setGood. The address can
 * also come from outside through setSelectReceiver, which stores it and redraws the address block.
 * processInformation validates in a fixed order (address, image uploads, at least one dispatch
 * way) and writes accepted values into the caller's Information, returning a prompt string on the
 * first failure or null on success.
 */
package lanretra.com.liangpinhezi.post_information;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import lanretra.com.liangpinhezi.R;
import lanretra.com.liangpinhezi.activity.ServiceDetailActivity;
import lanretra.com.liangpinhezi.model.good.Receiver;
import lanretra.com.liangpinhezi.model.information.Information;
import lanretra.com.liangpinhezi.ui_view.HideInputScrollView;
import lanretra.com.liangpinhezi.util.ContextUtilKt;
import lanretra.com.liangpinhezi.util.StringUtil;

public class PostSecondGood2 extends PostImageSupportFragment {
    /**
     * Both delivery ways start enabled; initViews replaces them only when the good has a
     * dispatchWay array.
     */
    boolean cpDispatch = true;
    boolean ownDispatch= true;
    @InjectView(R.id.cp_dispatch_image)
    ImageView cpImage;
    @InjectView(R.id.own_dispatch_image)
    ImageView ownImage;

    /**
     * Passes the two explanation lines to ServiceDetailActivity under the "information" extra.
     */
    @OnClick(R.id.dispatch_why)
    public void dispatchWhy() {
        String[] args = new String[]{"1.卖家包邮指由卖家负责把商品送到收货人手中",
                "2.买家自取指由买家上门自取商品"};
        Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
        intent.putExtra("information", args);
        getActivity().startActivity(intent);
    }

    public PostSecondGood2 setGood(Information good) {
        this.good = good;
        return this;
    }

    Information good;

    /**
     * Stays null until a receiver is chosen or the good brings one; processInformation refuses to
     * proceed without it.
     */
    Receiver defaultReceiver;

    @InjectView(R.id.default_receiver)
    ViewGroup defaultAddress;

    @InjectView(R.id.address_phone)
    TextView addressPhone;

    @InjectView(R.id.address_name)
    TextView addressName;

    @InjectView(R.id.address)
    TextView address;

    /**
     * Calls showDefaultReceiver, which touches the bound views, so this must run while the
     * fragment's view exists.
     */
    public void setSelectReceiver(Receiver receiver) {
        this.defaultReceiver = receiver;
        showDefaultReceiver();
    }

    /**
     * Address, then uploads, then dispatch: a missing address is reported before unfinished
     * images, and sellAddress is written even when a later check fails.
     */
    public String processInformation(Information secondGood) {
        if( defaultReceiver == null)
            return "请选择您的地址";
        secondGood.sellAddress = defaultReceiver;

        if( !uploadLayout.allImageUpload() )
            return "请等待图片上传完成";
        secondGood.images = uploadLayout.getAllImages().toArray(new String[0]);
        List<String> dispatchWay = new ArrayList<>();
        if( cpDispatch ) {
            dispatchWay.add("卖家包邮");
        }
        if( ownDispatch ) {
            dispatchWay.add("买家自取");
        }
        // Reached only when both toggles are off, e.g. cp() and own() each tapped once from the
        // defaults.
        if( dispatchWay.size() == 0 ) {
            return "请至少选择一种配送方式";
        }
        // Order is fixed: seller delivery before buyer pickup, whichever of the two are enabled.
        secondGood.dispatchWay = dispatchWay.toArray(new String[0]);
        return null;
    }

    @OnClick(R.id.cp_dispatch_layout)
    public void cp() {
        // Each toggle flips the flag and the icon together, so the two stay in step.
        cpDispatch = !cpDispatch;
        if( cpDispatch ) {
            cpImage.setImageResource(R.drawable.indictor_on);
        } else {
            cpImage.setImageResource(R.drawable.circle_normal);
        }
    }

    @OnClick(R.id.own_dispatch_layout)
    public void own() {
        ownDispatch = !ownDispatch;
        if( ownDispatch ) {
            ownImage.setImageResource(R.drawable.indictor_on);
        } else {
            ownImage.setImageResource(R.drawable.circle_normal);
        }
    }

    @OnClick(R.id.choose_receiver)
    public void chooseReceiver() {
        ContextUtilKt.startSingleWebView(getActivity(), "收件人", "good/receiver", false, "保存");
    }

    /**
     * A null receiver hides the whole address block instead of showing empty text.
     */
    public void showDefaultReceiver() {
        if( defaultReceiver == null ) {
            defaultAddress.setVisibility(View.GONE);
        } else {
            defaultAddress.setVisibility(View.VISIBLE);
            addressPhone.setText(defaultReceiver.phone);
            addressName.setText(defaultReceiver.name);
            address.setText(defaultReceiver.address);
        }
    }

    HideInputScrollView rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding must finish before initViews, which writes to cpImage, ownImage, uploadLayout
        // and the address views.
        rootView = (HideInputScrollView) inflater.inflate(R.layout.post_second_good2, null);
        ButterKnife.inject(this, rootView);

        initViews();
        return rootView;
    }

    /**
     * Restores the good's saved dispatch ways, turning each flag (and its icon) on or off to match.
     */
    void initViews() {
        if( good == null )
            return;

        // Saved image entries are added back to the upload layout one by one, in array order.
        if( good.images != null ) {
            for(int i=0;i<good.images.length;i++) {
                uploadLayout.addImage(good.images[i]);
            }
        }

        if( good.dispatchWay != null ) {
            // Each flag is set from whether its exact label appears in the saved array, so a saved
            // array holding neither label turns both ways off.
            cpDispatch = StringUtil.contains(good.dispatchWay, "卖家包邮");
            cpImage.setImageResource(cpDispatch ? R.drawable.indictor_on : R.drawable.circle_normal);
            ownDispatch = StringUtil.contains(good.dispatchWay, "买家自取");
            ownImage.setImageResource(ownDispatch ? R.drawable.indictor_on : R.drawable.circle_normal);
        }

        // Copies the good's address even when it is null, which hides the address block.
        defaultReceiver = good.sellAddress;
        showDefaultReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * Safe to call before the view exists; it does nothing until onCreateView has set rootView.
     */
    public void hideInput() {
        if( rootView != null ) {
            rootView.hideInput();
        }
    }
}
