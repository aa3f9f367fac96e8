/*
 * Typed holder for the views of activity_nps: close and success images, a title and two question
 * texts, a SimpleRatingBar, a comment EditText, and a send GlideButton with a MaterialCardView
 * container. Each bind and inflate overload resolves to ViewDataBinding.bind or inflateInternal
 * with R.layout.activity_nps. A subclass hands the found views to the constructor, which stores
 * them in final fields.
 */
package com.glide.io.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.glide.io.R;
import com.glide.io.views.GlideButton;
import com.google.android.material.card.MaterialCardView;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

public abstract class ActivityNpsBinding extends ViewDataBinding {
  /**
   * btnClose is typed as an ImageView, not a button class, so only plain View APIs such as click
   * listeners are available on it.
   */
  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final GlideButton btnSend;

  @NonNull
  public final MaterialCardView btnSendNpsContainer;

  @NonNull
  public final EditText etComment;

  @NonNull
  public final ImageView ivSuccess;

  @NonNull
  public final SimpleRatingBar ratingBar;

  @NonNull
  public final TextView tvNoteQuestion;

  @NonNull
  public final TextView tvScaleQuestion;

  @NonNull
  public final TextView tvTitle;

  /**
   * There are two ImageView and three TextView arguments, so the argument order alone decides
   * which field each view fills.
   */
  public ActivityNpsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnClose, GlideButton btnSend, MaterialCardView btnSendNpsContainer,
      EditText etComment, ImageView ivSuccess, SimpleRatingBar ratingBar,
      TextView tvNoteQuestion, TextView tvScaleQuestion, TextView tvTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnClose = btnClose;
    this.btnSend = btnSend;
    this.btnSendNpsContainer = btnSendNpsContainer;
    this.etComment = etComment;
    this.ivSuccess = ivSuccess;
    this.ratingBar = ratingBar;
    this.tvNoteQuestion = tvNoteQuestion;
    this.tvScaleQuestion = tvScaleQuestion;
    this.tvTitle = tvTitle;
  }

  public static ActivityNpsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityNpsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This overload is marked deprecated. It forwards the possibly null component unchanged and
   * casts the result.
   */
  @Deprecated
  public static ActivityNpsBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityNpsBinding)bind(component, view, R.layout.activity_nps);
  }

  @NonNull
  @Deprecated
  public static ActivityNpsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ActivityNpsBinding)inflateInternal(inflater, R.layout.activity_nps, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityNpsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityNpsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached: there is no parent and nothing is attached.
    return (ActivityNpsBinding)inflateInternal(inflater, R.layout.activity_nps, null, false, component);
  }
}
