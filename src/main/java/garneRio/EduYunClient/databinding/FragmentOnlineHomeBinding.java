/*
 * Holds typed references to the views of the fragment_online_home layout: two image views, a frame
 * layout, a radio group with two radio buttons, and mainLayout, which is the root itself. Both
 * inflate overloads pass the inflated tree to bind, which looks up six ids in a fixed order and
 * throws naming the first one that is missing.
 */
package garneRio.EduYunClient.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import garneRio.EduYunClient.R;

public final class FragmentOnlineHomeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView ivFilter;

  /**
   * Refers to the same object as rootView rather than a separate child, so either field reaches
   * the layout root.
   */
  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final RadioButton radioClass;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton radioOne;

  private FragmentOnlineHomeBinding(@NonNull LinearLayout rootView, @NonNull ImageView back,
      @NonNull FrameLayout frameLayout, @NonNull ImageView ivFilter,
      @NonNull LinearLayout mainLayout, @NonNull RadioButton radioClass,
      @NonNull RadioGroup radioGroup, @NonNull RadioButton radioOne) {
    this.rootView = rootView;
    this.back = back;
    this.frameLayout = frameLayout;
    this.ivFilter = ivFilter;
    this.mainLayout = mainLayout;
    this.radioClass = radioClass;
    this.radioGroup = radioGroup;
    this.radioOne = radioOne;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOnlineHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOnlineHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params of its type during inflation; attaching is done
    // afterwards through addView, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_online_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOnlineHomeBinding bind(@NonNull View rootView) {
    // Look up each required view; the first missing one is reported by its resource name.
    int id;
    // Each failed lookup breaks out with id still set to the missing resource id; the return at
    // the end runs only when all six lookups succeed.
    missingId: {
      id = R.id.back;
      ImageView back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.frame_layout;
      FrameLayout frameLayout = rootView.findViewById(id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.iv_filter;
      ImageView ivFilter = rootView.findViewById(id);
      if (ivFilter == null) {
        break missingId;
      }

      // Filled straight from the root with no lookup and no null check, so id is left unchanged
      // here; a root that is not a LinearLayout throws ClassCastException at this cast.
      LinearLayout mainLayout = (LinearLayout) rootView;

      id = R.id.radio_class;
      RadioButton radioClass = rootView.findViewById(id);
      if (radioClass == null) {
        break missingId;
      }

      id = R.id.radio_group;
      RadioGroup radioGroup = rootView.findViewById(id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.radio_one;
      RadioButton radioOne = rootView.findViewById(id);
      if (radioOne == null) {
        break missingId;
      }

      return new FragmentOnlineHomeBinding((LinearLayout) rootView, back, frameLayout, ivFilter,
          mainLayout, radioClass, radioGroup, radioOne);
    }
    // For example, if radio_group is absent, the lookups stop after radio_class and the message
    // names radio_group in package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
