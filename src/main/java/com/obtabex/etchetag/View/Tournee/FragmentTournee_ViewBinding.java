/*
 * Binds the week view and four buttons of a FragmentTournee layout into the fragment's fields, and
 * attaches debounced click listeners that call the fragment's handler methods. The week view and
 * the week, day and three-days buttons go through the required lookups. The title and today
 * buttons are looked up with plain findViewById and only get a listener when they are found. Each
 * view that gets a listener is kept in a field so unbind can detach it, and unbind also nulls the
 * fragment's fields.
 */
package com.obtabex.etchetag.View.Tournee;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alamkanak.weekview.WeekView;
import com.obtabex.etchetag.R;

public class FragmentTournee_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null here means the bindings were already cleared.
   */
  private FragmentTournee target;

  /**
   * Stays null when the layout has no btTitle, so unbind must null-check it.
   */
  private View titleClickView;

  private View weekClickView;

  private View dayClickView;

  private View threeDaysClickView;

  private View todayClickView;

  @UiThread
  public FragmentTournee_ViewBinding(final FragmentTournee target, View source) {
    this.target = target;

    target.mWeekView = Utils.findRequiredViewAsType(source, R.id.weekView, "field 'mWeekView'", WeekView.class);
    View view;
    // Plain lookup rather than a required one, so a layout without btTitle does not stop binding
    // and no listener is attached.
    view = source.findViewById(R.id.btTitle);
    target.btTitle = Utils.castView(view, R.id.btTitle, "field 'btTitle'", Button.class);
    if (view != null) {
      titleClickView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTitleClick();
        }
      });
    }
    view = Utils.findRequiredView(source, R.id.btWeek, "field 'btWeek' and method 'onWeekViewClick'");
    target.btWeek = Utils.castView(view, R.id.btWeek, "field 'btWeek'", Button.class);
    weekClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWeekViewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btDay, "field 'btDay' and method 'onDayViewClick'");
    target.btDay = Utils.castView(view, R.id.btDay, "field 'btDay'", Button.class);
    dayClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDayViewClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btThreeDays, "field 'btThreeDays' and method 'onThreeDaysViewClick'");
    target.btThreeDays = Utils.castView(view, R.id.btThreeDays, "field 'btThreeDays'", Button.class);
    threeDaysClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThreeDaysViewClick();
      }
    });
    // btToday is bound only for its click handler; the fragment gets no field for it, and it is
    // optional like btTitle.
    view = source.findViewById(R.id.btToday);
    if (view != null) {
      todayClickView = view;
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
    FragmentTournee target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWeekView = null;
    target.btTitle = null;
    target.btWeek = null;
    target.btDay = null;
    target.btThreeDays = null;

    // Only the two optional views are null-checked; the three required click views are always
    // assigned in the constructor.
    if (titleClickView != null) {
      titleClickView.setOnClickListener(null);
      titleClickView = null;
    }
    weekClickView.setOnClickListener(null);
    weekClickView = null;
    dayClickView.setOnClickListener(null);
    dayClickView = null;
    threeDaysClickView.setOnClickListener(null);
    threeDaysClickView = null;
    if (todayClickView != null) {
      todayClickView.setOnClickListener(null);
      todayClickView = null;
    }
  }
}
