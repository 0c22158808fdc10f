/*
 * Gives typed, named access to the views of the user-center layout, so callers read fields instead
 * of searching the view tree themselves. Both inflate overloads build the tree and pass its root
 * to bind. bind looks up every id in turn and hands the views it finds to the private constructor,
 * after which the object never changes. If any id is absent, bind stops at that id and throws a
 * NullPointerException naming it, so the layout and this class must agree on all twenty-six ids.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import garneRio.EduYunClient.R;

/**
 * Binds fragment_user_center: the "me" page (profile card, counters and the entries to the user's own screens).
 */
public final class FragmentUserCenterBinding implements ViewBinding {
  /**
   * The layout's outer LinearLayout. It is private and reached only through getRoot, and bind gets
   * it by casting the view it was given.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final TextView careNumber;

  @NonNull
  public final TextView deviceNumber;

  @NonNull
  public final ImageView gender;

  @NonNull
  public final LinearLayout giftLayout;

  @NonNull
  public final TextView giftNum;

  @NonNull
  public final ImageView head;

  @NonNull
  public final ImageView imageQr;

  @NonNull
  public final LinearLayout integralLayout;

  @NonNull
  public final TextView integralNum;

  @NonNull
  public final LinearLayout jiFen;

  @NonNull
  public final RelativeLayout layoutTitle;

  @NonNull
  public final TextView name;

  @NonNull
  public final RelativeLayout onlineCoach;

  @NonNull
  public final RelativeLayout schoolLive;

  @NonNull
  public final ImageView setting;

  @NonNull
  public final TextView signature;

  @NonNull
  public final LinearLayout taskLayout;

  @NonNull
  public final TextView taskNum;

  @NonNull
  public final RelativeLayout userAlbum;

  @NonNull
  public final RelativeLayout userCare;

  @NonNull
  public final RelativeLayout userClass;

  @NonNull
  public final RelativeLayout userDevice;

  @NonNull
  public final RelativeLayout userIntimacy;

  @NonNull
  public final RelativeLayout userMall;

  @NonNull
  public final RelativeLayout userPublish;

  /**
   * Private, so instances come only from bind, which has already checked that none of these
   * twenty-six views is null. Each view is stored unchanged.
   */
  private FragmentUserCenterBinding(@NonNull LinearLayout rootView, @NonNull ImageView back, @NonNull TextView careNumber, @NonNull TextView deviceNumber, @NonNull ImageView gender, @NonNull LinearLayout giftLayout, @NonNull TextView giftNum, @NonNull ImageView head, @NonNull ImageView imageQr, @NonNull LinearLayout integralLayout, @NonNull TextView integralNum, @NonNull LinearLayout jiFen, @NonNull RelativeLayout layoutTitle, @NonNull TextView name, @NonNull RelativeLayout onlineCoach, @NonNull RelativeLayout schoolLive, @NonNull ImageView setting, @NonNull TextView signature, @NonNull LinearLayout taskLayout, @NonNull TextView taskNum, @NonNull RelativeLayout userAlbum, @NonNull RelativeLayout userCare, @NonNull RelativeLayout userClass, @NonNull RelativeLayout userDevice, @NonNull RelativeLayout userIntimacy, @NonNull RelativeLayout userMall, @NonNull RelativeLayout userPublish) {
    this.rootView = rootView;
    this.back = back;
    this.careNumber = careNumber;
    this.deviceNumber = deviceNumber;
    this.gender = gender;
    this.giftLayout = giftLayout;
    this.giftNum = giftNum;
    this.head = head;
    this.imageQr = imageQr;
    this.integralLayout = integralLayout;
    this.integralNum = integralNum;
    this.jiFen = jiFen;
    this.layoutTitle = layoutTitle;
    this.name = name;
    this.onlineCoach = onlineCoach;
    this.schoolLive = schoolLive;
    this.setting = setting;
    this.signature = signature;
    this.taskLayout = taskLayout;
    this.taskNum = taskNum;
    this.userAlbum = userAlbum;
    this.userCare = userCare;
    this.userClass = userClass;
    this.userDevice = userDevice;
    this.userIntimacy = userIntimacy;
    this.userMall = userMall;
    this.userPublish = userPublish;
  }

