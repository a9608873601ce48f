/*
 * Login screen that checks account and password, signs in through the shared UserBuffer instance
 * and closes its activity on success. When a failed login yields JSON carrying loginWarning, it
 * shows that text in a dialog and reveals the verification-code rows. From then on login also
 * requires a code, which send requests through HttpUtil for the entered account. The register and
 * find-password buttons swap this fragment out of R.id.main_frame. Callbacks check getActivity()
 * before touching views, and the fields are filled in onCreateView and cleared in onDestroyView.
 */
package lanretra.com.liangpinhezi.login;

import android.net.Uri;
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
import butterknife.Optional;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import lanretra.com.liangpinhezi.R;
import lanretra.com.liangpinhezi.alert.PureAlertDialog;
import lanretra.com.liangpinhezi.singleton.AppCheck;
import lanretra.com.liangpinhezi.singleton.UserBuffer;
import lanretra.com.liangpinhezi.singleton.ZhugeioUtil;
import lanretra.com.liangpinhezi.ui_view.HideInputScrollView;
import lanretra.com.liangpinhezi.util.ErrorMessage;
import lanretra.com.liangpinhezi.util.HttpUtil;
import lanretra.com.liangpinhezi.util.ViewUtil;

import org.json.JSONObject;

public class LoginFragment extends Fragment {
    @InjectView(R.id.edit_account)
    EditText accountEditor;
    @InjectView(R.id.edit_password)
    EditText passwordEditor;
    @InjectView(R.id.title_text)
    TextView titleText;
    @InjectView(R.id.btn_login)
    View login;
    @InjectView(R.id.sendLayout)
    View sendLayout;
    @InjectView(R.id.authLayout)
    View authLayout;
    @InjectView(R.id.auth)
    EditText auth;
    @InjectView(R.id.send)
    TextView send;
    /**
     * Not bound by Butter Knife: it holds the inflated root from onCreateView and reset never
     * clears it.
     */
    HideInputScrollView scrollView;

    @OnClick(R.id.back_arrow)
    public void closeImageClicked() {
        getActivity().finish();
    }

    @OnClick(R.id.btn_register)
    public void register() {
        // Replaces rather than adds, with no back-stack entry, so pressing back does not pop back
        // to this screen.
        getFragmentManager().beginTransaction().replace(R.id.main_frame, new Register_1()).commit();
    }

    @OnClick(R.id.send)
    public void send() {
        // The typed account is URI-encoded as the phone parameter, so characters such as + or &
        // cannot break the query; an empty account is sent as an empty value with no local check.
        String url = "https://www.api-host.example/api/getCodeByUsername?"
                + "phone=" + Uri.encode(accountEditor.getText().toString());
        send.setClickable(false);
        HttpUtil.Companion.getIdentify(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // getActivity() is null once the fragment is detached, and then the response is
                // dropped.
                if (getActivity() != null) {
                    send.setClickable(true);
                    Toast.makeText(getActivity(), "验证码发送成功", Toast.LENGTH_SHORT).show();
                    // The button is re-enabled first and then handed weakly to makeViewUseless
                    // with 60, so the helper holds no strong reference to the view.
                    WeakReference<TextView> sendRef = new WeakReference<>(send);
                    ViewUtil.makeViewUseless(new Handler(), sendRef, 60);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() != null) {
                    send.setClickable(true);
                    ErrorMessage.toastErrorMsg(volleyError);
                }
            }
        });
    }

    @OnClick(R.id.btn_lookup)
    public void findPassword() {
        getFragmentManager().beginTransaction().replace(R.id.main_frame, new FindPasswordFragment()).commit();
    }

    @Optional
    @OnClick(R.id.btn_login)
    public void loginButtonClicked() {
        // Empty username or password stops here with a toast, before the button is disabled.
        String username = accountEditor.getText().toString();
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(getActivity(), "请填写用户名", Toast.LENGTH_SHORT).show();
            return;
        }
        String password = passwordEditor.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getActivity(), "请填写密码", Toast.LENGTH_SHORT).show();
            return;
        }
        login(username, password);
    }

    private void login(String username, String password) {
        // Disabled for the whole request; every early return and the failure callback turn it back
        // on, while success leaves it off as the activity finishes.
        login.setClickable(false);
        final String authCode;
        // authLayout is hidden until a failed login reports a loginWarning, so on a first attempt
        // authCode is passed as null.
        if (authLayout.getVisibility() == View.VISIBLE) {
            authCode = auth.getText().toString();
            if (TextUtils.isEmpty(authCode)) {
                login.setClickable(true);
                Toast.makeText(getActivity(), "未输入验证码", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            authCode = null;
        }
        // Java implementations of Kotlin function types return null for their Unit result, as both
        // callbacks below do.
        UserBuffer.Companion.getInstance().login(username, password, authCode, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "登陆成功", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                    // Hides the soft keyboard through the scroll view after finish() is requested.
                    if (scrollView != null) {
                        scrollView.hideInput();
                    }
                }
                return null;
            }
        }, new Function1<VolleyError, Unit>() {
            @Override
            public Unit invoke(VolleyError volleyError) {
                if (getActivity() != null) {
                    login.setClickable(true);
                    // When AppCheck yields a JSON object, its loginWarning string is shown; a
                    // missing key makes getString throw and falls back to the generic toast.
                    JSONObject json = AppCheck.INSTANCE.extractJsonError(volleyError);
                    if (json != null) {
                        try {
                            PureAlertDialog.newInstance("温馨提示", json.getString("loginWarning"), "知道了").show(getFragmentManager(), null);
                            // Revealing both rows makes the next attempt take the code-required
                            // branch of the visibility check above.
                            authLayout.setVisibility(View.VISIBLE);
                            sendLayout.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            ErrorMessage.toastErrorMsg(volleyError);
                        }
                    } else {
                        ErrorMessage.toastErrorMsg(volleyError);
                    }
                }
                return null;
            }
        });
    }

    private void autoComplete() {
        // Called only after injection, so both editors exist when the stored username and password
        // are filled in.
        Pair<String, String> pair = UserBuffer.Companion.getInstance().getUsernamePassword();
        accountEditor.setText(pair.getFirst());
        passwordEditor.setText(pair.getSecond());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root must be a HideInputScrollView or this cast fails; it is kept so the
        // success path can hide the keyboard.
        scrollView = ((HideInputScrollView) inflater.inflate(R.layout.login_layout, null));
        ButterKnife.inject(this, scrollView);
        titleText.setText("登陆");
        autoComplete();
        // Records an analytics event with no properties each time the view is created.
        ZhugeioUtil.INSTANCE.track("进入登陆界面", new HashMap<String, Object>());
        return scrollView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }
}
