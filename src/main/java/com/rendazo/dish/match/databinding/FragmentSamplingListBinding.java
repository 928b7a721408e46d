/*
 * Binds the views of the fragment_sampling_list layout: inflate builds the view tree from that
 * layout and hands its root to bind, which looks up six required children by id and keeps them
 * with the LinearLayout root in final fields. Callers either inflate a new tree or bind one
 * already inflated, then read the public fields; nothing is looked up again later. A missing child
 * stops binding with a NullPointerException naming that id, so the layout and these fields must
 * change together.
 */
package com.rendazo.dish.match.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.rendazo.dish.match.R;

public final class FragmentSamplingListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnAddSampling;

  @NonNull
  public final RadioGroup dishRadioGroup;

  @NonNull
  public final RadioButton rbCooking;

  @NonNull
  public final RadioButton rbFinished;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final RecyclerView rvSamplingList;

  private FragmentSamplingListBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnAddSampling, @NonNull RadioGroup dishRadioGroup,
      @NonNull RadioButton rbCooking, @NonNull RadioButton rbFinished,
      @NonNull SmartRefreshLayout refreshLayout, @NonNull RecyclerView rvSamplingList) {
    this.rootView = rootView;
    this.btnAddSampling = btnAddSampling;
    this.dishRadioGroup = dishRadioGroup;
    this.rbCooking = rbCooking;
    this.rbFinished = rbFinished;
    this.refreshLayout = refreshLayout;
    this.rvSamplingList = rvSamplingList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSamplingListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is not attached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSamplingListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build the root's layout params from
    // parent while still returning the root itself, which bind needs; attaching is then done by
    // hand, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_sampling_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSamplingListBinding bind(@NonNull View rootView) {
    // id holds the first view id that could not be found.
    int id;
    missingId: {
      id = R.id.btnAddSampling;
      TextView btnAddSampling = ViewBindings.findChildViewById(rootView, id);
      if (btnAddSampling == null) {
        break missingId;
      }

      id = R.id.dishRadioGroup;
      RadioGroup dishRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (dishRadioGroup == null) {
        break missingId;
      }

      id = R.id.rbCooking;
      RadioButton rbCooking = ViewBindings.findChildViewById(rootView, id);
      if (rbCooking == null) {
        break missingId;
      }

      id = R.id.rbFinished;
      RadioButton rbFinished = ViewBindings.findChildViewById(rootView, id);
      if (rbFinished == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.rvSamplingList;
      RecyclerView rvSamplingList = ViewBindings.findChildViewById(rootView, id);
      if (rvSamplingList == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new FragmentSamplingListBinding((LinearLayout) rootView, btnAddSampling,
          dishRadioGroup, rbCooking, rbFinished, refreshLayout, rvSamplingList);
    }
    // Reached only by a break; getResourceName turns the failing numeric id into its readable
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
