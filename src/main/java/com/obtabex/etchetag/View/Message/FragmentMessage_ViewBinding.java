/*
 * Connects FragmentMessage's fields and click handlers to the views of its inflated layout, then
 * releases them. The constructor finds each view, treating btTitle as optional and the rest as
 * required, and routes clicks through debouncing listeners to onClick and onSendClick. unbind
 * nulls those fields and detaches both listeners, and works only once.
 */
package com.obtabex.etchetag.View.Message;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class FragmentMessage_ViewBinding implements Unbinder {
  private FragmentMessage target;

  private View btTitleView;

  private View sendView;

  @UiThread
  public FragmentMessage_ViewBinding(final FragmentMessage target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.btTitle);
    target.btTitle = Utils.castView(view, R.id.btTitle, "field 'btTitle'", Button.class);
    // When the layout has no btTitle, no listener is attached and btTitleView stays null, which
    // unbind checks.
    if (view != null) {
      btTitleView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick();
        }
      });
    }
    target.corps = Utils.findRequiredViewAsType(source, R.id.Corps, "field 'corps'", EditText.class);
    // Required lookup: a missing bt_send fails the binding, and the description names both the
    // field and the handler it serves.
    view = Utils.findRequiredView(source, R.id.bt_send, "field 'bt_send' and method 'onSendClick'");
    target.bt_send = Utils.castView(view, R.id.bt_send, "field 'bt_send'", Button.class);
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendClick();
      }
    });
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.textnb, "field 'mTextView'", TextView.class);
    target.listeMessages = Utils.findRequiredViewAsType(source, R.id.listeMessage, "field 'listeMessages'", ListView.class);
    target.tvUsager = Utils.findRequiredViewAsType(source, R.id.tvUsager, "field 'tvUsager'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentMessage target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btTitle = null;
    target.corps = null;
    target.bt_send = null;
    target.mTextView = null;
    target.listeMessages = null;
    target.tvUsager = null;

    if (btTitleView != null) {
      btTitleView.setOnClickListener(null);
      btTitleView = null;
    }
    // sendView is always set in the constructor, so it needs no null check here.
    sendView.setOnClickListener(null);
    sendView = null;
  }
}
