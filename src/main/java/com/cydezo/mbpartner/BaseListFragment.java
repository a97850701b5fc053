/*
 * Base for list screens. It owns the items list that subclasses fill, and on view creation binds
 * that same list to a ListElementAdapter inside a swipe-to-refresh layout whose refresh callback
 * goes to this fragment.
 */
package com.cydezo.mbpartner;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

public class BaseListFragment extends AbstractProfileFragment {
    /**
     * Assigned once in the constructor. The adapter from onCreateView wraps this same list, so
     * updates must change its contents rather than replace it.
     */
    protected ArrayList<ListElement> items;
    /**
     * Null until onCreateView runs, which is why subclasses check it before notifying.
     */
    protected ListElementAdapter adapter;

    public BaseListFragment() {
        items = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.list_layout, container, false);

        ListView list = rootView.findViewById(R.id.list);

        // Resource id 0 is passed because ListElementAdapter.getView builds each row from the
        // element itself.
        adapter = new ListElementAdapter(getContext(), 0, items);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        refreshLayout = rootView.findViewById(R.id.swipe);
        refreshLayout.setOnRefreshListener(this);

        return rootView;
    }

    @Override
    void updateView(UserProfile profile) {

    }
}
