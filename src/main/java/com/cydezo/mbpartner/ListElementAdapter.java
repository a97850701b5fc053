/*
 * ArrayAdapter that hands each row to the element's createView and ignores convertView, so each
 * getView call builds a new view.
 */
package com.cydezo.mbpartner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class ListElementAdapter extends ArrayAdapter<ListElement> {

    public ListElementAdapter(Context context, int resource, ArrayList<ListElement> objects) {
        // The resource id is not used for inflation, because getView is overridden.
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).createView(getContext());
    }

}
