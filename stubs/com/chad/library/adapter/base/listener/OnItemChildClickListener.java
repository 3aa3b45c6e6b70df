// Stand-in for BaseRecyclerViewAdapterHelper 2.x's OnItemChildClickListener: a small working
// replacement written from this app's callers. Added to a RecyclerView with addOnItemTouchListener,
// it hears clicks on the child views that rows register with BaseViewHolder.addOnClickListener.
package com.chad.library.adapter.base.listener;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class OnItemChildClickListener implements RecyclerView.OnItemTouchListener {

    public abstract void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position);

    // Touches are left to the child views: their click listeners report to this listener.
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
