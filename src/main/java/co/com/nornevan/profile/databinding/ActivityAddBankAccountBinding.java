/*
 * Holds the views of the add-bank-account screen: a ConstraintLayout root and a FrameLayout
 * container found by id. Callers either inflate the layout, which calls bind on the new tree, or
 * bind an already inflated view; both paths end in bind's id check.
 */
package co.com.nornevan.profile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import co.com.nornevan.profile.R;

/**
 * Binding class for {@link ConstraintLayout} layout file R.layout.activity_add_bank_account.
 */
@SuppressWarnings("unchecked")
public final class ActivityAddBankAccountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Container looked up by its own id; bind never builds an instance where this is missing.
   */
  @NonNull
  public final FrameLayout fragmentAddBank;

  private ActivityAddBankAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentAddBank) {
    this.rootView = rootView;
    this.fragmentAddBank = fragmentAddBank;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddBankAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent layout params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddBankAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_add_bank_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddBankAccountBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.fragmentAddBank;
      FrameLayout fragmentAddBank = rootView.findViewById(id);
      if (fragmentAddBank == null) {
        break missingId;
      }

      return new ActivityAddBankAccountBinding((ConstraintLayout) rootView, fragmentAddBank);
    }
    // Reached only through the break, so id still holds the lookup that failed and getResourceName
    // turns it into the resource name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
