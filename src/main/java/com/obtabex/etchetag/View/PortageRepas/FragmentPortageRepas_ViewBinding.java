/*
 * Binds a FragmentPortageRepas to its inflated layout. The constructor looks up the week view and
 * four buttons, stores them in the fragment's fields, and attaches debouncing click listeners that
 * forward to the fragment's handlers. unbind later reverses that. The title and today buttons are
 * looked up with plain findViewById and may be absent, while the week, day and three-days buttons
 * are required and fail the lookup if missing. The listened views are kept in this object's own
 * fields so unbind can detach their listeners, and the target reference also marks whether binding
 * is still live.
 */
package com.obtabex.etchetag.View.PortageRepas;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alamkanak.weekview.WeekView;
import com.obtabex.etchetag.R;

public class FragmentPortageRepas_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value means the bindings were already
   * cleared.
   */
  private FragmentPortageRepas target;

  private View btTitleView;

  private View btWeekView;

  private View btDayView;

  private View btThreeDaysView;

  private View btTodayView;

  @UiThread
  public FragmentPortageRepas_ViewBinding(final FragmentPortageRepas target, View source) {
    this.target = target;

    View view;
    target.mWeekView = Utils.findRequiredViewAsType(source, R.id.weekView, "field 'mWeekView'", WeekView.class);
    // Optional lookup: when the layout has no btTitle, no listener is attached and btTitleView
    // stays null, which unbind checks for.
    view = source.findViewById(R.id.btTitle);
    target.btTitle = Utils.castView(view, R.id.btTitle, "field 'btTitle'", Button.class);
    if (view != null) {
      btTitleView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onClick();
        }
      });
    }
    view = Utils.findRequiredView(source, R.id.btWeek, "field 'btWeek' and method 'onWeekViewClick'");
    target.btWeek = Utils.castView(view, R.id.btWeek, "field 'btWeek'", Button.class);
    btWeekView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWeekViewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btDay, "field 'btDay' and method 'onDayViewClick'");
    target.btDay = Utils.castView(view, R.id.btDay, "field 'btDay'", Button.class);
    btDayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDayViewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btThreeDays, "field 'btThreeDays' and method 'onThreeDaysViewClick'");
    target.btThreeDays = Utils.castView(view, R.id.btThreeDays, "field 'btThreeDays'", Button.class);
    btThreeDaysView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThreeDaysViewClick();
      }
    });
    // The today button gets only a listener, no fragment field, and like the title it may be
    // missing from the layout.
    view = source.findViewById(R.id.btToday);
    if (view != null) {
      btTodayView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTodayClick();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentPortageRepas target = this.target;
    // A second unbind call fails here instead of touching fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWeekView = null;
    target.btTitle = null;
    target.btWeek = null;
    target.btDay = null;
    target.btThreeDays = null;

    if (btTitleView != null) {
      btTitleView.setOnClickListener(null);
      btTitleView = null;
    }
    // These three views came from findRequiredView, so they are non-null whenever construction
    // succeeded and need no null check.
    btWeekView.setOnClickListener(null);
    btWeekView = null;
    btDayView.setOnClickListener(null);
    btDayView = null;
    btThreeDaysView.setOnClickListener(null);
    btThreeDaysView = null;
    if (btTodayView != null) {
      btTodayView.setOnClickListener(null);
      btTodayView = null;
    }
  }
}
