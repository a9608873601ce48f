/*
 * Binds the views of one information list row to an InformationAdapter.ViewHolder. Most ids are
 * required and fail the bind if they are absent. image0, image1, image2 and addDate are looked up
 * as optional, so they stay null in layouts that lack them. InformationAdapter tests those fields
 * for null to decide which images and which date to fill in.
 */
package lanretra.com.liangpinhezi.information;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import lanretra.com.liangpinhezi.R;

public class InformationAdapter$ViewHolder$$ViewInjector<T extends lanretra.com.liangpinhezi.information.InformationAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.is_top, "field 'isTop'");
    target.isTop = finder.castView(view, R.id.is_top, "field 'isTop'");
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = finder.castView(view, R.id.name, "field 'name'");
    view = finder.findRequiredView(source, R.id.category, "field 'category'");
    target.category = finder.castView(view, R.id.category, "field 'category'");
    // findOptionalView returns null rather than failing, and castView passes the null through.
    // This is what lets a row layout without images or a date still bind.
    view = finder.findOptionalView(source, R.id.image0, null);
    target.image0 = finder.castView(view, R.id.image0, "field 'image0'");
    view = finder.findOptionalView(source, R.id.image1, null);
    target.image1 = finder.castView(view, R.id.image1, "field 'image1'");
    view = finder.findOptionalView(source, R.id.image2, null);
    target.image2 = finder.castView(view, R.id.image2, "field 'image2'");
    view = finder.findRequiredView(source, R.id.username, "field 'username'");
    target.username = finder.castView(view, R.id.username, "field 'username'");
    view = finder.findOptionalView(source, R.id.addDate, null);
    target.addDate = finder.castView(view, R.id.addDate, "field 'addDate'");
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
    view = finder.findRequiredView(source, R.id.visit, "field 'visit'");
    target.visit = finder.castView(view, R.id.visit, "field 'visit'");
    view = finder.findRequiredView(source, R.id.commentNumber, "field 'commentNumber'");
    target.commentNumber = finder.castView(view, R.id.commentNumber, "field 'commentNumber'");
    view = finder.findRequiredView(source, R.id.endDate, "field 'endDate'");
    target.endDate = finder.castView(view, R.id.endDate, "field 'endDate'");
  }

  /**
   * Every field is set back to null, the optional ones included.
   */
  @Override public void reset(T target) {
    target.isTop = null;
    target.name = null;
    target.category = null;
    target.image0 = null;
    target.image1 = null;
    target.image2 = null;
    target.username = null;
    target.addDate = null;
    target.address = null;
    target.visit = null;
    target.commentNumber = null;
    target.endDate = null;
  }
}
