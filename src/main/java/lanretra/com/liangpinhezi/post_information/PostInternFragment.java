/*
 * Hosts a three-page form for creating or editing a part-time or internship post. A ViewPager
 * holds PostIntern1, PostIntern2 and PostIntern3, and three step images mirror the selected page.
 * onCreate reads the category and an optional existing Information from the arguments.
 * onCreateView reuses one inflated root view and builds the pager only once. post() has each page
 * fill a fresh Information in turn; a share dialog and a confirm dialog then lead to startPost for
 * a new entry, or to startUpdate when an existing one was passed in.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import lanretra.com.liangpinhezi.R;
import lanretra.com.liangpinhezi.alert.CommonAlertDialog;
import lanretra.com.liangpinhezi.alert.ShareChooseDialog;
import lanretra.com.liangpinhezi.model.good.GoodCategory;
import lanretra.com.liangpinhezi.model.information.Information;
import lanretra.com.liangpinhezi.singleton.UserBuffer;
import lanretra.com.liangpinhezi.util.ErrorMessage;
import lanretra.com.liangpinhezi.util.NetworkUtil;

import org.json.JSONObject;

public class PostInternFragment extends BasePostFragment {
    @InjectView(R.id.title_text)
    TextView titleText;
    @InjectView(R.id.contentViewPager)
    ViewPager contentViewPager;
    @InjectView(R.id.firstStepImage)
    ImageView firstStepImage;
    @InjectView(R.id.secondStepImage)
    ImageView secondStepImage;
    @InjectView(R.id.threeStepImage)
    ImageView threeStepImage;

    PostIntern1 postIntern1;
    PostIntern2 postIntern2;
    PostIntern3 postIntern3;

    /**
     * Step shown by the step images, from 1 to 3. It is the page index plus one, and it starts at
     * 1 to match page 0.
     */
    int currentStep = 1;

    /**
     * Kept across view recreation so viewInit can reattach the same tree, and the pager keeps its
     * adapter and pages.
     */
    View rootView;

    GoodCategory category;
    /**
     * The existing entry being edited, or null when creating. post() picks startPost or
     * startUpdate from this.
     */
    Information intern;

    /**
     * Both values travel as Parcelables in the arguments and are read back in onCreate. intern may
     * be null for a new post.
     */
    public static PostInternFragment newInstance(GoodCategory category, Information intern) {
        Bundle arg = new Bundle();
        arg.putParcelable("category", category);
        arg.putParcelable("information", intern);
        PostInternFragment fragment = new PostInternFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @OnClick(R.id.back_arrow)
    @Override
    public void back() {
        super.back();
    }

    @OnClick(R.id.right_arrow)
    public void post() {
        // A fresh object is filled on every tap, so values from a failed attempt never carry over.
        // Only the category id is copied from the chosen category.
        final Information intern = new Information();
        intern.category = new GoodCategory();
        intern.category._id = category._id;

        // Pages are checked in order, and the first error stops the post. The toast shows only
        // when the user is already on the failing page; otherwise the pager just jumps there.
        // Example: on page index 2 with an invalid page 1, the tap moves to index 0 with no toast,
        // and a second tap there shows the message.
        String error = postIntern1.processIntern(intern);
        if (error != null) {
            if (contentViewPager.getCurrentItem() == 0)
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            contentViewPager.setCurrentItem(0);
            return;
        }

        error = postIntern2.processIntern(intern);
        if (error != null) {
            if (contentViewPager.getCurrentItem() == 1)
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            contentViewPager.setCurrentItem(1);
            return;
        }

        error = postIntern3.processIntern(intern);
        if (error != null) {
            if (contentViewPager.getCurrentItem() == 2)
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
            contentViewPager.setCurrentItem(2);
            return;
        }

        // The type is chosen by the category name: a name containing "兼职" gives "兼职", and any
        // other name gives "实习".
        if (category.name.contains("兼职"))
            intern.type = "兼职";
        else
            intern.type = "实习";

        ShareChooseDialog dialog = new ShareChooseDialog();
        // The callback stores the share choice and then asks for confirmation. It returns null
        // because the Function1<Boolean, Unit> signature requires a return value.
        dialog.setShareCallback(new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean aBoolean) {
                intern.shareInSchools = aBoolean;

                // The outer field, not the local intern, tells an edit from a new post: null leads
                // to startPost, anything else to startUpdate.
                if (PostInternFragment.this.intern == null) {
                    CommonAlertDialog dialog = CommonAlertDialog.newInstance("提交信息", "是否确定提交该条兼职实习信息？", "确认提交", "返回修改");
                    dialog.setConfirmRunnable(new Runnable() {
                        @Override
                        public void run() {
                            startPost(intern);
                        }
                    }).show(getFragmentManager(), null);
                } else {
                    CommonAlertDialog dialog = CommonAlertDialog.newInstance("修改信息", "是否确认修改该条兼职实习信息？", "确认修改", "返回修改");
                    dialog.setConfirmRunnable(new Runnable() {
                        @Override
                        public void run() {
                            startUpdate(intern);
                        }
                    }).show(getFragmentManager(), null);
                }

                return null;
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    void startUpdate(Information intern) {
        // The object built in post() has no id, add date or author, so these are copied from the
        // entry being edited. this.intern is non-null on this path because post() only routes here
        // when it is set.
        intern._id = this.intern._id;
        intern.addDate = this.intern.addDate;
        intern.author = this.intern.author;

        NetworkUtil.InformationUtil.updateInformation(UserBuffer.Companion.getInstance().getUser(), intern, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // onDestroyView's reset nulls titleText. This check therefore skips the toast and
                // finish when the response arrives after the view is gone.
                if (titleText != null) {
                    Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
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

    void startPost(Information intern) {
        NetworkUtil.InformationUtil.addInformation(UserBuffer.Companion.getInstance().getUser(), intern, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Same view check as in startUpdate. success() from the base class runs before the
                // activity is finished.
                if (titleText != null) {
                    Toast.makeText(getActivity(), "发布成功", Toast.LENGTH_SHORT).show();
                    success();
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

    void viewInit(LayoutInflater inflater) {
        // On a later onCreateView the saved root view may still sit in its old parent. Removing it
        // first lets it be returned again, since a view can have only one parent.
        if (rootView != null) {
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (vg != null)
                vg.removeView(rootView);
        } else {
            rootView = inflater.inflate(R.layout.post_intern, null);
        }

        // Re-binding each time restores the fields that onDestroyView's reset cleared, even when
        // the root view is reused.
        ButterKnife.inject(this, rootView);
    }

    void showStep() {
        // Any value other than 1 or 2 highlights the third image.
        if (currentStep == 1) {
            firstStepImage.setImageResource(R.drawable.one_on);
            secondStepImage.setImageResource(R.drawable.two_normal);
            threeStepImage.setImageResource(R.drawable.three_normal);
        } else if (currentStep == 2) {
            firstStepImage.setImageResource(R.drawable.one_normal);
            secondStepImage.setImageResource(R.drawable.two_on);
            threeStepImage.setImageResource(R.drawable.three_normal);
        } else {
            firstStepImage.setImageResource(R.drawable.one_normal);
            secondStepImage.setImageResource(R.drawable.two_normal);
            threeStepImage.setImageResource(R.drawable.three_on);
        }
    }

    void generateViewPager() {
        // The adapter survives on the reused root view. Pages are therefore created and seeded
        // only on the first view creation, and later calls keep the existing pages.
        if (contentViewPager.getAdapter() == null) {
            postIntern1 = new PostIntern1();
            postIntern2 = new PostIntern2();
            postIntern3 = new PostIntern3();
            // When editing, each page receives its part of the existing entry before its view
            // exists. PostIntern3, for example, stores the company and writes it into its field
            // when its view is built.
            if (intern != null) {
                postIntern1.setInfo(intern.name, intern.descriptionPhone, intern.address);
                postIntern2.setInfo(intern.price, intern.contact, intern.endDate);
                postIntern3.setInfo(intern.company);
            }
            contentViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return position == 0 ? postIntern1 : position == 1 ? postIntern2 : postIntern3;
                }

                @Override
                public int getCount() {
                    return 3;
                }

                // After the screen is recreated the pager shows the pages the child manager restored,
                // so the page fields follow the pages it actually shows.
                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    Object page = super.instantiateItem(container, position);
                    if (position == 0) postIntern1 = (PostIntern1) page;
                    else if (position == 1) postIntern2 = (PostIntern2) page;
                    else postIntern3 = (PostIntern3) page;
                    return page;
                }
            });
            contentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Page index 0 to 2 maps to step 1 to 3.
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = getArguments().getParcelable("category");
        intern = getArguments().getParcelable("information");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewInit(inflater);
        // titleText is bound by viewInit's injection just above; generateViewPager likewise needs
        // contentViewPager bound.
        titleText.setText("创建" + category.name);
        generateViewPager();
        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.reset(this);

        // The page fields may point at fragments the child manager restored through
        // instantiateItem. hideInput on each page does nothing when that page has no root view.
        postIntern1.hideInput();
        postIntern2.hideInput();
        postIntern3.hideInput();
    }
}
