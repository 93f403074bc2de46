/*
 * Shows the stored messages of one chat in a list under a banner ad, and appends new messages that
 * arrive over a local broadcast. The chat comes from the Message in the "sendModel" extra. Its key
 * is the app index plus either the title (type 0) or the group name (any other type). onCreate
 * builds that key, loads the matching rows from MessageDatabase into the adapter's list, and
 * registers InnerModelReceiver, which onDestroy unregisters. The receiver accepts a broadcast
 * message only when it has the same key. The single menu item opens the app the chat came from.
 */
package com.telrebex.unseenmessanger.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telrebex.unseenmessanger.R;
import com.telrebex.unseenmessanger.adapter.ChatAdapter;
import com.telrebex.unseenmessanger.adapter.MessageDatabase;
import com.telrebex.unseenmessanger.model.Message;
import com.telrebex.unseenmessanger.utility.AppController;
import com.telrebex.unseenmessanger.utility.AppUtils;

import java.util.ArrayList;

public class CustomActivity extends AppCompatActivity {

    /**
     * Log tag used by the receiver's diagnostic lines.
     */
    private static final String TAG = CustomActivity.class.getSimpleName();
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipe_refresh_layout;
    @BindView(R.id.ll_background)
    RelativeLayout ll_background;
    @BindView(R.id.rv_notificationFragments)
    RecyclerView recyclerView;
    @BindView(R.id.adView)
    AdView adView;
    Intent intent;
    MessageDatabase database;
    ChatAdapter chatAdapter;
    /**
     * Index into AppController.AppType.values(); the menu title, the launch action and the
     * receiver filter all use it.
     */
    int appIndex;
    /**
     * Chat key taken from the title or the group name, depending on chatType; the receiver
     * compares incoming messages against it.
     */
    String chatTitle;
    /**
     * Kept so onDestroy can unregister the same instance that onCreate registered.
     */
    InnerModelReceiver receiver;
    /**
     * Backing list handed to ChatAdapter; it is filled from the database once, in onCreate.
     */
    ArrayList<Message> messages = new ArrayList<>();
    /**
     * Id of the last broadcast message seen. Because it starts at 0, a first broadcast whose
     * message id is 0 is ignored.
     */
    private long lastMessageId = 0;
    /**
     * 0 selects the title as the chat key; any other value selects the group name.
     */
    private int chatType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificationfraglist);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Swipe-to-refresh is switched off, so pulling the list down does nothing on this screen.
        swipe_refresh_layout.setEnabled(false);
        // Load an ad into the AdMob banner view.

        if (AppUtils.isNetworkAvailable(this)) {
            // An ad is requested only while a network is available; otherwise the banner is set to
            // GONE so it takes no space. The test-device ids mark devices that receive test ads.
            adView.loadAd(
                    new AdRequest.Builder()
                            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                            .addTestDevice("0889635FAEEFBF7A4805C85D27A4AB92")
                            .build()
            );
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }

        database = new MessageDatabase(this);
        // The background drawable is set in code on the root layout.
        ll_background.setBackgroundResource(R.drawable.bg);
        intent = getIntent();
        // The "sendModel" extra is required; without it getType() throws a
        // NullPointerException.
        Message sendModel = (Message) intent.getSerializableExtra("sendModel");
        chatType = sendModel.getType();
        // For example, type 0 with title "Ann" gives the key "Ann", and type 1 with group name
        // "Team" gives "Team". The receiver must derive its key the same way, or live messages
        // won't match.
        chatTitle = chatType == 0 ? sendModel.getTitle() : sendModel.getGroupName();
        appIndex = sendModel.getAppId();

        // Loads only the rows for this chat key, title or group name plus type and app index,
        // before the adapter is created.
        messages.addAll(database.findMessages(chatTitle, chatType, appIndex));
        getSupportActionBar().setTitle(chatTitle);


        chatAdapter = new ChatAdapter(this, messages);
        // reverseLayout is true, so the list is laid out from the bottom and item 0 sits at the
        // bottom of the screen.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(chatAdapter);
        receiver = new InnerModelReceiver();
        // The action string must match the one the receiver checks and the extra key it reads,
        // because all three are the same literal.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.telrebex.unseenmessanger.innermodel"));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds one item with id Menu.NONE, which onOptionsItemSelected relies on. Its title is the
        // label of the package for appIndex, and it is always shown as an action.
        menu.add(Menu.NONE, Menu.NONE, Menu.NONE,
                AppUtils.getAppName(this, AppController.AppType.values()[appIndex].getPackageName()))
                .setIcon(R.drawable.ic_open_in_new_black_24dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner and unregisters the receiver, pairing the registration made in
        // onCreate.
        adView.destroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Menu.NONE is the id given to the single item added in onCreateOptionsMenu, so it
            // opens the source app.
            case Menu.NONE:
                AppUtils.launchApp(this, AppController.AppType.values()[appIndex].getPackageName());
                break;
            // The Up arrow enabled in onCreate behaves like Back.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the banner while the activity is paused; onResume resumes it.
        adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adView.resume();
    }


    /**
     * Inner class, so it reads appIndex and chatTitle and adds to the activity's adapter.
     */
    public class InnerModelReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The message travels under an extra whose key is the same string as the action.
            Message innerModel = (Message) intent.getSerializableExtra("com.telrebex.unseenmessanger.innermodel");
            Log.e(TAG, "TARGETTING onReceive: CHAT  " + innerModel.getId() + " TEMP : " + lastMessageId);
            // Drops a broadcast whose id equals the previous one; for example, ids 5, 5, 6 add 5
            // once and then 6. lastMessageId is updated before the chat check, so a message for
            // another chat still counts as the last one seen.
            if (innerModel.getId() != lastMessageId) {
                lastMessageId = innerModel.getId();
                if (intent.getAction().equals("com.telrebex.unseenmessanger.innermodel")) {
                    Log.e(TAG, "onReceive: ");
                    // Uses the same key rule as onCreate. With appIndex 1 and chatTitle "Team", a
                    // group-type message from app 1 with group name "Team" is added, while a
                    // direct message titled "Team" from app 2 is not.
                    if (appIndex == innerModel.getAppId() && chatTitle.equals(innerModel.getType() == 0 ? innerModel.getTitle() : innerModel.getGroupName())) {
                        Log.e(TAG, " TARGETTING onReceive: IN ");
                        chatAdapter.addMessage(innerModel);
                    }
                }
            }
        }
    }

}
