/*
 * Binds the views of the activity_submit_food layout to typed fields: three TextView controls,
 * three text readouts and an included grid. Both inflate methods inflate the layout and delegate
 * to bind. bind finds each child by id in a fixed order and binds the included view through
 * LayoutGridBinding. The first child not found ends the lookup with a NullPointerException that
 * names it. An instance only carries these final references.
 */
package com.rendazo.dish.match.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendazo.dish.match.R;

public final class ActivitySubmitFoodBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCook;

  @NonNull
  public final TextView btnSubmit;

  @NonNull
  public final TextView btnWeightClear;

  /**
   * Nested binding whose root is the view found under the include id, cast to GridLayout inside
   * LayoutGridBinding.bind.
   */
  @NonNull
  public final LayoutGridBinding include;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTotalWeight;

  @NonNull
  public final TextView tvWeightUnit;

  /**
   * Private, so only bind creates instances, and only once all seven views are non-null.
   */
  private ActivitySubmitFoodBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCook,
      @NonNull TextView btnSubmit, @NonNull TextView btnWeightClear,
      @NonNull LayoutGridBinding include, @NonNull TextView tvTitle,
      @NonNull TextView tvTotalWeight, @NonNull TextView tvWeightUnit) {
    this.rootView = rootView;
    this.btnCook = btnCook;
    this.btnSubmit = btnSubmit;
    this.btnWeightClear = btnWeightClear;
    this.include = include;
    this.tvTitle = tvTitle;
    this.tvTotalWeight = tvTotalWeight;
    this.tvWeightUnit = tvWeightUnit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubmitFoodBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubmitFoodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for layout params but does not attach the root; attachment happens
    // once below, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_submit_food, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubmitFoodBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups follow field order, btnCook first and tvWeightUnit last, so with btnSubmit and
    // tvTitle both absent, btnSubmit is reported.
    missingId: {
      id = R.id.btnCook;
      TextView btnCook = ViewBindings.findChildViewById(rootView, id);
      if (btnCook == null) {
        break missingId;
      }

      id = R.id.btnSubmit;
      TextView btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.btnWeightClear;
      TextView btnWeightClear = ViewBindings.findChildViewById(rootView, id);
      if (btnWeightClear == null) {
        break missingId;
      }

      id = R.id.include;
      View include = ViewBindings.findChildViewById(rootView, id);
      if (include == null) {
        break missingId;
      }
      // Bound only after the null check above; an included view that is not a GridLayout throws
      // ClassCastException here rather than a missing-view error.
      LayoutGridBinding binding_include = LayoutGridBinding.bind(include);

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTotalWeight;
      TextView tvTotalWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalWeight == null) {
        break missingId;
      }

      id = R.id.tvWeightUnit;
      TextView tvWeightUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvWeightUnit == null) {
        break missingId;
      }

      // rootView must be the LinearLayout root of this layout, or this cast throws
      // ClassCastException.
      return new ActivitySubmitFoodBinding((LinearLayout) rootView, btnCook, btnSubmit,
          btnWeightClear, binding_include, tvTitle, tvTotalWeight, tvWeightUnit);
    }
    // getResourceName converts the numeric id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
