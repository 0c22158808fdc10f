/*
 * Rows only show text. Tapping a row sends its current OAForm to open(), which chooses the action
 * from ctl_type. Playback state is the static SchoolOADatailyActivity.mediaPlayer. play() reads
 * and clears that field, and the completion listener does too, so the screen and this adapter
 * share one player at a time.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.adapter;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.SchoolOADatailyActivity;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;
import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.teacherleave.PhotoViewActivity;

/**
 * The filled-in fields of an application, read only: one row per field with its label and value.
 * Picture fields (10, 11) open the pictures, a recording (12) plays through
 * SchoolOADatailyActivity.mediaPlayer, an attachment (13) opens its link.
 */
public class SchoolOARequestDetailyAdapter extends RecyclerView.Adapter<SchoolOARequestDetailyAdapter.DetailHolder> {
    private final Activity mActivity;
    private final List<OAForm> mList;

    public SchoolOARequestDetailyAdapter(Activity activity, List<OAForm> list) {
        mActivity = activity;
        mList = list;
    }

    @Override
    public DetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DetailHolder(LayoutInflater.from(mActivity).inflate(R.layout.view_school_oa_detail_form_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DetailHolder holder, int position) {
        OAForm form = mList.get(position);
        // The click listener is set once in the holder's constructor and reads this field, so
        // rebinding it keeps a recycled row from opening the field it showed before.
        holder.form = form;
        holder.label.setText(String.format("%s：", form.name));
        // show_value wins when it is non-empty. For example, show_value "" with value "a.jpg"
        // displays "a.jpg".
        String shown = TextUtils.isEmpty(form.show_value) ? form.value : form.show_value;
        holder.content.setText(shown);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private void open(OAForm form) {
        // A field with no value does nothing on tap, and so does any ctl_type not listed below.
        if (form == null || TextUtils.isEmpty(form.value))
            return;
        switch (form.ctl_type) {
            case 10:
            case 11: {
                Intent intent = new Intent(mActivity, PhotoViewActivity.class);
                // The comma-separated value becomes the picture list. "a.jpg,b.jpg" passes two
                // entries under img_str.
                intent.putStringArrayListExtra("img_str", new ArrayList<>(Arrays.asList(form.value.split(","))));
                intent.putExtra("showphoto", 0);
                mActivity.startActivity(intent);
                break;
            }
            case 12:
                play(form.value);
                break;
            case 13:
                try {
                    // When no installed app handles the link, the exception is caught and the tap
                    // has no effect.
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(form.value)));
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * A tap while something plays stops it; otherwise the recording starts.
     */
    private void play(String path) {
        // Any player held here, even one playing a different recording, is released, and this tap
        // starts nothing. A further tap starts the chosen recording.
        if (SchoolOADatailyActivity.mediaPlayer != null) {
            SchoolOADatailyActivity.mediaPlayer.release();
            SchoolOADatailyActivity.mediaPlayer = null;
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(path);
            // prepare() is the synchronous form, so the player is ready for start() right after
            // it.
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    // The static field is cleared only if it still holds this player, so a player
                    // stored there later is left alone.
                    if (SchoolOADatailyActivity.mediaPlayer == mp)
                        SchoolOADatailyActivity.mediaPlayer = null;
                }
            });
            player.start();
            // The player is published only after start succeeds. On IOException it is released and
            // the static field stays null.
            SchoolOADatailyActivity.mediaPlayer = player;
        } catch (IOException e) {
            player.release();
        }
    }

    /**
     * The holder is an inner class so its click listener can call the adapter's open().
     */
    class DetailHolder extends RecyclerView.ViewHolder {
        final TextView label, content;
        OAForm form;

        DetailHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.school_oa_detail_label);
            content = itemView.findViewById(R.id.school_oa_detail_content);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(form);
                }
            });
        }
    }
}
