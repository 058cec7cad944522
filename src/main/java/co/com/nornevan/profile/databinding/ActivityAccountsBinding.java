/*
 * Wraps the inflated accounts screen. inflate builds the view tree and hands it to bind, which
 * looks up the button container by id and keeps it with the root in a final instance. The root
 * must be a ConstraintLayout and the container must be present, or bind throws instead of
 * returning.
 */
package co.com.nornevan.profile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import co.com.nornevan.profile.R;

/**
 * Binding class for {@link ConstraintLayout} layout file R.layout.activity_accounts.
 */
@SuppressWarnings("unchecked")
public final class ActivityAccountsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Set once by bind, after findViewById returned non-null for it.
   */
  @NonNull
  public final LinearLayout layoutButtons;

  private ActivityAccountsBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout layoutButtons) {
    this.rootView = rootView;
    this.layoutButtons = layoutButtons;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets the parent supply layout params without adding the
    // view; adding happens below only on request, and then parent must be non-null.
    View root = inflater.inflate(R.layout.activity_accounts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountsBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.layoutButtons;
      LinearLayout layoutButtons = rootView.findViewById(id);
      if (layoutButtons == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout.
      return new ActivityAccountsBinding((ConstraintLayout) rootView, layoutButtons);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
