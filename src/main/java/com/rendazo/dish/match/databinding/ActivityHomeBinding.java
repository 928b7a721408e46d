/*
 * Binds the activity_home layout, exposing its RecyclerView and TextView from a LinearLayout root.
 * inflate builds the layout and passes the root to bind. bind returns a binding only when both
 * children are found, and throws otherwise.
 */
package com.rendazo.dish.match.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.rendazo.dish.match.R;

public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView rvModeList;

  @NonNull
  public final TextView tvTopText;

  /**
   * Reached only from bind, after both lookups have returned non-null views.
   */
  private ActivityHomeBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView rvModeList,
      @NonNull TextView tvTopText) {
    this.rootView = rootView;
    this.rvModeList = rvModeList;
    this.tvTopText = tvTopText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because the root is added to it by
    // hand below.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so a missing view can be reported by resource name.
    int id;
    // If rvModeList is absent, the block ends there and tvTopText is never looked up, so the error
    // names rvModeList.
    missingId: {
      id = R.id.rvModeList;
      RecyclerView rvModeList = ViewBindings.findChildViewById(rootView, id);
      if (rvModeList == null) {
        break missingId;
      }

      id = R.id.tvTopText;
      TextView tvTopText = ViewBindings.findChildViewById(rootView, id);
      if (tvTopText == null) {
        break missingId;
      }

      return new ActivityHomeBinding((LinearLayout) rootView, rvModeList, tvTopText);
    }
    // The success path returns inside the block, so this line runs only after a failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
