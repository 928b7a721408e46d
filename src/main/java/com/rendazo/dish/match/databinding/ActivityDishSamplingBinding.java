/*
 * Binds the views of the activity_dish_sampling layout, which holds two search inputs, dish-type
 * radio buttons, a weight readout and a part list, to typed final fields. The inflate overloads
 * inflate the layout and pass the root to bind, which can also be called directly on a root that
 * already exists. bind looks up the thirteen required children in a fixed order and returns an
 * instance only when all of them are found. The first missing one stops the lookup and is reported
 * by its resource name in a NullPointerException. The binding keeps no state beyond these
 * references.
 */
package com.rendazo.dish.match.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

import com.rendazo.dish.match.R;

public final class ActivityDishSamplingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Held as a TextView, so the view under this id needs only to be a TextView; it does not have to
   * be a Button.
   */
  @NonNull
  public final TextView btnCook;

  @NonNull
  public final EditText etInputDish;

  @NonNull
  public final EditText etInputDishType;

  @NonNull
  public final ImageView ivDishSearch;

  @NonNull
  public final ImageView ivDishTypeSearch;

  @NonNull
  public final ImageView ivWeightAdd;

  @NonNull
  public final ImageView ivWeightClear;

  @NonNull
  public final LinearLayout llSearchBar;

  @NonNull
  public final RadioButton rbDishTypeFirst;

  @NonNull
  public final RadioButton rbDishTypeSecond;

  @NonNull
  public final RadioGroup rgSampling;

  @NonNull
  public final RecyclerView rvDishPartList;

  @NonNull
  public final TextView tvDishPartWeight;

  /**
   * Private, so every instance comes from bind, which passes a constructor argument only after its
   * lookup has returned non-null.
   */
  private ActivityDishSamplingBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCook,
      @NonNull EditText etInputDish, @NonNull EditText etInputDishType,
      @NonNull ImageView ivDishSearch, @NonNull ImageView ivDishTypeSearch,
      @NonNull ImageView ivWeightAdd, @NonNull ImageView ivWeightClear,
      @NonNull LinearLayout llSearchBar, @NonNull RadioButton rbDishTypeFirst,
      @NonNull RadioButton rbDishTypeSecond, @NonNull RadioGroup rgSampling,
      @NonNull RecyclerView rvDishPartList, @NonNull TextView tvDishPartWeight) {
    this.rootView = rootView;
    this.btnCook = btnCook;
    this.etInputDish = etInputDish;
    this.etInputDishType = etInputDishType;
    this.ivDishSearch = ivDishSearch;
    this.ivDishTypeSearch = ivDishTypeSearch;
    this.ivWeightAdd = ivWeightAdd;
    this.ivWeightClear = ivWeightClear;
    this.llSearchBar = llSearchBar;
    this.rbDishTypeFirst = rbDishTypeFirst;
    this.rbDishTypeSecond = rbDishTypeSecond;
    this.rgSampling = rgSampling;
    this.rvDishPartList = rvDishPartList;
    this.tvDishPartWeight = tvDishPartWeight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDishSamplingBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and false, the root gets no layout params from a parent and stays
    // detached until the caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDishSamplingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here keeps the inflater from attaching the root, so that addView below
    // attaches it at most once. A true attachToParent with a null parent cannot reach addView.
    View root = inflater.inflate(R.layout.activity_dish_sampling, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDishSamplingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The thirteen lookups run from btnCook to tvDishPartWeight; if etInputDish and rgSampling are
    // both absent, only etInputDish is reported.
    missingId: {
      id = R.id.btnCook;
      // findChildViewById's result is cast to the declared type on assignment, so a view of
      // another class under this id throws ClassCastException instead of taking the missing-view
      // path.
      TextView btnCook = ViewBindings.findChildViewById(rootView, id);
      if (btnCook == null) {
        break missingId;
      }

      id = R.id.etInputDish;
      EditText etInputDish = ViewBindings.findChildViewById(rootView, id);
      if (etInputDish == null) {
        break missingId;
      }

      id = R.id.etInputDishType;
      EditText etInputDishType = ViewBindings.findChildViewById(rootView, id);
      if (etInputDishType == null) {
        break missingId;
      }

      id = R.id.ivDishSearch;
      ImageView ivDishSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivDishSearch == null) {
        break missingId;
      }

      id = R.id.ivDishTypeSearch;
      ImageView ivDishTypeSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivDishTypeSearch == null) {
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

      id = R.id.llSearchBar;
      LinearLayout llSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (llSearchBar == null) {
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

      id = R.id.rgSampling;
      RadioGroup rgSampling = ViewBindings.findChildViewById(rootView, id);
      if (rgSampling == null) {
        break missingId;
      }

      id = R.id.rvDishPartList;
      RecyclerView rvDishPartList = ViewBindings.findChildViewById(rootView, id);
      if (rvDishPartList == null) {
        break missingId;
      }

      id = R.id.tvDishPartWeight;
      TextView tvDishPartWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvDishPartWeight == null) {
        break missingId;
      }

      // rootView must be the layout's LinearLayout root; any other type fails this cast with
      // ClassCastException.
      return new ActivityDishSamplingBinding((LinearLayout) rootView, btnCook, etInputDish,
          etInputDishType, ivDishSearch, ivDishTypeSearch, ivWeightAdd, ivWeightClear, llSearchBar,
          rbDishTypeFirst, rbDishTypeSecond, rgSampling, rvDishPartList, tvDishPartWeight);
    }
    // getResourceName gives the package:type/entry form of id, which makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
