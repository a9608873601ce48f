/*
 * Binds SendSMSDialog's sms and left fields from a source view and routes clicks on the send view
 * to target.send(). findRequiredView fails when a view is absent.
 */
package lanretra.com.liangpinhezi.alert;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import lanretra.com.liangpinhezi.R;

public class SendSMSDialog$$ViewInjector<T extends SendSMSDialog> implements ButterKnife.Injector<T> {
  @Override 
  public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.sms, "field 'sms'");
    target.sms = (EditText) finder.castView(view, R.id.sms, "field 'sms'");
    view = (View) finder.findRequiredView(source, R.id.left, "field 'left'");
    target.left = (TextView) finder.castView(view, R.id.left, "field 'left'");
    view = (View) finder.findRequiredView(source, R.id.send, "method 'send'");
    // ButterKnife's debouncing listener ignores a click that follows another too quickly, so one
    // tap sends only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View view) {
          target.send();
      }
    });
  }
  /**
   * Clears only the two fields; the click listener stays on the send view.
   */
  @Override public void reset(T target) {
    target.sms = null;
    target.left = null;
  }
}
