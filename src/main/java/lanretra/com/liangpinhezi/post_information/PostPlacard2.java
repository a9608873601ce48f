/*
 * Holds the second placard page, a single description editor inside a scroll view that can hide
 * the keyboard. setPlacard stores an existing entry before the view is created, and initViews
 * copies its description into the editor. processPlacard validates the editor and writes its text
 * into the entry it is given.
 */
package lanretra.com.liangpinhezi.post_information;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import lanretra.com.liangpinhezi.R;
import lanretra.com.liangpinhezi.model.information.Information;
import lanretra.com.liangpinhezi.ui_view.HideInputScrollView;

public class PostPlacard2 extends PostAuthSupportFragment {
	@InjectView(R.id.description)
	EditText description;

	HideInputScrollView v;

	Information placard;
	public PostPlacard2 setPlacard(Information placard) {
		this.placard = placard;
		return this;
	}

	/**
	 * Returns an error message when the description is empty and leaves placard unchanged;
	 * otherwise it copies the text into descriptionPhone and returns null.
	 */
	public String processPlacard(Information placard) {
		if (TextUtils.isEmpty(description.getText().toString())) {
			return "请输入公告详情";
		}
		else {
			placard.descriptionPhone = description.getText().toString();
		}


		return null;
	}

	void initViews() {
		// With no stored placard (a new entry) the editor stays blank.
		if (placard != null) {
			description.setText(placard.descriptionPhone);
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = (HideInputScrollView)inflater.inflate(R.layout.post_placard2, null);
		ButterKnife.inject(this, v);

		// Runs after injection, because it writes into the bound description field.
		initViews();

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
	}

	public void hideInput() {
		// v is null until onCreateView has run, so calling this before the page is shown does
		// nothing.
		if (v != null) {
			v.hideInput();
		}
	}
}
