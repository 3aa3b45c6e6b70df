// Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseQuickAdapter: a small working replacement
// written from this app's callers. A RecyclerView.Adapter over a list, one layout per row, bound by
// the subclass's convert; item and child clicks; and load-more, asked for when the last row is
// shown.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemChildClickListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected Context mContext;
    protected List<T> mData = new ArrayList<>();
    private final int layoutResId;
    private RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadingMore;
    private boolean loadMoreEnded;
    private boolean loadMoreOnlyIfFull;

    public BaseQuickAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    /** The item at position, or null outside the list. */
    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /** Shows this list (null: an empty one) and lets load-more ask again. */
    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        loadingMore = false;
        loadMoreEnded = false;
        notifyDataSetChanged();
    }

    public void addData(T data) {
        mData.add(data);
        notifyItemInserted(mData.size() - 1);
    }

    public void addData(Collection<? extends T> newData) {
        int start = mData.size();
        mData.addAll(newData);
        notifyItemRangeInserted(start, newData.size());
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setAdapter(this);
    }

    /** The view viewId of the row laid out at position, or null when that row has no view. */
    public View getViewByPosition(int position, int viewId) {
        if (recyclerView == null) return null;
        BaseViewHolder holder = (BaseViewHolder) recyclerView.findViewHolderForLayoutPosition(position);
        return holder == null ? null : holder.getView(viewId);
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
        if (this.recyclerView == null) this.recyclerView = recyclerView;
    }

    /** Load-more is asked for only when the rows fill the list and it can scroll. */
    public void disableLoadMoreIfNotFullPage() {
        loadMoreOnlyIfFull = true;
    }

    /** A page has been added: the next time the last row shows, load-more is asked for again. */
    public void loadMoreComplete() {
        loadingMore = false;
    }

    /** There are no more pages: load-more is not asked for until setNewData. */
    public void loadMoreEnd() {
        loadingMore = false;
        loadMoreEnded = true;
    }

    /** The page failed: the next time the last row shows, load-more is asked for again. */
    public void loadMoreFail() {
        loadingMore = false;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        mContext = recyclerView.getContext();
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        K holder = (K) new BaseViewHolder(LayoutInflater.from(mContext).inflate(layoutResId, parent, false));
        holder.adapter = this;
        holder.itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(this, v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, getItem(position));
        if (position == mData.size() - 1 && loadMoreListener != null && !loadingMore && !loadMoreEnded
                && recyclerView != null) {
            loadingMore = true;
            // asked after the layout pass, when it is known whether the rows fill the list
            recyclerView.post(() -> {
                if (!loadMoreOnlyIfFull || recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1)) {
                    loadMoreListener.onLoadMoreRequested();
                } else {
                    loadingMore = false;
                }
            });
        }
    }

    /** A click on a row's registered child view, handed to the list's OnItemChildClickListeners. */
    void dispatchChildClick(BaseViewHolder holder, View view) {
        int position = holder.getAdapterPosition();
        if (recyclerView == null || position == RecyclerView.NO_POSITION) return;
        for (Object listener : itemTouchListeners(recyclerView)) {
            if (listener instanceof OnItemChildClickListener) {
                ((OnItemChildClickListener) listener).onSimpleItemChildClick(this, view, position);
            }
        }
    }

    // RecyclerView keeps its item touch listeners private and offers no getter.
    private static List<?> itemTouchListeners(RecyclerView recyclerView) {
        try {
            Field field = RecyclerView.class.getDeclaredField("mOnItemTouchListeners");
            field.setAccessible(true);
            return new ArrayList<>((List<?>) field.get(recyclerView));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
