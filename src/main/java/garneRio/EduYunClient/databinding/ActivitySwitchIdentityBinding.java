/*
 * Builds a typed holder for the activity_switch_identity layout: a LinearLayout root, an identity
 * list, and two top items, lParent and lTeacher, each wrapped in ViewSwitchIdentityTopItemBinding.
 * inflate creates the tree, then bind finds each child and binds the two items' own contents as it
 * goes. It constructs the holder only after all lookups succeed.
 */
package garneRio.EduYunClient.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.widget.LinearLayout;

import garneRio.EduYunClient.R;

public final class ActivitySwitchIdentityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView identityRecycler;

  @NonNull
  public final ViewSwitchIdentityTopItemBinding lParent;

  @NonNull
  public final ViewSwitchIdentityTopItemBinding lTeacher;

  private ActivitySwitchIdentityBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView identityRecycler, @NonNull ViewSwitchIdentityTopItemBinding lParent,
      @NonNull ViewSwitchIdentityTopItemBinding lTeacher) {
    this.rootView = rootView;
    this.identityRecycler = identityRecycler;
    this.lParent = lParent;
    this.lTeacher = lTeacher;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySwitchIdentityBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySwitchIdentityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here keeps the return value as the new root; attaching is handled on the next lines
    // when requested.
    View root = inflater.inflate(R.layout.activity_switch_identity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySwitchIdentityBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.identity_recycler;
      RecyclerView identityRecycler = rootView.findViewById(id);
      if (identityRecycler == null) {
        break missingId;
      }

      id = R.id.l_parent;
      View lParent = rootView.findViewById(id);
      if (lParent == null) {
        break missingId;
      }
      // lParent's nested binding is made before l_teacher is looked up, so any exception it throws
      // ends bind first.
      ViewSwitchIdentityTopItemBinding binding_lParent = ViewSwitchIdentityTopItemBinding.bind(lParent);

      id = R.id.l_teacher;
      View lTeacher = rootView.findViewById(id);
      if (lTeacher == null) {
        break missingId;
      }
      // Both top items use the same binding class, so the same item structure serves both.
      ViewSwitchIdentityTopItemBinding binding_lTeacher = ViewSwitchIdentityTopItemBinding.bind(lTeacher);

      // The root cast needs a LinearLayout.
      return new ActivitySwitchIdentityBinding((LinearLayout) rootView, identityRecycler,
          binding_lParent, binding_lTeacher);
    }
    // Reports the resource name of whichever id was assigned last, which is the one that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
