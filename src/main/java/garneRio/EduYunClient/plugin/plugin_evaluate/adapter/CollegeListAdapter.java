/*
 * Lists colleges in a RecyclerView, one row per SchoolLib, each row showing the name over a
 * horizontal strip of tags. Each row's holder builds a fresh inner SchoolNewsAdapter for its strip
 * on every bind. The strip's first two cells are the type and level names, and the rest are the
 * attribute names in ats. Tapping the row or any tag opens CollegeDetailsActivity with the bound
 * SchoolLib as the "college" extra.
 */
package garneRio.EduYunClient.plugin.plugin_evaluate.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import garneRio.EduYunClient.R;
import garneRio.EduYunClient.plugin.plugin_evaluate.CollegeDetailsActivity;
import garneRio.EduYunClient.plugin.plugin_evaluate.bean.SchoolListResult;
import garneRio.EduYunClient.util.ListUtil;

/**
 * 高校库列表适配器
 */

public class CollegeListAdapter extends RecyclerView.Adapter<CollegeListAdapter.CollegeListViewHolder> {

    private Context mContext;

    private List<SchoolListResult.SchoolLib> list;

    /**
     * The context starts activities and resolves colors and drawables, and the list reference is
     * kept as given.
     */
    public CollegeListAdapter(Context mContext, List<SchoolListResult.SchoolLib> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public CollegeListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CollegeListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_college, parent, false));
    }

    @Override
    public void onBindViewHolder(CollegeListViewHolder holder, int position) {
        holder.setCotent(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Holds the views for one college row and the SchoolLib currently bound to it.
     */
    class CollegeListViewHolder extends RecyclerView.ViewHolder {


        /**
         * 学校名字
         */
        TextView school_name;

        /**
         * 学校特色
         */
        RecyclerView school_news;

        /**
         * Replaced on each bind, so the click listener set once in the constructor always opens
         * the college shown now rather than the one shown when the holder was made.
         */
        private SchoolListResult.SchoolLib college;

        public CollegeListViewHolder(View itemView) {
            super(itemView);
            school_news = (RecyclerView) itemView.findViewById(R.id.school_news);
            school_name = (TextView) itemView.findViewById(R.id.school_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passing a SchoolLib to putExtra only compiles if SchoolLib is Serializable
                    // or Parcelable.
                    mContext.startActivity(new Intent(mContext, CollegeDetailsActivity.class).putExtra("college", college));
                }
            });


        }

        private void setCotent(SchoolListResult.SchoolLib college) {
            this.college = college;
            // Hides the tag strip only when ats, level_name and type_name are all empty; if any
            // one has content the strip is shown.
            if (ListUtil.isEmpty(college.ats) && TextUtils.isEmpty(college.level_name) && TextUtils.isEmpty(college.type_name)) {
                school_news.setVisibility(View.GONE);
            } else {
                school_news.setVisibility(View.VISIBLE);
            }
            school_name.setText(college.name);
            // A new layout manager and adapter are made on every bind, so a recycled row never
            // shows the previous college's tags.
            school_news.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            SchoolNewsAdapter adapter = new SchoolNewsAdapter(college);

            school_news.setAdapter(adapter);

        }


        /**
         * Lays out one college's tags by position: cell 0 is type_name, cell 1 is level_name, and
         * cell n from 2 up is ats.get(n - 2).
         */
        class SchoolNewsAdapter extends RecyclerView.Adapter<SchoolNewsAdapter.SchoolNewsViewHolder> {

            private SchoolListResult.SchoolLib schoolLib;

            SchoolNewsAdapter(SchoolListResult.SchoolLib schoolLib) {
                this.schoolLib = schoolLib;
            }

            @Override
            public SchoolNewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new SchoolNewsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_college_news, parent, false));
            }

            @Override
            public void onBindViewHolder(SchoolNewsViewHolder holder, int position) {
                // The orange and green styling is applied only to the first two cells, which hold
                // the type and level tags.
                if (position == 0) {
                    holder.textView.setTextColor(mContext.getResources().getColor(R.color.orange));
                    holder.textView.setBackground(mContext.getResources().getDrawable(R.drawable.college_orange_round_stoke));
                    holder.textView.setText(schoolLib.type_name);
                } else if (position == 1) {
                    holder.textView.setTextColor(mContext.getResources().getColor(R.color.app_label_color_green));
                    holder.textView.setBackground(mContext.getResources().getDrawable(R.drawable.college_green_round_stoke));
                    holder.textView.setText(schoolLib.level_name);
                } else {
                    // Attribute cells reset to the colors and background saved when the holder was
                    // created, because a recycled holder may still carry the orange or green
                    // style.
                    holder.textView.setTextColor(holder.defaultTextColors);
                    holder.textView.setBackground(holder.defaultBackground);
                    holder.setData(schoolLib.ats.get(position - 2));
                }
            }

            @Override
            public int getItemCount() {
                // Always two more than the number of attributes, so 3 attributes give 5 cells and
                // cell 4 shows ats.get(2). ats must be non-null here even when the strip is
                // hidden, and the first two cells appear even with empty names.
                return schoolLib.ats.size() + 2;
            }

            class SchoolNewsViewHolder extends RecyclerView.ViewHolder {
                TextView textView;

                private ColorStateList defaultTextColors;

                private Drawable defaultBackground;

                public SchoolNewsViewHolder(View itemView) {
                    super(itemView);
                    textView = (TextView) itemView.findViewById(R.id.item_school_news);
                    // The defaults are captured before any bind has styled the view, so they hold
                    // the layout's own look.
                    defaultTextColors = textView.getTextColors();
                    defaultBackground = textView.getBackground();
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap on a tag opens the same details screen as a tap on the row
                            // itself.
                            mContext.startActivity(new Intent(mContext, CollegeDetailsActivity.class).putExtra("college", schoolLib));
                        }
                    });
                }

                public void setData(SchoolListResult.Attribute object) {
                    textView.setText(object.name);
                }
            }
        }

    }
}
