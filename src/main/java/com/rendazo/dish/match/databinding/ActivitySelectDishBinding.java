/*
 * Wraps the activity_select_dish layout so that callers reach its views through typed fields
 * instead of repeated lookups. Either inflate overload builds the view tree and passes it to bind.
 * bind finds eight child views by resource id and throws a NullPointerException naming the first
 * one that is missing; otherwise it stores them with the root in one object whose fields do not
 * change. getRoot returns the LinearLayout that bind received.
 */
package com.rendazo.dish.match.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendazo.dish.match.R;

public final class ActivitySelectDishBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which the ViewBinding interface requires.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field is assigned once and is non-null, because bind creates an instance only
   * after each lookup has succeeded.
   */
  @NonNull
  public final RadioGroup dishRadioGroup;

  @NonNull
  public final TextView etInputDish;

  @NonNull
  public final FrameLayout flSubPage;

  @NonNull
  public final ImageView ivDishSearch;

  @NonNull
  public final LinearLayout llSearchBar;

  @NonNull
  public final RadioButton rbBreakfast;

  @NonNull
  public final RadioButton rbDinner;

  @NonNull
  public final RadioButton rbLunch;

  /**
   * The constructor is private, so each instance comes from bind, which has checked every argument
   * first.
   */
  private ActivitySelectDishBinding(@NonNull LinearLayout rootView,
      @NonNull RadioGroup dishRadioGroup, @NonNull TextView etInputDish,
      @NonNull FrameLayout flSubPage, @NonNull ImageView ivDishSearch,
      @NonNull LinearLayout llSearchBar, @NonNull RadioButton rbBreakfast,
      @NonNull RadioButton rbDinner, @NonNull RadioButton rbLunch) {
    this.rootView = rootView;
    this.dishRadioGroup = dishRadioGroup;
    this.etInputDish = etInputDish;
    this.flSubPage = flSubPage;
    this.ivDishSearch = ivDishSearch;
    this.llSearchBar = llSearchBar;
    this.rbBreakfast = rbBreakfast;
    this.rbDinner = rbDinner;
    this.rbLunch = rbLunch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectDishBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container and stays detached, so
    // the caller must place it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectDishBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attachToParent is true. Here parent only supplies layout
    // params, and addView below does the attaching, so the returned view is the layout root that
    // bind needs rather than parent. When attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_select_dish, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectDishBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its resource id in id.
    int id;
    // Lookups run in field order. For example, if dishRadioGroup and etInputDish are found but
    // flSubPage is not, id holds R.id.flSubPage when the block exits, and the two views already
    // found are dropped.
    missingId: {
      id = R.id.dishRadioGroup;
      // findChildViewById searches below rootView and returns null when nothing carries id. The
      // result is cast to the declared type, so a view of another class under this id ends in a
      // ClassCastException instead of the null path.
      RadioGroup dishRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (dishRadioGroup == null) {
        break missingId;
      }

      id = R.id.etInputDish;
      TextView etInputDish = ViewBindings.findChildViewById(rootView, id);
      if (etInputDish == null) {
        break missingId;
      }

      id = R.id.flSubPage;
      FrameLayout flSubPage = ViewBindings.findChildViewById(rootView, id);
      if (flSubPage == null) {
        break missingId;
      }

      id = R.id.ivDishSearch;
      ImageView ivDishSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivDishSearch == null) {
        break missingId;
      }

      id = R.id.llSearchBar;
      LinearLayout llSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (llSearchBar == null) {
        break missingId;
      }

      id = R.id.rbBreakfast;
      RadioButton rbBreakfast = ViewBindings.findChildViewById(rootView, id);
      if (rbBreakfast == null) {
        break missingId;
      }

      id = R.id.rbDinner;
      RadioButton rbDinner = ViewBindings.findChildViewById(rootView, id);
      if (rbDinner == null) {
        break missingId;
      }

      id = R.id.rbLunch;
      RadioButton rbLunch = ViewBindings.findChildViewById(rootView, id);
      if (rbLunch == null) {
        break missingId;
      }

      // The layout's top element must be a LinearLayout; any other root type throws
      // ClassCastException on this cast.
      return new ActivitySelectDishBinding((LinearLayout) rootView, dishRadioGroup, etInputDish,
          flSubPage, ivDishSearch, llSearchBar, rbBreakfast, rbDinner, rbLunch);
    }
    // getResourceName turns the int id into package:type/entry form, so the error names the
    // missing view in readable text rather than as a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
