/*
 * Binds the fragment's required target list and its optional title button, which is wired to
 * onTitleClick through a debouncing click listener. unbind clears both, and it can run only once.
 */
package com.obtabex.etchetag.View.TransmissionCibleeChoixCible;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class FragmentTransmissionCibleeChoixCible_ViewBinding implements Unbinder {
  private FragmentTransmissionCibleeChoixCible target;

  private View viewBtTitle;

  @UiThread
  public FragmentTransmissionCibleeChoixCible_ViewBinding(final FragmentTransmissionCibleeChoixCible target,
      View source) {
    this.target = target;

    View view;
    // Throws if the layout has no liste_cibles view or if that view is not a RecyclerView.
    target.listView_liste_cibles = Utils.findRequiredViewAsType(source, R.id.liste_cibles, "field 'listView_liste_cibles'", RecyclerView.class);
    // Plain findViewById, so a layout without btTitle binds without error. This matches the
    // @Optional marker on onTitleClick.
    view = source.findViewById(R.id.btTitle);
    if (view != null) {
      viewBtTitle = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTitleClick();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentTransmissionCibleeChoixCible target = this.target;
    // target is nulled below, so a second unbind ends here with an exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView_liste_cibles = null;

    // Null when the layout had no title button, and in that case there is no listener to remove.
    if (viewBtTitle != null) {
      viewBtTitle.setOnClickListener(null);
      viewBtTitle = null;
    }
  }
}
