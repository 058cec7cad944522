/*
 * Binds the address display screen, which carries a loading view, an address container and three
 * text views. inflate creates the tree without attaching it, optionally adds it to a parent, and
 * passes it to bind. bind resolves the five ids in order and either returns the populated binding
 * or throws for the first id not found.
 */
package co.com.nornevan.profile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import co.com.nornevan.profile.R;

/**
 * Binding class for {@link ConstraintLayout} layout file R.layout.activity_address.
 */
@SuppressWarnings("unchecked")
public final class ActivityAddressBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Resolved from the include_loading id and kept as a plain View, so no specific widget type is
   * assumed for it.
   */
  @NonNull
  public final View includeLoading;

  @NonNull
  public final LinearLayout layoutAddress;

  @NonNull
  public final TextView lblAddress;

  @NonNull
  public final TextView lblCity;

  @NonNull
  public final TextView lblPostalCode;

  private ActivityAddressBinding(@NonNull ConstraintLayout rootView, @NonNull View includeLoading,
      @NonNull LinearLayout layoutAddress, @NonNull TextView lblAddress, @NonNull TextView lblCity,
      @NonNull TextView lblPostalCode) {
    this.rootView = rootView;
    this.includeLoading = includeLoading;
    this.layoutAddress = layoutAddress;
    this.lblAddress = lblAddress;
    this.lblCity = lblCity;
    this.lblPostalCode = lblPostalCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddressBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching; the caller places the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddressBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      // The order of these lookups decides which id is reported when several are missing: only the
      // first absent one appears in the exception, e.g. layoutAddress before lblCity.
      id = R.id.include_loading;
      View includeLoading = rootView.findViewById(id);
      if (includeLoading == null) {
        break missingId;
      }

      id = R.id.layoutAddress;
      LinearLayout layoutAddress = rootView.findViewById(id);
      if (layoutAddress == null) {
        break missingId;
      }

      id = R.id.lblAddress;
      TextView lblAddress = rootView.findViewById(id);
      if (lblAddress == null) {
        break missingId;
      }

      id = R.id.lblCity;
      TextView lblCity = rootView.findViewById(id);
      if (lblCity == null) {
        break missingId;
      }

      id = R.id.lblPostalCode;
      TextView lblPostalCode = rootView.findViewById(id);
      if (lblPostalCode == null) {
        break missingId;
      }

      // The cast to ConstraintLayout fails with ClassCastException if bind is handed a root of
      // another type.
      return new ActivityAddressBinding((ConstraintLayout) rootView, includeLoading, layoutAddress,
          lblAddress, lblCity, lblPostalCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
