/*
 * Binds the activity_device_setting layout: a LinearLayout root holding a radio group with three
 * buttons, a RecyclerView and four text views. Inflating builds the layout and passes its root to
 * bind. bind resolves each view by ID in a fixed order and returns a binding only when all nine
 * are present. Otherwise it throws a NullPointerException naming the first missing resource.
 * Instances therefore always carry non-null references for the life of the binding.
 */
package com.rendazo.dish.match.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendazo.dish.match.R;

public final class ActivityDeviceSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final RadioGroup modeRadioGroup;

  @NonNull
  public final RadioButton rbModeCook;

  @NonNull
  public final RadioButton rbModeQuality;

  @NonNull
  public final RadioButton rbModeSampling;

  @NonNull
  public final RecyclerView rvSeasoning;

  @NonNull
  public final TextView tvRightBottomCell;

  @NonNull
  public final TextView tvSetting;

  /**
   * Private, so the only way to obtain an instance is through bind, which guarantees non-null
   * arguments.
   */
  private ActivityDeviceSettingBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnConfirm, @NonNull RadioGroup modeRadioGroup,
      @NonNull RadioButton rbModeCook, @NonNull RadioButton rbModeQuality,
      @NonNull RadioButton rbModeSampling, @NonNull RecyclerView rvSeasoning,
      @NonNull TextView tvRightBottomCell, @NonNull TextView tvSetting) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.modeRadioGroup = modeRadioGroup;
    this.rbModeCook = rbModeCook;
    this.rbModeQuality = rbModeQuality;
    this.rbModeSampling = rbModeSampling;
    this.rvSeasoning = rvSeasoning;
    this.tvRightBottomCell = tvRightBottomCell;
    this.tvSetting = tvSetting;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false even when attaching is requested, because the explicit
    // addView below does the attaching. A null parent with attachToParent true would fail at that
    // call.
    View root = inflater.inflate(R.layout.activity_device_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceSettingBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by resource name.
    int id;
    // Each failed lookup breaks out of this block before the constructor runs. If rbModeQuality
    // were the first absent view, id would hold R.id.rbModeQuality and the three lookups after it
    // would not be tried.
    missingId: {
      id = R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.modeRadioGroup;
      // The found view is cast to the variable's type at assignment, so a view of another class
      // under this ID throws a ClassCastException rather than breaking.
      RadioGroup modeRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (modeRadioGroup == null) {
        break missingId;
      }

      id = R.id.rbModeCook;
      RadioButton rbModeCook = ViewBindings.findChildViewById(rootView, id);
      if (rbModeCook == null) {
        break missingId;
      }

      id = R.id.rbModeQuality;
      RadioButton rbModeQuality = ViewBindings.findChildViewById(rootView, id);
      if (rbModeQuality == null) {
        break missingId;
      }

      id = R.id.rbModeSampling;
      RadioButton rbModeSampling = ViewBindings.findChildViewById(rootView, id);
      if (rbModeSampling == null) {
        break missingId;
      }

      id = R.id.rvSeasoning;
      RecyclerView rvSeasoning = ViewBindings.findChildViewById(rootView, id);
      if (rvSeasoning == null) {
        break missingId;
      }

      id = R.id.tvRightBottomCell;
      TextView tvRightBottomCell = ViewBindings.findChildViewById(rootView, id);
      if (tvRightBottomCell == null) {
        break missingId;
      }

      id = R.id.tvSetting;
      TextView tvSetting = ViewBindings.findChildViewById(rootView, id);
      if (tvSetting == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a layout whose root is some other type fails here.
      return new ActivityDeviceSettingBinding((LinearLayout) rootView, btnCancel, btnConfirm,
          modeRadioGroup, rbModeCook, rbModeQuality, rbModeSampling, rvSeasoning,
          tvRightBottomCell, tvSetting);
    }
    // Runs only after a break, with id naming the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
