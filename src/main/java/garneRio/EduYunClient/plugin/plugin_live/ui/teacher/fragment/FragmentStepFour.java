/*
 * Shows the teaching experiences kept in the shared Common.authEntity.esp in a list view whose
 * adapter is given that same list. A row tap remembers the position and opens the experience form
 * with that entry. Results reaching this fragment's onActivityResult then change the list in place
 * and notify the adapter.
 */
package garneRio.EduYunClient.plugin.plugin_live.ui.teacher.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_live.adapter.AuthFourAdapter;
import garneRio.EduYunClient.plugin.plugin_live.db.certification.EducationSpResult;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.AddTeachingExpenenceActivity;
import garneRio.EduYunClient.plugin.plugin_live.ui.teacher.PersonalAuthInfoActivity;
import garneRio.EduYunClient.support.util.Common;

/**
 * Fourth step of the teacher authentication form: the list of teaching experiences
 * (Common.authEntity.esp). "Add" and a tap on a row open the experience form, whose result adds,
 * replaces (type 1) or deletes (type 0) the entry.
 */
public class FragmentStepFour extends Fragment implements View.OnClickListener {
    /**
     * Distinct from step five's codes, so a result passed to both fragments changes only one list.
     */
    private static final int REQUEST_ADD_EXPERIENCE = 0x54B0;
    private static final int REQUEST_EDIT_EXPERIENCE = 0x54B1;

    private AuthFourAdapter mAdapter;
    private int editPosition = -1;
    private PersonalAuthInfoActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment4, container, false);
        if (Common.authEntity.esp == null) {
            Common.authEntity.esp = new ArrayList<>();
        }
        ListView listView = (ListView) view.findViewById(R.id.lv_experience);
        // The adapter gets the shared list, the same object onActivityResult edits before calling
        // notifyDataSetChanged.
        mAdapter = new AuthFourAdapter(getActivity(), Common.authEntity.esp);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row index is kept until the form's result, which edits or removes that
                // entry.
                editPosition = position;
                Intent intent = new Intent(getActivity(), AddTeachingExpenenceActivity.class);
                intent.putExtra("EducationSpResult", Common.authEntity.esp.get(position));
                // Started on the host activity, so the result reaches this fragment only if that
                // activity passes it on.
                getActivity().startActivityForResult(intent, REQUEST_EDIT_EXPERIENCE);
            }
        });
        view.findViewById(R.id.tv_add_experience).setOnClickListener(this);
        return view;
    }

    public void setActivity(PersonalAuthInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_add_experience) {
            Intent intent = new Intent(getActivity(), AddTeachingExpenenceActivity.class);
            getActivity().startActivityForResult(intent, REQUEST_ADD_EXPERIENCE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        EducationSpResult entity = (EducationSpResult) data.getSerializableExtra("EducationSpResult");
        if (requestCode == REQUEST_ADD_EXPERIENCE) {
            if (entity != null) {
                Common.authEntity.esp.add(entity);
            }
        } else if (requestCode == REQUEST_EDIT_EXPERIENCE) {
            // Skips the result when no edit is pending (editPosition -1) or the list has since
            // become too short for that index.
            if (editPosition < 0 || editPosition >= Common.authEntity.esp.size()) {
                return;
            }
            // type 0 deletes the entry; otherwise a returned entry replaces it, so editing row 2
            // of four with type 1 keeps four rows.
            if (data.getIntExtra("type", -1) == 0) {
                Common.authEntity.esp.remove(editPosition);
            } else if (entity != null) {
                Common.authEntity.esp.set(editPosition, entity);
            }
            // Reset so that a later stray edit result is dropped by the check above.
            editPosition = -1;
        } else {
            return;
        }
        mAdapter.notifyDataSetChanged();
    }
}
