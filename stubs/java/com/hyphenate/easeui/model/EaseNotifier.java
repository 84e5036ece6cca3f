package com.hyphenate.easeui.model;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.utils.EaseCommonUtils;

/**
 * Stand-in for Easemob's easeui notifier (com.hyphenate.easeui, not served): posts a message or a
 * call as a notification through Android's NotificationManager, with the texts and the screen the
 * app's provider gives.
 */
public class EaseNotifier {
    private static final String CHANNEL = "im";
    private final Context context;
    private final NotificationManager manager;
    private EaseNotificationInfoProvider provider;
    private int nextId = 1;

    public EaseNotifier(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "消息", NotificationManager.IMPORTANCE_HIGH));
        }
    }

    public void setNotificationInfoProvider(EaseNotificationInfoProvider provider) {
        this.provider = provider;
    }

    /**
     * Posts without sound or vibration here; easeui's notifier also plays a tone and vibrates.
     */
    public void notify(EMMessage message) {
        String title = provider == null ? null : provider.getTitle(message);
        String text = provider == null ? null : provider.getDisplayedText(message);
        Intent intent = provider == null ? null : provider.getLaunchIntent(message);
        int icon = provider == null ? 0 : provider.getSmallIcon(message);
        if (intent == null) intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        post(intent, title != null ? title : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(),
                text != null ? text : message.getFrom() + ": " + EaseCommonUtils.getMessageDigest(message, context), icon);
    }

    public void notify(Intent intent, String title, String body) {
        post(intent, title, body, 0);
    }

    private void post(Intent intent, String title, String body, int icon) {
        PendingIntent pending = PendingIntent.getActivity(context, nextId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Each post takes a new id here, so notifications pile up instead of one replacing the
        // last as in easeui.
        manager.notify(nextId++, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build());
    }

    public interface EaseNotificationInfoProvider {
        String getTitle(EMMessage message);

        int getSmallIcon(EMMessage message);

        String getDisplayedText(EMMessage message);

        String getLatestText(EMMessage message, int fromUsersNum, int messageNum);

        Intent getLaunchIntent(EMMessage message);
    }
}
