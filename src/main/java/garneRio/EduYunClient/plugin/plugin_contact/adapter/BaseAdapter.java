package garneRio.EduYunClient.plugin.plugin_contact.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;

import garneRio.EduYunClient.account.BaseData;
import garneRio.EduYunClient.support.db.dbdata.person.PersonData;
import garneRio.EduYunClient.support.util.ContactsSelectedUtils;

/**
 * Base of the person lists with a trailing member-count footer: the shown rows are items, and the
 * last position (items.size()) is the footer. Selection lives in ContactsSelectedUtils, keyed by
 * uid; the current user and the placeholder uid 111111 are never selected.
 */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private static final long PLACEHOLDER_UID = 111111;

    protected final ArrayList<PersonData> items = new ArrayList<>();
    protected Activity mMainActivity;

    /**
     * Replaces the shown rows; a null collection leaves them as they are.
     */
    public void addAll(Collection<? extends PersonData> list) {
        if (list != null) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Null for the footer position.
     */
    public PersonData getItem(int position) {
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        PersonData item = getItem(position);
        return item == null ? -1 : item.hashCode();
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    /**
     * Rows shown, without the footer.
     */
    public int getDataCount() {
        return items.size();
    }

    private boolean selectable(PersonData person) {
        return person != null && person.uid != PLACEHOLDER_UID
                && (mMainActivity == null || person.uid != BaseData.getInstance(mMainActivity).uid);
    }

    /**
     * True when at least one selectable row is shown and all of them are selected.
     */
    public boolean isAllChecked() {
        int count = 0;
        for (PersonData person : items) {
            if (!selectable(person)) {
                continue;
            }
            count++;
            if (!ContactsSelectedUtils.contains(person.uid)) {
                return false;
            }
        }
        return count != 0;
    }

    public void setAllCheck(boolean check) {
        for (PersonData person : items) {
            if (!selectable(person)) {
                continue;
            }
            if (check) {
                ContactsSelectedUtils.addSelected(person.uid, person);
            } else {
                ContactsSelectedUtils.removeSelected(person.uid);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Teachers are selected by uid alone, like friends.
     */
    public boolean isAllTeacherChecked() {
        return isAllChecked();
    }

    public void setAllCheckForTeacher(boolean check) {
        setAllCheck(check);
    }
}
