/*
 * Binds the views of the activity_device_config layout to typed fields, so callers reach them
 * without repeated lookups. Both inflate methods inflate the layout and end in bind, and callers
 * with a root that is already inflated can call bind directly. bind finds each required child by
 * id and wraps the included grid in its own LayoutGridBinding. It builds the instance only when
 * every view is found, and otherwise throws with the name of the first missing id. An instance
 * holds final view references and no other state.
 */
package com.rendazo.dish.match.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendazo.dish.match.R;

public final class ActivityDeviceConfigBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested binding for the grid brought in under the include id; its root is that included view,
   * cast to GridLayout.
   */
  @NonNull
  public final LayoutGridBinding include;

  @NonNull
  public final LinearLayout modeRadioGroup;

  @NonNull
  public final RadioButton rbModeCook;

  @NonNull
  public final RadioButton rbModeQuality;

  @NonNull
  public final RadioButton rbModeSampling;

  @NonNull
  public final TextView tvSetting;

  /**
   * Private, so instances come only from bind, after every reference has been checked non-null.
   */
  private ActivityDeviceConfigBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutGridBinding include, @NonNull LinearLayout modeRadioGroup,
      @NonNull RadioButton rbModeCook, @NonNull RadioButton rbModeQuality,
      @NonNull RadioButton rbModeSampling, @NonNull TextView tvSetting) {
    this.rootView = rootView;
    this.include = include;
    this.modeRadioGroup = modeRadioGroup;
    this.rbModeCook = rbModeCook;
    this.rbModeQuality = rbModeQuality;
    this.rbModeSampling = rbModeSampling;
    this.tvSetting = tvSetting;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent lets the root take layout params from it, and passing false stops
    // the inflater from attaching it; attachment then happens once, here. A true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_device_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceConfigBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order, so if both rbModeQuality and tvSetting are absent, the exception
    // names rbModeQuality.
    missingId: {
      View include;
      id = R.id.include;
      include = ViewBindings.findChildViewById(rootView, id);
      if (include == null) {
        break missingId;
      }
      // The included view must bind too; LayoutGridBinding casts it to GridLayout, so a view of
      // another type fails here with ClassCastException.
      LayoutGridBinding binding_include = LayoutGridBinding.bind(include);

      id = R.id.modeRadioGroup;
      LinearLayout modeRadioGroup = ViewBindings.findChildViewById(rootView, id);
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

      id = R.id.tvSetting;
      TextView tvSetting = ViewBindings.findChildViewById(rootView, id);
      if (tvSetting == null) {
        break missingId;
      }

      // rootView must be the layout's LinearLayout root; any other type throws ClassCastException
      // on this cast.
      return new ActivityDeviceConfigBinding((LinearLayout) rootView, binding_include,
          modeRadioGroup, rbModeCook, rbModeQuality, rbModeSampling, tvSetting);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message shows
    // a readable id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
