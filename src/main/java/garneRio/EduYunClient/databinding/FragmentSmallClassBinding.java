/*
 * Wraps the fragment_small_class layout, whose root is a ConstraintLayout; no child views are
 * bound, so the binding exposes only getRoot. Both inflate overloads build the tree and pass it to
 * bind, which checks the root for null and casts it.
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

public final class FragmentSmallClassBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private FragmentSmallClassBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSmallClassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSmallClassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; attaching is done afterwards
    // through addView, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_small_class, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSmallClassBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass the cast below and be stored, so getRoot would
    // return null; a root of another type throws ClassCastException at that cast instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentSmallClassBinding((ConstraintLayout) rootView);
  }
}
