/*
 * Binds the views of the dialog_bottom_sheet2 layout, including an input, a RecyclerView inside a
 * SmartRefreshLayout, and weight and clear controls, to typed fields. The inflate methods inflate
 * the layout and send the root to bind, which callers may also use on a root they inflated
 * themselves. bind checks the eight required children in field order and creates the instance only
 * if all are found. The first one missing is named in a NullPointerException. The instance keeps
 * only these final references.
 */
package com.rendazo.dish.match.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.rendazo.dish.match.R;

public final class DialogBottomSheet2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etSheetInput;

  @NonNull
  public final FrameLayout flWeightZero;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Typed with the SmartRefreshLayout class from the scwang smart refresh library, so the view
   * under refreshLayout must be that class or a subclass.
   */
  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final TextView tvClear;

  @NonNull
  public final TextView tvWeight;

  /**
   * Held as a plain View, so a view of any class under this id passes the lookup.
   */
  @NonNull
  public final View viewLine;

  /**
   * Private, so instances come only from bind, after each argument has been found non-null.
   */
  private DialogBottomSheet2Binding(@NonNull LinearLayout rootView, @NonNull EditText etSheetInput,
      @NonNull FrameLayout flWeightZero, @NonNull ImageView ivSearch,
      @NonNull RecyclerView recyclerView, @NonNull SmartRefreshLayout refreshLayout,
      @NonNull TextView tvClear, @NonNull TextView tvWeight, @NonNull View viewLine) {
    this.rootView = rootView;
    this.etSheetInput = etSheetInput;
    this.flWeightZero = flWeightZero;
    this.ivSearch = ivSearch;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.tvClear = tvClear;
    this.tvWeight = tvWeight;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomSheet2Binding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false leaves the root without parent layout params and detached, for the
    // caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomSheet2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView means the root is attached at
    // most once. A true attachToParent with a null parent cannot reach that call.
    View root = inflater.inflate(R.layout.dialog_bottom_sheet2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomSheet2Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // etSheetInput is looked up first and viewLine last; if flWeightZero and tvWeight are both
    // missing, the message names flWeightZero.
    missingId: {
      id = R.id.etSheetInput;
      EditText etSheetInput = ViewBindings.findChildViewById(rootView, id);
      if (etSheetInput == null) {
        break missingId;
      }

      id = R.id.flWeightZero;
      FrameLayout flWeightZero = ViewBindings.findChildViewById(rootView, id);
      if (flWeightZero == null) {
        break missingId;
      }

      id = R.id.ivSearch;
      ImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      // The generic lookup is cast on assignment, so a view of a different class under this id
      // throws ClassCastException and does not take the missing-view path.
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.tvClear;
      TextView tvClear = ViewBindings.findChildViewById(rootView, id);
      if (tvClear == null) {
        break missingId;
      }

      id = R.id.tvWeight;
      TextView tvWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvWeight == null) {
        break missingId;
      }

      id = R.id.viewLine;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      // rootView must be this layout's LinearLayout root; any other type throws ClassCastException
      // on this cast.
      return new DialogBottomSheet2Binding((LinearLayout) rootView, etSheetInput, flWeightZero,
          ivSearch, recyclerView, refreshLayout, tvClear, tvWeight, viewLine);
    }
    // getResourceName turns the id into its package:type/entry name, so the message identifies the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
