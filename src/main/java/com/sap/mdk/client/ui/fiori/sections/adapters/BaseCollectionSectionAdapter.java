/*
 * Base for section adapters whose cells are filled from per-position cell data and that can ask
 * for more rows when the list is scrolled to the bottom. Subclasses supply
 * createCellDataForPosition and holders that implement ISectionCellViewHolder, and
 * onBindViewHolder passes the one to the other. When attached, the adapter installs a scroll
 * listener that calls the callback's loadMoreItems once per page if supportsDataPaging is true.
 * setItemCount, called with the new size, opens paging again.
 */
package com.sap.mdk.client.ui.fiori.sections.adapters;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sap.mdk.client.ui.data.IData;
import com.sap.mdk.client.ui.fiori.sections.ISectionCallback;
import com.sap.mdk.client.ui.fiori.sections.viewHolders.cell.ISectionCellViewHolder;

public abstract class BaseCollectionSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row count reported to RecyclerView; it changes only through setItemCount.
     */
    int _itemCount;
    ISectionCallback _callback;
    /**
     * Adapter position of the most recently bound holder, read by the scroll listener.
     */
    int _itemPosition;
    /**
     * False while a loadMoreItems request is outstanding, so repeated scroll events at the bottom
     * do not send another request.
     */
    boolean _loadMoreItemsFinished = true;
    RecyclerView mRecyclerView;
    protected RecyclerView.OnScrollListener mOnScrollListener;

    public BaseCollectionSectionAdapter(int initialItemCount, ISectionCallback callback){
        super();
        setItemCount(initialItemCount);
        _callback = callback;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position >= getItemCount()) return;

        _itemPosition = holder.getAdapterPosition();
        ((ISectionCellViewHolder)holder).configureCell(createCellDataForPosition(position));
    }

    @Override
    public int getItemCount() {
        return _itemCount;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);

        mRecyclerView = recyclerView;
        setDefaultScrollListener();
    }

    /**
     * Clears the paging flag and, when the list shrinks, notifies the removed tail: going from 10
     * to 6 removes 4 rows starting at position 6. Growth is not notified here, so the caller must
     * notify the new rows itself.
     */
    public void setItemCount(int itemCount){
        _loadMoreItemsFinished = true;
        if(itemCount < _itemCount ) {
            notifyItemRangeRemoved(itemCount, _itemCount - itemCount);
        }

        _itemCount = itemCount;

    }

    protected void setDefaultScrollListener()
    {
        // Drops the listener from any earlier attach so that only one listener fires for this
        // adapter.
        mRecyclerView.removeOnScrollListener(mOnScrollListener);
        mOnScrollListener = new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false once the list cannot move further down, that is,
                // when the end has been reached.
                if (!recyclerView.canScrollVertically(1))
                {
                    //Stop when the last cell is bound and the list is still scrolling
                    if (supportsDataPaging() && _itemPosition >= getItemCount()) return;

                    if (_loadMoreItemsFinished && supportsDataPaging())
                    {
                        _loadMoreItemsFinished = false;

                        // request more items
                        _callback.loadMoreItems();
                    }
                }
            }
        };
        mRecyclerView.addOnScrollListener(mOnScrollListener);
    }

    protected boolean supportsDataPaging()
    {
        return false;
    }

    protected abstract IData createCellDataForPosition(int position);
}
