/*
 * Shows one item passed in as a Parcelable. Its title comes from the item's type, and its body is
 * a WebView that loads the server detail page, sending a Bearer header when a user is logged in
 * and exposing a JavaScriptObject bridge named androidJS. For "活动" items the fragment drives an
 * enroll button: it counts down once a second until the enroll start date, and after that the
 * label follows the enroll status fetched on each onResume. The more button opens an action sheet:
 * the author can pin, edit, delete or view enrollments, and anyone else can reply or share. The
 * inflated layout is kept across onCreateView calls and rebound each time, and async callbacks
 * check the bound fields for null before touching the UI.
 */
package lanretra.com.liangpinhezi.information;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanretra.com.liangpinhezi.R;
import lanretra.com.liangpinhezi.activity.SwipeBackActivity;
import lanretra.com.liangpinhezi.alert.CommonAlertDialog;
import lanretra.com.liangpinhezi.interfaces.IReceiveString;
import lanretra.com.liangpinhezi.model.information.Information;
import lanretra.com.liangpinhezi.singleton.PhoneUniqueUtil;
import lanretra.com.liangpinhezi.singleton.ProfitUtil;
import lanretra.com.liangpinhezi.singleton.ShareUtil;
import lanretra.com.liangpinhezi.singleton.UserBuffer;
import lanretra.com.liangpinhezi.ui_fragment.RemainTaskFragment;
import lanretra.com.liangpinhezi.util.ContextUtilKt;
import lanretra.com.liangpinhezi.util.ErrorMessage;
import lanretra.com.liangpinhezi.util.NetworkUtil;
import lanretra.com.liangpinhezi.util.StartPostUtil;
import lanretra.com.liangpinhezi.util.TimeUtil;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class InformationDetailFragment extends RemainTaskFragment implements View.OnClickListener, IReceiveString {
    public static class JavaScriptObject {
        private FragmentActivity activity;

        public FragmentActivity getActivity() {
            return activity;
        }

        public JavaScriptObject(FragmentActivity activity) {
            this.activity = activity;
        }

        @android.webkit.JavascriptInterface
        public boolean isLogin() {
            return UserBuffer.Companion.getInstance().userLogin();
        }

        @android.webkit.JavascriptInterface
        public void goLogin() {
            ContextUtilKt.startLogin(getActivity());
        }

        @android.webkit.JavascriptInterface
        public String userInfo() {
            // Returns null instead of a JSON string when nobody is logged in, so the page can test
            // the result for null.
            return !isLogin() ? null : JSON.toJSONString(UserBuffer.Companion.getInstance().getUser());
        }

        @android.webkit.JavascriptInterface
        public String token() {
            // Gives the page the same "Bearer <token>" form that init() sends as the Authorization
            // header.
            return "Bearer " + UserBuffer.Companion.getInstance().getUser().token;
        }

        @android.webkit.JavascriptInterface
        public String unique() {
            return PhoneUniqueUtil.Companion.getInstance().getPhoneUnique();
        }


        @android.webkit.JavascriptInterface
        public void openPostReply(String title, String rightText, String hint, String init) {
            ContextUtilKt.openPostReply(this.getActivity(), title, rightText, hint, init);
        }

        /**
         * Does nothing here; init() overrides it in an anonymous subclass to open the share sheet.
         */
        @JavascriptInterface
        public void shareInformation() {
        }

        @JavascriptInterface
        public void openChatToUser(String user) {
            ContextUtilKt.startChatToUser(getActivity(), user);
        }

        @JavascriptInterface
        public void requestHasProfit(String strmap) {
            // The page passes a JSON object of string pairs, e.g. {"a":"1"} becomes a map with key
            // a and value "1"; the activity is wrapped weakly before it goes to ProfitUtil.
            Map<String, String> map = JSON.parseObject(strmap, new TypeReference<Map<String, String>>() {
            });
            ProfitUtil.INSTANCE.requestProfit(new WeakReference<FragmentActivity>(activity), map);
        }
    }
    @InjectView(R.id.title_text)
    TextView titleText;
    @InjectView(R.id.description)
    WebView description;
    @InjectView(R.id.gotoEnroll)
    TextView gotoEnroll;
    @InjectView(R.id.more_layout)
    View moreLayout;

    /**
     * Cached inflated layout, reused by onCreateView instead of inflating again.
     */
    private View view;

    private Information information;

    private Runnable enrollLeftTimeChangeRunnable;//变更显示报名开始时间

    /**
     * Latest enroll status from the server; null means not loaded yet or cleared after cancelling,
     * and both read as not enrolled.
     */
    private EnrollStatus enrollStatus;

    /**
     * True while the countdown runnable is rescheduling itself. It goes back to false only when a
     * tick finds gotoEnroll unbound, which lets the next init() restart the countdown.
     */
    private boolean isLoop = false;


    /**
     * Stores the item in the arguments bundle, which onCreate reads back, so it survives fragment
     * re-creation.
     */
    public static InformationDetailFragment newInstance(Information information) {
        Bundle args = new Bundle();
        args.putParcelable("information", information);

        InformationDetailFragment fragment = new InformationDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.back_arrow)
    public void back() {
        getActivity().finish();
    }

    @OnClick(R.id.more_layout)
    public void more() {
        // Authors get management options; everyone else, including logged-out users, gets reply
        // and share.
        if (isAuthor()) {
            final List<String> options = new ArrayList<String>();
            options.add("置顶");
            options.add("修改");
            // Position 2 is the delete entry in every case: the label reads "下架" for "二手" items,
            // but the action is deleteInformation either way.
            options.add("二手".equals(information.type) ? "下架" : "删除");
            if ("活动".equals(information.type)) {
                // Appended last, so it is position 3 and exists only for "活动" items.
                options.add("查看报名");
            }
            // Positions follow the options list order: 0 pin, 1 edit, 2 delete, 3 view
            // enrollments.
            new AlertView(null, null, "取消", null, options.toArray(new String[0]), getActivity(), AlertView.Style.ActionSheet, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position == 2) {
                        // Deletion waits for confirmation in a dialog whose text reuses the chosen
                        // label, e.g. "删除" or "下架".
                        CommonAlertDialog.newInstance("删除信息", "您确定要" + options.get(2) + "这条信息吗?", "确认", "取消").setConfirmRunnable(new Runnable() {
                            @Override
                            public void run() {
                                NetworkUtil.InformationUtil.deleteInformation(UserBuffer.Companion.getInstance().getUser(), information, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject object) {
                                        // The response can arrive after the user has left;
                                        // getActivity() is null once the fragment is detached, and
                                        // then the toast and finish are skipped.
                                        if (getActivity() != null) {
                                            Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                                            getActivity().finish();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        ErrorMessage.toastErrorMsg(volleyError);
                                    }
                                });
                            }
                        }).show(getFragmentManager(), null);
                    } else if (position == 1) {
                        String postBy = information.postBy;
                        // Items with postBy "computer" cannot be edited here; a null postBy counts
                        // as editable.
                        if (postBy != null && postBy.equals("computer")) {
                            Toast.makeText(getActivity(), "通过电脑发布的内容无法使用手机修改", Toast.LENGTH_SHORT).show();
                        } else {
                            StartPostUtil.INSTANCE.startPost(getActivity(), information);
                        }
                    } else if (position == 0) {
                        NetworkUtil.InformationUtil.topInformation(information._id, UserBuffer.Companion.getInstance().getUser(), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject object) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), "置顶成功", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                ErrorMessage.toastErrorMsg(volleyError);
                            }
                        });
                    } else if (position == 3) {
                        ContextUtilKt.startEnrollManage(getActivity(), information._id);
                    }
                }
            }).setCancelable(true).show();
        } else {
            // Non-authors share with friend 1 for position 1 and friend 0 for position 2, as the
            // comment below notes.
            String[] options = new String[]{"评论", "分享到朋友圈", "发送给朋友"};
            new AlertView(null, null, "取消", null, options, getActivity(), AlertView.Style.ActionSheet, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position == 0) {
                        ContextUtilKt.openPostReply(getActivity(), "回复", "发送", "回复信息：", "");
                    } else if (position == 1 || position == 2) {
                        String url = "http://cdn.campus-info.example/images/logo.png";
                        // Falls back to the default logo when images is null or empty; otherwise
                        // the first image is the share thumbnail.
                        if (information.images != null && information.images.length > 0) {
                            url = information.images[0];
                        }
                        // 1 = 朋友圈, 0 = 好友
                        int friend = position == 1 ? 1 : 0;
                        // Title and description are both the item name, and the link carries the
                        // item id.
                        ShareUtil.Companion.getInstance().share(getActivity(), information.name, information.name, new ShareUtil.ShareImage(url, null, null), "http://www.campus-info.example/information/phoneRender?getBy=wechat&id=" + information._id, friend);
                    }
                }
            }).setCancelable(true).show();
        }
    }


    private boolean isAuthor() {
        // True only when a user is logged in, the item has an author, and the two ids match; the
        // author null check keeps authorless items from throwing.
        return UserBuffer.Companion.getInstance().userLogin() && information.author != null && UserBuffer.Companion.getInstance().getUser()._id.equals(information.author._id);
    }

    private void init() {
        moreLayout.setVisibility(View.VISIBLE);
        // The Authorization header is added only for a logged-in user, so a logged-out load sends
        // an empty header map.
        String url = "https://www.campus-info.example/information/detail?getBy=android&id=" + information._id;
        Map<String, String> auth = new HashMap<>();
        if (UserBuffer.Companion.getInstance().userLogin()) {
            auth.put("Authorization", "Bearer " + UserBuffer.Companion.getInstance().getUser().token);
        }
        description.loadUrl(url, auth);
        // The anonymous subclass replaces the empty shareInformation(), so the page's share call
        // reaches chooseShare().
        description.addJavascriptInterface(new JavaScriptObject(getActivity()) {
            @android.webkit.JavascriptInterface
            public void shareInformation() {
                chooseShare();
            }
        }, "androidJS");

        // JavaScript must be enabled for the page to reach androidJS and for the javascript: URLs
        // from onReceiveString to run.
        description.getSettings().setJavaScriptEnabled(true);
        description.setWebChromeClient(new WebChromeClient());

        if (information.type != null && information.type.equals("活动")) {
            gotoEnroll.setOnClickListener(this);
            // The countdown runs only while the enroll start date is still in the future;
            // otherwise the button waits for updateEnrollStatus after the status fetch.
            if (information.enrollStartDate != null && new Date().compareTo(information.enrollStartDate) < 0) {

                // Created once and reused, so reposting the same runnable keeps a single chain.
                if (enrollLeftTimeChangeRunnable == null) {
                    enrollLeftTimeChangeRunnable = new Runnable() {
                        @Override
                        public void run() {
                            Date now = new Date();
                            // When the start time is reached, the chain stops reposting and shows
                            // the enroll label. Example: with a start of 10:00:05, a tick at
                            // 10:00:03 shows the time left and reposts, and the tick at 10:00:05
                            // calls updateEnrollStatus and ends.
                            if (now.compareTo(information.enrollStartDate) >= 0) {
                                updateEnrollStatus();
                            } else {
                                // ButterKnife.reset in onDestroyView nulls gotoEnroll; a null here
                                // ends the chain and clears isLoop.
                                if (gotoEnroll != null) {
                                    gotoEnroll.setClickable(false);
                                    gotoEnroll.setText(TimeUtil.leftTime(now, information.enrollStartDate));
                                    // The button stays unclickable during the countdown and is
                                    // repainted every second through the view's own message queue.
                                    gotoEnroll.postDelayed(enrollLeftTimeChangeRunnable, 1000);
                                } else {
                                    isLoop = false;
                                }
                            }
                        }
                    };
                }
                // Stops a second chain from starting when onCreateView runs init() again during a
                // live countdown.
                if (!isLoop) {
                    isLoop = true;
                    enrollLeftTimeChangeRunnable.run();
                }
            }

        } else {
            // Non-"活动" items have no enrollment, so the button is hidden.
            gotoEnroll.setVisibility(View.GONE);
        }
    }

    private void chooseShare() {
        // Bridge calls arrive on a WebView background thread, so the share is posted to the main
        // looper before it touches the activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String url = "http://cdn.campus-info.example/images/logo.png";
                if (information.images != null && information.images.length > 0) {
                    url = information.images[0];
                }
                // Unlike the action-sheet share, this call passes no friend/moments flag.
                ShareUtil.Companion.getInstance().share(getActivity(), information.name, information.name, new ShareUtil.ShareImage(url, null, null), "http://www.campus-info.example/information/phoneRender?getBy=wechat&id=" + information._id);
            }
        });
    }

    private void updateEnrollProgress() {
        // Only "活动" items have enrollment; userId stays null when logged out, and the request is
        // sent without a user.
        if ("活动".equals(information.type)) {
            String userId = null;
            if (UserBuffer.Companion.getInstance().userLogin()) {
                userId = UserBuffer.Companion.getInstance().getUser()._id;
            }
            //获取报名
            NetworkUtil.InformationUtil.getEnrollInformationSimple(information._id, userId, new Response.Listener<String>() {
                @Override
                public void onResponse(String enrollJson) {
                    //避免中途页面退出
                    if (titleText != null) {
                        // The parsed status replaces the previous one, and its enroll flag picks
                        // the button label.
                        enrollStatus = JSON.parseObject(enrollJson, EnrollStatus.class);
                        updateEnrollStatus();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ErrorMessage.toastErrorMsg(volleyError);
                }
            });
        }
    }

    private void updateEnrollStatus() {
        // Does nothing while the start date is still ahead, so a status that arrives mid-countdown
        // leaves the countdown text alone; the countdown calls this again at the start time and
        // picks up the stored status.
        if (information != null && (information.enrollStartDate == null || new Date().compareTo(information.enrollStartDate) >= 0)) {
            gotoEnroll.setClickable(true);
            // A null status and an enroll flag of false both show "马上报名".
            gotoEnroll.setText(enrollStatus != null && enrollStatus.enroll ? "取消报名" : "马上报名");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == gotoEnroll.getId()) {
            // Enrolled users get a confirm dialog to cancel; everyone else goes to login or to the
            // enroll screen.
            if (enrollStatus != null && enrollStatus.enroll) {
                //取消报名
                CommonAlertDialog.newInstance("取消报名", "确定要取消报名吗？", "确定", "取消").setConfirmRunnable(new Runnable() {
                    @Override
                    public void run() {
                        NetworkUtil.InformationUtil.deleteEnroll(information._id, UserBuffer.Companion.getInstance().getUser(), new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject object) {
                                if (titleText != null) {
                                    Toast.makeText(getActivity(), "取消报名成功", Toast.LENGTH_SHORT).show();
                                    // Clearing the status makes updateEnrollStatus show the enroll
                                    // label without a refetch.
                                    enrollStatus = null;
                                    updateEnrollStatus();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                if (titleText != null) {
                                    ErrorMessage.toastErrorMsg(volleyError);
                                }
                            }
                        });
                    }
                }).show(getFragmentManager(), null);
            } else {
                // Logged-out users are sent to login first; SwipeBackActivity picks its screen
                // from the "type" extra.
                if (!UserBuffer.Companion.getInstance().userLogin()) {
                    Intent intent = new Intent(getActivity(), SwipeBackActivity.class);
                    intent.putExtra("type", SwipeBackActivity.Companion.getLOGIN());
                    startActivity(intent);
                } else {
                    //跳往报名页面
                    Intent intent = new Intent(getActivity(), SwipeBackActivity.class);
                    intent.putExtra("type", SwipeBackActivity.Companion.getENROLL());
                    // The whole item travels in the intent as a Parcelable.
                    intent.putExtra("information", information);
                    startActivity(intent);
                }
            }
        }
    }

    private void initViews() {
        // A null type leaves just "详情" as the title.
        String type = information.type == null ? "" : information.type;
        titleText.setText(type + "详情");
        init();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on the fragment being built by newInstance, which sets the "information"
        // argument.
        information = getArguments().getParcelable("information");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cached view must be detached from its old parent before the framework adds it to a
        // new container, because a view can have only one parent.
        if (view == null) {
            view = inflater.inflate(R.layout.information_detail_layout, null);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        // Rebinding is needed on every call because onDestroyView reset the fields; initViews then
        // reloads the page and restarts the enroll display.
        ButterKnife.inject(this, view);
        initViews();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetching on each resume means the button shows the current status after a return from
        // the enroll screen.
        updateEnrollProgress();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views; the network callbacks and the countdown test titleText or
        // gotoEnroll for null to detect this.
        ButterKnife.reset(this);
    }

    @Override
    public void onReceiveString(@NotNull String string) {
        String js;
        // 转义为 JS 字符串字面量
        js = "javascript:jsOnResponse(" + JSONObject.quote(string) + ")";
        // Loading a javascript: URL runs the call in the current page with the quoted text as one
        // string argument, e.g. a"b arrives as "a\"b".
        description.loadUrl(js);
    }
}
