/*
 * Handles an incoming-call broadcast by reading the caller (`from`) and call type from the intent
 * extras. It then either posts a notification or opens the call screen directly. Both paths lead
 * to the same video or voice call activity, with the caller name and an incoming flag attached.
 */
package com.calnofen.patient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.hyphenate.util.EMLog;
import com.hyphenate.util.EasyUtils;
import com.calnofen.patient.ui.chat.VideoCallActivity;
import com.calnofen.patient.ui.chat.VoiceCallActivity;
import com.calnofen.patient.util.IMHelper;

public class CallReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calls are ignored entirely while the IM helper reports no logged-in user, so nothing is
        // shown or logged.
        if(!IMHelper.getInstance().isLoggedIn()){
            return;
        }

        String from = intent.getStringExtra("from");
        String type = intent.getStringExtra("type");
        //判断app是否在后台
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !EasyUtils.isAppRunningForeground(context)){
            String title = null;
            String body = null;
            Intent callIntent = null;
            //通过通知提示来电
            if("video".equals(type)){
                callIntent = new Intent(context, VideoCallActivity.class);
                title = "安康助手";
                body = "您收到一个视频请求";
            }else{
                callIntent = new Intent(context, VoiceCallActivity.class);
                title = "安康助手";
                body = "您收到一个语音请求";
            }
            // NEW_TASK is required because the intent is launched from a receiver context, not
            // from an activity.
            callIntent.putExtra("username", from)
                    .putExtra("isComingCall", true)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IMHelper.getNotifier().notify(callIntent, title, body);
        }else{
            //直接跳铃声或聊天界面
            startTargetActivity(context, from, type);
        }
        EMLog.d("CallReceiver", "app received a incoming call");
    }

    /**
     * Uses the same routing as the notification branch: "video" opens the video call screen and
     * anything else the voice one, each marked as an incoming call.
     */
    private void startTargetActivity(Context context, String username, String type) {

        if("video".equals(type)){
            context.startActivity(new Intent(context, VideoCallActivity.class).putExtra("username", username)
                            .putExtra("isComingCall", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }else{
            context.startActivity(new Intent(context, VoiceCallActivity.class).putExtra("username", username)
                    .putExtra("isComingCall", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
