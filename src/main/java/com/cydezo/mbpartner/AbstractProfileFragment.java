/*
 * Base for fragments that show a UserProfile and refresh it by swipe. onAttach reads the stored
 * user id, builds the DataSyncClient with this fragment as its callback and loads the cached
 * profile. The sync callbacks then drive the spinner and hand a fetched profile to the subclass's
 * updateView. Each callback calls refreshLayout, so a subclass has to assign it before any sync
 * can report.
 */
package com.cydezo.mbpartner;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class AbstractProfileFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener , DataSyncClient.SyncCallback  {
    protected SwipeRefreshLayout refreshLayout;
    protected DataSyncClient presenter;
    private String userId;
    protected UserProfile profile;

    abstract void updateView(UserProfile profile);

    @Override
    public void onSyncStarted()  {
        refreshLayout.setRefreshing(true);
    }


    @Override
    public void onSyncCompleted(UserProfile result) {
        Log.d("MBPlog", "update success");
        updateView(result);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onSyncFailed() {
        Log.d("MBPlog", "update failure");
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onSyncError(String error) {
        Log.d("MBPlog", error);
        refreshLayout.setRefreshing(false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // With no stored id the client is built with "0".
        userId = settings.getString("id", "0");

        presenter = new DataSyncClient(this, this.getContext(), userId);
        profile = UserProfile.loadFromFile(this.getContext());
    }

    @Override
    public void onRefresh() {
        presenter.fetchData();
    }

    /**
     * Unlike onRefresh, this checks presenter, which exists only once onAttach has run.
     */
    public void reload() {
        if(presenter != null)  {
            presenter.fetchData();
        }
    }


}
