/*
 * Binds the list_item_home_mode layout: two ImageViews, a MaterialCardView and three TextViews
 * held under a LinearLayout root. inflate creates the view tree and delegates to bind, which
 * resolves the six children by id one after another and wraps them with the root in final fields.
 * The lookups run in field order, ivModeIcon first and tvModeName last, so when several are absent
 * the NullPointerException names the earliest one; no binding is built unless all six are found.
 */
package com.rendazo.dish.match.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.rendazo.dish.match.R;

public final class ListItemHomeModeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivModeIcon;

  @NonNull
  public final ImageView ivRightIcon;

  @NonNull
  public final MaterialCardView layoutCard;

  @NonNull
  public final TextView tvLockRemind;

  @NonNull
  public final TextView tvModeDesc;

  @NonNull
  public final TextView tvModeName;

  private ListItemHomeModeBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivModeIcon,
      @NonNull ImageView ivRightIcon, @NonNull MaterialCardView layoutCard,
      @NonNull TextView tvLockRemind, @NonNull TextView tvModeDesc, @NonNull TextView tvModeName) {
    this.rootView = rootView;
    this.ivModeIcon = ivModeIcon;
    this.ivRightIcon = ivRightIcon;
    this.layoutCard = layoutCard;
    this.tvLockRemind = tvLockRemind;
    this.tvModeDesc = tvModeDesc;
    this.tvModeName = tvModeName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemHomeModeBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no container to supply layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemHomeModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false keeps the inflater returning the root for bind; a true
    // attachToParent then requires a non-null parent.
    View root = inflater.inflate(R.layout.list_item_home_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemHomeModeBinding bind(@NonNull View rootView) {
    // id holds the first view id that could not be found.
    int id;
    missingId: {
      id = R.id.ivModeIcon;
      ImageView ivModeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivModeIcon == null) {
        break missingId;
      }

      id = R.id.ivRightIcon;
      ImageView ivRightIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivRightIcon == null) {
        break missingId;
      }

      id = R.id.layoutCard;
      MaterialCardView layoutCard = ViewBindings.findChildViewById(rootView, id);
      if (layoutCard == null) {
        break missingId;
      }

      id = R.id.tvLockRemind;
      TextView tvLockRemind = ViewBindings.findChildViewById(rootView, id);
      if (tvLockRemind == null) {
        break missingId;
      }

      id = R.id.tvModeDesc;
      TextView tvModeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvModeDesc == null) {
        break missingId;
      }

      id = R.id.tvModeName;
      TextView tvModeName = ViewBindings.findChildViewById(rootView, id);
      if (tvModeName == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; a different root type throws
      // ClassCastException.
      return new ListItemHomeModeBinding((LinearLayout) rootView, ivModeIcon, ivRightIcon,
          layoutCard, tvLockRemind, tvModeDesc, tvModeName);
    }
    // For example, if layoutCard is missing, id holds its id and the three TextView lookups never
    // run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
