/*
 * Screen for resetting a password by phone: the user requests an SMS code, then submits phone,
 * code and new password together. Butter Knife fills the view fields in onCreateView and clears
 * them in onDestroyView. The network callbacks test a field for null to tell whether the view
 * still exists before touching it. sendAuth disables its button while its request runs and
 * re-enables it only on failure or bad input. changePassword validates locally, then calls the
 * server and finishes the activity on success.
 */
package lanretra.com.liangpinhezi.login;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;

import lanretra.com.liangpinhezi.R;
import lanretra.com.liangpinhezi.util.ErrorMessage;
import lanretra.com.liangpinhezi.util.NetworkUtil;
import lanretra.com.liangpinhezi.util.PhoneUtil;
import lanretra.com.liangpinhezi.util.ViewUtil;

import org.json.JSONObject;

public class FindPasswordFragment extends Fragment {
    @InjectView(R.id.edit_email)
    EditText editPhone;
    @InjectView(R.id.edit_auth)
    EditText editAuth;
    @InjectView(R.id.edit_password)
    EditText editPassword;
    @InjectView(R.id.send_auth)
    TextView sendAuth;
    @InjectView(R.id.title_text)
    TextView titleText;

    @OnClick(R.id.back_arrow)
    public void back() {
        getActivity().finish();
    }

    @OnClick(R.id.send_auth)
    public void sendAuth() {
        // Disabled up front so repeated taps cannot fire a second code request while this one is
        // pending; each failure path below turns it back on.
        sendAuth.setClickable(false);
        String phone = editPhone.getText().toString().trim();
        if (PhoneUtil.authPhone(phone)) {
            NetworkUtil.SMSUtil.sendPhoneCode(phone, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // sendAuth becomes null after onDestroyView resets the bindings, so this skips
                    // the toast once the view is gone.
                    if (sendAuth != null) {
                        Toast.makeText(getActivity(), "验证码发送成功", Toast.LENGTH_SHORT).show();
                    }
                    // The button is handed over weakly, so the Handler-driven helper holds no
                    // strong reference to a view that may be destroyed; this branch never
                    // re-enables the button itself.
                    WeakReference<TextView> sendAuthRef = new WeakReference<>(sendAuth);
                    ViewUtil.makeViewUseless(new Handler(), sendAuthRef, 30);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (sendAuth != null) {
                        sendAuth.setClickable(true);
                        ErrorMessage.toastErrorMsg(volleyError);
                    }
                }
            });
        } else {
            // No request is sent for an empty or badly formed phone, so the button is released at
            // once.
            sendAuth.setClickable(true);
            Toast.makeText(getActivity(), "未填写手机号码或手机号码格式不对", Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.btn_finish)
    public void changePassword() {
        String phone = editPhone.getText().toString();
        if (!PhoneUtil.authPhone(phone)) {
            Toast.makeText(getActivity(), "手机号码未填写或格式错误", Toast.LENGTH_SHORT).show();
            return;
        }
        String auth = editAuth.getText().toString();
        if (TextUtils.isEmpty(auth)) {
            Toast.makeText(getActivity(), "请填写验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        String password = editPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getActivity(), "请填写密码", Toast.LENGTH_SHORT).show();
            return;
        }

        // Reached only when the phone passes PhoneUtil.authPhone and both code and password are
        // non-empty; the password gets no local check beyond emptiness.
        NetworkUtil.UserUtil.changePassword(phone, auth, password, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // editAuth serves as the marker that the view still exists; after onDestroyView it
                // is null and the result is dropped without finishing.
                if (editAuth != null) {
                    Toast.makeText(getActivity(), "修改密码成功", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (editAuth != null) {
                    ErrorMessage.toastErrorMsg(volleyError);
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout attributes on the root element are not applied as
        // layout params.
        View view = inflater.inflate(R.layout.lookup_password, null);
        // Fills every @InjectView field from this view, so it must come before titleText is used.
        ButterKnife.inject(this, view);
        titleText.setText("找回密码");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound fields, which is what the callbacks' null checks rely on to detect a
        // torn-down view.
        ButterKnife.reset(this);
    }
}
