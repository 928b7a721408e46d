/*
 * Binds the list_item_dish_record layout: a LinearLayout root with one required TextView,
 * tvDishInfo. inflate creates the tree and passes its root to bind, which looks the TextView up,
 * stores both in final fields, and throws a NullPointerException naming the id when it is absent.
 */
package com.rendazo.dish.match.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendazo.dish.match.R;

public final class ListItemDishRecordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDishInfo;

  private ListItemDishRecordBinding(@NonNull LinearLayout rootView, @NonNull TextView tvDishInfo) {
    this.rootView = rootView;
    this.tvDishInfo = tvDishInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemDishRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemDishRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so bind receives the root; attachToParent true needs a non-null
    // parent, which then gets the view.
    View root = inflater.inflate(R.layout.list_item_dish_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemDishRecordBinding bind(@NonNull View rootView) {
    // id holds the first view id that could not be found.
    int id;
    missingId: {
      id = R.id.tvDishInfo;
      TextView tvDishInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvDishInfo == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ListItemDishRecordBinding((LinearLayout) rootView, tvDishInfo);
    }
    // getResourceName turns the numeric id into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
