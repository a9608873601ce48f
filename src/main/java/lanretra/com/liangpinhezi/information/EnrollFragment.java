/*
 * Builds an enrollment form for one Information item passed in through the fragment arguments,
 * with one labelled text row for each entry of information.enrollRequired. The rows are prefilled
 * from the current user's profile fields, which are fetched over the network. itemList holds the
 * EditTexts in the same order as enrollRequired, so the prefill callback and the submit handler
 * both pair key i with row i. Submitting checks that every row is non-empty, sends the keys and
 * values as an Enroll, and finishes the activity on success. Every network callback first checks
 * titleText for null, because ButterKnife.reset in onDestroyView clears it once the view is gone.
 */
package lanretra.com.liangpinhezi.information;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import lanretra.com.liangpinhezi.R;
import lanretra.com.liangpinhezi.model.information.Enroll;
import lanretra.com.liangpinhezi.model.information.Information;
import lanretra.com.liangpinhezi.singleton.UserBuffer;
import lanretra.com.liangpinhezi.util.DensityUtilKt;
import lanretra.com.liangpinhezi.util.ErrorMessage;
import lanretra.com.liangpinhezi.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollFragment extends Fragment {
    @InjectView(R.id.title_text)
    TextView titleText;
    @InjectView(R.id.enrollContainer)
    LinearLayout enrollContainer;

    private Information information;

    private List<EditText> itemList;

    /**
     * Stores the Information as a Parcelable under "information", the same key onCreate reads
     * back. The fragment must be created through this method, or its arguments hold no item.
     */
    public static EnrollFragment newInstance(Information information){
        Bundle args = new Bundle();
        args.putParcelable("information", information);
        EnrollFragment enrollFragment = new EnrollFragment();
        enrollFragment.setArguments(args);
        return enrollFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        information = getArguments().getParcelable("information");
    }

    /**
     * Asks only for the profile fields named in enrollRequired, joined with commas, so
     * ["name","phone"] becomes "name,phone". Each returned string is written into the row at the
     * same index as its key.
     */
    private void getUserInfo() {
        String select = TextUtils.join(",", information.enrollRequired);
        NetworkUtil.UserUtil.getSelectField(UserBuffer.Companion.getInstance().getUser(), select,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null titleText means the view was destroyed and reset, so no row is
                        // touched.
                        if (titleText != null) {
                            for (int i = 0; i < information.enrollRequired.length; i++) {
                                String key = information.enrollRequired[i];
                                try {
                                    // A key missing from the response throws JSONException. That
                                    // row stays empty and the loop moves on to the next key.
                                    String val = response.getString(key);

                                    itemList.get(i).setText(val);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Without the profile the disabled phone field stays empty: say why.
                        if (titleText != null) {
                            ErrorMessage.toastErrorMsg(error);
                        }
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A 10dp margin, converted to pixels once, is set above and below each row.
        int margin = DensityUtilKt.dp2px(getActivity(), 10);

        // The list is rebuilt on each view creation so that its indices start at 0 again and line
        // up with enrollRequired.
        itemList = new ArrayList<>();

        View v = LayoutInflater.from(getActivity()).inflate(R.layout.enroll_layout, null);

        ButterKnife.inject(this, v);

        titleText.setText("报名");

        getUserInfo();

        for(int i = 0; i < information.enrollRequired.length; i++){

            String require = information.enrollRequired[i];

            // The label comes from the Enroll.eng2chn map, and a key that is not in the map yields
            // null.
            String require_chn = Enroll.eng2chn.get(require);

            View child = LayoutInflater.from(getActivity()).inflate(R.layout.enroll_item_layout, null);
            TextView key = (TextView) child.findViewById(R.id.item_name);
            key.setText(require_chn);
            EditText val = (EditText)child.findViewById(R.id.item_content);

            itemList.add(val);

            // The phone row cannot be edited, so its value can only come from the profile prefill.
            if(information.enrollRequired[i].equals("phone"))
                val.setEnabled(false);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, margin, 0, margin);
            child.setLayoutParams(params);

            // Rows are appended in key order, which keeps the on-screen order the same as the
            // itemList indices.
            enrollContainer.addView(child);

        }


        return v;
    }

    /**
     * Fills parallel key and val arrays that are as long as enrollRequired. The first empty row
     * stops the method with a toast naming its label, so nothing is sent unless every row, the
     * disabled phone row included, has text.
     */
    @OnClick(R.id.enroll)
    public void enrollClick(){
        final Enroll enroll = new Enroll();

        enroll.user = UserBuffer.Companion.getInstance().getUser()._id;
        enroll.information = information._id;

        enroll.key = new String[information.enrollRequired.length];
        enroll.val = new String[information.enrollRequired.length];

        for(int i = 0; i < information.enrollRequired.length; i++) {
            String key = information.enrollRequired[i];
            String val = itemList.get(i).getText().toString();

            if (TextUtils.isEmpty(val)) {
                Toast.makeText(getActivity(), Enroll.eng2chn.get(key) + "字段为空", Toast.LENGTH_SHORT).show();
                return;
            }

            enroll.key[i] = key;
            enroll.val[i] = val;

        }

        // On success the hosting activity is finished, which closes the form. Both callbacks skip
        // all UI work if the view has already been reset.
        NetworkUtil.InformationUtil.addEnroll(enroll, UserBuffer.Companion.getInstance().getUser(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (titleText != null) {

                            Toast.makeText(getActivity(), "报名成功", Toast.LENGTH_SHORT).show();
                            getActivity().finish();

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (titleText != null) {
                            ErrorMessage.toastErrorMsg(error);
                        }
                    }
                });
    }

    @OnClick(R.id.back_arrow)
    public void back(){
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the injected fields, which the pending network callbacks treat as their sign that
        // the view is gone.
        ButterKnife.reset(this);
    }
}
