/*
 * Binds the fragment_dish_sampling layout, the largest here, with twelve typed child views plus a
 * LinearLayout root. inflate creates the tree and bind resolves the children one by one in
 * declaration order. bind throws a NullPointerException naming the first id it cannot find;
 * otherwise it passes all thirteen views to the private constructor. The object holds references
 * only; the caller sets up the RecyclerView, the radio buttons, the search field and the weight
 * controls through the public fields.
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

public final class FragmentDishSamplingBinding implements ViewBinding {
  /**
   * Private, and returned by getRoot as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnCook;

  /**
   * Typed as EditText here, so the view with id etInputDish in this layout must be an EditText or
   * a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final EditText etInputDish;

  @NonNull
  public final ImageView ivDishSearch;

  @NonNull
  public final ImageView ivWeightAdd;

  @NonNull
  public final ImageView ivWeightClear;

  @NonNull
  public final LinearLayout llSearchBar;

  /**
   * The two RadioButtons and rgSampling are separate fields; bind looks each up below the root and
   * does not check that the buttons sit inside the group.
   */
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

  @NonNull
  public final TextView tvInputDishType;

  /**
   * Private, and called once per successful bind with every argument non-null.
   */
  private FragmentDishSamplingBinding(@NonNull LinearLayout rootView, @NonNull TextView btnCook,
      @NonNull EditText etInputDish, @NonNull ImageView ivDishSearch, @NonNull ImageView ivWeightAdd,
      @NonNull ImageView ivWeightClear, @NonNull LinearLayout llSearchBar,
      @NonNull RadioButton rbDishTypeFirst, @NonNull RadioButton rbDishTypeSecond,
      @NonNull RadioGroup rgSampling, @NonNull RecyclerView rvDishPartList,
      @NonNull TextView tvDishPartWeight, @NonNull TextView tvInputDishType) {
    this.rootView = rootView;
    this.btnCook = btnCook;
    this.etInputDish = etInputDish;
    this.ivDishSearch = ivDishSearch;
    this.ivWeightAdd = ivWeightAdd;
    this.ivWeightClear = ivWeightClear;
    this.llSearchBar = llSearchBar;
    this.rbDishTypeFirst = rbDishTypeFirst;
    this.rbDishTypeSecond = rbDishTypeSecond;
    this.rgSampling = rgSampling;
    this.rvDishPartList = rvDishPartList;
    this.tvDishPartWeight = tvDishPartWeight;
    this.tvInputDishType = tvInputDishType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDishSamplingBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the caller places the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDishSamplingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes LayoutInflater return this layout's root, not parent. With parent given,
    // the root still gets its layout params; addView then attaches it only when attachToParent is
    // true, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_dish_sampling, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDishSamplingBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its resource id in id.
    int id;
    // For example, if btnCook, etInputDish and ivDishSearch are found but ivWeightAdd is not, the
    // fourth check exits with id equal to R.id.ivWeightAdd. The remaining eight lookups are
    // skipped and the three views found are discarded.
    missingId: {
      id = R.id.btnCook;
      // findChildViewById searches below rootView and returns null when no view carries the id.
      // The result is cast to the local's type, so a widget of a different class with this id
      // throws ClassCastException instead of taking the missing-view path.
      TextView btnCook = ViewBindings.findChildViewById(rootView, id);
      if (btnCook == null) {
        break missingId;
      }

      id = R.id.etInputDish;
      EditText etInputDish = ViewBindings.findChildViewById(rootView, id);
      if (etInputDish == null) {
        break missingId;
      }

      id = R.id.ivDishSearch;
      ImageView ivDishSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivDishSearch == null) {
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
      // The RadioGroup is looked up after both RadioButtons, so a layout missing both a button and
      // the group reports the button first.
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

      id = R.id.tvInputDishType;
      TextView tvInputDishType = ViewBindings.findChildViewById(rootView, id);
      if (tvInputDishType == null) {
        break missingId;
      }

      // Reached only when all twelve lookups are non-null. The root cast throws ClassCastException
      // if the layout's top element is not a LinearLayout.
      return new FragmentDishSamplingBinding((LinearLayout) rootView, btnCook, etInputDish,
          ivDishSearch, ivWeightAdd, ivWeightClear, llSearchBar, rbDishTypeFirst, rbDishTypeSecond,
          rgSampling, rvDishPartList, tvDishPartWeight, tvInputDishType);
    }
    // Reached only by a break. The message names the one missing id even if later views are
    // missing too, so a layout lacking several views reports them one at a time across fixes and
    // reruns.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
