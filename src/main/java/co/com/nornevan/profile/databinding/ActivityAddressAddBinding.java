/*
 * Binds the address-entry screen. After inflation, bind fetches seven views by id in a fixed order
 * and passes them, with the root cast to ConstraintLayout, to a private constructor that stores
 * them in final public fields. The first lookup that returns null ends the search and becomes a
 * NullPointerException naming that id, so a caller gets either a fully populated binding or an
 * exception.
 */
package co.com.nornevan.profile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import co.com.nornevan.feature.ui.button.MoniBlueButton;
import co.com.nornevan.feature.ui.edit.MoniTextInput;
import co.com.nornevan.feature.ui.spinner.MoniSpinner;
import co.com.nornevan.feature.ui.textview.MoniTitleTextView;
import co.com.nornevan.profile.R;

/**
 * Binding class for {@link ConstraintLayout} layout file R.layout.activity_address_add.
 */
@SuppressWarnings("unchecked")
public final class ActivityAddressAddBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MoniBlueButton btnContinue;

  @NonNull
  public final MoniTextInput editAddress;

  /**
   * Typed as a plain View and found under the include_loading id, which is spelled differently
   * from the field name.
   */
  @NonNull
  public final View includeLoading;

  @NonNull
  public final MoniTitleTextView lblTitle;

  /**
   * Found by the mainLayout id like the other views; getRoot instead returns whatever view was
   * passed to bind.
   */
  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final MoniSpinner spinnerCity;

  @NonNull
  public final MoniSpinner spinnerState;

  private ActivityAddressAddBinding(@NonNull ConstraintLayout rootView,
      @NonNull MoniBlueButton btnContinue, @NonNull MoniTextInput editAddress,
      @NonNull View includeLoading, @NonNull MoniTitleTextView lblTitle,
      @NonNull ConstraintLayout mainLayout, @NonNull MoniSpinner spinnerCity,
      @NonNull MoniSpinner spinnerState) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.editAddress = editAddress;
    this.includeLoading = includeLoading;
    this.lblTitle = lblTitle;
    this.mainLayout = mainLayout;
    this.spinnerCity = spinnerCity;
    this.spinnerState = spinnerState;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddressAddBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddressAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params here; the explicit addView keeps attaching optional,
    // and a true flag with a null parent throws.
    View root = inflater.inflate(R.layout.activity_address_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddressAddBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      // Lookups run in field order; e.g. if editAddress is absent, the block breaks with id set to
      // the editAddress id, the five later lookups never run, and the error names that id.
      id = R.id.btnContinue;
      MoniBlueButton btnContinue = rootView.findViewById(id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.editAddress;
      MoniTextInput editAddress = rootView.findViewById(id);
      if (editAddress == null) {
        break missingId;
      }

      id = R.id.include_loading;
      View includeLoading = rootView.findViewById(id);
      if (includeLoading == null) {
        break missingId;
      }

      id = R.id.lblTitle;
      MoniTitleTextView lblTitle = rootView.findViewById(id);
      if (lblTitle == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      ConstraintLayout mainLayout = rootView.findViewById(id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.spinnerCity;
      MoniSpinner spinnerCity = rootView.findViewById(id);
      if (spinnerCity == null) {
        break missingId;
      }

      id = R.id.spinnerState;
      MoniSpinner spinnerState = rootView.findViewById(id);
      if (spinnerState == null) {
        break missingId;
      }

      // Every local here is non-null, since each null check above exits the block before reaching
      // this line.
      return new ActivityAddressAddBinding((ConstraintLayout) rootView, btnContinue, editAddress,
          includeLoading, lblTitle, mainLayout, spinnerCity, spinnerState);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
