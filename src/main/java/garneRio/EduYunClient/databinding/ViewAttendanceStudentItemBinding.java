/*
 * Holds the six child views of one attendance row, so an adapter can fill name, time, state,
 * remark and picture without searching the row each time. inflate builds the row and passes it to
 * bind, which finds the ids one after another. The first absent id ends the search with a
 * NullPointerException naming it, while a complete set goes to the private constructor.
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
 * Binds view_attendance_student_item: one attendance record of a student (name, time, state, remark, picture).
 */
public final class ViewAttendanceStudentItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemName;

  @NonNull
  public final ImageView itemPicture;

  @NonNull
  public final TextView itemRemark;

  @NonNull
  public final ImageView itemRemarkIcon;

  @NonNull
  public final TextView itemState;

  @NonNull
  public final TextView itemTime;

  /**
   * Only bind calls this, after every lookup has succeeded, so none of these fields is ever null.
   */
  private ViewAttendanceStudentItemBinding(@NonNull LinearLayout rootView, @NonNull TextView itemName, @NonNull ImageView itemPicture, @NonNull TextView itemRemark, @NonNull ImageView itemRemarkIcon, @NonNull TextView itemState, @NonNull TextView itemTime) {
    this.rootView = rootView;
    this.itemName = itemName;
    this.itemPicture = itemPicture;
    this.itemRemark = itemRemark;
    this.itemRemarkIcon = itemRemarkIcon;
    this.itemState = itemState;
    this.itemTime = itemTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAttendanceStudentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAttendanceStudentItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and the given parent lets parent decide the row's layout params.
    // A parent is needed only when attachToParent is true, because addView is then called on it.
    View root = inflater.inflate(R.layout.view_attendance_student_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAttendanceStudentItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Ids are checked in alphabetical order, so if item_remark and item_time are both absent the
      // exception names item_remark.
      id = R.id.item_name;
      TextView itemName = rootView.findViewById(id);
      if (itemName == null) {
        break missingId;
      }

      id = R.id.item_picture;
      ImageView itemPicture = rootView.findViewById(id);
      if (itemPicture == null) {
        break missingId;
      }

      id = R.id.item_remark;
      TextView itemRemark = rootView.findViewById(id);
      if (itemRemark == null) {
        break missingId;
      }

      id = R.id.item_remark_icon;
      ImageView itemRemarkIcon = rootView.findViewById(id);
      if (itemRemarkIcon == null) {
        break missingId;
      }

      id = R.id.item_state;
      TextView itemState = rootView.findViewById(id);
      if (itemState == null) {
        break missingId;
      }

      id = R.id.item_time;
      TextView itemTime = rootView.findViewById(id);
      if (itemTime == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, and any other root type throws ClassCastException here.
      return new ViewAttendanceStudentItemBinding((LinearLayout) rootView, itemName, itemPicture, itemRemark, itemRemarkIcon, itemState, itemTime);
    }
    // getResourceName puts the entry name in the message, not the bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
