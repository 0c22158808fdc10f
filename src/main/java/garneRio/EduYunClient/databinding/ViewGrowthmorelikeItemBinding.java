/*
 * Holds the text and image views of one row in the list of users who liked a growth post. inflate
 * builds the row and calls bind. bind finds growth_more_like_text and then img_view, and throws a
 * NullPointerException naming whichever id is missing first.
 */
package garneRio.EduYunClient.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import garneRio.EduYunClient.R;

/**
 * Binds view_growthmorelike_item: one user who liked a growth post (head and name).
 */
public final class ViewGrowthmorelikeItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView growthMoreLikeText;

  @NonNull
  public final ImageView imgView;

  private ViewGrowthmorelikeItemBinding(@NonNull LinearLayout rootView, @NonNull TextView growthMoreLikeText, @NonNull ImageView imgView) {
    this.rootView = rootView;
    this.growthMoreLikeText = growthMoreLikeText;
    this.imgView = imgView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGrowthmorelikeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGrowthmorelikeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation uses attach false, and addView below runs only when asked, so parent supplies
    // layout params unless attachToParent is true; in that case parent must be non-null.
    View root = inflater.inflate(R.layout.view_growthmorelike_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGrowthmorelikeItemBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this block, and the throw below then reports the id most
    // recently assigned to id.
    missingId: {
      id = R.id.growth_more_like_text;
      TextView growthMoreLikeText = rootView.findViewById(id);
      if (growthMoreLikeText == null) {
        break missingId;
      }

      id = R.id.img_view;
      ImageView imgView = rootView.findViewById(id);
      if (imgView == null) {
        break missingId;
      }

      // The root must be a LinearLayout for this cast to succeed.
      return new ViewGrowthmorelikeItemBinding((LinearLayout) rootView, growthMoreLikeText, imgView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
