/*
 * On inject, binds the required view R.id.uploadLayout to the target fragment's uploadLayout
 * field, failing if the view is missing. On reset, clears the field so the fragment no longer
 * holds the view.
 */
package lanretra.com.liangpinhezi.post_information;

import android.view.View;

import butterknife.ButterKnife;

import lanretra.com.liangpinhezi.R;

public class PostImageSupportFragment$$ViewInjector<T extends PostImageSupportFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.uploadLayout, "field 'uploadLayout'");
    target.uploadLayout = finder.castView(view, R.id.uploadLayout, "field 'uploadLayout'");
  }
  @Override public void reset(T target) {
    target.uploadLayout = null;
  }
}
