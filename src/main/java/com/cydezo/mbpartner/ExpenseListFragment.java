/*
 * Fills the inherited item list with the profile's invoices when the fragment attaches and on each
 * updateView call.
 */
package com.cydezo.mbpartner;

import android.content.Context;
import android.os.Bundle;

public class ExpenseListFragment extends BaseListFragment {

	public ExpenseListFragment() {

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Runs before onCreateView, so only the list is filled here; the adapter picks the list up
		// when it is created.
		updateView(profile);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	void updateView(UserProfile profile) {
		items.clear();
		items.addAll(profile.getInvoices());
		// The adapter only exists once the view has been created
		if(adapter != null)
		    adapter.notifyDataSetChanged();
	}
}
