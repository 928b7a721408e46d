/*
 * Binds the list_item_dish layout: inflate builds the tree and bind resolves the ConstraintLayout
 * clBlock and three TextViews under the FrameLayout root, in the order clBlock, tvDishCount,
 * tvDishName, tvShowState. All four must exist; the first one missing in that order is named in a
 * NullPointerException, and no partial binding is returned.
 */
package com.rendazo.dish.match.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendazo.dish.match.R;

public final class ListItemDishBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout clBlock;

  @NonNull
  public final TextView tvDishCount;

  @NonNull
  public final TextView tvDishName;

  @NonNull
  public final TextView tvShowState;

  private ListItemDishBinding(@NonNull FrameLayout rootView, @NonNull ConstraintLayout clBlock,
      @NonNull TextView tvDishCount, @NonNull TextView tvDishName, @NonNull TextView tvShowState) {
    this.rootView = rootView;
    this.clBlock = clBlock;
    this.tvDishCount = tvDishCount;
    this.tvDishName = tvDishName;
    this.tvShowState = tvShowState;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemDishBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without layout params from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemDishBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent but not attached, so bind gets the root itself; attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item_dish, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemDishBinding bind(@NonNull View rootView) {
    // id holds the first view id that could not be found.
    int id;
    missingId: {
      id = R.id.clBlock;
      ConstraintLayout clBlock = ViewBindings.findChildViewById(rootView, id);
      if (clBlock == null) {
        break missingId;
      }

      id = R.id.tvDishCount;
      TextView tvDishCount = ViewBindings.findChildViewById(rootView, id);
      if (tvDishCount == null) {
        break missingId;
      }

      id = R.id.tvDishName;
      TextView tvDishName = ViewBindings.findChildViewById(rootView, id);
      if (tvDishName == null) {
        break missingId;
      }

      id = R.id.tvShowState;
      TextView tvShowState = ViewBindings.findChildViewById(rootView, id);
      if (tvShowState == null) {
        break missingId;
      }

      // Every lookup succeeded by this point; the cast needs a FrameLayout root.
      return new ListItemDishBinding((FrameLayout) rootView, clBlock, tvDishCount, tvDishName,
          tvShowState);
    }
    // If, say, tvDishCount and tvShowState are both missing, id still holds tvDishCount's id,
    // since the first break skips the later lookups.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
