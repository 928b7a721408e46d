/*
 * Holds typed references to the fourteen views of the activity_prepare_cook layout under a
 * LinearLayout root. An inflate overload creates the layout and passes its root to bind, which
 * looks up the views one by one in a fixed order. The first missing view stops binding with a
 * NullPointerException that carries its resource name. Only bind reaches the private constructor,
 * so a binding in hand means every field is a real, non-null view.
 */
package com.rendazo.dish.match.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.divider.MaterialDivider;
import com.rendazo.dish.match.R;

public final class ActivityPrepareCookBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCook;

  @NonNull
  public final MaterialDivider dividerDishType;

  @NonNull
  public final ImageView ivWeightAdd;

  @NonNull
  public final ImageView ivWeightClear;

  @NonNull
  public final LinearLayout llDishType;

  @NonNull
  public final RadioButton rbDishTypeFirst;

  @NonNull
  public final RadioButton rbDishTypeSecond;

  @NonNull
  public final RadioGroup rgCook;

  @NonNull
  public final RecyclerView rvDishPartList;

  @NonNull
  public final TextView tvAddFood;

  @NonNull
  public final TextView tvDishName;

  @NonNull
  public final TextView tvDishPartWeight;

  @NonNull
  public final TextView tvDishShowName;

  @NonNull
  public final TextView tvDishType;

  /**
   * Private; bind passes every view only after confirming it was found, which is what makes the
   * NonNull field annotations hold.
   */
  private ActivityPrepareCookBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCook,
      @NonNull MaterialDivider dividerDishType, @NonNull ImageView ivWeightAdd,
      @NonNull ImageView ivWeightClear, @NonNull LinearLayout llDishType,
      @NonNull RadioButton rbDishTypeFirst, @NonNull RadioButton rbDishTypeSecond,
      @NonNull RadioGroup rgCook, @NonNull RecyclerView rvDishPartList, @NonNull TextView tvAddFood,
      @NonNull TextView tvDishName, @NonNull TextView tvDishPartWeight,
      @NonNull TextView tvDishShowName, @NonNull TextView tvDishType) {
    this.rootView = rootView;
    this.btnCook = btnCook;
    this.dividerDishType = dividerDishType;
    this.ivWeightAdd = ivWeightAdd;
    this.ivWeightClear = ivWeightClear;
    this.llDishType = llDishType;
    this.rbDishTypeFirst = rbDishTypeFirst;
    this.rbDishTypeSecond = rbDishTypeSecond;
    this.rgCook = rgCook;
    this.rvDishPartList = rvDishPartList;
    this.tvAddFood = tvAddFood;
    this.tvDishName = tvDishName;
    this.tvDishPartWeight = tvDishPartWeight;
    this.tvDishShowName = tvDishShowName;
    this.tvDishType = tvDishType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPrepareCookBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root gets no container-specific layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPrepareCookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater size the root for it without attaching. The addView below
    // does the attaching, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_prepare_cook, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPrepareCookBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by resource name.
    int id;
    // Fourteen lookups run in this order, each breaking out on null. A layout lacking both rgCook
    // and tvDishType reports rgCook, the earlier one, and the later lookups never run.
    missingId: {
      id = R.id.btnCook;
      TextView btnCook = ViewBindings.findChildViewById(rootView, id);
      if (btnCook == null) {
        break missingId;
      }

      id = R.id.dividerDishType;
      // This is a Material Components divider; the lookup result is cast to it at assignment, so a
      // view of another class under this ID throws a ClassCastException.
      MaterialDivider dividerDishType = ViewBindings.findChildViewById(rootView, id);
      if (dividerDishType == null) {
        break missingId;
      }

      id = R.id.ivWeightAdd;
      ImageView ivWeightAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivWeightAdd == null) {
        break missingId;
      }

      id = R.id.ivWeightClear;
      ImageView ivWeightClear = ViewBindings.findChildViewById(rootView, id);
      if (ivWeightClear == null) {
        break missingId;
      }

      id = R.id.llDishType;
      // This LinearLayout is a child found by ID, separate from the LinearLayout root.
      LinearLayout llDishType = ViewBindings.findChildViewById(rootView, id);
      if (llDishType == null) {
        break missingId;
      }

      id = R.id.rbDishTypeFirst;
      RadioButton rbDishTypeFirst = ViewBindings.findChildViewById(rootView, id);
      if (rbDishTypeFirst == null) {
        break missingId;
      }

      id = R.id.rbDishTypeSecond;
      RadioButton rbDishTypeSecond = ViewBindings.findChildViewById(rootView, id);
      if (rbDishTypeSecond == null) {
        break missingId;
      }

      id = R.id.rgCook;
      RadioGroup rgCook = ViewBindings.findChildViewById(rootView, id);
      if (rgCook == null) {
        break missingId;
      }

      id = R.id.rvDishPartList;
      RecyclerView rvDishPartList = ViewBindings.findChildViewById(rootView, id);
      if (rvDishPartList == null) {
        break missingId;
      }

      id = R.id.tvAddFood;
      TextView tvAddFood = ViewBindings.findChildViewById(rootView, id);
      if (tvAddFood == null) {
        break missingId;
      }

      id = R.id.tvDishName;
      TextView tvDishName = ViewBindings.findChildViewById(rootView, id);
      if (tvDishName == null) {
        break missingId;
      }

      id = R.id.tvDishPartWeight;
      TextView tvDishPartWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvDishPartWeight == null) {
        break missingId;
      }

      id = R.id.tvDishShowName;
      TextView tvDishShowName = ViewBindings.findChildViewById(rootView, id);
      if (tvDishShowName == null) {
        break missingId;
      }

      id = R.id.tvDishType;
      TextView tvDishType = ViewBindings.findChildViewById(rootView, id);
      if (tvDishType == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a LinearLayout; any other type throws a
      // ClassCastException here.
      return new ActivityPrepareCookBinding((LinearLayout) rootView, btnCook, dividerDishType,
          ivWeightAdd, ivWeightClear, llDishType, rbDishTypeFirst, rbDishTypeSecond, rgCook,
          rvDishPartList, tvAddFood, tvDishName, tvDishPartWeight, tvDishShowName, tvDishType);
    }
    // id still holds the ID of the view whose lookup broke out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
