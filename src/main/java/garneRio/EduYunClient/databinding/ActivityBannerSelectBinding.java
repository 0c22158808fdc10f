/*
 * Typed view holder for the activity_banner_select layout. inflate builds the tree, and bind
 * resolves the banner, lion and recycler children by id, checking each one for null before
 * constructing. getRoot returns the ConstraintLayout root.
 */
package garneRio.EduYunClient.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.widget.TextView;

import garneRio.EduYunClient.R;

public final class ActivityBannerSelectBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View banner;

  @NonNull
  public final TextView lion;

  @NonNull
  public final RecyclerView recycler;

  private ActivityBannerSelectBinding(@NonNull ConstraintLayout rootView, @NonNull View banner,
      @NonNull TextView lion, @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.banner = banner;
    this.lion = lion;
    this.recycler = recycler;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBannerSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBannerSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the parent's layout params apply, while the
    // call still returns the inflated root.
    View root = inflater.inflate(R.layout.activity_banner_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so if a child is missing, the exception comes only after the
    // root is already in the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityBannerSelectBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.banner;
      // banner is kept as a plain View, so a view of any class with this id is accepted.
      View banner = rootView.findViewById(id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.lion;
      TextView lion = rootView.findViewById(id);
      if (lion == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = rootView.findViewById(id);
      if (recycler == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new ActivityBannerSelectBinding((ConstraintLayout) rootView, banner, lion, recycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
