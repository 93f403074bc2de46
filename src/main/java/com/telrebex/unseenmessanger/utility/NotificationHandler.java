/*
 * Turns a posted status bar notification into a stored message and passes it to the rest of the
 * app. handleNotification reads the title and text extras and drops a notification that has empty
 * text, a title equal to the posting app's own label, a missing or unselected package, or
 * group-summary status. It then skips a notification already stored, splits sender and group from
 * the title, or from the body for the third listed app, saves group history and the message, and
 * broadcasts the stored row locally.
 */
package com.telrebex.unseenmessanger.utility;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.telrebex.unseenmessanger.adapter.MessageDatabase;
import com.telrebex.unseenmessanger.model.Message;

public class NotificationHandler {

    public static void handleNotification(Context context, MessageDatabase database, StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        Notification notification = sbn.getNotification();
        Bundle extras = notification.extras;

        // Missing title or text extras become empty strings, so the checks below never see null.
        String sender = AppUtils.toSafeString(extras.getCharSequence("android.title"));
        String message = AppUtils.toSafeString(extras.getCharSequence("android.text"));

        if (TextUtils.isEmpty(message))
            return;
        // A title equal to the posting app's own label is not stored as a message.
        if (AppUtils.getAppName(context, packageName).equals(sender))
            return;
        if (!AppUtils.isPackageInstalled(context, packageName))
            return;
        // Needs AppPreferences.init to have run. Only packages in the saved selection are stored.
        if (!AppPreferences.getSelectedApps().contains(packageName))
            return;

        if (NotificationCompat.isGroupSummary(notification)) {
            return;
        }

        final long createdAt = notification.when;
        String[] titleFilter = AppUtils.splitGroupTitle(sender);

        // A stored message with the same time, text and app index is skipped, so a reposted
        // notification is saved only once. The third listed app's "name: text" body is stored as
        // its text alone, so that text is looked up.
        String storedText = AppUtils.splitSenderMessage(message)[1];
        if (!AppController.allApps.get(2).equals(packageName) || storedText == null)
            storedText = message;
        if (!database.hasMessage(createdAt, storedText, AppController.AppType.indexOfPackage(packageName))) {
            String groupTitle;
            // With "Ann @ Family" the group is "Family" and the sender "Ann"; with "Bob" both are
            // "Bob".
            if (titleFilter[1] == null) {

                groupTitle = titleFilter[0];
            } else {

                groupTitle = titleFilter[1];
            }

            // For this app the title is the conversation name and the body carries "sender: text".
            // Certain status titles are dropped here, after the duplicate check.
            if (AppController.allApps.get(2).equals(packageName)) {

                if (sender.equals("Chat heads active") || sender.equals("Deleting messages..."))
                    return;

                if (sender.contains("missed voice calls"))
                    return;

                String[] senderFilter = AppUtils.splitSenderMessage(message);
                // Title "Family" with body "Ann: hi" gives sender "Ann", message "hi", group
                // "Family", and counts as a group. Body "hi" under title "Bob" keeps sender "Bob"
                // and is not a group.
                titleFilter[0] = senderFilter[1] == null ? sender : senderFilter[0];
                titleFilter[1] = senderFilter[1];
                message = senderFilter[1] == null ? message : senderFilter[1];
                groupTitle = sender;
            }

            AppUtils.logNotification(titleFilter[0], message, createdAt, groupTitle, titleFilter[1] == null ? 0 : 1, 0, AppController.AppType.indexOfPackage(packageName), 0);

            final boolean isGroup = titleFilter[1] != null;
            final int appIndex = AppController.AppType.indexOfPackage(packageName);

            // Group history is saved with a random opaque colour before the message row is
            // inserted.
            if (isGroup) {

                database.saveGroupHistory(groupTitle, titleFilter[0], AppUtils.randomColor(256), appIndex);

            }

            // The inserted row id is read straight back, so the broadcast carries the message
            // exactly as stored.
            Message data = database.getMessage(database.insertMessage(titleFilter[0], message, createdAt, groupTitle, titleFilter[1] == null ? 0 : 1, AppController.AppType.indexOfPackage(packageName)));

            // The action string and the extra key are the same text, so the receiver must use
            // both.
            Intent intent = new Intent("com.telrebex.unseenmessanger.model");

            intent.putExtra("com.telrebex.unseenmessanger.model", data);

            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public static boolean isListenerEnabled(Context context) {
        // Requires an exact package match in the enabled listener list, unlike the substring check
        // in AppUtils.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

}
