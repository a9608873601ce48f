/*
 * Runs a two-page form that creates or edits a notice-type Information. The pager holds
 * PostPlacard1 and PostPlacard2, and post() asks each in turn to fill in and check one shared
 * Information. A returned message sends the pager to the failing page; otherwise a share-choice
 * dialog and then a confirm dialog lead to startPost for a new entry or startUpdate when an entry
 * was passed in. onCreate must read category and placard from the arguments before onCreateView,
 * and the root view v is kept and reused each time the view is recreated.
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

public class PostPlacardFragment extends BasePostFragment {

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
     * Null means a new notice is being created; non-null means the passed-in entry is being
     * edited, and that also picks the dialog text and the network call.
     */
    Information placard;

    /**
     * Inflated once per fragment instance and reused on every later onCreateView.
     */
    View v;


    // currentStep 用于标记当前发布的第几步
    int currentStep = 1;

    /**
     * Built in generateViewPager and then replaced by instantiateItem with the page fragments the
     * pager actually shows.
     */
    PostPlacard1 postPlacard1;
    PostPlacard2 postPlacard2;

    /**
     * placard may be null for a new notice; both values go into the arguments so onCreate can read
     * them again after the fragment is recreated.
     */
    public static PostPlacardFragment newInstance(GoodCategory category, Information placard) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("category", category);
        bundle.putParcelable("information", placard);
        PostPlacardFragment postPlacardFragment = new PostPlacardFragment();
        postPlacardFragment.setArguments(bundle);
        return postPlacardFragment;
    }

    @Override
    @OnClick(R.id.back_arrow)
    public void back() {
        super.back();
    }

    @OnClick(R.id.right_arrow)
    public void post() {
        // In edit mode this is the stored object itself, so the pages work on this.placard
        // directly rather than on a copy.
        Information placard;
        if (this.placard == null) {
            placard = new Information();

            // 新建时需要加入Category，修改时不需要。
            placard.category = new GoodCategory();
            // Only the category id is carried; the category name is not copied.
            placard.category._id = category._id;
        } else {
            placard = this.placard;
        }
        // Page 1 is checked first, and page 2 is only checked once page 1 returns null.
        String message = postPlacard1.processPlacard(placard);

        if (message != null) {
            // A toast only appears when the user is already on the failing page; otherwise the
            // jump is the feedback. Example: on page 2 with page 1 incomplete, the pager moves to
            // position 0 with no toast.
            if (contentViewPager.getCurrentItem() == 0) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
            contentViewPager.setCurrentItem(0);
        } else {
            String message2 = postPlacard2.processPlacard(placard);
            if (message2 != null) {
                if (contentViewPager.getCurrentItem() == 1) {
                    Toast.makeText(getActivity(), message2, Toast.LENGTH_SHORT).show();
                }
                contentViewPager.setCurrentItem(1);
            } else {
                placard.type = "公告";
                // Final copy so the anonymous callbacks below can capture it.
                final Information information = placard;
                ShareChooseDialog shareChooseDialog = new ShareChooseDialog();
                shareChooseDialog.setShareCallback(new Function1<Boolean, Unit>() {
                    @Override
                    public Unit invoke(Boolean aBoolean) {
                        // The share choice is written before the confirm dialog, so it stays on
                        // the object even if the user picks "返回修改".
                        information.shareInSchools = aBoolean;
                        // Create or edit is decided by the argument field, not the local variable,
                        // which is non-null in both cases.
                        if (PostPlacardFragment.this.placard == null) {
                            CommonAlertDialog.newInstance("提交信息", "是否确定提交该条公告信息？", "确认提交", "返回修改")
                                    .setConfirmRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 发布信息
                                            startPost(information);
                                        }
                                    }).show(getFragmentManager(), null);
                        } else {
                            CommonAlertDialog.newInstance("修改信息", "是否确认修改该条公告信息？", "确认修改", "返回修改")
                                    .setConfirmRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            // 修改信息
                                            startUpdate(information);
                                        }
                                    }).show(getFragmentManager(), null);
                        }

                        return null;
                    }
                });
                shareChooseDialog.show(getFragmentManager(), null);
            }
        }
    }

    void startUpdate(Information information) {
        // The update is keyed by the id of the entry passed in.
        information._id = placard._id;
        NetworkUtil.InformationUtil.updateInformation(UserBuffer.Companion.getInstance().getUser(), information, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // titleText is nulled by ButterKnife.reset in onDestroyView, so a reply that
                // arrives after the view is gone is dropped.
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
                // success() runs only for a new entry, before the host activity is finished.
                success();
                getActivity().finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This path checks attachment to an activity instead of titleText, so it still
                // shows the error while the fragment is attached but its view is destroyed.
                if (getActivity() == null) {
                    return;
                }
                ErrorMessage.toastErrorMsg(error);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; a fragment built any other way has none and
        // fails here.
        category = getArguments().getParcelable("category");
        placard = getArguments().getParcelable("information");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewInit(inflater);
        // category must be non-null, so both create and edit callers have to pass it.
        titleText.setText("创建" + category.name);
        generateViewPager();
        ButterKnife.inject(this, v);
        return v;
    }

    // 从xml中加载布局
    void viewInit(LayoutInflater inflater) {
        // A kept v is still attached to its old container; detaching it first lets onCreateView
        // return it again without the framework rejecting a view that already has a parent.
        if (v != null) {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        } else {
            v = inflater.inflate(R.layout.post_second_good, null);
        }
        // Rebinds the fields each time, because onDestroyView cleared them.
        ButterKnife.inject(this, v);
    }

    // 显示当前是第几步
    void showStep() {
        // Any other value of currentStep leaves both images as they are.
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
        // The adapter survives on the kept pager, so later calls skip building new pages and
        // adding another listener.
        if (contentViewPager.getAdapter() == null) {
            // Both pages get the same placard reference, which is null when creating.
            postPlacard1 = new PostPlacard1().setPlacard(placard);
            postPlacard2 = new PostPlacard2().setPlacard(placard);
            contentViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    if (position == 0) {
                        return postPlacard1;
                    } else if (position == 1) {
                        return postPlacard2;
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
                    // When the child manager already holds a page for this position, super returns
                    // that instance rather than calling getItem.
                    Object page = super.instantiateItem(container, position);
                    if (position == 0) postPlacard1 = (PostPlacard1) page;
                    else postPlacard2 = (PostPlacard2) page;
                    return page;
                }
            });

            contentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Maps pager position to step number: position 0 gives step 1 and position 1
                    // gives step 2.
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
        // Nulling titleText here is what the network callbacks test to detect a destroyed view.
        ButterKnife.reset(this);
        // Both page fields were set in the first generateViewPager call, so they are non-null
        // here.
        postPlacard1.hideInput();
        postPlacard2.hideInput();
    }
}
