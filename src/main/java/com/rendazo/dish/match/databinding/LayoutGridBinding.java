/*
 * Wraps the root of the layout_grid layout, which exposes no child views by id, as a GridLayout.
 * The other bindings call its bind method on their include view.
 */
package com.rendazo.dish.match.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewbinding.ViewBinding;

import com.rendazo.dish.match.R;

public final class LayoutGridBinding implements ViewBinding {
  @NonNull
  private final GridLayout rootView;

  private LayoutGridBinding(@NonNull GridLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public GridLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutGridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutGridBinding bind(@NonNull View rootView) {
    // bind performs no child lookups here, so this null test and the cast below are its only
    // checks; a null root throws a NullPointerException with message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not an androidx GridLayout throws ClassCastException, which is also what an
    // including binding gets when its include view has another type.
    return new LayoutGridBinding((GridLayout) rootView);
  }
}
