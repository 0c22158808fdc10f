/*
 * Binds the activity_base_recycler layout to a holder that has its root ConstraintLayout, the
 * lionView text view and the recyclerView list. bind checks that both children exist before
 * building the holder. inflate is a thin wrapper that creates the tree first.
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

public final class ActivityBaseRecyclerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView lionView;

  @NonNull
  public final RecyclerView recyclerView;

  private ActivityBaseRecyclerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView lionView, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.lionView = lionView;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBaseRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaseRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; this method decides attachment itself so that it can
    // always bind the new root.
    View root = inflater.inflate(R.layout.activity_base_recycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBaseRecyclerBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.lion_view;
      // If the id exists but names a view that is not a TextView, the assignment throws
      // ClassCastException before the null check is reached.
      TextView lionView = rootView.findViewById(id);
      if (lionView == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // The cast assumes the root element is a ConstraintLayout.
      return new ActivityBaseRecyclerBinding((ConstraintLayout) rootView, lionView, recyclerView);
    }
    // id still holds the lookup that failed, for example recycler_view when only lionView was
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
