package com.telrebex.unseenmessanger.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.telrebex.unseenmessanger.R;
import com.telrebex.unseenmessanger.adapter.MessageDatabase;
import com.telrebex.unseenmessanger.adapter.NotificationAdapter;
import com.telrebex.unseenmessanger.listener.SelectionListener;
import com.telrebex.unseenmessanger.model.Message;
import com.telrebex.unseenmessanger.utility.AppController;
import com.telrebex.unseenmessanger.utility.AppUtils;

import java.util.ArrayList;

/**
 * Lists stored messages for one source package, or every app when the package is "all", and lets
 * the user select and delete them in a contextual mode. The list reloads on swipe and on
 * broadcasts carrying a new Message.
 */
public class NotificationFragments extends Fragment implements SwipeRefreshLayout.OnRefreshListener, SelectionListener {

    private static final String TAG = "NotificationFragments";

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipe_refresh_layout;

    @BindView(R.id.rv_notificationFragments)
    RecyclerView rv_notificationFragments;

    @BindView(R.id.noData)
    LinearLayout noData;

    @BindView(R.id.messages)
    TextView messages;

    NotificationAdapter adapter;

    NotificationReceiver receiver;

    MessageDatabase dao;

    String packageName;

    private ActionMode actionMode;

    private ActionModeCallback actionCallback;

    Unbinder unbinder;

    /**
     * Passed to the adapter by reference. loadNotifications refills this same list in place.
     * onResume() and the receiver replace it and hand the new list to the adapter.
     */
    ArrayList<Message> notifications = new ArrayList<>();

    /**
     * Id of the last broadcast Message handled, so a repeated broadcast of the same message does
     * not reload the list twice.
     */
    long lastNotificationId=0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.notificationfraglist, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        dao = new MessageDatabase(getActivity());

        // The "PackageName" argument picks which source app to show. "all" is treated as a special
        // name when building the empty-state text.
        packageName = getArguments().getString("PackageName");

        swipe_refresh_layout.setOnRefreshListener(this);

        // Filled before the adapter is built, so the adapter starts with the loaded list.
        loadNotifications();

        adapter = new NotificationAdapter(getActivity(), noData, messages, packageName, notifications, this);


        rv_notificationFragments.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_notificationFragments.setHasFixedSize(true);
        rv_notificationFragments.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        rv_notificationFragments.setItemAnimator(new DefaultItemAnimator());
        rv_notificationFragments.setAdapter(adapter);

        // action modes
        actionCallback = new ActionModeCallback();

        receiver = new NotificationReceiver();

        // The filter action and the Serializable extra key are the same string. This registration
        // is undone in onDestroyView().
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("com.telrebex.unseenmessanger.model"));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The empty-state text names the app, or says "All" followed by the no_result string when
        // every app is shown.
        if (notifications.size() == 0) {
            noData.setVisibility(View.VISIBLE);
            messages.setText(String.format("%s %s", packageName.equals("all") ? "All" : AppUtils.getAppName(getActivity(), packageName), getString(R.string.no_result)));
        } else {
            noData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemLongClick(int position) {
        toggleSelection(position);
    }

    @Override
    public void onDestroyView() {
        notifications.clear();
        unbinder.unbind();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the database on every onResume() call, so messages stored while the fragment
        // was away appear. The adapter is given the new list object.
        notifications=dao.getMessagesByApp(AppController.AppType.indexOfPackage(packageName));
        adapter.setNotifications(notifications);
    }

    @Override
    public void onRefresh() {
        loadNotifications();
        adapter.notifyDataSetChanged();
    }

    //    loading all notifications from database
    private void loadNotifications() {
        // Clears and refills in place so the adapter's reference stays current, then stops the
        // swipe spinner.
        notifications.clear();
        notifications.addAll(dao.getMessagesByApp(AppController.AppType.indexOfPackage(packageName)));
        swipe_refresh_layout.setRefreshing(false);


    }

    @Override
    public void onItemClick(int position) {
        toggleSelection(position);

    }

    private void toggleSelection(int position) {
        // The first selection starts the contextual mode. actionMode is set back to null only in
        // the callback's onDestroyActionMode method.
        if (actionMode == null)
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionCallback);

        updateSelectionTitle(position);
    }

    private void updateSelectionTitle(int position) {
        adapter.toggleSelection(position);
        int size = adapter.getSelectedCount();
        // With no item left selected, the mode is finished. Otherwise setTitle() gets the count
        // text, e.g. "3 Items Selected".
        if (size == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(size + " Items Selected");
            actionMode.invalidate();
        }
    }

    private void deleteSelected() {
        adapter.deleteSelected();
    }

    /**
     * Broadcast for receiving the notification at realtime
     */
    public class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Message message = (Message) intent.getSerializableExtra("com.telrebex.unseenmessanger.model");
            // Duplicate ids are ignored. lastNotificationId is updated before the action and app
            // checks, so a message that fails them still counts as handled.
            if (message.getId() != lastNotificationId) {
                lastNotificationId = message.getId();
                // Only a message whose app type matches this fragment's package, or the package
                // name "all", triggers a reload.
                if (intent.getAction().equals("com.telrebex.unseenmessanger.model") && (AppController.AppType.indexOfPackage(packageName) == message.getAppId() || packageName.equals("all"))) {
                        notifications.clear();
                        notifications=dao.getMessagesByApp(AppController.AppType.indexOfPackage(packageName));
                        adapter.setNotifications(notifications);
                        // Re-sends the same message under the innermodel action for other
                        // receivers.
                        Intent in = new Intent("com.telrebex.unseenmessanger.innermodel");
                        in.putExtra("com.telrebex.unseenmessanger.innermodel", message);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(in);
                }
            }
        }
    }

    private class ActionModeCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // inflate contextual menu
            mode.getMenuInflater().inflate(R.menu.feature_menu, menu);
            // Swipe refresh is off while items are selected and is turned back on when the mode is
            // torn down. This stops a reload from shifting positions under a selection.
            swipe_refresh_layout.setEnabled(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu needs no change after inflation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    // delete all the selected messages
                    deleteSelected();
                    mode.finish();
                    return true;

                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Tear-down path: clears the selection, re-enables swipe and nulls actionMode, so the
            // next toggle starts a new mode.
            adapter.clearSelection();
            swipe_refresh_layout.setEnabled(true);
            actionMode = null;
            rv_notificationFragments.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }
}
