/*
 * Contract for a data source that supplies item views by index, an item count, a view for empty
 * slots, and registration of DataSetObservers told when its data changes.
 */
package com.lanrelio.nursingclient.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter
{
    View getItem(int index, View convertView, ViewGroup parent);

    int getItemsCount();

    View getEmptyItem(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
