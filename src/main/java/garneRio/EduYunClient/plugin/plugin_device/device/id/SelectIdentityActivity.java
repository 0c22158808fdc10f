/*
 * Lets the user pick a preset identity from a grid or type a custom one. It then either hands the
 * identity back to the caller or, when a phone number was passed in, sends it to the server first
 * and returns the value from the reply. The grid selection and the typed text exclude each other:
 * tapping a cell clears the text, and typing clears the selection. The caller must pass a device
 * and a list index, and the index is echoed back with the result.
 */
package garneRio.EduYunClient.plugin.plugin_device.device.id;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

import org.json.JSONObject;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.net.TcpResult;
import garneRio.EduYunClient.net.onTcpListener;
import garneRio.EduYunClient.plugin.plugin_device.device.tel.watch_g.TelSetGActivity;
import garneRio.EduYunClient.support.bean.DeviceData;
import garneRio.EduYunClient.ui.base.BaseTitleActivity;
import garneRio.EduYunClient.view.NoScrollGridView;

public class SelectIdentityActivity extends BaseTitleActivity implements TextWatcher{
    DeviceData deviceData;
    String selectTel;
    String[] identities;
    IdentityAdapter identityAdapter;
    NoScrollGridView identityView;
    /**
     * Selected grid position, or -1 when none; the adapter highlights the cell whose position
     * equals this.
     */
    int index=-1;
    EditText edit;
    int[] identityImageRes = new int[]{
    R.drawable.device_dad,
    R.drawable.device_mom,
    R.drawable.device_grandpa,
    R.drawable.device_grandma,
    R.drawable.device_son,
    R.drawable.device_daughter,
    R.drawable.device_custom};
    int listIndex;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_identity);
        Intent intent = getIntent();
        deviceData = intent.getParcelableExtra("device");
        if(deviceData==null){
            showMessage("data null");
            finish();
            return;
        }
        selectTel = intent.getStringExtra("phone");

        // -1 is the default when the extra is absent, so a missing index closes the screen.
        listIndex = intent.getIntExtra("index",-1);
        if(listIndex==-1){
            showMessage("list index error");
            finish();
            return;
        }
        identities = getResources().getStringArray(R.array.str_identity_list);
        // init must run before the preselection loop, which uses the adapter and the edit field it
        // creates.
        init();
        String selectIdentity = intent.getStringExtra("identity");
        if(!TextUtils.isEmpty(selectIdentity)){
            int i=0;
            // A preset match selects that cell; if the loop ends without a match, i equals the
            // array length and the value goes into the field as custom text. For example, with six
            // presets and an unknown name, i ends at 6.
            for(String identity : identities){
                if(selectIdentity.equals(identity)) {
                    index = i;
                    identityAdapter.notifyDataSetChanged();
                    break;
                }
                i++;
            }
            if(i==identities.length){
                edit.setText(selectIdentity);
            }
        }
    }

    private void init(){
        identityView = (NoScrollGridView)findViewById(R.id.identity_view);
        identityAdapter = new IdentityAdapter();
        identityView.setAdapter(identityAdapter);
        identityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(index != position){
                    index = position;
                    identityAdapter.notifyDataSetChanged();
                }
                // Clearing the text triggers afterTextChanged with an empty Editable, which leaves
                // the new index alone.
                edit.setText(null);
            }
        });
        edit = (EditText)findViewById(R.id.identity_edit);
        edit.addTextChangedListener(this);

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Acts only on non-empty text, so the clear done by a grid tap doesn't undo that tap's
        // selection.
        if(s.length()>0 && index>=0){
            index = -1;
            identityAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void initTitle() {
        setTitleMiddle(R.string.select_identity);
        setDefaultBack();
        setTitleRight(R.string.str_save);
    }

    @Override
    public void onClickRight() {
        // Typed text wins over the grid selection; the index is checked only when the field is
        // empty.
        String identity=edit.getText().toString();
        if(TextUtils.isEmpty(identity)){
            if(index<0){
                showMessage(R.string.tips_select_or_input_identity);
                return;
            }
            if(index>=identities.length){
                showMessage(R.string.tips_select_or_input_identity);
                return;
            }
            identity = identities[index];
        }
        // With no phone number the caller just wants the chosen value back; otherwise the server
        // is updated first.
        if(TextUtils.isEmpty(selectTel)){  //返回
            returnIdentity(identity);
        }else{ //设置
            setIdentity(identity);
        }
    }

    /**
     * The result carries the identity and listIndex, so the caller can update the matching entry.
     */
    private void returnIdentity(String identity){
        Intent intent = new Intent();
        intent.putExtra("identity",identity);
        intent.putExtra("index",listIndex);
        setResult(RESULT_OK,intent);
        finish();
    }

    private void setIdentity(String identity){
        try{
            JSONObject object = new JSONObject();
            object.put("username",selectTel);
            object.put("imei",deviceData.imei);
            object.put("relation",identity);
            showLoad();
            // Sends the username, IMEI and relation as JSON, with the identity passed alongside;
            // the listener runs once the TCP result arrives.
            mHostInterface.startTcp(this,7,58,object.toString(),identity, new onTcpListener() {
                @Override
                public void onResult(Context context, final TcpResult result) {
                    dismissLoad();
                    if (result.isSuccessed()) {
                        // A content of 0 counts as success; any other number shows the failure
                        // toast and keeps the screen open.
                        if(Integer.parseInt(result.getContent())==0){
                            toastSetSuccess();
                            TelSetGActivity.clearcarelist();
                            // Returns the reply's extend value, not the local string, together
                            // with the original list index.
                            returnIdentity(result.getExtend().toString());
                        }else{
                            toastSetFails();
                        }
                    } else {
                        showMessage(result.getContent());
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Grid adapter over the preset identities; each cell shows the name, its image from the map,
     * and a selected background when its position equals index.
     */
    final class IdentityAdapter extends BaseAdapter{
        final Map<String,Integer> imageMap;
        IdentityAdapter(){
            imageMap = IdentityImageUtils.createIdentityImageResMap(SelectIdentityActivity.this);
        }
        @Override
        public int getCount() {
            // Returns zero while identities is still unset.
            return identities==null ? 0 : identities.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IdentityHolder holder;
            // Recycled cells reuse the holder stored in their tag, which skips inflation and view
            // lookups.
            if (convertView == null) {
                holder = new IdentityHolder();
                convertView = LayoutInflater.from(SelectIdentityActivity.this).inflate(R.layout.view_device_identity_item, parent, false);
                holder.identity = (TextView) convertView.findViewById(R.id.identity_text);
                holder.image = (ImageView)convertView.findViewById(R.id.identity_image);
                holder.bg = (RelativeLayout)convertView.findViewById(R.id.identity_bg);
                convertView.setTag(holder);
            } else {
                holder = (IdentityHolder) convertView.getTag();
            }
            holder.bg.setSelected(position==index);
            holder.identity.setText(identities[position]);
            //image
            Integer imageRes = imageMap.get(identities[position]);
            // A name missing from the map sets resource 0, which leaves the image empty.
            holder.image.setImageResource(imageRes==null ? 0 : imageRes);
            return convertView;
        }

        final class IdentityHolder {
            TextView identity;
            ImageView image;
            RelativeLayout bg;
        }
    }
}
