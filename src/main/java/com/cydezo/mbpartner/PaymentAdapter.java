/*
 * Adapts a list of DatedRecord for a list view: each row inflates payment_item_layout and fills
 * its inner elementsList with a PaymentElementAdapter built over that record's own items.
 */
package com.cydezo.mbpartner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Each page is one payment, showing its own list of elements.
 */
public class PaymentAdapter extends BaseAdapter {

    private ArrayList<DatedRecord> items;
    private Context context;

    public PaymentAdapter(ArrayList<DatedRecord> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public DatedRecord getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so an id shifts when items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row skips inflation, but its inner adapter is still replaced below, so it
        // never keeps an earlier record's elements.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.payment_item_layout, parent, false);
        }

        ListView listView = convertView.findViewById(R.id.elementsList);
        listView.setAdapter(new PaymentElementAdapter(context, getItem(position).getItems()));

        return convertView;
    }
}
