/*
 * Holds the activity_home_fragment layout: a LinearLayout root with a FrameLayout page area and
 * five tab items, each tab wrapped in its own ViewHomeTabItemBinding. bind looks up each child in
 * turn, and for a tab item it binds that item's own children before moving on. The holder is
 * therefore built only after every tab binding has been created. inflate creates the tree and
 * delegates to bind.
 */
package garneRio.EduYunClient.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import garneRio.EduYunClient.R;

public final class ActivityHomeFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewHomeTabItemBinding homepage;

  @NonNull
  public final ViewHomeTabItemBinding message;

  /**
   * The only child kept as a raw view instead of a nested binding.
   */
  @NonNull
  public final FrameLayout pageContent;

  @NonNull
  public final ViewHomeTabItemBinding smallClass;

  @NonNull
  public final ViewHomeTabItemBinding smallWorld;

  @NonNull
  public final ViewHomeTabItemBinding userCenter;

  private ActivityHomeFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull ViewHomeTabItemBinding homepage, @NonNull ViewHomeTabItemBinding message,
      @NonNull FrameLayout pageContent, @NonNull ViewHomeTabItemBinding smallClass,
      @NonNull ViewHomeTabItemBinding smallWorld, @NonNull ViewHomeTabItemBinding userCenter) {
    this.rootView = rootView;
    this.homepage = homepage;
    this.message = message;
    this.pageContent = pageContent;
    this.smallClass = smallClass;
    this.smallWorld = smallWorld;
    this.userCenter = userCenter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates an unattached tree with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached even when a parent is given; here the parent only supplies layout
    // params.
    View root = inflater.inflate(R.layout.activity_home_fragment, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.homepage;
      View homepage = rootView.findViewById(id);
      if (homepage == null) {
        break missingId;
      }
      // Binding the tab at this point means any failure inside the tab item surfaces before later
      // ids such as message are checked.
      ViewHomeTabItemBinding binding_homepage = ViewHomeTabItemBinding.bind(homepage);

      id = R.id.message;
      View message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }
      ViewHomeTabItemBinding binding_message = ViewHomeTabItemBinding.bind(message);

      id = R.id.page_content;
      // pageContent is stored as found, with no nested binding.
      FrameLayout pageContent = rootView.findViewById(id);
      if (pageContent == null) {
        break missingId;
      }

      id = R.id.small_class;
      View smallClass = rootView.findViewById(id);
      if (smallClass == null) {
        break missingId;
      }
      ViewHomeTabItemBinding binding_smallClass = ViewHomeTabItemBinding.bind(smallClass);

      id = R.id.small_world;
      View smallWorld = rootView.findViewById(id);
      if (smallWorld == null) {
        break missingId;
      }
      ViewHomeTabItemBinding binding_smallWorld = ViewHomeTabItemBinding.bind(smallWorld);

      id = R.id.user_center;
      View userCenter = rootView.findViewById(id);
      if (userCenter == null) {
        break missingId;
      }
      ViewHomeTabItemBinding binding_userCenter = ViewHomeTabItemBinding.bind(userCenter);

      // The root must be a LinearLayout, or the cast throws.
      return new ActivityHomeFragmentBinding((LinearLayout) rootView, binding_homepage,
          binding_message, pageContent, binding_smallClass, binding_smallWorld, binding_userCenter);
    }
    // The message names only the first id that failed, in the order homepage, message,
    // page_content, small_class, small_world, user_center.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
