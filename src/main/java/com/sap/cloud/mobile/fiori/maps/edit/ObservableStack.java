package com.sap.cloud.mobile.fiori.maps.edit;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack that tells its listener of every push, pop and clear.
 */
public class ObservableStack<E> {
    private final List<E> mItems = new ArrayList<>();
    private OnStackChangedListener mListener;

    public interface OnStackChangedListener {
        void stackChanged(ObservableStack stack);
    }

    public void setStackChangedListener(OnStackChangedListener listener) {
        mListener = listener;
    }

    /**
     * @return the top element, or null when the stack is empty
     */
    public E peek() {
        return mItems.isEmpty() ? null : mItems.get(mItems.size() - 1);
    }

    /**
     * @return the top element, which is removed; null when the stack is empty
     */
    public E pop() {
        if (mItems.isEmpty()) {
            return null;
        }
        E item = mItems.remove(mItems.size() - 1);
        changed();
        return item;
    }

    public void push(E item) {
        mItems.add(item);
        changed();
    }

    public void clear() {
        mItems.clear();
        changed();
    }

    public int size() {
        return mItems.size();
    }

    private void changed() {
        if (mListener != null) {
            mListener.stackChanged(this);
        }
    }
}
