/*
 * Shows a list of OA form fields in a RecyclerView, choosing a row layout and holder class from
 * each form's ctl_type. A full bind calls the holder's updateForm with the form at that position.
 * A bind that carries payloads calls only updateFormData, so a row can redraw its value without
 * rebinding labels or listeners. Holders send user actions such as picking a date, teacher, class
 * or subject back through the adapter, which passes each one to the hosting Activity when that
 * Activity implements OAFormOperateListener.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form.forminf.OAFormOperateListener;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.utils.OASelectSDEnumUtils;

/**
 * The adapter implements the listener itself, so holders hold only an adapter reference and never
 * check or cast the Activity; the null check on mListener is kept in one place.
 */
public class OAFormAdapter extends RecyclerView.Adapter<OAFormHolder> implements OAFormOperateListener {
    private final List<OAForm> oaForms;
    private Activity mActivity;
    /**
     * Stays null when the Activity does not implement the interface, and every callback below then
     * does nothing.
     */
    private OAFormOperateListener mListener;

    public OAFormAdapter(Activity activity, List<OAForm> forms) {
        mActivity = activity;
        oaForms = forms;
        // The instanceof test is the only place mListener is set, so the listener can only be the
        // Activity given to the constructor.
        if (activity instanceof OAFormOperateListener) {
            mListener = (OAFormOperateListener) activity;
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public OAFormHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // The viewType is the form's ctl_type from getItemViewType, so this switch maps ctl_type
        // values to holder classes. For example ctl_type 6 inflates the type_2 layout and builds
        // an OAFormHolder2.
        switch (viewType) {
            case 5: {
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_1, parent, false);
                return new OAFormHolder1(view, viewType, this);
            }
            case 6: {
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_2, parent, false);
                return new OAFormHolder2(view, viewType, this);
            }
            case 7: {
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_3, parent, false);
                return new OAFormHolder3(view, viewType, this);
            }
            // Types 7, 8, 9, 22, 24, 25 and 26 all inflate the type_3 layout and differ only in
            // the holder class. Types 10 and 11 both use the type_6 layout.
            case 8: {
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_3, parent, false);
                return new OAFormHolder4(view, viewType, this);
            }
            case 9: {
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_3, parent, false);
                return new OAFormHolder5(view, viewType, this);
            }
            case 10: {
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_6, parent, false);
                return new OAFormHolder6(view, viewType, this);
            }
            case 11: {
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_6, parent, false);
                return new OAFormHolder7(view, viewType, this);
            }
            case 12: {
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_8, parent, false);
                return new OAFormHolder8(view, viewType, this);
            }
            case 13: {
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_9, parent, false);
                return new OAFormHolder9(view, viewType, this);
            }
            // The holder numbers here are not in ctl_type order: 24 maps to OAFormHolder10, 25 to
            // OAFormHolder12, 26 to OAFormHolder11 and 22 to OAFormHolder13.
            case 24: {
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_3, parent, false);
                return new OAFormHolder10(view, viewType, this);
            }
            case 25: {
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_3, parent, false);
                return new OAFormHolder12(view, viewType, this);
            }
            case 26: {
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_3, parent, false);
                return new OAFormHolder11(view, viewType, this);
            }
            case 22: {
                view = LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_form_item_ctl_type_3, parent, false);
                return new OAFormHolder13(view, viewType, this);
            }
            // Any other ctl_type gets a plain View with zero width and height, so the row takes no
            // space. Its findViewById lookups return null, and the base holder's null checks then
            // skip the label work.
            default:
                view = new View(mActivity);
                view.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                return new OAFormHolder(view, viewType, this);
        }
    }

    @Override
    public void onBindViewHolder(OAFormHolder holder, int position, List<Object> payloads) {
        // With an empty payload list this is a normal full bind. A non-empty list, from
        // notifyItemChanged(position, payload), only refreshes the value the holder shows. For
        // holders that keep the base updateFormData, such a refresh does nothing.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Relies on mForm having been set by an earlier full bind of this holder, since
            // updateFormData reads the holder's current form and not oaForms.get(position).
            holder.updateFormData();
        }
    }

    @Override
    public void onBindViewHolder(OAFormHolder holder, int position) {
        // The list is held by reference and not copied, so any change to it must be followed by a
        // notify call before the next bind.
        holder.updateForm(oaForms.get(position));
    }

    @Override
    public int getItemCount() {
        return oaForms.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns ctl_type as it is, so the same value picks the holder in onCreateViewHolder.
        return oaForms.get(position).ctl_type;
    }

    /**
     * Each callback below passes its arguments through unchanged when a listener is present, and
     * otherwise ignores the event.
     */
    @Override
    public void onOAFormSelectDate(OAForm form, int position, boolean b) {
        if (mListener != null)
            mListener.onOAFormSelectDate(form, position, b);
    }

    @Override
    public void onOAFormSelectDateTime(OAForm form, int position) {
        if (mListener != null)
            mListener.onOAFormSelectDateTime(form, position);
    }

    @Override
    public void onOAFormSelectParam(OAForm form, int position) {
        if (mListener != null)
            mListener.onOAFormSelectParam(form, position);
    }

    @Override
    public void onOAFormSelectPicture(OAForm form, int position) {
        if (mListener != null)
            mListener.onOAFormSelectPicture(form, position);
    }

    @Override
    public void onOAFormClickPicture(OAForm form, int formPosition, int pictureIndex) {
        if (mListener != null) {
            mListener.onOAFormClickPicture(form, formPosition, pictureIndex);
        }
    }

    @Override
    public void onOAFormClickRecording(OAForm form, int position) {
        if (mListener != null) {
            mListener.onOAFormClickRecording(form, position);
        }
    }

    @Override
    public void onOAFormPlayAudio(String file, int position) {
        if (mListener != null) {
            mListener.onOAFormPlayAudio(file, position);
        }
    }

    @Override
    public boolean onOAFormIsAudioPlay(String file) {
        if (mListener != null) {
            return mListener.onOAFormIsAudioPlay(file);
        }
        // With no listener, every audio file is reported as not playing.
        return false;
    }

    @Override
    public void onOAFormSelectFujian(OAForm form, int position) {
        if (mListener != null) {
            mListener.onOAFormSelectFujian(form, position);
        }
    }

    @Override
    public void onOAFormSelectClass(OAForm form, int position, OASelectSDEnumUtils utils) {
        if (mListener != null) {
            mListener.onOAFormSelectClass(form, position, utils);
        }
    }

    @Override
    public void onOAFormSelectTeacher(OAForm form, int position, OASelectSDEnumUtils utils) {
        if (mListener != null) {
            mListener.onOAFormSelectTeacher(form, position, utils);
        }
    }

    @Override
    public void onOAFormSelectSubject(OAForm form, int position, OASelectSDEnumUtils utils) {
        if (mListener != null) {
            mListener.onOAFormSelectSubject(form, position, utils);
        }
    }
}
