/*
 * Holds typed references to the views of the activity_your_data layout so callers reach them
 * without repeated ID lookups. Either inflate overload inflates that layout and hands its root to
 * bind. bind can also be called directly on a root inflated elsewhere. It finds each required
 * child by ID and builds the instance. Every reference is final and set once, and bind throws
 * rather than return a binding with a missing view.
 */
package co.com.nornevan.profile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

import co.com.nornevan.profile.R;

public final class ActivityYourDataBinding implements ViewBinding {
  /**
   * The layout's outermost view, returned by getRoot. bind casts the supplied root to
   * ConstraintLayout, so a root of any other type fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView addressIcon;

  @NonNull
  public final ConstraintLayout addressLayout;

  @NonNull
  public final ImageView btnChevron;

  @NonNull
  public final ImageView btnChevron2;

  @NonNull
  public final ImageView btnChevron3;

  @NonNull
  public final ImageView emailIcon;

  @NonNull
  public final ConstraintLayout emailLayout;

  @NonNull
  public final TextView lblAddressTitle;

  @NonNull
  public final TextView lblEmailTitle;

  @NonNull
  public final TextView lblPhoneTitle;

  @NonNull
  public final ImageView phoneIcon;

  @NonNull
  public final ConstraintLayout phoneLayout;

  @NonNull
  public final NestedScrollView scroll;

  /**
   * Private so that instances come only from bind, which has already checked that none of these
   * arguments is null.
   */
  private ActivityYourDataBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView addressIcon,
      @NonNull ConstraintLayout addressLayout, @NonNull ImageView btnChevron,
      @NonNull ImageView btnChevron2, @NonNull ImageView btnChevron3,
      @NonNull ImageView emailIcon, @NonNull ConstraintLayout emailLayout,
      @NonNull TextView lblAddressTitle, @NonNull TextView lblEmailTitle,
      @NonNull TextView lblPhoneTitle, @NonNull ImageView phoneIcon,
      @NonNull ConstraintLayout phoneLayout, @NonNull NestedScrollView scroll) {
    this.rootView = rootView;
    this.addressIcon = addressIcon;
    this.addressLayout = addressLayout;
    this.btnChevron = btnChevron;
    this.btnChevron2 = btnChevron2;
    this.btnChevron3 = btnChevron3;
    this.emailIcon = emailIcon;
    this.emailLayout = emailLayout;
    this.lblAddressTitle = lblAddressTitle;
    this.lblEmailTitle = lblEmailTitle;
    this.lblPhoneTitle = lblPhoneTitle;
    this.phoneIcon = phoneIcon;
    this.phoneLayout = phoneLayout;
    this.scroll = scroll;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's XML layout parameters are not resolved against a
   * container until the caller adds the view somewhere.
   */
  @NonNull
  public static ActivityYourDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityYourDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. The parent is used only to build layout
    // parameters for the root, and attaching, when asked, happens through addView below.
    View root = inflater.inflate(R.layout.activity_your_data, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityYourDataBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before searching, so a break leaves id holding exactly the
    // missing view's ID and skips every later lookup. Example: if addressIcon and addressLayout
    // are found but btnChevron is not, id equals R.id.btnChevron when control reaches the throw.
    missingId: {
      id = R.id.addressIcon;
      ImageView addressIcon = rootView.findViewById(id);
      if (addressIcon == null) {
        break missingId;
      }

      id = R.id.addressLayout;
      ConstraintLayout addressLayout = rootView.findViewById(id);
      if (addressLayout == null) {
        break missingId;
      }

      id = R.id.btnChevron;
      ImageView btnChevron = rootView.findViewById(id);
      if (btnChevron == null) {
        break missingId;
      }

      id = R.id.btnChevron2;
      ImageView btnChevron2 = rootView.findViewById(id);
      if (btnChevron2 == null) {
        break missingId;
      }

      id = R.id.btnChevron3;
      ImageView btnChevron3 = rootView.findViewById(id);
      if (btnChevron3 == null) {
        break missingId;
      }

      id = R.id.emailIcon;
      ImageView emailIcon = rootView.findViewById(id);
      if (emailIcon == null) {
        break missingId;
      }

      id = R.id.emailLayout;
      ConstraintLayout emailLayout = rootView.findViewById(id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.lblAddressTitle;
      TextView lblAddressTitle = rootView.findViewById(id);
      if (lblAddressTitle == null) {
        break missingId;
      }

      id = R.id.lblEmailTitle;
      TextView lblEmailTitle = rootView.findViewById(id);
      if (lblEmailTitle == null) {
        break missingId;
      }

      id = R.id.lblPhoneTitle;
      TextView lblPhoneTitle = rootView.findViewById(id);
      if (lblPhoneTitle == null) {
        break missingId;
      }

      id = R.id.phoneIcon;
      ImageView phoneIcon = rootView.findViewById(id);
      if (phoneIcon == null) {
        break missingId;
      }

      id = R.id.phoneLayout;
      ConstraintLayout phoneLayout = rootView.findViewById(id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.scroll;
      NestedScrollView scroll = rootView.findViewById(id);
      if (scroll == null) {
        break missingId;
      }

      // Reached only after all thirteen child lookups have succeeded.
      return new ActivityYourDataBinding((ConstraintLayout) rootView, addressIcon, addressLayout,
          btnChevron, btnChevron2, btnChevron3, emailIcon, emailLayout, lblAddressTitle,
          lblEmailTitle, lblPhoneTitle, phoneIcon, phoneLayout, scroll);
    }
    // Turns the numeric ID into its full resource name so the exception message says which view
    // was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
