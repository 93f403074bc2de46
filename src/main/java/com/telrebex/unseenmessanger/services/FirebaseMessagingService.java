/*
 * Turns incoming cloud data messages into system notifications, choosing the kind from the "type"
 * entry of the data map. A "notification" message is shown at once as text. An "image" message
 * first downloads a bitmap on the calling thread and shows it in big-picture style. A "promotion"
 * message downloads its icon in an AsyncTask and posts the notification from onPostExecute. All
 * three post under notification id 0, so each new one replaces the last one this service showed. A
 * tap opens MainActivity or a store page.
 */
package com.telrebex.unseenmessanger.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.firebase.messaging.RemoteMessage;
import com.telrebex.unseenmessanger.R;
import com.telrebex.unseenmessanger.activity.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    /**
     * Static, so it is shared by every instance of this service in the process; it holds the body
     * of the most recent plain-text notification. counter is set back to 0 on every incoming
     * message.
     */
    static String lastMessage = "";
    String messageType;
    static int counter = 0;

    private void showNotification(String title, String body) {

        Intent intent = new Intent(this,MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_ONE_SHOT gives a pending intent that can be sent only once.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_ONE_SHOT);


        // Only the plain-text path records its body here; picture and promotion notifications
        // leave it as it was.
        lastMessage =  body;


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification.Builder notificationBuilder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(body)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(resultPendingIntent)
                .setStyle(new Notification.BigTextStyle()
                        .bigText(body))
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.logo));

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 , notificationBuilder.build());
    }

    private void showPictureNotification(String body, String title ,Bitmap bm ,String actionUrl){

        PendingIntent pendingIntent;
        // An actionUrl containing "com." is treated as a package name and opens its store page.
        // Any other value, or none, opens MainActivity.
        if (actionUrl != null && actionUrl.contains("com.")){
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + actionUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        }else{
            Intent intent = new Intent(this,MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            pendingIntent =
                    PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_ONE_SHOT);

        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification.Builder notificationBuilder =  new Notification.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.logo))
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new Notification.BigPictureStyle().bigPicture(bm))
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 , notificationBuilder.build());
    }

    private void showPromotionNotification(String title, String body ,Bitmap bm ,String actionUrl){
        // Here actionUrl is the "package" entry handed over by ImageDownloadTask, and there is no
        // "com." check, so a promotion always opens a store page.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + actionUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);


        Intent dismissIntent = new Intent("NOTIFICATION");
        dismissIntent.putExtra("id",actionUrl);
        PendingIntent.getBroadcast(this, 0, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification.Builder notificationBuilder =  new Notification.Builder(this)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(body)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setPriority(Notification.PRIORITY_MAX)
                .setStyle(new Notification.BigTextStyle()
                        .bigText(body))
                .setLargeIcon(bm)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

    }

    @SuppressLint("WrongThread")
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        counter = 0;
        // The type and every other value are read from the data payload map, so a missing entry
        // comes back as null.
        messageType = remoteMessage.getData().get("type");

        // Types other than the three below, or no type, show nothing.
        if (messageType == null)
            return;
        // The null check above is needed because switching on a null String throws
        // NullPointerException.
        switch (messageType){

            case "notification":
                showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"));
                break;

            case "promotion":
                new ImageDownloadTask(FirebaseMessagingService.this, remoteMessage.getData().get("title"), remoteMessage.getData().get("message"), remoteMessage.getData().get("icon"), remoteMessage.getData().get("package")).execute();
                break;

            case "image":
                // Note the argument order: the "message" entry is passed first as body, then
                // "title". The bitmap is fetched from the URL in the "package" entry, and "url"
                // decides what a tap opens. downloadBitmap finishes before the notification is
                // built.
                showPictureNotification(remoteMessage.getData().get("message") , remoteMessage.getData().get("title"),
                        downloadBitmap(remoteMessage.getData().get("package")) , remoteMessage.getData().get("url"));
                break;
        }
    }

    /**
     * doInBackground runs on a worker thread and onPostExecute on the main thread, so the download
     * stays off the main thread while the notification is posted from the main thread. The
     * constructor stores all the values the notification needs.
     */
    private class ImageDownloadTask extends AsyncTask<String ,Void ,Bitmap> {
        String title ,message, imageUrl ,packageName ;
        Context context ;

        public ImageDownloadTask(Context context, String title, String message, String imageUrl, String packageName){
            this.context = context;
            this.title = title;
            this.message = message;
            this.imageUrl = imageUrl;
            this.packageName = packageName;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // execute() is called with no arguments, so params is empty and the values come from
            // the fields.
            return downloadImage(params);
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            showImage(image);
        }

        /**
         * Downloads the promotion icon from {@link #imageUrl}; the arguments are not used.
         * @return the decoded bitmap, or null if the download failed
         */
        protected Bitmap downloadImage(String... params){
            Bitmap bitmap = null ;
            try {

                // MalformedURLException and IOException are printed and leave bitmap null, so the
                // promotion is still shown, without a large icon.
                URL url = new URL("https:"+imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap ;
        }

        /**
         * Shows the promotion notification with the downloaded icon.
         * @param image the downloaded icon, may be null
         */
        protected void showImage(Bitmap image){
            super.onPostExecute(image);
            showPromotionNotification( title, message, image , packageName);
        }

    }

    /**
     * Fetches and decodes an image on the calling thread. Any exception, such as a missing or
     * malformed URL, is printed and yields null; decodeStream can also return null for data it
     * cannot decode.
     */
    public Bitmap downloadBitmap(String url) {
        try {

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();

            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
