/*
 * Gives typed access to the views of the activity_submit_dish layout: seven TextViews, one
 * RecyclerView and the LinearLayout root. Both inflate overloads produce the tree and delegate to
 * bind, which resolves the eight children in a fixed order. bind either returns a fully populated
 * object or throws a NullPointerException for the first id it cannot find. No view is configured
 * here; the caller takes the fields and sets them up.
 */
package com.rendazo.dish.match.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendazo.dish.match.R;

public final class ActivitySubmitDishBinding implements ViewBinding {
  /**
   * The root is private and comes out through getRoot, typed as LinearLayout rather than plain
   * View.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCook;

  @NonNull
  public final TextView btnSubmit;

  @NonNull
  public final TextView btnWeightClear;

  @NonNull
  public final RecyclerView rvSeasoning;

  @NonNull
  public final TextView tvRightBottomCell;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTotalWeight;

  @NonNull
  public final TextView tvWeightUnit;

  /**
   * Only bind calls this constructor, and only once all eight lookups have returned non-null
   * views.
   */
  private ActivitySubmitDishBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCook,
      @NonNull TextView btnSubmit, @NonNull TextView btnWeightClear,
      @NonNull RecyclerView rvSeasoning, @NonNull TextView tvRightBottomCell,
      @NonNull TextView tvTitle, @NonNull TextView tvTotalWeight, @NonNull TextView tvWeightUnit) {
    this.rootView = rootView;
    this.btnCook = btnCook;
    this.btnSubmit = btnSubmit;
    this.btnWeightClear = btnWeightClear;
    this.rvSeasoning = rvSeasoning;
    this.tvRightBottomCell = tvRightBottomCell;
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
  public static ActivitySubmitDishBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attach, so the root carries no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubmitDishBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps LayoutInflater from returning parent; the explicit addView below
    // attaches only when asked, and it needs a non-null parent when it does.
    View root = inflater.inflate(R.layout.activity_submit_dish, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubmitDishBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its resource id in id.
    int id;
    // For example, if btnCook and btnSubmit resolve but btnWeightClear does not, the third check
    // exits with id equal to R.id.btnWeightClear, and the later lookups are not attempted.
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

      id = R.id.rvSeasoning;
      // bind only looks views up and sets no adapter, layout manager, listener or text.
      // rvSeasoning and the buttons are configured by the caller after binding.
      RecyclerView rvSeasoning = ViewBindings.findChildViewById(rootView, id);
      if (rvSeasoning == null) {
        break missingId;
      }

      id = R.id.tvRightBottomCell;
      TextView tvRightBottomCell = ViewBindings.findChildViewById(rootView, id);
      if (tvRightBottomCell == null) {
        break missingId;
      }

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

      // Throws ClassCastException here if the root element of the layout is not a LinearLayout.
      return new ActivitySubmitDishBinding((LinearLayout) rootView, btnCook, btnSubmit,
          btnWeightClear, rvSeasoning, tvRightBottomCell, tvTitle, tvTotalWeight, tvWeightUnit);
    }
    // The resource name is looked up only on the failure path, so a successful bind does no name
    // resolution.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
