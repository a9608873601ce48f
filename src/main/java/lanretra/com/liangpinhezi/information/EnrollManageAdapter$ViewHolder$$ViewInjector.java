/*
 * Binds a row's number label and its choose image to an EnrollManageAdapter.ViewHolder. Both ids
 * are required, so the row layout must contain both, and reset sets both fields back to null.
 */
package lanretra.com.liangpinhezi.information;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import lanretra.com.liangpinhezi.R;

public class EnrollManageAdapter$ViewHolder$$ViewInjector<T extends lanretra.com.liangpinhezi.information.EnrollManageAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.NO_text, "field 'text_NO'");
    target.text_NO = finder.castView(view, R.id.NO_text, "field 'text_NO'");
    view = finder.findRequiredView(source, R.id.NO_choose, "field 'image_NO'");
    target.image_NO = finder.castView(view, R.id.NO_choose, "field 'image_NO'");
  }

  @Override public void reset(T target) {
    target.text_NO = null;
    target.image_NO = null;
  }
}
