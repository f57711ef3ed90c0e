/*
 * Links the fragment's seven view fields to their ids in the inflated layout and sets them back to
 * null on unbind. The lookups are optional, so an id missing from the layout leaves its field
 * null, which is why the fragment checks each view for null before using it.
 */
package com.obtabex.etchetag.View.PortageRepas;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class FragmentPortageRepasDetail_ViewBinding implements Unbinder {
  private FragmentPortageRepasDetail target;

  @UiThread
  public FragmentPortageRepasDetail_ViewBinding(FragmentPortageRepasDetail target, View source) {
    this.target = target;

    target.tvLibelle = Utils.findOptionalViewAsType(source, R.id.libelleTournee, "field 'tvLibelle'", TextView.class);
    target.tvStatus = Utils.findOptionalViewAsType(source, R.id.statusTournee, "field 'tvStatus'", TextView.class);
    target.lytActionTournee = Utils.findOptionalViewAsType(source, R.id.actionTournee, "field 'lytActionTournee'", LinearLayout.class);
    target.tvActionTourneeLibelle = Utils.findOptionalViewAsType(source, R.id.actionTourneeLibelle, "field 'tvActionTourneeLibelle'", TextView.class);
    target.btTitle = Utils.findOptionalViewAsType(source, R.id.btTitle, "field 'btTitle'", Button.class);
    target.tvTotalRepas = Utils.findOptionalViewAsType(source, R.id.totalRepas, "field 'tvTotalRepas'", TextView.class);
    target.lvVisites = Utils.findOptionalViewAsType(source, R.id.listVisites, "field 'lvVisites'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentPortageRepasDetail target = this.target;
    // A second unbind finds target already null and throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is dropped before the fields are cleared, so any later unbind hits the check above.
    this.target = null;

    target.tvLibelle = null;
    target.tvStatus = null;
    target.lytActionTournee = null;
    target.tvActionTourneeLibelle = null;
    target.btTitle = null;
    target.tvTotalRepas = null;
    target.lvVisites = null;
  }
}
