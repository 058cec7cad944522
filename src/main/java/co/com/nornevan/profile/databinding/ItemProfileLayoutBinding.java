/*
 * Gives typed access to the four required child views of the item_profile_layout layout. The
 * inflate overloads inflate that layout and pass its root to bind. bind looks up each child by ID
 * and either returns a fully populated binding or throws on the first one it cannot find.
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
import androidx.viewbinding.ViewBinding;

import co.com.nornevan.profile.R;

public final class ItemProfileLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnDelete;

  @NonNull
  public final TextView lblSubtitle;

  @NonNull
  public final TextView lblTitle;

  @NonNull
  public final ImageView mainIcon;

  private ItemProfileLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnDelete, @NonNull TextView lblSubtitle, @NonNull TextView lblTitle,
      @NonNull ImageView mainIcon) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.lblSubtitle = lblSubtitle;
    this.lblTitle = lblTitle;
    this.mainIcon = mainIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProfileLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProfileLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the parent only supplies layout parameters, and attaching is done
    // by addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_profile_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProfileLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before every search so that a break leaves it naming the missing view.
    // Example: if btnDelete and lblSubtitle exist but lblTitle does not, id equals R.id.lblTitle
    // at the throw and mainIcon is never searched.
    missingId: {
      id = R.id.btnDelete;
      ImageView btnDelete = rootView.findViewById(id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.lblSubtitle;
      TextView lblSubtitle = rootView.findViewById(id);
      if (lblSubtitle == null) {
        break missingId;
      }

      id = R.id.lblTitle;
      TextView lblTitle = rootView.findViewById(id);
      if (lblTitle == null) {
        break missingId;
      }

      id = R.id.mainIcon;
      ImageView mainIcon = rootView.findViewById(id);
      if (mainIcon == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; any other root type fails here
      // with a ClassCastException.
      return new ItemProfileLayoutBinding((ConstraintLayout) rootView, btnDelete, lblSubtitle,
          lblTitle, mainIcon);
    }
    // Converts the numeric ID into its resource name so the exception message identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
