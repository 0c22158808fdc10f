/*
 * Wraps the fragment_small_world layout, whose root is a ConstraintLayout with no child views
 * bound, so getRoot is the binding's only view accessor. Both inflate overloads inflate the tree
 * and pass it to bind, which rejects a null root and casts it.
 */
package garneRio.EduYunClient.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;

import garneRio.EduYunClient.R;

public final class FragmentSmallWorldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private FragmentSmallWorldBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSmallWorldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSmallWorldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation uses the parent only for layout params; the view is attached afterwards by
    // addView, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_small_world, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSmallWorldBinding bind(@NonNull View rootView) {
    // A null root is rejected here with the message rootView; otherwise it would pass the cast
    // unchanged and be stored, and a root that is not a ConstraintLayout throws ClassCastException
    // at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentSmallWorldBinding((ConstraintLayout) rootView);
  }
}
