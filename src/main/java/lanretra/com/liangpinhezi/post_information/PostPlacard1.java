package lanretra.com.liangpinhezi.post_information;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.text.SimpleDateFormat;
import java.util.Date;

import lanretra.com.liangpinhezi.R;
import lanretra.com.liangpinhezi.model.information.Information;
import lanretra.com.liangpinhezi.ui_view.HideInputScrollView;

public class PostPlacard1 extends Fragment {
	@InjectView(R.id.name)
	EditText name;
	@InjectView(R.id.company)
	EditText company;
	@InjectView(R.id.endDate)
	EditText endDate;
	@InjectView(R.id.datePicker)
	DatePicker datePicker;

	HideInputScrollView v;

	Information placard;

	public PostPlacard1 setPlacard(Information placard) {
		this.placard = placard;
		return this;
	}

	/**
	 * Validates in field order and returns the first error message; fields that pass before a
	 * failure are already written into placard.
	 */
	public String processPlacard(Information placard) {
		if (TextUtils.isEmpty(name.getText().toString())) {
			return "请输入公告名称";
		}
		else {
			placard.name = name.getText().toString();
		}

		if (TextUtils.isEmpty(company.getText().toString())) {
			return "请输入公告所属组织名称";
		}
		else {
			placard.company = company.getText().toString();
		}

		// The endDate text only confirms a date was chosen; the value saved comes from the picker,
		// not from parsing the text.
		if (TextUtils.isEmpty(endDate.getText().toString())) {
			return "请选择公告生效截止日期";
		}
		else {
			placard.endDate = getSelectDate();
		}

		return null;
	}

	Date getSelectDate() {
		Date date = new Date();
		// Date uses years counted from 1900 and zero-based months, so 2015 becomes 115. The day is
		// the picked day plus one at midnight: picking the 10th stores the 11th at 00:00. Today's
		// day is first set to the 1st, so that it cannot overflow a shorter picked month.
		date.setDate(1);
		date.setYear(datePicker.getYear() - 1900);
		date.setMonth(datePicker.getMonth());
		date.setDate(datePicker.getDayOfMonth() + 1);
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
		return date;
	}

	void initViews() {
		if (placard != null) {
			name.setText(placard.name);
			company.setText(placard.company);
			// This text is in MM/dd/yyyy form, while picker changes write it in year-month-day
			// form with Chinese units.
			endDate.setText(new SimpleDateFormat("MM/dd/yyyy").format(placard.endDate));
			// The stored date is the day after the picked one (see getSelectDate), so the picker
			// shows the day before it; Date rolls day 0 back into the previous month.
			Date picked = new Date(placard.endDate.getYear(), placard.endDate.getMonth(), placard.endDate.getDate() - 1);
			datePicker.init(picked.getYear() + 1900,
					picked.getMonth(),
					picked.getDate(),
					new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// monthOfYear is zero-based, so 1 is added for display.
					endDate.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
				}
			});
		}
	}

	void initDatePicker() {
		Date date = new Date(System.currentTimeMillis());
		datePicker.init(	date.getYear() + 1900, date.getMonth(), date.getDate()
				, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				endDate.setText(year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
			}
		});
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = (HideInputScrollView)inflater.inflate(R.layout.post_placard1, null);
		ButterKnife.inject(this, v);

		// The picker is first set to today, then initViews resets it to the stored end date when
		// editing.
		initDatePicker();
		initViews();

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.reset(this);
	}

	public void hideInput() {
		if (v != null) {
			v.hideInput();
		}
	}
}
