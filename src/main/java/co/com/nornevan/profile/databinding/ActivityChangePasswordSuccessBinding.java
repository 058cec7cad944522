/*
 * Binds the screen shown after a successful password change: a bottom button, a divider, two
 * images and two text views on a ConstraintLayout root. inflate produces the view tree and bind
 * resolves all six ids in order before the private constructor stores them. A missing id ends the
 * search early and is reported by resource name, so an instance exists only when all six were
 * found.
 */
package co.com.nornevan.profile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import co.com.nornevan.feature.ui.button.MoniWhiteBackgroundButton;
import co.com.nornevan.feature.ui.textview.MoniSubtitleTextView;
import co.com.nornevan.feature.ui.textview.MoniTitleTextView;
import co.com.nornevan.profile.R;

/**
 * Binding class for {@link ConstraintLayout} layout file
 * R.layout.activity_change_password_success.
 */
@SuppressWarnings("unchecked")
public final class ActivityChangePasswordSuccessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MoniWhiteBackgroundButton btnBottom;

  /**
   * Kept as a plain View, so callers get no type-specific methods for it.
   */
  @NonNull
  public final View divider;

  /**
   * Two ImageView fields, told apart only by their ids iconBackground and imgStatus.
   */
  @NonNull
  public final ImageView iconBackground;

  @NonNull
  public final ImageView imgStatus;

  @NonNull
  public final MoniSubtitleTextView lblSubtitle;

  @NonNull
  public final MoniTitleTextView lblTitle;

  private ActivityChangePasswordSuccessBinding(@NonNull ConstraintLayout rootView,
      @NonNull MoniWhiteBackgroundButton btnBottom, @NonNull View divider,
      @NonNull ImageView iconBackground, @NonNull ImageView imgStatus,
      @NonNull MoniSubtitleTextView lblSubtitle, @NonNull MoniTitleTextView lblTitle) {
    this.rootView = rootView;
    this.btnBottom = btnBottom;
    this.divider = divider;
    this.iconBackground = iconBackground;
    this.imgStatus = imgStatus;
    this.lblSubtitle = lblSubtitle;
    this.lblTitle = lblTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangePasswordSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached inflate: no parent, so no parent layout params, and nothing is
    // added.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangePasswordSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding below keeps the attach step under the caller's flag; a true
    // flag with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_change_password_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangePasswordSuccessBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      // Lookups follow this order, so if btnBottom and imgStatus are both missing, the exception
      // names btnBottom and the remaining ids are never checked.
      id = R.id.btnBottom;
      MoniWhiteBackgroundButton btnBottom = rootView.findViewById(id);
      if (btnBottom == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.iconBackground;
      ImageView iconBackground = rootView.findViewById(id);
      if (iconBackground == null) {
        break missingId;
      }

      id = R.id.imgStatus;
      ImageView imgStatus = rootView.findViewById(id);
      if (imgStatus == null) {
        break missingId;
      }

      id = R.id.lblSubtitle;
      MoniSubtitleTextView lblSubtitle = rootView.findViewById(id);
      if (lblSubtitle == null) {
        break missingId;
      }

      id = R.id.lblTitle;
      MoniTitleTextView lblTitle = rootView.findViewById(id);
      if (lblTitle == null) {
        break missingId;
      }

      return new ActivityChangePasswordSuccessBinding((ConstraintLayout) rootView, btnBottom,
          divider, iconBackground, imgStatus, lblSubtitle, lblTitle);
    }
    // getResourceName turns the numeric id left from the failed lookup into its resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
