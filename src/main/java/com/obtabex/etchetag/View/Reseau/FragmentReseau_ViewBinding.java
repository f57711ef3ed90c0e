/*
 * Binds a FragmentReseau to its layout. The constructor finds the synchronisation control, the
 * four detail buttons, the MQTT reconnect row and the notification, sync-status, MQTT and
 * data-usage views. It stores each in a fragment field and attaches debouncing click listeners
 * that call the fragment's handlers. It also resolves five colours from the source view's context
 * into int fields on the fragment. unbind nulls the fragment's view fields and detaches listeners
 * from the views kept here, so the fragment holds no view references afterwards. The title button
 * is optional, and every other lookup uses the required helpers, which fail the bind when an id is
 * absent.
 */
package com.obtabex.etchetag.View.Reseau;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obtabex.etchetag.R;

public class FragmentReseau_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind; unbind nulls it first so a repeat call is rejected.
   */
  private FragmentReseau target;

  /**
   * Stays null when the layout has no btTitle, the only optional view here.
   */
  private View titleView;

  private View synchroView;

  private View planningDetailView;

  private View messageDetailView;

  private View cibleDetailView;

  private View miniformDetailView;

  private View reconnectView;

  @UiThread
  public FragmentReseau_ViewBinding(final FragmentReseau target, View source) {
    this.target = target;

    View view;
    // findViewById may return null here, so the listener is attached only if the button exists,
    // and unbind mirrors that check.
    view = source.findViewById(R.id.btTitle);
    target.mBtTitle = Utils.castView(view, R.id.btTitle, "field 'mBtTitle'", Button.class);
    if (view != null) {
      titleView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onTitleClick();
        }
      });
    }
    view = Utils.findRequiredView(source, R.id.btsynchro, "field 'mBtSychro' and method 'onSynchronizeClick'");
    // The sync control is a RelativeLayout rather than a Button, but it takes clicks the same way
    // through its listener.
    target.mBtSychro = Utils.castView(view, R.id.btsynchro, "field 'mBtSychro'", RelativeLayout.class);
    synchroView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSynchronizeClick();
      }
    });
    // mListSynchro is kept as a plain View with no type check, so any widget under this id is
    // accepted.
    target.mListSynchro = Utils.findRequiredView(source, R.id.list_synchronization, "field 'mListSynchro'");
    view = Utils.findRequiredView(source, R.id.bt_show_planning_detail, "field 'mBtShowPlanningDetail' and method 'onShowPlanningDetailClick'");
    target.mBtShowPlanningDetail = Utils.castView(view, R.id.bt_show_planning_detail, "field 'mBtShowPlanningDetail'", ImageButton.class);
    planningDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowPlanningDetailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_show_message_detail, "field 'mBtShowMessageDetail' and method 'onShowMessageDetailClick'");
    target.mBtShowMessageDetail = Utils.castView(view, R.id.bt_show_message_detail, "field 'mBtShowMessageDetail'", ImageButton.class);
    messageDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowMessageDetailClick();
      }
    });
    // The field named for Dar takes the view with the cible id and calls the cible handler.
    view = Utils.findRequiredView(source, R.id.bt_show_cible_detail, "field 'mBtShowDarDetail' and method 'onShowCibleDetailClick'");
    target.mBtShowDarDetail = Utils.castView(view, R.id.bt_show_cible_detail, "field 'mBtShowDarDetail'", ImageButton.class);
    cibleDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowCibleDetailClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_show_miniform_detail, "field 'mBtShowMiniformDetail' and method 'onShowMiniformDetailClick'");
    target.mBtShowMiniformDetail = Utils.castView(view, R.id.bt_show_miniform_detail, "field 'mBtShowMiniformDetail'", ImageButton.class);
    miniformDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowMiniformDetailClick();
      }
    });
    // Views from here until the reconnect row are looked up only for display and receive no
    // listener, so unbind just nulls their fields.
    target.mPlanningNbNotif = Utils.findRequiredViewAsType(source, R.id.tv_planning_notification, "field 'mPlanningNbNotif'", TextView.class);
    target.mMessageNbNotif = Utils.findRequiredViewAsType(source, R.id.tv_message_notification, "field 'mMessageNbNotif'", TextView.class);
    target.mDarNbNotif = Utils.findRequiredViewAsType(source, R.id.tv_dar_notification, "field 'mDarNbNotif'", TextView.class);
    target.mMiniformNotif = Utils.findRequiredViewAsType(source, R.id.tv_miniform_notification, "field 'mMiniformNotif'", TextView.class);
    target.mConstantesValeursNbNotif = Utils.findRequiredViewAsType(source, R.id.tv_constantes_valeurs_notification, "field 'mConstantesValeursNbNotif'", TextView.class);
    target.mInfo = Utils.findRequiredViewAsType(source, R.id.tv_info, "field 'mInfo'", TextView.class);
    target.mInfoLayout = Utils.findRequiredViewAsType(source, R.id.bloc_info, "field 'mInfoLayout'", LinearLayout.class);
    target.mTvPlanningSync = Utils.findRequiredViewAsType(source, R.id.tv_planning_sync, "field 'mTvPlanningSync'", TextView.class);
    target.mTvMessageSync = Utils.findRequiredViewAsType(source, R.id.tv_message_sync, "field 'mTvMessageSync'", TextView.class);
    target.mTvDarSync = Utils.findRequiredViewAsType(source, R.id.tv_cible_sync, "field 'mTvDarSync'", TextView.class);
    target.mTvMiniformSync = Utils.findRequiredViewAsType(source, R.id.tv_miniform_sync, "field 'mTvMiniformSync'", TextView.class);
    target.mTvConstantesValeursSync = Utils.findRequiredViewAsType(source, R.id.tv_constantes_valeurs_sync, "field 'mTvConstantesValeursSync'", TextView.class);
    target.mqttInfoLayout = Utils.findRequiredViewAsType(source, R.id.ll_mqtt_info, "field 'mqttInfoLayout'", LinearLayout.class);
    target.tvMqttStatus = Utils.findRequiredViewAsType(source, R.id.tv_mqtt_status, "field 'tvMqttStatus'", TextView.class);
    // The reconnect row is the one clickable MQTT view; the status and reconnect text views beside
    // it are display only.
    view = Utils.findRequiredView(source, R.id.ll_mqtt_reconnect, "field 'reconnectLayout' and method 'onReconnectMqttClicked'");
    target.reconnectLayout = Utils.castView(view, R.id.ll_mqtt_reconnect, "field 'reconnectLayout'", LinearLayout.class);
    reconnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReconnectMqttClicked();
      }
    });
    target.tvReconnectMqtt = Utils.findRequiredViewAsType(source, R.id.tv_reconnect_mqtt, "field 'tvReconnectMqtt'", TextView.class);
    target.rlConsoData = Utils.findRequiredViewAsType(source, R.id.consoDataTotal, "field 'rlConsoData'", RelativeLayout.class);
    target.tvConsoData = Utils.findRequiredViewAsType(source, R.id.text_conso_data, "field 'tvConsoData'", TextView.class);
    // Colours are read once at bind time from the layout's context; R.color.batterytrans is stored
    // in the field named skyblueColor.
    Context context = source.getContext();
    target.redColor = ContextCompat.getColor(context, R.color.red);
    target.greenColor = ContextCompat.getColor(context, R.color.green);
    target.skyblueColor = ContextCompat.getColor(context, R.color.batterytrans);
    target.orangeColor = ContextCompat.getColor(context, R.color.orange);
    target.whiteColor = ContextCompat.getColor(context, R.color.white);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentReseau target = this.target;
    // Throws on a second call, since the target was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtTitle = null;
    target.mBtSychro = null;
    target.mListSynchro = null;
    target.mBtShowPlanningDetail = null;
    target.mBtShowMessageDetail = null;
    target.mBtShowDarDetail = null;
    target.mBtShowMiniformDetail = null;
    target.mPlanningNbNotif = null;
    target.mMessageNbNotif = null;
    target.mDarNbNotif = null;
    target.mMiniformNotif = null;
    target.mConstantesValeursNbNotif = null;
    target.mInfo = null;
    target.mInfoLayout = null;
    target.mTvPlanningSync = null;
    target.mTvMessageSync = null;
    target.mTvDarSync = null;
    target.mTvMiniformSync = null;
    target.mTvConstantesValeursSync = null;
    target.mqttInfoLayout = null;
    target.tvMqttStatus = null;
    target.reconnectLayout = null;
    target.tvReconnectMqtt = null;
    target.rlConsoData = null;
    // The colour fields are plain ints and are not reset; only view references are cleared.
    target.tvConsoData = null;

    if (titleView != null) {
      titleView.setOnClickListener(null);
      titleView = null;
    }
    // Each of these listened views was bound through findRequiredView, so it is non-null whenever
    // the constructor completed and needs no null check.
    synchroView.setOnClickListener(null);
    synchroView = null;
    planningDetailView.setOnClickListener(null);
    planningDetailView = null;
    messageDetailView.setOnClickListener(null);
    messageDetailView = null;
    cibleDetailView.setOnClickListener(null);
    cibleDetailView = null;
    miniformDetailView.setOnClickListener(null);
    miniformDetailView = null;
    reconnectView.setOnClickListener(null);
    reconnectView = null;
  }
}
