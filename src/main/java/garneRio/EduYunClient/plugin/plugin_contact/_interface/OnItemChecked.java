package garneRio.EduYunClient.plugin.plugin_contact._interface;

import garneRio.EduYunClient.support.db.dbdata.person.PersonData;

/**
 * Told by a contact adapter when a row's selection changes. The adapters pass null after a search
 * swaps the shown rows, so the listener only refreshes its select-all state.
 */
public interface OnItemChecked {
    void onItemChecked(PersonData pd);
}
