/*
 * Binds SearchFragment's views and click handlers from its layout. inject looks up each required
 * view by id, casts it into the matching field, and attaches debounced click listeners that call
 * backClicked and searchClicked. reset nulls the view fields again. SearchFragment calls inject
 * after inflating its view and reset when the view is destroyed.
 */
package lanretra.com.liangpinhezi.good;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import lanretra.com.liangpinhezi.R;

public class SearchFragment$$ViewInjector<T extends lanretra.com.liangpinhezi.good.SearchFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent. The last argument names the field or method
    // for that error message.
    view = finder.findRequiredView(source, R.id.content, "field 'searchText'");
    target.searchText = finder.castView(view, R.id.content, "field 'searchText'");
    view = finder.findRequiredView(source, R.id.good_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.good_list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.search_frame, "field 'goodFrame'");
    target.goodFrame = finder.castView(view, R.id.search_frame, "field 'goodFrame'");
    view = finder.findRequiredView(source, R.id.target, "field 'target'");
    target.target = finder.castView(view, R.id.target, "field 'target'");
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    // loading is a plain View field, so it is stored without a cast.
    target.loading = view;
    view = finder.findRequiredView(source, R.id.back_arrow, "method 'backClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.backClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.search_layout, "method 'searchClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.searchClicked();
        }
      });
  }

  /**
   * Only the fields are cleared; the click listeners stay on their views.
   */
  @Override public void reset(T target) {
    target.searchText = null;
    target.listView = null;
    target.goodFrame = null;
    target.target = null;
    target.loading = null;
  }
}
