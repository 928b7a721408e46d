/*
 * Wraps the activity_food_search layout, whose LinearLayout root contains an EditText, an
 * ImageView, a SmartRefreshLayout and a RecyclerView. inflate creates the view tree and bind
 * collects the four children by ID into final fields. A missing child aborts binding with a
 * NullPointerException that names its resource.
 */
package com.rendazo.dish.match.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.rendazo.dish.match.R;

public final class ActivityFoodSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText etInputDish;

  @NonNull
  public final ImageView ivDishSearch;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView rvDishSearchList;

  private ActivityFoodSearchBinding(@NonNull LinearLayout rootView, @NonNull EditText etInputDish,
      @NonNull ImageView ivDishSearch, @NonNull SmartRefreshLayout refreshLayout,
      @NonNull RecyclerView rvDishSearchList) {
    this.rootView = rootView;
    this.etInputDish = etInputDish;
    this.ivDishSearch = ivDishSearch;
    this.refreshLayout = refreshLayout;
    this.rvDishSearchList = rvDishSearchList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFoodSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, since addView is called on it otherwise.
   */
  @NonNull
  public static ActivityFoodSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_food_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFoodSearchBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by resource name.
    int id;
    // Lookups go in declaration order, and the first null ends the block with id pointing at that
    // view. If refreshLayout were missing, the message would name refreshLayout and
    // rvDishSearchList would never be looked up.
    missingId: {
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

      id = R.id.refreshLayout;
      // The SmartRefreshLayout type comes from the assignment, so a view of a different class
      // under this ID fails with a ClassCastException.
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.rvDishSearchList;
      RecyclerView rvDishSearchList = ViewBindings.findChildViewById(rootView, id);
      if (rvDishSearchList == null) {
        break missingId;
      }

      // Every lookup succeeded at this point; the cast requires the layout root to be a
      // LinearLayout.
      return new ActivityFoodSearchBinding((LinearLayout) rootView, etInputDish, ivDishSearch,
          refreshLayout, rvDishSearchList);
    }
    // Only a break leads here; the returned name is the full package:id/entry form of the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
