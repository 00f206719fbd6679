/*
 * Keeps a running row count from the inserts and removals an adapter announces, so check() fails
 * when the adapter's reported count drifts from what it notified.
 */
package com.obvotra.Professionfkmgchart;

import android.support.v7.widget.RecyclerView;

import static org.junit.Assert.assertEquals;

/** Adds up the inserts and removals an adapter announces, to hold against the count it reports. */
final class Notified extends RecyclerView.AdapterDataObserver {
    private final RecyclerView.Adapter<?> adapter;
    /**
     * Starts at the adapter's count when registered; only insert and removal announcements move
     * it, and onChanged resyncs it.
     */
    private int count;

    Notified(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
        count = adapter.getItemCount();
        adapter.registerAdapterDataObserver(this);
    }

    @Override
    public void onChanged() {
        count = adapter.getItemCount();
    }

    @Override
    public void onItemRangeInserted(int start, int n) {
        count += n;
    }

    @Override
    public void onItemRangeRemoved(int start, int n) {
        count -= n;
    }

    void check() {
        assertEquals("rows the adapter announced", adapter.getItemCount(), count);
    }
}
