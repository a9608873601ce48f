/*
 * Collects pay, contact details and an end date for an intern listing on one form page. The end
 * date comes from a date picker dialog, which stores the chosen Date in selectDate and shows it
 * formatted in the end date field. processIntern checks the fields while the view exists and
 * copies the setInfo values otherwise.
 */
package lanretra.com.liangpinhezi.post_information;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.text.SimpleDateFormat;
import java.util.Date;

import lanretra.com.liangpinhezi.R;
import lanretra.com.liangpinhezi.alert.DatePickerDialog;
import lanretra.com.liangpinhezi.model.information.Information;
import lanretra.com.liangpinhezi.ui_view.HideInputScrollView;

public class PostIntern2 extends Fragment {

    @InjectView(R.id.price)
    EditText price;
    @InjectView(R.id.contact)
    EditText contact;
    @InjectView(R.id.endDate)
    EditText endDate;
    HideInputScrollView v;

    String _price,_contact;
    Date _endDate;
    /**
     * Date chosen in the picker or loaded by initViews. It outlives the view, and processIntern
     * validates it instead of the end date text.
     */
    Date selectDate;

    public void setInfo(String price, String contact,Date endDate){
        this._price = price;
        this._contact = contact;
        this._endDate = endDate;
    }

    public String processIntern(Information e){
        // Without a view the cached values are copied unchecked, and the method returns null.
        if (price==null){
            e.price = _price;
            e.contact = _contact;
            e.endDate = _endDate;
        }else {
            if (TextUtils.isEmpty(price.getText().toString())) {
                return "请输入薪酬待遇";
            }
            e.price = price.getText().toString();
            if (TextUtils.isEmpty(contact.getText().toString())) {
                return "请输入联系方式";
            }
            e.contact = contact.getText().toString();
            if (selectDate==null){
                return "请选择截止日期";
            }
            e.endDate = selectDate;
        }
        return null;
    }

    void initViews(){
        // A non-null cached price also needs _endDate to be set, because it is formatted here and
        // becomes the selected date. The pattern gives year/month/day, two spaces, then 24-hour
        // hour:minute.
        if (_price!=null){
            price.setText(_price);
            contact.setText(_contact);
            endDate.setText(new SimpleDateFormat("yyyy/MM/dd  HH:mm").format(_endDate));
            selectDate = _endDate;
        }
        // The listener is set on every view creation, since each inflated field is new.
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog d = new DatePickerDialog();
                d.setDateSelectListener(new PostExercise2.DateSelectListener() {
                    @Override
                    public void dateSelect(Date date) {
                        endDate.setText(new SimpleDateFormat("yyyy/MM/dd  HH:mm").format(date));
                        selectDate = date;
                    }
                }).show(getFragmentManager(),null);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = (HideInputScrollView) inflater.inflate(R.layout.post_intern2, null);
        ButterKnife.inject(this, v);
        initViews();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unlike PostIntern1, typed text is not saved back into the cache here, so a recreated
        // view shows the setInfo values while selectDate keeps the last pick.
        ButterKnife.reset(this);
    }

    public void hideInput(){
        if (v!=null) {
            v.hideInput();
        }
    }

}
