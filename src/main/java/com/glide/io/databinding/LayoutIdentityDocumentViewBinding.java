/*
 * Gives typed access to the front and back image input views, the scroll view and the title of
 * layout_identity_document_view, by inflating the layout or by binding an existing view tree. The
 * inflate overloads all reach ViewDataBinding.inflateInternal with this layout's id, and the bind
 * overloads reach ViewDataBinding.bind. DataBindingUtil's default component is used when the
 * caller supplies none. The image inputs are ImageInputView instances from the app's own input
 * package.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;
import com.glide.io.views.input.ImageInputView;

public abstract class LayoutIdentityDocumentViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageInputView iivBack;

  @NonNull
  public final ImageInputView iivFront;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView tvTitle;

  /**
   * Back comes before front here, following alphabetical field order. Both are ImageInputView, so
   * a subclass that swaps them still compiles but exposes each side under the other's name.
   */
  public LayoutIdentityDocumentViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageInputView iivBack, ImageInputView iivFront, ScrollView scrollView,
      TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iivBack = iivBack;
    this.iivFront = iivFront;
    this.scrollView = scrollView;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public static LayoutIdentityDocumentViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutIdentityDocumentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutIdentityDocumentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutIdentityDocumentViewBinding>inflateInternal(inflater, R.layout.layout_identity_document_view, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static LayoutIdentityDocumentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached with no parent, so the root gets no parent layout parameters until the
    // caller adds it somewhere.
    return ViewDataBinding.<LayoutIdentityDocumentViewBinding>inflateInternal(inflater, R.layout.layout_identity_document_view, null, false, component);
  }

  public static LayoutIdentityDocumentViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutIdentityDocumentViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (LayoutIdentityDocumentViewBinding)bind(component, view, R.layout.layout_identity_document_view);
  }
}
