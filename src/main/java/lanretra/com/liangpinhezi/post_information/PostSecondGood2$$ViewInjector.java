/*
 * Extends the parent fragment's bindings for PostSecondGood2 with its address views and dispatch
 * icons, and wires four clickable views to the fragment's methods. Each click handler is a
 * DebouncingOnClickListener, so rapid repeated taps across these views fire once. reset undoes
 * only the field bindings after the parent's reset; the listeners stay on the views.
 */
package lanretra.com.liangpinhezi.post_information;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import lanretra.com.liangpinhezi.R;

public class PostSecondGood2$$ViewInjector<T extends PostSecondGood2> extends PostImageSupportFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent's bindings run first, so inherited fields are set before this class's fields and
    // listeners.
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.default_receiver, "field 'defaultAddress'");
    target.defaultAddress = finder.castView(view, R.id.default_receiver, "field 'defaultAddress'");
    view = finder.findRequiredView(source, R.id.address_phone, "field 'addressPhone'");
    target.addressPhone = finder.castView(view, R.id.address_phone, "field 'addressPhone'");
    view = finder.findRequiredView(source, R.id.address_name, "field 'addressName'");
    target.addressName = finder.castView(view, R.id.address_name, "field 'addressName'");
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = finder.castView(view, R.id.address, "field 'address'");
    view = finder.findRequiredView(source, R.id.cp_dispatch_image, "field 'cpImage'");
    target.cpImage = finder.castView(view, R.id.cp_dispatch_image, "field 'cpImage'");
    view = finder.findRequiredView(source, R.id.own_dispatch_image, "field 'ownImage'");
    target.ownImage = finder.castView(view, R.id.own_dispatch_image, "field 'ownImage'");
    // The click target is looked up only to attach a listener; it is not kept in a field.
    view = finder.findRequiredView(source, R.id.dispatch_why, "method 'dispatchWhy'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.dispatchWhy();
        }
      });
    // Tapping the whole seller-delivery row, not just its icon, toggles that dispatch flag through
    // target.cp().
    view = finder.findRequiredView(source, R.id.cp_dispatch_layout, "method 'cp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.cp();
        }
      });
    // The buyer-pickup row routes to target.own() in the same way.
    view = finder.findRequiredView(source, R.id.own_dispatch_layout, "method 'own'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.own();
        }
      });
    // Opens the receiver chooser; the choice comes back through setSelectReceiver, not through
    // this listener.
    view = finder.findRequiredView(source, R.id.choose_receiver, "method 'chooseReceiver'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.chooseReceiver();
        }
      });
  }

  @Override public void reset(T target) {
    // Only the six view fields are cleared here; the click listeners attached in inject are not
    // removed.
    super.reset(target);

    target.defaultAddress = null;
    target.addressPhone = null;
    target.addressName = null;
    target.address = null;
    target.cpImage = null;
    target.ownImage = null;
  }
}
