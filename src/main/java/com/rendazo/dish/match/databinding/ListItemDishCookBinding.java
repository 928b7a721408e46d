/*
 * Binds the list_item_dish_cook layout, whose ConstraintLayout root holds an ImageView and three
 * TextViews. inflate creates the tree and hands the root to bind, which looks each child up by id
 * in field order and stores them in final fields; getRoot returns the ConstraintLayout so callers
 * can place it in a list or container. The first child not found ends binding with a
 * NullPointerException naming its id.
 */
package com.rendazo.dish.match.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendazo.dish.match.R;

public final class ListItemDishCookBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivOperateIcon;

  @NonNull
  public final TextView tvDishName;

  @NonNull
  public final TextView tvDishType;

  @NonNull
  public final TextView tvDishWeight;

  private ListItemDishCookBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivOperateIcon, @NonNull TextView tvDishName, @NonNull TextView tvDishType,
      @NonNull TextView tvDishWeight) {
    this.rootView = rootView;
    this.ivOperateIcon = ivOperateIcon;
    this.tvDishName = tvDishName;
    this.tvDishType = tvDishType;
    this.tvDishWeight = tvDishWeight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemDishCookBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is neither attached nor given a container's layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemDishCookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater, so the root itself reaches bind; attachToParent true requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.list_item_dish_cook, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemDishCookBinding bind(@NonNull View rootView) {
    // id holds the first view id that could not be found.
    int id;
    missingId: {
      id = R.id.ivOperateIcon;
      ImageView ivOperateIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivOperateIcon == null) {
        break missingId;
      }

      id = R.id.tvDishName;
      TextView tvDishName = ViewBindings.findChildViewById(rootView, id);
      if (tvDishName == null) {
        break missingId;
      }

      id = R.id.tvDishType;
      TextView tvDishType = ViewBindings.findChildViewById(rootView, id);
      if (tvDishType == null) {
        break missingId;
      }

      id = R.id.tvDishWeight;
      TextView tvDishWeight = ViewBindings.findChildViewById(rootView, id);
      if (tvDishWeight == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout.
      return new ListItemDishCookBinding((ConstraintLayout) rootView, ivOperateIcon, tvDishName,
          tvDishType, tvDishWeight);
    }
    // Reached only through a break; for example, a missing ivOperateIcon leaves id at its id and
    // skips all three TextView lookups.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
