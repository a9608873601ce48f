/*
 * Hosts a four-page wizard for posting or editing an activity record; each child page in the pager
 * fills part of one Information object when post runs. post asks the pages in order and stops at
 * the first one that returns a message. If all pages pass, it asks about sharing, confirms, and
 * then either adds a new record or updates the one passed in. The root view is inflated once and
 * kept across view recreation, so the pager, its adapter and the page fields built in
 * generateViewPager last as long as the fragment. titleText doubles as a liveness flag:
 * ButterKnife.reset nulls it in onDestroyView, and the network callbacks do nothing once it is
 * null.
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

public class PostExerciseFragment extends BasePostFragment {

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
    @InjectView(R.id.fourStepImage)
    ImageView fourStepImage;

    PostExercise1 postExercise1;
    PostExercise2 postExercise2;
    PostExercise3 postExercise3;
    PostExercise4 postExercise4;

    /**
     * Record passed in for editing; null means a new record is being created, and post and the
     * page setup branch on that.
     */
    Information exercise;

    GoodCategory category;

    /**
     * Step shown in the indicator, one to four, kept equal to the selected pager position plus
     * one.
     */
    int currentStep = 1;

    /**
     * Root view inflated once and reused by viewInit on later calls to onCreateView.
     */
    View v;

    /**
     * Both values travel in the arguments so they are restored with the fragment, and onCreate
     * reads them back under the same keys. category must not be null, because onCreateView reads
     * its name.
     */
    public static PostExerciseFragment newInstance(GoodCategory category, Information exercise){
        Bundle b= new Bundle();
        b.putParcelable("category", category);
        b.putParcelable("information", exercise);
        PostExerciseFragment fragment = new PostExerciseFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @OnClick(R.id.back_arrow)
    @Override
    public void back() {
        super.back();
    }

    @OnClick(R.id.right_arrow)
    public void post(){

        // When editing, e is the passed-in record itself, so the pages write their values straight
        // into it; only a new record needs the category set.
        final Information e = exercise==null?new Information():exercise;
        if (exercise==null){
            e.category = category;
        }

        // Pages are checked in order, and a non-null result is a message. The toast appears only
        // when that page is already on screen; otherwise the pager just moves there. Example: the
        // user is on page three and page one lacks a title, so the first tap jumps to page one
        // silently and a second tap shows the message.
        String s = postExercise1.processExercise(e);
        if (s!=null){
            if (contentViewPager.getCurrentItem()==0){
                Toast.makeText(getActivity(),s,Toast.LENGTH_SHORT).show();
            }
            contentViewPager.setCurrentItem(0);
            return;
        }

        s = postExercise2.processExercise(e);
        if (s!=null){
            if (contentViewPager.getCurrentItem()==1){
                Toast.makeText(getActivity(),s,Toast.LENGTH_SHORT).show();
            }
            contentViewPager.setCurrentItem(1);
            return;
        }

        s = postExercise3.processExercise(e);
        if (s!=null){
            if (contentViewPager.getCurrentItem()==2){
                Toast.makeText(getActivity(),s,Toast.LENGTH_SHORT).show();
            }
            contentViewPager.setCurrentItem(2);
            return;
        }

        s = postExercise4.processExercise(e);
        if (s!=null){
            if (contentViewPager.getCurrentItem()==3){
                Toast.makeText(getActivity(),s,Toast.LENGTH_SHORT).show();
            }
            contentViewPager.setCurrentItem(3);
            return;
        }

        // Reached only after all four pages accepted their input.
        e.type = "活动";
        ShareChooseDialog d = new ShareChooseDialog();
        d.setShareCallback(new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean aBoolean) {
                // The share choice is stored in e before the confirm dialog appears, and that
                // dialog picks add or update by whether a record was passed in.
                e.shareInSchools = aBoolean;
                if (exercise==null) {
                    CommonAlertDialog.newInstance("提交信息", "是否确定提交该条活动信息？", "确认提交", "返回修改")
                            .setConfirmRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    startPost(e);
                                }
                            }).show(getFragmentManager(), null);
                }else{
                    CommonAlertDialog.newInstance("修改信息", "是否确认修改该条活动信息？", "确认修改", "返回修改")
                            .setConfirmRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    startUpdate(e);
                                }
                            }).show(getFragmentManager(), null);
                }
                return null;
            }
        });
        d.show(getFragmentManager(),null);

    }

    /**
     * Sends e as an update of the edited record, carrying its id and author. On success it shows a
     * message and finishes the activity without calling success, unlike startPost.
     */
    void startUpdate(Information e){
        e._id = exercise._id;
        e.author = exercise.author;
        NetworkUtil.InformationUtil.updateInformation(UserBuffer.Companion.getInstance().getUser(), e, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // titleText is null after onDestroyView, so a response that arrives after the view
                // is gone is dropped instead of reaching a detached fragment.
                if (titleText!=null) {
                    Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (titleText!=null) {
                    ErrorMessage.toastErrorMsg(error);
                }
            }
        });
    }

    /**
     * Adds e as a new record; on success it shows a message, calls success and finishes the
     * hosting activity, in that order.
     */
    void startPost(final Information e){
        NetworkUtil.InformationUtil.addInformation(UserBuffer.Companion.getInstance().getUser(), e, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (titleText!=null) {
                    Toast.makeText(getActivity(), "发布成功", Toast.LENGTH_SHORT).show();
                    success();
                    getActivity().finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (titleText!=null) {
                    ErrorMessage.toastErrorMsg(error);
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        category = getArguments().getParcelable("category");
        exercise = getArguments().getParcelable("information");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // viewInit must run first so the injected fields exist before the title and the pager are
        // touched.
        viewInit(inflater);
        titleText.setText("创建"+category.name);
        generateViewPager();
        ButterKnife.inject(this,v);
        return v;
    }

    /**
     * Reattaching the same view requires removing it from its old parent first, since a view can
     * belong to only one parent at a time.
     */
    void viewInit(LayoutInflater inflater){
        if (v!=null){
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent!=null) {
                parent.removeView(v);
            }
        }else {
            v = inflater.inflate(R.layout.post_exercise, null);
        }
        ButterKnife.inject(this, v);
    }

    /**
     * Lights exactly one of the four indicator images; any step outside one to three falls into
     * the last branch and lights the fourth.
     */
    void showStep(){
        if (currentStep==1){
            firstStepImage.setImageResource(R.drawable.one_on);
            secondStepImage.setImageResource(R.drawable.two_normal);
            threeStepImage.setImageResource(R.drawable.three_normal);
            fourStepImage.setImageResource(R.drawable.four_normal);
        }else if (currentStep==2){
            firstStepImage.setImageResource(R.drawable.one_normal);
            secondStepImage.setImageResource(R.drawable.two_on);
            threeStepImage.setImageResource(R.drawable.three_normal);
            fourStepImage.setImageResource(R.drawable.four_normal);
        }else if (currentStep==3){
            firstStepImage.setImageResource(R.drawable.one_normal);
            secondStepImage.setImageResource(R.drawable.two_normal);
            threeStepImage.setImageResource(R.drawable.three_on);
            fourStepImage.setImageResource(R.drawable.four_normal);
        }else{
            firstStepImage.setImageResource(R.drawable.one_normal);
            secondStepImage.setImageResource(R.drawable.two_normal);
            threeStepImage.setImageResource(R.drawable.three_normal);
            fourStepImage.setImageResource(R.drawable.four_on);
        }
    }

    void generateViewPager(){
        // The body runs only once per pager: the reused root view keeps the same pager and
        // adapter, so later onCreateView calls skip rebuilding the pages.
        if (contentViewPager.getAdapter()==null){
            // Each page gets the record being edited, or null for a new one, before the pager
            // creates it.
            postExercise1 = new PostExercise1().setExercise(exercise);
            postExercise2 = new PostExercise2().setExercise(exercise);
            postExercise3 = new PostExercise3().setExercise(exercise);
            postExercise4 = new PostExercise4().setExercise(exercise);
            contentViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    // Any position above two maps to the fourth page; the count of four keeps
                    // positions within zero to three.
                    return position==0?postExercise1:(position==1?postExercise2:(position==2?postExercise3:postExercise4));
                }

                @Override
                public int getCount() {
                    return 4;
                }

                // After the screen is recreated the pager shows the pages the child manager restored,
                // so the page fields follow the pages it actually shows.
                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    Object page = super.instantiateItem(container, position);
                    if (position==0) postExercise1 = (PostExercise1) page;
                    else if (position==1) postExercise2 = (PostExercise2) page;
                    else if (position==2) postExercise3 = (PostExercise3) page;
                    else postExercise4 = (PostExercise4) page;
                    return page;
                }
            });
            // All four pages keep their views, so the images of page three go on uploading into its
            // own layout, and post checks them there.
            contentViewPager.setOffscreenPageLimit(3);
            contentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Example: selecting position 2 sets step 3, which lights the third image.
                    currentStep = position+1;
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
        // Resetting nulls titleText for the network callbacks. The hideInput calls rely on the
        // page fields that generateViewPager set.
        ButterKnife.reset(this);
        postExercise1.hideInput();
        postExercise2.hideInput();
        postExercise3.hideInput();
        postExercise4.hideInput();
    }
}
