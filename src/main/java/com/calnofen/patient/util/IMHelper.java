/*
 * Wraps the Hyphenate chat SDK (EMClient) and its EaseUI layer. A lazily created singleton holds
 * the call-state flags, while static helpers expose EaseUI's notifier and activity stack.
 * registerMessageListener attaches a listener that raises notifications for incoming messages when
 * no activity is in the foreground, and stores a local notice for each recalled message.
 * setEaseUIProviders sets how notification text is built and which screen a tap opens; it reads
 * isVideoCalling and isVoiceCalling each time an intent is built. Other helpers turn on push
 * alerts for calls to offline users and ask for notification permission when OPPO push is active.
 */
package com.calnofen.patient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.heytap.msp.push.HeytapPushManager;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.push.EMPushHelper;
import com.hyphenate.push.EMPushType;
import com.calnofen.patient.R;
import com.calnofen.patient.ui.MainActivity;
import com.calnofen.patient.ui.chat.VideoCallActivity;
import com.calnofen.patient.ui.chat.VoiceCallActivity;

import java.util.List;

/**
 * 环信 IM 工具类
 */
public class IMHelper {

    /**
     * Created on the first getInstance() call; getInstance is synchronized so concurrent first
     * calls still get the same object.
     */
    private static IMHelper instance;

    private static LocalBroadcastManager broadcastManager;

    /**
     * Public and static so the listener can be reached outside this class; each
     * registerMessageListener call replaces this reference and adds the new listener to the chat
     * manager.
     */
    public static EMMessageListener messageListener;

    /**
     * Read each time a notification's launch intent is built; video is checked first, so it wins
     * if both are true.
     */
    public boolean isVideoCalling;
    public boolean isVoiceCalling;

    public static synchronized IMHelper getInstance() {
        if (instance == null) {
            instance = new IMHelper();
        }
        return instance;
    }

    /**
     * 是否登录成功过
     *
     * @return boolean
     */
    public boolean isLoggedIn() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    /**
     * 获取消息通知工具类
     *
     * @return EaseNotifier
     */
    public static EaseNotifier getNotifier() {
        return EaseUI.getInstance().getNotifier();
    }


    /**
     * Pairs with popActivity; EaseUI's activity list is what hasForegroundActivies checks in the
     * listener below.
     */
    public static void pushActivity(Activity activity) {
        EaseUI.getInstance().pushActivity(activity);
    }


    public static void popActivity(Activity activity) {
        EaseUI.getInstance().popActivity(activity);
    }

    /**
     * 设置全局事件监听
     */
    public static void registerMessageListener(final Context context) {
        messageListener = new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    // Notifies only when EaseUI tracks no foreground activity.
                    if (!EaseUI.getInstance().hasForegroundActivies()) {
                        getNotifier().notify(message);
                    }
                }
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    // The cast requires every message here to carry a command body; any other body
                    // type throws.
                    EMCmdMessageBody cmdMessageBody = (EMCmdMessageBody) message.getBody();
                    cmdMessageBody.action();
                }
            }

            @Override
            public void onMessageRead(List<EMMessage> messages) {
            }

            @Override
            public void onMessageDelivered(List<EMMessage> messages) {
            }

            @Override
            public void onMessageRecalled(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    // When a recalled group message had mentioned this user, that group's pending
                    // mention is also cleared.
                    if (message.getChatType() == EMMessage.ChatType.GroupChat
                            && EaseAtMessageHelper.get().isAtMeMsg(message)) {
                        EaseAtMessageHelper.get().removeAtMeGroup(message.getTo());
                    }
                    // Builds a local, already-read text notice in place of the recalled message.
                    // It copies sender, receiver, chat type and the original timestamp as both
                    // message and local time, so it sorts where the original was. It is tagged
                    // with the message_recall attribute.
                    EMMessage msgNotification = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                    EMTextMessageBody txtBody = new EMTextMessageBody(String.format(context.getString(R.string.msg_recall_by_user), message.getFrom()));
                    msgNotification.addBody(txtBody);
                    msgNotification.setFrom(message.getFrom());
                    msgNotification.setTo(message.getTo());
                    msgNotification.setUnread(false);
                    msgNotification.setMsgTime(message.getMsgTime());
                    msgNotification.setLocalTime(message.getMsgTime());
                    msgNotification.setChatType(message.getChatType());
                    msgNotification.setAttribute("message_recall", true);
                    msgNotification.setStatus(EMMessage.Status.SUCCESS);
                    // Saved to local storage only; nothing is sent.
                    EMClient.getInstance().chatManager().saveMessage(msgNotification);
                }
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {

            }
        };
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * 设置通知栏消息的显示内容与跳转
     *
     * @param context 上下文
     */
    public void setEaseUIProviders(final Context context) {

        // Replaces the provider on EaseUI's shared notifier, so the settings below apply to every
        // later notification.
        EaseUI.getInstance().getNotifier()
                .setNotificationInfoProvider(new EaseNotifier.EaseNotificationInfoProvider() {

                    @Override
                    public String getTitle(EMMessage message) {
                        //修改标题,这里使用默认
                        return null;
                    }

                    @Override
                    public int getSmallIcon(EMMessage message) {
                        //设置小图标，这里为默认
                        return 0;
                    }

                    @Override
                    public String getDisplayedText(EMMessage message) {
                        // 设置状态栏的消息提示，可以根据message的类型做相应提示
                        String ticker = EaseCommonUtils.getMessageDigest(message, context);
                        // Text messages have bracketed two- or three-character tokens rewritten to
                        // [表情], so "hi[ab]" shows as "hi[表情]".
                        if (message.getType() == EMMessage.Type.TXT) {
                            ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
                        }
                        // Uses the nickname when user info exists, else the raw sender id; a
                        // message that mentions this user gets the mention template instead of
                        // sender plus text.
                        EaseUser user = EaseUserUtils.getUserInfo(message.getFrom());
                        if (user != null) {
                            if (EaseAtMessageHelper.get().isAtMeMsg(message)) {
                                return String.format(context.getString(R.string.at_your_in_group), user.getNickname());
                            }
                            return user.getNickname() + ": " + ticker;
                        } else {
                            if (EaseAtMessageHelper.get().isAtMeMsg(message)) {
                                return String.format(context.getString(R.string.at_your_in_group), message.getFrom());
                            }
                            return message.getFrom() + ": " + ticker;
                        }
                    }

                    @Override
                    public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
                        return null; //default
                    }

                    @Override
                    public Intent getLaunchIntent(EMMessage message) {
                        // 设置点击通知栏跳转事件

                        Intent intent = new Intent(context, MainActivity.class);
                        // Defaults to the main screen; the video call screen is chosen over the
                        // voice one when both flags are true.
                        if (isVideoCalling) {
                            intent = new Intent(context, VideoCallActivity.class);
                        } else if (isVoiceCalling) {
                            intent = new Intent(context, VoiceCallActivity.class);
                        }
                        return intent;
                    }
                });
    }

    /**
     * 离线推送设置
     */
    public static void setCallOptions() {
        // 对方离线时发送通话推送提醒
        EMClient.getInstance().callManager().getCallOptions().setIsSendPushIfOffline(true);
    }

    /**
     * 请求权限
     */
    public void showNotificationPermissionDialog() {
        //若当前设置OPPO推送,并且手机支持OPPO推送,则申请通知权限
        if(EMPushHelper.getInstance().getPushType()== EMPushType.OPPOPUSH && HeytapPushManager.isSupportPush()){
            //动态申请通知权限
            HeytapPushManager.requestNotificationPermission();
        }
    }
}
