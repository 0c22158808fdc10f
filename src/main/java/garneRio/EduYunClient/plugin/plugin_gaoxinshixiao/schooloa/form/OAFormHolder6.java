/*
 * Shows a picture field as a nested grid. The grid's adapter reads the bound form's enums directly
 * and keeps no list of its own. Cells are square ImageViews sized from the screen width. Picture
 * cells decode their local file at reduced size, and an optional trailing cell adds pictures. Both
 * kinds of tap go to the OAFormAdapter with this holder's layout position, and a picture tap also
 * passes the cell's index into enums. Whoever changes enums must call updateFormData so the cell
 * count and add cell follow.
 */
package garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.form;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import garneRio.EduYunClient.plugin.plugin_gaoxinshixiao.schooloa.bean.OAForm;

import garneRio.EduYunClient.R;

/**
 * Picture field (ctl_type 10): the pictures in the form's enums in a grid of
 * FORM_PICTURE_SPAN_COUNT columns. A tap on a picture shows it large; while the field is
 * editable and holds fewer than FORM_PICTURE_MAX_SIZE pictures, a last "add" cell asks the screen
 * for more.
 */
public class OAFormHolder6 extends OAFormHolder {
    public RecyclerView ctl_type_6_recycler;
    private final PictureAdapter mPictureAdapter = new PictureAdapter();

    public OAFormHolder6(View itemView, int viewType, OAFormAdapter adapter) {
        super(itemView, viewType, adapter);
        ctl_type_6_recycler = (RecyclerView) itemView.findViewById(R.id.ctl_type_6_recycler);
        ctl_type_6_recycler.setLayoutManager(new GridLayoutManager(mActivity, FORM_PICTURE_SPAN_COUNT));
        // Scroll gestures go to the outer form list instead of the inner grid.
        ctl_type_6_recycler.setNestedScrollingEnabled(false);
        ctl_type_6_recycler.setAdapter(mPictureAdapter);
    }

    @Override
    public void updateForm(OAForm form) {
        super.updateForm(form);
        // The grid refreshes after the base update so its cells follow the new form's enums.
        updateFormData();
    }

    @Override
    public void updateFormData() {
        mPictureAdapter.notifyDataSetChanged();
    }

    private boolean canAdd() {
        // A read-only field, or one already holding FORM_PICTURE_MAX_SIZE pictures, gets no add
        // cell.
        return mForm != null && mForm.can_edit != 0 && mForm.enums.size() < FORM_PICTURE_MAX_SIZE;
    }

    /**
     * Reads a local picture scaled down to about the cell size; null when it can't be read.
     */
    private static Bitmap decode(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size. An unreadable file leaves negative bounds, skips the
        // loop, and the second decode returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Sample doubles while both halved sides still reach size. For 1600x1200 at size 270,
        // sample goes 2, then 4, then stops because 200 < 270, giving about 400x300.
        while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private class PictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The side is screen width over one more than the column count, leaving room for
            // margins. If FORM_PICTURE_SPAN_COUNT were 3, a 1080 px screen would give 270.
            int size = mActivity.getResources().getDisplayMetrics().widthPixels / (FORM_PICTURE_SPAN_COUNT + 1);
            ImageView imageView = new ImageView(mActivity);
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(size, size);
            lp.setMargins(4, 4, 4, 4);
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            ImageView imageView = (ImageView) holder.itemView;
            // Positions past the pictures are the add cell. getItemCount adds at most one such
            // position.
            if (position >= mForm.enums.size()) {
                imageView.setImageResource(R.drawable.oa_form_add_picture);
                imageView.setBackgroundColor(Color.TRANSPARENT);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition here is the form row's position in the outer list, not
                        // the cell's.
                        mOAFormAdapter.onOAFormSelectPicture(mForm, getLayoutPosition());
                    }
                });
            } else {
                // The cell's layout width is the target size for scaling down.
                Bitmap bitmap = decode(mForm.enums.get(position), imageView.getLayoutParams().width);
                imageView.setImageBitmap(bitmap);
                // Cells swap between add and picture roles when recycled, so the image, background
                // and listener are all reset on each bind. A gray background marks a picture that
                // could not be read.
                imageView.setBackgroundColor(bitmap == null ? Color.LTGRAY : Color.TRANSPARENT);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is read at tap time, so the index stays current if
                        // pictures changed after binding.
                        mOAFormAdapter.onOAFormClickPicture(mForm, getLayoutPosition(), holder.getAdapterPosition());
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // With no form bound the grid shows nothing.
            if (mForm == null)
                return 0;
            return mForm.enums.size() + (canAdd() ? 1 : 0);
        }
    }
}