  /**
   * Returns exactly the view bind received, typed as LinearLayout, which is the view a caller
   * places in the hierarchy.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the inflater drops root attributes that need a parent's layout
   * params, and nothing is attached.
   */
  @NonNull
  public static FragmentUserCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation always passes attach false and adds the root itself afterwards, so a given parent
   * only shapes the root's layout params. When attachToParent is true, parent must be non-null,
   * since addView is called on it.
   */
  @NonNull
  public static FragmentUserCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_user_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the layout's root LinearLayout. Lookups search only its subtree, and the
   * final cast throws ClassCastException for any other view type.
   */
  @NonNull
  public static FragmentUserCenterBinding bind(@NonNull View rootView) {
    // Always holds the id being searched for, so after a break it names the view that was not
    // found.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return and landing on the
    // throw below. Only a full pass through all lookups builds the binding.
    missingId: {
      // Ids are checked in alphabetical order, and the first absent one is reported: with both
      // care_number and gift_num missing, the error names care_number.
      id = R.id.back;
      // findViewById gives null when no view in the subtree carries this id, and that is the only
      // case that breaks out.
      ImageView back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.care_number;
      TextView careNumber = rootView.findViewById(id);
      if (careNumber == null) {
        break missingId;
      }

      id = R.id.device_number;
      TextView deviceNumber = rootView.findViewById(id);
      if (deviceNumber == null) {
        break missingId;
      }

      id = R.id.gender;
      ImageView gender = rootView.findViewById(id);
      if (gender == null) {
        break missingId;
      }

      id = R.id.gift_layout;
      LinearLayout giftLayout = rootView.findViewById(id);
      if (giftLayout == null) {
        break missingId;
      }

      id = R.id.gift_num;
      TextView giftNum = rootView.findViewById(id);
      if (giftNum == null) {
        break missingId;
      }

      id = R.id.head;
      ImageView head = rootView.findViewById(id);
      if (head == null) {
        break missingId;
      }

      id = R.id.image_qr;
      ImageView imageQr = rootView.findViewById(id);
      if (imageQr == null) {
        break missingId;
      }

      id = R.id.integral_layout;
      LinearLayout integralLayout = rootView.findViewById(id);
      if (integralLayout == null) {
        break missingId;
      }

      id = R.id.integral_num;
      TextView integralNum = rootView.findViewById(id);
      if (integralNum == null) {
        break missingId;
      }

      id = R.id.ji_fen;
      LinearLayout jiFen = rootView.findViewById(id);
      if (jiFen == null) {
        break missingId;
      }

      id = R.id.layout_title;
      RelativeLayout layoutTitle = rootView.findViewById(id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.online_coach;
      RelativeLayout onlineCoach = rootView.findViewById(id);
      if (onlineCoach == null) {
        break missingId;
      }

      id = R.id.school_live;
      RelativeLayout schoolLive = rootView.findViewById(id);
      if (schoolLive == null) {
        break missingId;
      }

      id = R.id.setting;
      ImageView setting = rootView.findViewById(id);
      if (setting == null) {
        break missingId;
      }

      id = R.id.signature;
      TextView signature = rootView.findViewById(id);
      if (signature == null) {
        break missingId;
      }

      id = R.id.task_layout;
      LinearLayout taskLayout = rootView.findViewById(id);
      if (taskLayout == null) {
        break missingId;
      }

      id = R.id.task_num;
      TextView taskNum = rootView.findViewById(id);
      if (taskNum == null) {
        break missingId;
      }

      id = R.id.user_album;
      RelativeLayout userAlbum = rootView.findViewById(id);
      if (userAlbum == null) {
        break missingId;
      }

      id = R.id.user_care;
      RelativeLayout userCare = rootView.findViewById(id);
      if (userCare == null) {
        break missingId;
      }

      id = R.id.user_class;
      RelativeLayout userClass = rootView.findViewById(id);
      if (userClass == null) {
        break missingId;
      }

      id = R.id.user_device;
      RelativeLayout userDevice = rootView.findViewById(id);
      if (userDevice == null) {
        break missingId;
      }

      id = R.id.user_intimacy;
      RelativeLayout userIntimacy = rootView.findViewById(id);
      if (userIntimacy == null) {
        break missingId;
      }

      id = R.id.user_mall;
      RelativeLayout userMall = rootView.findViewById(id);
      if (userMall == null) {
        break missingId;
      }

      id = R.id.user_publish;
      RelativeLayout userPublish = rootView.findViewById(id);
      if (userPublish == null) {
        break missingId;
      }

      // Reached only after all twenty-six lookups found a view. The cast is the only check on the
      // root's type.
      return new FragmentUserCenterBinding((LinearLayout) rootView, back, careNumber, deviceNumber, gender, giftLayout, giftNum, head, imageQr, integralLayout, integralNum, jiFen, layoutTitle, name, onlineCoach, schoolLive, setting, signature, taskLayout, taskNum, userAlbum, userCare, userClass, userDevice, userIntimacy, userMall, userPublish);
    }
    // getResourceName turns the int id into its package:id/entry form, so a missing back view is
    // reported under id/back rather than as a number.
    String missingId = rootView.getResources().getResourceName(id);
    // This exception leaves bind, and so both inflate overloads as well; no partly filled binding
    // is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
