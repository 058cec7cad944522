/*
 * Binds the change-password screen: a button, a title, a nested scroll view and two text inputs
 * under a ConstraintLayout root. bind checks the five ids in order, stops at the first one not
 * found and throws a NullPointerException named after it. Otherwise it builds an instance whose
 * public final fields give callers direct access to the views.
 */
package co.com.nornevan.profile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import co.com.nornevan.feature.ui.button.MoniBlueButton;
import co.com.nornevan.feature.ui.edit.MoniTextInput;
import co.com.nornevan.feature.ui.textview.MoniTitleTextView;
import co.com.nornevan.profile.R;

/**
 * Binding class for {@link ConstraintLayout} layout file R.layout.activity_change_password.
 */
@SuppressWarnings("unchecked")
public final class ActivityChangePasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MoniBlueButton btnAccept;

  @NonNull
  public final MoniTitleTextView lblTitle;

  @NonNull
  public final NestedScrollView scroll;

  /**
   * Both inputs share the MoniTextInput type; they are told apart only by their ids,
   * txtConfirmPass and txtPassword.
   */
  @NonNull
  public final MoniTextInput txtConfirmPass;

  @NonNull
  public final MoniTextInput txtPassword;

  private ActivityChangePasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull MoniBlueButton btnAccept, @NonNull MoniTitleTextView lblTitle,
      @NonNull NestedScrollView scroll, @NonNull MoniTextInput txtConfirmPass,
      @NonNull MoniTextInput txtPassword) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.lblTitle = lblTitle;
    this.scroll = scroll;
    this.txtConfirmPass = txtConfirmPass;
    this.txtPassword = txtPassword;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is created unattached even when a parent is passed, so the parent only supplies
    // layout params; attachToParent then adds it, and with a null parent that call throws.
    View root = inflater.inflate(R.layout.activity_change_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangePasswordBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      // E.g. with btnAccept present but scroll missing, id is left at the scroll id when the block
      // exits, and neither text input is looked up.
      id = R.id.btnAccept;
      MoniBlueButton btnAccept = rootView.findViewById(id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.lblTitle;
      MoniTitleTextView lblTitle = rootView.findViewById(id);
      if (lblTitle == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = rootView.findViewById(id);
      if (scroll == null) {
        break missingId;
      }

      id = R.id.txtConfirmPass;
      MoniTextInput txtConfirmPass = rootView.findViewById(id);
      if (txtConfirmPass == null) {
        break missingId;
      }

      id = R.id.txtPassword;
      MoniTextInput txtPassword = rootView.findViewById(id);
      if (txtPassword == null) {
        break missingId;
      }

      // Instances are built only here, so every field of a returned binding refers to a view that
      // was found.
      return new ActivityChangePasswordBinding((ConstraintLayout) rootView, btnAccept, lblTitle,
          scroll, txtConfirmPass, txtPassword);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
