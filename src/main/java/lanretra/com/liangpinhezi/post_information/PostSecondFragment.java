/*
 * Runs a two-page form that creates or edits a second-hand item as an Information. The pager holds
 * PostSecondGood1 and PostSecondGood2, and post() asks each to fill in and check one shared
 * object, sending the pager to the first page that returns a message. When both pass, a
 * share-choice dialog and a single confirm dialog lead to startPost for a new item or startUpdate
 * when an item was passed in. onReceiveString passes a receiver, given as JSON, on to the second
 * page, and the root view v is kept and reused each time the view is recreated.
 */
package lanretra.com.liangpinhezi.post_information;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import lanretra.com.liangpinhezi.R;
import lanretra.com.liangpinhezi.alert.CommonAlertDialog;
import lanretra.com.liangpinhezi.alert.ShareChooseDialog;
import lanretra.com.liangpinhezi.interfaces.IReceiveString;
import lanretra.com.liangpinhezi.model.good.GoodCategory;
import lanretra.com.liangpinhezi.model.good.Receiver;
import lanretra.com.liangpinhezi.model.information.Information;
import lanretra.com.liangpinhezi.singleton.UserBuffer;
import lanretra.com.liangpinhezi.util.ErrorMessage;
import lanretra.com.liangpinhezi.util.NetworkUtil;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class PostSecondFragment extends BasePostFragment implements IReceiveString {

    // View
    @InjectView(R.id.title_text)
    TextView titleText;

    @InjectView(R.id.contentViewPager)
    ViewPager contentViewPager;

    @InjectView(R.id.firstStepImage)
    ImageView firstStepImage;

    @InjectView(R.id.secondStepImage)
    ImageView secondStepImage;

    GoodCategory category;
    /**
     * Null when creating a new item; otherwise the item being edited, whose object the pages fill
     * in directly.
     */
    Information good;

    /**
     * Inflated once per fragment instance and handed back again on every later onCreateView.
     */
    View v;


    // currentStep 用于标记当前发布的第几步
    int currentStep = 1;

    PostSecondGood1 postSecondGood1;
    PostSecondGood2 postSecondGood2;

    /**
     * good may be null for a new item; the values are kept in the arguments so onCreate can read
     * them again after recreation.
     */
    public static PostSecondFragment newInstance(GoodCategory category, Information good) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("category", category);
        bundle.putParcelable("good", good);
        PostSecondFragment postSecondFragment = new PostSecondFragment();
        postSecondFragment.setArguments(bundle);
        return postSecondFragment;
    }

    @Override
    @OnClick(R.id.back_arrow)
    public void back() {
        super.back();
    }

    @OnClick(R.id.right_arrow)
    public void post() {
        // In edit mode this is the same object as this.good, not a copy.
        Information good;
        if (this.good == null) {
            good = new Information();
            good.category = new GoodCategory();
            // A new item carries only the id of its category.
            good.category._id = category._id;
        } else {
            good = this.good;
        }
        // Page 2 is only checked once page 1 returns null.
        String message = postSecondGood1.processInformation(good);

        if (message != null) {
            // A toast appears only when the failing page is already on screen. Example: on page 2
            // with page 1 incomplete, the pager moves to 0 with no toast.
            if (contentViewPager.getCurrentItem() == 0) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
            contentViewPager.setCurrentItem(0);
        } else {
            String message2 = postSecondGood2.processInformation(good);
            if (message2 != null) {
                if (contentViewPager.getCurrentItem() == 1) {
                    Toast.makeText(getActivity(), message2, Toast.LENGTH_SHORT).show();
                }
                contentViewPager.setCurrentItem(1);
            } else {
                good.type = "二手";
                // Every item leaving this screen is marked as on sale, including edited ones.
                good.inSell = true;

                final Information information = good;

                ShareChooseDialog shareChooseDialog = new ShareChooseDialog();
                shareChooseDialog.setShareCallback(new Function1<Boolean, Unit>() {
                    @Override
                    public Unit invoke(Boolean aBoolean) {
                        information.shareInSchools = aBoolean;
                        // Create and edit share this dialog text; the branch below picks the
                        // network call only when the user confirms.
                        CommonAlertDialog.newInstance("确认提交", "是否确定提交该条二手商品信息？", "确认提交", "返回修改")
                            .setConfirmRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    // The argument field, not the local variable, decides create
                                    // or edit, since the local one is never null.
                                    if (PostSecondFragment.this.good == null) {
                                        startPost(information);
                                    } else {
                                        startUpdate(information);
                                    }
                                }
                            }).show(getFragmentManager(), null);

                        return null;
                    }
                });
                shareChooseDialog.show(getFragmentManager(), null);
            }
        }
    }

    void startUpdate(Information information) {
        // The object sent is the good that was passed in, so the server receives whatever id it
        // already holds.
        NetworkUtil.InformationUtil.updateInformation(UserBuffer.Companion.getInstance().getUser(), information, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // titleText becomes null in onDestroyView, so late replies after the view is gone
                // do nothing.
                if (titleText == null) {
                    return;
                }
                Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (titleText == null) {
                    return;
                }
                ErrorMessage.toastErrorMsg(error);
            }
        });
    }

    void startPost(Information information) {
        NetworkUtil.InformationUtil.addInformation(UserBuffer.Companion.getInstance().getUser(), information, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (titleText == null) {
                    return;
                }
                Toast.makeText(getActivity(), "发布成功", Toast.LENGTH_SHORT).show();
                // success() runs only after a successful create, before the host activity is
                // finished.
                success();
                getActivity().finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the placard screen, this error path also checks titleText, so no error is
                // shown once the view is destroyed.
                if (titleText == null) {
                    return;
                }
                ErrorMessage.toastErrorMsg(error);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments from newInstance; without them getArguments is null and this line
        // fails.
        category = getArguments().getParcelable("category");
        good = getArguments().getParcelable("good");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewInit(inflater);
        // Needs a non-null category in both create and edit mode.
        titleText.setText("发布" + category.name);
        generateViewPager();
        return v;
    }

    // 从xml中加载布局
    void viewInit(LayoutInflater inflater) {
        if (v != null) {
            // A kept v still sits in its old container, so it is detached before onCreateView
            // returns it again.
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        } else {
            v = inflater.inflate(R.layout.post_second_good, null);
        }
        // Rebinds the fields each time, because onDestroyView set them to null.
        ButterKnife.inject(this, v);
    }

    // 显示当前是第几步
    void showStep() {
        if (currentStep == 1) {
            firstStepImage.setImageResource(R.drawable.one_on);
            secondStepImage.setImageResource(R.drawable.two_normal);
        } else if (currentStep == 2) {
            firstStepImage.setImageResource(R.drawable.one_normal);
            secondStepImage.setImageResource(R.drawable.two_on);
        }
    }

    // 生成ViewPager
    void generateViewPager() {
        // Null on the first onCreateView, so this only runs when the view is recreated.
        if (postSecondGood2 != null) {
            // 视图重建时重新显示默认收货人
            postSecondGood2.showDefaultReceiver();
        }

        // The adapter and page listener stay on the kept pager, so this block runs once per
        // fragment instance.
        if (contentViewPager.getAdapter() == null) {
            postSecondGood1 = new PostSecondGood1().setGood(good);
            postSecondGood2 = new PostSecondGood2().setGood(good);
            contentViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    if (position == 0) {
                        return postSecondGood1;
                    } else if (position == 1) {
                        return postSecondGood2;
                    }
                    return null;
                }

                @Override
                public int getCount() {
                    return 2;
                }

                // After the screen is recreated the pager shows the pages the child manager restored,
                // so the page fields follow the pages it actually shows.
                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // super hands back a page already held by the child manager when there is one,
                    // so the fields track that instance.
                    Object page = super.instantiateItem(container, position);
                    if (position == 0) postSecondGood1 = (PostSecondGood1) page;
                    else postSecondGood2 = (PostSecondGood2) page;
                    return page;
                }
            });

            contentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Position 0 shows step 1 and position 1 shows step 2.
                    currentStep = position + 1;
                    showStep();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        // Both page fields are set during the first onCreateView, so they are non-null here.
        postSecondGood1.hideInput();
        postSecondGood2.hideInput();
    }

    @Override
    public void onReceiveString(@NotNull String string) {
        // The string is parsed into a Receiver and handed to page 2, so this only works once the
        // pages exist, after the first onCreateView.
        Receiver receiver = JSON.parseObject(string, Receiver.class);
        postSecondGood2.setSelectReceiver(receiver);
    }
}
