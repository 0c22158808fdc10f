/*
 * Gives typed access to the views of the activity_attendance_teacher_moving layout. inflate
 * creates the view tree and hands its root to bind, which looks up each required child by id and
 * builds the holder only when every lookup succeeds, so a returned instance never has a null
 * field.
 */
package garneRio.EduYunClient.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.viewbinding.ViewBinding;
import android.widget.RelativeLayout;

import garneRio.EduYunClient.R;

public final class ActivityAttendanceTeacherMovingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView subjectDateRecycle;

  @NonNull
  public final View subjectLayoutDate;

  private ActivityAttendanceTeacherMovingBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView subjectDateRecycle, @NonNull View subjectLayoutDate) {
    this.rootView = rootView;
    this.subjectDateRecycle = subjectDateRecycle;
    this.subjectLayoutDate = subjectLayoutDate;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAttendanceTeacherMovingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout params and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAttendanceTeacherMovingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the inflater returns the new root rather than the parent;
    // attaching is done on the next lines instead.
    View root = inflater.inflate(R.layout.activity_attendance_teacher_moving, parent, false);
    if (attachToParent) {
      // Passing attachToParent as true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAttendanceTeacherMovingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.subject_date_recycle;
      RecyclerView subjectDateRecycle = rootView.findViewById(id);
      if (subjectDateRecycle == null) {
        break missingId;
      }

      id = R.id.subject_layout_date;
      View subjectLayoutDate = rootView.findViewById(id);
      if (subjectLayoutDate == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout.
      return new ActivityAttendanceTeacherMovingBinding((RelativeLayout) rootView,
          subjectDateRecycle, subjectLayoutDate);
    }
    // Only the first missing id is reported, turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
