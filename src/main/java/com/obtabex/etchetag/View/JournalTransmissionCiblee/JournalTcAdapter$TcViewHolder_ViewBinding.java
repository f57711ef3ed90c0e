/*
 * Connects a TcViewHolder to its row layout by looking up the card, its inner layout, five text
 * and image views and the entry block, each required to exist. The card also gets a click listener
 * that forwards to the holder's onClick. unbind reverses both: it nulls every bound field and
 * detaches the listener, and may run only once per binding.
 */
package com.obtabex.etchetag.View.JournalTransmissionCiblee;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class JournalTcAdapter$TcViewHolder_ViewBinding implements Unbinder {
  private JournalTcAdapter.TcViewHolder target;

  /**
   * Kept separately from the holder's field so unbind can still remove the click listener after
   * the holder's references are cleared.
   */
  private View cvTcView;

  @UiThread
  public JournalTcAdapter$TcViewHolder_ViewBinding(final JournalTcAdapter.TcViewHolder target,
      View source) {
    this.target = target;

    View view;
    // Looked up once as a plain View and then cast, because the same view serves as both the cvTc
    // field and the click target.
    view = Utils.findRequiredView(source, R.id.cv_tc, "field 'cvTc' and method 'onClick'");
    target.cvTc = Utils.castView(view, R.id.cv_tc, "field 'cvTc'", CardView.class);
    cvTcView = view;
    // The debouncing wrapper drops repeated clicks that arrive in quick succession before passing
    // one through to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.cardLayout = Utils.findRequiredView(source, R.id.ll_card_layout, "field 'cardLayout'");
    target.tvUsager = Utils.findRequiredViewAsType(source, R.id.tv_usager, "field 'tvUsager'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
    target.tvSalarie = Utils.findRequiredViewAsType(source, R.id.tv_salarie, "field 'tvSalarie'", TextView.class);
    target.tvDar = Utils.findRequiredViewAsType(source, R.id.tv_dar, "field 'tvDar'", TextView.class);
    target.ivLock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'ivLock'", ImageView.class);
    target.blocDar = Utils.findRequiredViewAsType(source, R.id.ll_bloc_dar, "field 'blocDar'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JournalTcAdapter.TcViewHolder target = this.target;
    // Throws on a second call, because this.target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cvTc = null;
    target.cardLayout = null;
    target.tvUsager = null;
    target.tvDate = null;
    target.tvSalarie = null;
    target.tvDar = null;
    target.ivLock = null;
    target.blocDar = null;

    // The listener holds the holder through its closure, so it is detached here as well as the
    // fields being nulled.
    cvTcView.setOnClickListener(null);
    cvTcView = null;
  }
}
