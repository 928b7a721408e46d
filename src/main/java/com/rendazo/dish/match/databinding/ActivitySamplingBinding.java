/*
 * Wraps the activity_sampling layout, whose FrameLayout root also serves as flContainer. inflate
 * builds the layout and hands the root to bind, which does no child lookups.
 */
package com.rendazo.dish.match.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.rendazo.dish.match.R;

public final class ActivitySamplingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * This is the same object that getRoot returns, since bind assigns the root to both fields.
   */
  @NonNull
  public final FrameLayout flContainer;

  private ActivitySamplingBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout flContainer) {
    this.rootView = rootView;
    this.flContainer = flContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySamplingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySamplingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_sampling, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySamplingBinding bind(@NonNull View rootView) {
    // A null root is rejected here with a message naming the parameter. A non-null root that is
    // not a FrameLayout fails at the casts below with a ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    FrameLayout flContainer = (FrameLayout) rootView;

    return new ActivitySamplingBinding((FrameLayout) rootView, flContainer);
  }
}
