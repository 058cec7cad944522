/*
 * Binds the banks list screen: its ConstraintLayout root and one RecyclerView found by id. Both
 * inflate overloads finish in bind, which either wraps the two views in a new final instance or
 * throws when the list is absent.
 */
package co.com.nornevan.profile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import co.com.nornevan.profile.R;

/**
 * Binding class for {@link ConstraintLayout} layout file R.layout.activity_banks.
 */
@SuppressWarnings("unchecked")
public final class ActivityBanksBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Non-null by construction; bind creates an instance only after finding this view.
   */
  @NonNull
  public final RecyclerView recyclerView;

  private ActivityBanksBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBanksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBanksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, shapes the layout params; attaching is left to the next step so it
    // happens only when asked, and that step needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_banks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBanksBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      return new ActivityBanksBinding((ConstraintLayout) rootView, recyclerView);
    }
    // Only reached by breaking out, with id still holding the RecyclerView id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
