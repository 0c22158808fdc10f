package garneRio.EduYunClient.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.Collection;
import java.util.List;

/**
 * Refreshes a list adapter after its data changed: replaces the list's content, tells the adapter
 * which rows changed, were added or removed, and shows an "empty" view when nothing is left.
 */
public class RecyclerUtil {

    /**
     * The adapter held oldCount rows and now holds newCount: rows both had are changed, the
     * rest are inserted or removed.
     */
    public static void notifyItemChanged(RecyclerView.Adapter<?> adapter, int oldCount, int newCount) {
        notifyItemChanged(adapter, oldCount, newCount, 0);
    }

    /**
     * As above, for an adapter that shows extraCount fixed rows (a header, a "select all" row)
     * besides the data rows.
     */
    public static void notifyItemChanged(RecyclerView.Adapter<?> adapter, int oldCount, int newCount, int extraCount) {
        if (adapter == null) {
            return;
        }
        int oldTotal = Math.max(0, oldCount + extraCount);
        int newTotal = Math.max(0, newCount + extraCount);
        int common = Math.min(oldTotal, newTotal);
        if (common > 0) {
            adapter.notifyItemRangeChanged(0, common);
        }
        if (newTotal > oldTotal) {
            adapter.notifyItemRangeInserted(oldTotal, newTotal - oldTotal);
        } else if (oldTotal > newTotal) {
            adapter.notifyItemRangeRemoved(newTotal, oldTotal - newTotal);
        }
    }

    public static <T> void updateRecycler(RecyclerView.Adapter<?> adapter, List<T> list, Collection<? extends T> newList) {
        updateRecycler(adapter, list, newList, null);
    }

    /**
     * Puts newList's items into list (the adapter's data) and refreshes the adapter; emptyView is
     * shown when the list ends up empty and hidden otherwise.
     */
    public static <T> void updateRecycler(RecyclerView.Adapter<?> adapter, List<T> list, Collection<? extends T> newList, View emptyView) {
        int oldCount = adapter == null ? 0 : adapter.getItemCount();
        replace(list, newList);
        if (adapter != null) {
            int newCount = adapter.getItemCount();
            notifyItemChanged(adapter, oldCount, newCount);
        }
        showEmpty(list, emptyView);
    }

    /**
     * As above, for an adapter that shows extraCount fixed rows (a header) besides the data rows.
     */
    public static <T> void updateRecycler(RecyclerView.Adapter<?> adapter, List<T> list, Collection<? extends T> newList, int extraCount, View emptyView) {
        int oldCount = list == null ? 0 : list.size();
        replace(list, newList);
        notifyItemChanged(adapter, oldCount, list == null ? 0 : list.size(), extraCount);
        showEmpty(list, emptyView);
    }

    public static <T> void updateRecycler(BaseAdapter adapter, List<T> list, Collection<? extends T> newList) {
        updateRecycler(adapter, list, newList, null);
    }

    public static <T> void updateRecycler(BaseAdapter adapter, List<T> list, Collection<? extends T> newList, View emptyView) {
        replace(list, newList);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        showEmpty(list, emptyView);
    }

    private static <T> void replace(List<T> list, Collection<? extends T> newList) {
        if (list == null || list == newList) {
            return;
        }
        list.clear();
        if (newList != null) {
            list.addAll(newList);
        }
    }

    private static void showEmpty(List<?> list, View emptyView) {
        if (emptyView != null) {
            emptyView.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
