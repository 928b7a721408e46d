/*
 * Binds the fragment_dish_list layout, a LinearLayout root holding a SmartRefreshLayout and a
 * RecyclerView. The inflate overloads build the tree and pass it to bind. bind finds refreshLayout
 * and then rvDishList, and either returns all three views together or throws a
 * NullPointerException naming the first id it could not find.
 */
package com.rendazo.dish.match.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.rendazo.dish.match.R;

public final class FragmentDishListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as SmartRefreshLayout, so the view with this id must be that class or a subclass.
   */
  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView rvDishList;

  /**
   * Private; bind is the only caller.
   */
  private FragmentDishListBinding(@NonNull LinearLayout rootView,
      @NonNull SmartRefreshLayout refreshLayout, @NonNull RecyclerView rvDishList) {
    this.rootView = rootView;
    this.refreshLayout = refreshLayout;
    this.rvDishList = rvDishList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDishListBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the view unattached and with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDishListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is this layout's root; addView attaches it when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_dish_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDishListBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its resource id in id.
    int id;
    missingId: {
      // If refreshLayout is absent, id still holds its id when the block exits, and rvDishList is
      // not looked up.
      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.rvDishList;
      RecyclerView rvDishList = ViewBindings.findChildViewById(rootView, id);
      if (rvDishList == null) {
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw ClassCastException.
      return new FragmentDishListBinding((LinearLayout) rootView, refreshLayout, rvDishList);
    }
    // getResourceName gives the package:type/entry name for id, which becomes the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
