/*
 * Lets the user write an SMS that must begin with a fixed 6-character salutation, and shows a live
 * count of characters left out of 64. As a TextWatcher on the edit box, it saves the text in
 * beforeTextChanged and restores it in onTextChanged whenever an edit breaks the prefix. Sending
 * passes the full text to the listener given through setListener, which must be set before send is
 * clicked.
 */
package lanretra.com.liangpinhezi.alert;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import lanretra.com.liangpinhezi.R;
import lanretra.com.liangpinhezi.interfaces.StringListener;

public class SendSMSDialog extends DialogFragment implements TextWatcher{


    StringListener listener;

    @InjectView(R.id.sms)
    EditText sms;
    @InjectView(R.id.left)
    TextView left;
    // The text before the current edit, put back when an edit cuts into the prefix.
    String before;

    public SendSMSDialog setListener(StringListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.send_sms_layout,null);
        ButterKnife.inject(this,v);
        // These lookups assign the same views that ButterKnife.inject has just bound.
        sms = (EditText) v.findViewById(R.id.sms);
        left = (TextView) v.findViewById(R.id.left);

        // The watcher is attached before the prefix is set, so setText already runs through it
        // with an empty "before".
        sms.addTextChangedListener(this);
        sms.setText("尊敬的用户：");
        sms.setSelection(sms.getText().toString().length());
        // Refreshes the counter for the initial text: 64 - 6 = 58 characters left.
        onTextChanged("尊敬的用户：",0,0,0);
        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .create();
    }

    @OnClick(R.id.send)
    public void send(){
        String str = sms.getText().toString();
        // Blank text keeps the dialog open; otherwise the dialog closes first, and then the full
        // text, prefix included, goes to the listener.
        if(!TextUtils.isEmpty(str)){
            dismiss();
            listener.callback(str);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // This snapshot is the text restored if the coming edit removes the prefix.
        before = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Edits that cut into the 6-character prefix are undone and move the cursor to the end;
        // setText re-enters this method with the restored text.
        if(!s.toString().startsWith("尊敬的用户：")){
            // this.before is the saved text field, since the parameter named before shadows it
            // here.
            sms.setText(this.before);
            sms.setSelection(sms.getText().toString().length());
        }
        int length = sms.getText().toString().length();
        // The count comes from the current box text; nothing here caps the length, so text longer
        // than 64 characters shows a negative number.
        int leftCount = 64 - length;
        left.setText("还可以输入" + leftCount + "个字");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
