/*
 * Binds the dialog_bottom_sheet layout: a LinearLayout root with an EditText, an ImageView, a
 * RecyclerView, a SmartRefreshLayout, a TextView and a plain View. Both inflate overloads feed
 * bind, which looks up the six children in declaration order. It throws a NullPointerException
 * carrying the resource name of the first one missing; otherwise it returns an object holding all
 * of them. Callers set up adapters, listeners and text themselves through the public fields.
 */
package com.rendazo.dish.match.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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

/**
 * The fields are final and non-null, and they are set together only by a successful bind.
 */
public final class DialogBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etSheetInput;

  @NonNull
  public final ImageView ivSearch;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Typed as the third-party SmartRefreshLayout, so the view under R.id.refreshLayout must be that
   * class or a subclass.
   */
  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final TextView tvSheetName;

  /**
   * Declared as plain View, so any widget with this id is accepted without a cast failure.
   */
  @NonNull
  public final View viewLine;

  /**
   * Private; instances come only from bind below.
   */
  private DialogBottomSheetBinding(@NonNull LinearLayout rootView, @NonNull EditText etSheetInput,
      @NonNull ImageView ivSearch, @NonNull RecyclerView recyclerView,
      @NonNull SmartRefreshLayout refreshLayout, @NonNull TextView tvSheetName,
      @NonNull View viewLine) {
    this.rootView = rootView;
    this.etSheetInput = etSheetInput;
    this.ivSearch = ivSearch;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.tvSheetName = tvSheetName;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the tree with no parent, so the root's own layout attributes get no container to
    // resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false so this returns the layout root, not parent; attaching is left
    // to the addView below, which needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomSheetBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its resource id in id.
    int id;
    // For example, if etSheetInput and ivSearch exist but recyclerView is missing, the block exits
    // with id set to R.id.recyclerView, and refreshLayout is never searched.
    missingId: {
      id = R.id.etSheetInput;
      EditText etSheetInput = ViewBindings.findChildViewById(rootView, id);
      if (etSheetInput == null) {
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
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.tvSheetName;
      TextView tvSheetName = ViewBindings.findChildViewById(rootView, id);
      if (tvSheetName == null) {
        break missingId;
      }

      id = R.id.viewLine;
      // Since View is the supertype of every widget, this lookup can fail only through null, never
      // through a cast.
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new DialogBottomSheetBinding((LinearLayout) rootView, etSheetInput, ivSearch,
          recyclerView, refreshLayout, tvSheetName, viewLine);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
