/*
 * Binds the first placard page's views to its fields: the name, company and end-date editors and
 * the date picker. Each view is looked up by id in source and must be present, or injection fails
 * with the quoted field name. reset nulls all four fields, and PostPlacard1 calls it when its view
 * is destroyed.
 */
package lanretra.com.liangpinhezi.post_information;

import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import butterknife.ButterKnife;

import lanretra.com.liangpinhezi.R;

public class PostPlacard1$$ViewInjector<T extends lanretra.com.liangpinhezi.post_information.PostPlacard1> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.company, "field 'company'");
    target.company = finder.castView(view, R.id.company, "field 'company'");
    view = finder.findRequiredView(source, R.id.endDate, "field 'endDate'");
    target.endDate = finder.castView(view, R.id.endDate, "field 'endDate'");
    view = finder.findRequiredView(source, R.id.datePicker, "field 'datePicker'");
    target.datePicker = finder.castView(view, R.id.datePicker, "field 'datePicker'");
  }

  /**
   * Only the fields are cleared; the views themselves are left untouched.
   */
  @Override public void reset(T target) {
    target.name = null;
    target.company = null;
    target.endDate = null;
    target.datePicker = null;
  }
}
