/*
 * Binds the phone-validation screen: a ConstraintLayout root holding a FrameLayout container found
 * by its id. Both inflate overloads hand the new tree to bind, which stores the root and container
 * in a final instance. If the container is missing, bind throws a NullPointerException naming the
 * id.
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
 * Binding class for {@link ConstraintLayout} layout file R.layout.activity_validate_phone.
 */
@SuppressWarnings("unchecked")
public final class ActivityValidatePhoneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Set only by the private constructor after bind's null check, so it is never null in a returned
   * binding.
   */
  @NonNull
  public final FrameLayout fragmentValidatePhoneContainer;

  private ActivityValidatePhoneBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout fragmentValidatePhoneContainer) {
    this.rootView = rootView;
    this.fragmentValidatePhoneContainer = fragmentValidatePhoneContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityValidatePhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityValidatePhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Created without attaching, so the parent only sets layout params; addView below runs only on
    // request and then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_validate_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityValidatePhoneBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view so a missing one can be named in the error.
    int id;
    missingId: {
      id = R.id.fragmentValidatePhoneContainer;
      FrameLayout fragmentValidatePhoneContainer = rootView.findViewById(id);
      if (fragmentValidatePhoneContainer == null) {
        break missingId;
      }

      return new ActivityValidatePhoneBinding((ConstraintLayout) rootView,
          fragmentValidatePhoneContainer);
    }
    // id here is still the container id, the one lookup that can fail in this bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
