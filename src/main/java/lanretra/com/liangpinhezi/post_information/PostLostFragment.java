/*
 * Runs a two-page form that creates a new lost-item entry or edits an existing one. newInstance
 * packs the category and an optional existing Information into the arguments, and onCreate reads
 * them back. onCreateView inflates the layout once and reuses it, then builds a pager whose two
 * pages are held in postLost1 and postLost2. post() lets each page in turn validate and fill one
 * shared Information object. It then opens a share choice dialog and a confirmation dialog, and
 * ends in startPost for a new entry or startUpdate for an edited one. The step images follow the
 * selected page through currentStep.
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

public class PostLostFragment extends BasePostFragment {
	/**
	 * Root view kept across view recreations, so viewInit can detach and reuse it instead of
	 * inflating again.
	 */
	View v;
	/**
	 * Pass null as lost to create a new entry; a non-null lost selects the edit path in post() and
	 * pre-fills both pages.
	 */
	public static PostLostFragment newInstance(GoodCategory category, Information lost) {
		final Bundle args = new Bundle();
		args.putParcelable("category", category);
		args.putParcelable("information", lost);
		final PostLostFragment fragment = new PostLostFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@InjectView(R.id.title_text)
	TextView titleText;
	@InjectView(R.id.contentViewPager)
	ViewPager contentViewPager;
	@InjectView(R.id.firstStepImage)
	ImageView firstStepImage;
	@InjectView(R.id.secondStepImage)
	ImageView secondStepImage;

	/**
	 * Supplies the _id for a new entry and the name shown in the title.
	 */
	GoodCategory category;
	Information lost;
	/**
	 * Mirrors the pager page: page 0 is step 1 and page 1 is step 2.
	 */
	int currentStep = 1;
	PostLost1 postLost1;
	PostLost2 postLost2;

	@Override
	@OnClick(R.id.back_arrow)
	public void back() {
		super.back();
	}

	@OnClick(R.id.right_arrow)
	public void post() {
		Information lostInfo;
		// A new entry gets its own category object carrying only the id. An edit writes the pages'
		// values straight into the lost object that came from the arguments.
		if (lost == null) {

			lostInfo = new Information();
			lostInfo.category = new GoodCategory();
			lostInfo.category._id = category._id;
		}
		else {
			lostInfo = lost;
		}

		// Each page returns an error message or null, and page 0 is checked first. On error the
		// pager moves to the failing page, and the toast shows only if that page was already
		// visible. For example, with an error on page 0 while page 1 is showing, the pager just
		// moves back to page 0 without a toast.
		String error = postLost1.processLost(lostInfo);
		if (error != null) {
			if (contentViewPager.getCurrentItem() == 0) {
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			}
			contentViewPager.setCurrentItem(0);
			return;
		}

		error = postLost2.processLost(lostInfo);
		if (error != null) {
			if (contentViewPager.getCurrentItem() == 1) {
				Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			}
			contentViewPager.setCurrentItem(1);
			return;
		}

		final Information information = lostInfo;

		// The type is set after both pages pass, so it is written only when the entry is about to
		// be sent.
		information.type = "朝遗夕拾";
		final ShareChooseDialog dialog = new ShareChooseDialog();
		dialog.setShareCallback(new Function1<Boolean, Unit>() {
			@Override
			public Unit invoke(Boolean aBoolean) {
				// Stores the share choice on the entry, then asks for confirmation before anything
				// is sent.
				information.shareInSchools = aBoolean;

				if (lost == null) {
					CommonAlertDialog
							.newInstance("提交信息", "是否确定提交该条朝遗夕拾取信息？", "确认提交", "返回修改")
							.setConfirmRunnable(new Runnable() {
						@Override
						public void run() {
							startPost(information);
						}
					}).show(getFragmentManager(), null);
				}
				else {
					CommonAlertDialog
							.newInstance("修改信息", "是否确认修改该条朝遗夕拾信息？", "确认修改", "返回修改")
							.setConfirmRunnable(new Runnable() {
						@Override
						public void run() {
							startUpdate(information);
						}
					}).show(getFragmentManager(), null);
				}

				// Function1 must return a Unit; the caller gets nothing useful back.
				return null;
			}
		});

		dialog.show(getFragmentManager(), null);


	}

	void startUpdate(Information lostInfo) {
		NetworkUtil.InformationUtil.updateInformation(UserBuffer.Companion.getInstance().getUser(),
				lostInfo, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						// titleText is null once onDestroyView has reset the bindings, so a reply
						// arriving after the view is gone does nothing. This keeps getActivity()
						// from being used after the fragment has left its screen.
						if (titleText != null) {
							Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
							getActivity().finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Errors are shown only while the view still exists, by the same titleText
						// check.
						if (titleText != null) {
							ErrorMessage.toastErrorMsg(volleyError);
						}
					}
				});
	}

	void startPost(Information lostInfo) {
		NetworkUtil.InformationUtil.addInformation(UserBuffer.Companion.getInstance().getUser(),
				lostInfo, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						if (titleText != null) {
							Toast.makeText(getActivity(), "发布成功", Toast.LENGTH_SHORT).show();
							// Unlike startUpdate, a successful new post also calls success()
							// before the activity closes.
							success();
							getActivity().finish();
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

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These arguments are expected from newInstance, and information may be null.
		category = getArguments().getParcelable("category");
		lost = getArguments().getParcelable("information");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewInit(inflater);
		// category must be non-null here, because its name builds the title.
		titleText.setText("创建" + category.name);
		generateViewPager();
		ButterKnife.inject(this, v);
		return v;
	}

	// Reuses the previously inflated view, detaching it from its old parent.
	void viewInit(LayoutInflater inflater) {
		if (v != null) {
			ViewGroup viewGroup = (ViewGroup) v.getParent();
			if (viewGroup != null) {
				viewGroup.removeView(v);
			}
		}
		else {
			v = inflater.inflate(R.layout.post_second_good, null);
		}
		ButterKnife.inject(this, v);
	}

	void showStep() {
		// A currentStep other than 1 or 2 leaves both images unchanged.
		if (currentStep == 1) {
			firstStepImage.setImageResource(R.drawable.one_on);
			secondStepImage.setImageResource(R.drawable.two_normal);
		}
		else if (currentStep == 2) {
			firstStepImage.setImageResource(R.drawable.one_normal);
			secondStepImage.setImageResource(R.drawable.two_on);
		}
	}

	void generateViewPager() {
		// The reused root view keeps its adapter, so the pages are created only the first time and
		// are not rebuilt on later onCreateView calls.
		if (contentViewPager.getAdapter() == null) {
			// Both pages receive the same lost reference, which may be null for a new entry.
			postLost1 = new PostLost1()
					.setLost(lost);

			postLost2 = new PostLost2()
					.setLost(lost);

			contentViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					// getCount limits positions to 0 and 1, so the null branch is not reached by
					// the pager.
					if (position == 0) {
						return postLost1;
					}
					else if (position == 1) {
						return postLost2;
					}
					else {
						return null;
					}
				}

				@Override
				public int getCount() {
					return 2;
				}

				// After the screen is recreated the pager shows the pages the child manager restored,
				// so the page fields follow the pages it actually shows.
				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					Object page = super.instantiateItem(container, position);
					if (position == 0) postLost1 = (PostLost1) page;
					else postLost2 = (PostLost2) page;
					return page;
				}
			});

			contentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					// Converts the zero-based page index into the one-based step that showStep
					// expects.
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
		// Runs after the bindings are reset, and relies on generateViewPager having set both page
		// fields.
		postLost1.hideInput();
		postLost2.hideInput();
	}
}
