/*
 * Fills the item list it inherits from BaseListFragment with the profile's operations when the
 * fragment attaches, and again on each updateView call.
 */
package com.cydezo.mbpartner;

import android.content.Context;

public class AccountListFragment extends BaseListFragment {

    public AccountListFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        updateView(profile);
    }

    @Override
    void updateView(UserProfile profile) {
        items.clear();
        items.addAll(profile.getOperations());
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }
}
