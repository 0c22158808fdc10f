/*
 * Lets the user choose show types and learning phases as filters. ShowUtil.getFilterList fills
 * typeIDs and phaseIDs, and each item's selection lives in its flag_select (nonzero means
 * selected). Grid taps and the "all" rows toggle that flag, and the "all" icons are kept in step
 * by checkType and checkPhase. The done button requires at least one type and one phase, writes
 * the flag_select values to the database on ShowDBImpl.SHOW_DB_THREAD, and returns RESULT_OK.
 */
package garneRio.EduYunClient.plugin.plugin_show;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_show.adapter.FilterAdapter;
import garneRio.EduYunClient.plugin.plugin_show.util.ShowUtil;
import garneRio.EduYunClient.support.bean.show.PhaseDBImpl;
import garneRio.EduYunClient.support.bean.show.PhaseID;
import garneRio.EduYunClient.support.bean.show.ShowDBImpl;
import garneRio.EduYunClient.support.bean.show.TypeDBImpl;
import garneRio.EduYunClient.support.bean.show.TypeID;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;

public class ShowFilterActivity extends BaseTitleActivity implements ShowUtil.OnGetFilterListener{

    final List<TypeID> typeIDs = new ArrayList<>();
    final List<PhaseID> phaseIDs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_show);

        init();
        // Both lists are still empty here, so both sections start hidden until onGetFilters fills
        // them.
        updateTypeLayout();
        showLoad();
        ShowUtil.getFilterList(this,this,true);
    }

    @Override
    public void onGetFilters(List<TypeID> types, List<PhaseID> phases, String msg) {
        // On success both lists are replaced, with null treated as empty; on failure the old lists
        // and selections are kept.
        if (TextUtils.isEmpty(msg)) {
            dismissLoad();
            typeIDs.clear();
            if (types!=null) {
                typeIDs.addAll(types);
            }
            phaseIDs.clear();
            if (phases!=null) {
                phaseIDs.addAll(phases);
            }
            updateTypeLayout();
        }else{
            dismissLoad();
            showMessage(msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    ImageView typeImage;
    LinearLayout typeLayout;
    GridView typeGrid;
    FilterAdapter typeAdapter;

    ImageView phaseImage;
    LinearLayout phaseLayout;
    GridView phaseGrid;
    FilterAdapter phaseAdapter;
    private void init(){
        /*****************类型选择*********************/
        typeImage = (ImageView) findViewById(R.id.show_type_all_iamge);
        findViewById(R.id.show_type_all_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "All" toggle: if every item is selected, all are cleared, otherwise all are
                // selected. The icon gets the new state (!allSelected). It does nothing on an empty list.
                if (typeIDs.size()>0){
                    boolean allSelected = typeAll();
                    if (allSelected){
                        for (TypeID type:typeIDs){
                            type.flag_select = 0;
                        }
                    }else{
                        for (TypeID type:typeIDs){
                            type.flag_select = 1;
                        }
                    }
                    typeAdapter.notifyDataSetChanged();
                    updateType(!allSelected);
                }
            }
        });

        typeLayout = (LinearLayout) findViewById(R.id.show_type_layout);
        typeGrid = (GridView) findViewById(R.id.show_type_gridview);
        // The adapter gets typeIDs itself, so refilling that list changes what it shows once it is
        // notified.
        typeAdapter = new FilterAdapter<TypeID>(this,typeIDs) {
            @Override
            public boolean isChecked(TypeID item) {
                return item.flag_select!=0;
            }

            @Override
            public void onClickItem(TypeID item) {
                // Flips one item, then re-syncs the "all" icon with the new state.
                if (item.flag_select==0){
                    item.flag_select = 1;
                }else{
                    item.flag_select = 0;
                }
                checkType();
            }
        };
        typeGrid.setAdapter(typeAdapter);
        /*****************类型选择*********************/


        /*****************学段选择*********************/
        phaseImage = (ImageView) findViewById(R.id.show_phase_all_iamge);
        findViewById(R.id.show_phase_all_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the type "all" row: all phases are cleared if every one is selected,
                // otherwise all are selected.
                if (phaseIDs.size()>0){
                    boolean allSelected = phaseAll();
                    if (allSelected){
                        for (PhaseID type:phaseIDs){
                            type.flag_select = 0;
                        }
                    }else{
                        for (PhaseID type:phaseIDs){
                            type.flag_select = 1;
                        }
                    }
                    phaseAdapter.notifyDataSetChanged();
                    updatePhase(!allSelected);
                }
            }
        });

        phaseLayout = (LinearLayout) findViewById(R.id.show_phase_layout);
        phaseGrid = (GridView) findViewById(R.id.show_phase_gridview);
        // Backed directly by phaseIDs, like the type adapter.
        phaseAdapter = new FilterAdapter<PhaseID>(this,phaseIDs) {
            @Override
            public boolean isChecked(PhaseID item) {
                return item.flag_select!=0;
            }

            @Override
            public void onClickItem(PhaseID item) {
                if (item.flag_select==0){
                    item.flag_select = 1;
                }else{
                    item.flag_select = 0;
                }
                checkPhase();
            }
        };
        phaseGrid.setAdapter(phaseAdapter);
        /*****************学段选择*********************/
    }

    /**
     * An empty section is hidden; a filled one has its "all" icon synced to the current flags.
     */
    private void updateTypeLayout(){
        if (typeAdapter.getCount()==0){
            typeLayout.setVisibility(View.GONE);
        }else {
            typeLayout.setVisibility(View.VISIBLE);
            checkType();
        }
        typeAdapter.notifyDataSetChanged();
        if (phaseAdapter.getCount()==0){
            phaseLayout.setVisibility(View.GONE);
        }else {
            phaseLayout.setVisibility(View.VISIBLE);
            checkPhase();
        }
        phaseAdapter.notifyDataSetChanged();
    }


    @Override
    public void initTitle() {
        setTitleMiddle(getResources().getString(R.string.app_module_show));
        setDefaultBack();
        setTitleRight(R.string.str_complete);
    }

    @Override
    public void onClickRight() {
        // Type is checked before phase, so only the first missing choice is reported.
        if (!selectType()){
            showMessage(R.string.tips_show_select_one_type);
            return;
        }
        if (!selectPhase()){
            showMessage(R.string.tips_please_select_one_learning_section);
            return;
        }
        //更新
        final List<TypeID> tlist = new ArrayList<>(typeIDs);
        final List<PhaseID> plist = new ArrayList<>(phaseIDs);
        final Context context = getApplicationContext();
        ShowDBImpl.SHOW_DB_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                TypeDBImpl db = new TypeDBImpl(context);
                db.update(tlist,new String[]{"flag_select"});
                PhaseDBImpl pdb = new PhaseDBImpl(context);
                pdb.update(plist,new String[]{"flag_select"});
            }
        });
        // The result is set without waiting for the database write to finish.
        setResult(RESULT_OK,null);
        finish();
    }

    /**
     * True if any type is selected; an empty list gives false.
     */
    private boolean selectType(){
        if (typeIDs.size()>0){
            for (TypeID type:typeIDs){
                if (type.flag_select!=0){
                    return true;
                }
            }
        }
        return false;
    }
    private boolean selectPhase(){
        if (phaseIDs.size()>0){
            for (PhaseID type:phaseIDs){
                if (type.flag_select!=0){
                    return true;
                }
            }
        }
        return false;
    }

    //检测类型是否全选
    private void checkType(){
        updateType(typeAll());
    }

    /**
     * An empty list counts as not all selected, so the icon shows off; flags 1, 0, 1 also give
     * false.
     */
    private boolean typeAll(){
        if (typeIDs.size()>0){
            for (TypeID type:typeIDs){
                if (type.flag_select==0){
                    return  false;
                }
            }
            return true;
        }
        return false;
    }

    private void updateType(boolean allSelected){
        if (allSelected){
            //全选
            typeImage.setImageResource(R.drawable.checkbox_rect_60_on);
        }else{
            typeImage.setImageResource(R.drawable.checkbox_rect_60_off);
        }
    }

    //检测学段是否全选
    private void checkPhase(){
        updatePhase(phaseAll());
    }

    /**
     * Same rule as typeAll, applied to phases.
     */
    private boolean phaseAll(){
        if (phaseIDs.size()>0){
            for (PhaseID type:phaseIDs){
                if (type.flag_select==0){
                    return  false;
                }
            }
            return true;
        }
        return false;
    }

    private void updatePhase(boolean allSelected){
        if (allSelected){
            //全选
            phaseImage.setImageResource(R.drawable.checkbox_rect_60_on);
        }else{
            phaseImage.setImageResource(R.drawable.checkbox_rect_60_off);
        }
    }


}
