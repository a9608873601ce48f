/*
 * Binds the detail fragment's views from a layout source. Each required view is looked up by id,
 * cast to its field's type and stored on the target. The more-layout and back-arrow views get
 * debounced click listeners that call the target's more() and back(). reset() clears the four view
 * fields after the layout is torn down; the back arrow has no field, so reset leaves it alone.
 */
package lanretra.com.liangpinhezi.information;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import lanretra.com.liangpinhezi.R;

public class InformationDetailFragment$$ViewInjector<T extends lanretra.com.liangpinhezi.information.InformationDetailFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the binding in the error that findRequiredView raises when the
    // id is absent from the source.
    view = finder.findRequiredView(source, R.id.title_text, "field 'titleText'");
    target.titleText = (TextView) finder.castView(view, R.id.title_text, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = (WebView) finder.castView(view, R.id.description, "field 'description'");
    view = finder.findRequiredView(source, R.id.gotoEnroll, "field 'gotoEnroll'");
    target.gotoEnroll = (TextView) finder.castView(view, R.id.gotoEnroll, "field 'gotoEnroll'");
    view = finder.findRequiredView(source, R.id.more_layout, "field 'moreLayout' and method 'more'");
    target.moreLayout = view;
    // Debouncing drops rapid repeat clicks, so one double tap does not run more() twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.more();
        }
      });
    view = finder.findRequiredView(source, R.id.back_arrow, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.back();
        }
      });
  }

  @Override public void reset(T target) {
    target.titleText = null;
    target.description = null;
    target.gotoEnroll = null;
    target.moreLayout = null;
  }
}
