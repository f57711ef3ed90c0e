/*
 * Connects a FragmentSalarieList to its views: the list view is required, while the search view
 * and title button may be absent. When the button exists, its clicks go through a debouncing
 * listener to the fragment's onClick. unbind clears every field it set and the button's listener,
 * and may run only once.
 */
package com.obtabex.etchetag.View.SalarieList;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SearchView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class FragmentSalarieList_ViewBinding implements Unbinder {
  private FragmentSalarieList target;

  private View btTitleView;

  @UiThread
  public FragmentSalarieList_ViewBinding(final FragmentSalarieList target, View source) {
    this.target = target;

    View view;
    // The required lookup throws if the view is missing or has the wrong type, whereas the
    // optional lookups below leave the field null.
    target.lv = Utils.findRequiredViewAsType(source, R.id.liste, "field 'lv'", ListView.class);
    target.searchView = Utils.findOptionalViewAsType(source, R.id.searchView, "field 'searchView'", SearchView.class);
    view = source.findViewById(R.id.btTitle);
    target.btTitle = Utils.castView(view, R.id.btTitle, "field 'btTitle'", Button.class);
    if (view != null) {
      btTitleView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
          target.onClick(v);
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentSalarieList target = this.target;
    // Because target is nulled on the first call, a second unbind throws instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv = null;
    target.searchView = null;
    target.btTitle = null;

    if (btTitleView != null) {
      btTitleView.setOnClickListener(null);
      btTitleView = null;
    }
  }
}
