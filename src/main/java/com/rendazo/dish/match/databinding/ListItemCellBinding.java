/*
 * Binds the list_item_cell layout, whose FrameLayout root holds one required TextView, tvCell;
 * inflate creates the tree and bind looks the TextView up and stores both in final fields, failing
 * with a NullPointerException naming the id if it is absent.
 */
package com.rendazo.dish.match.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendazo.dish.match.R;

public final class ListItemCellBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvCell;

  private ListItemCellBinding(@NonNull FrameLayout rootView, @NonNull TextView tvCell) {
    this.rootView = rootView;
    this.tvCell = tvCell;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, so the FrameLayout root comes back for bind; with
    // attachToParent true, parent must be non-null and receives the root afterwards.
    View root = inflater.inflate(R.layout.list_item_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemCellBinding bind(@NonNull View rootView) {
    // id holds the first view id that could not be found.
    int id;
    missingId: {
      id = R.id.tvCell;
      TextView tvCell = ViewBindings.findChildViewById(rootView, id);
      if (tvCell == null) {
        break missingId;
      }

      // The root must be a FrameLayout, else this cast throws ClassCastException.
      return new ListItemCellBinding((FrameLayout) rootView, tvCell);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
