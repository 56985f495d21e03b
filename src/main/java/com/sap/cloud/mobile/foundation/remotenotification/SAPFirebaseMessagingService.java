package com.sap.cloud.mobile.foundation.remotenotification;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handling notifications which are coming from firebase servers. The received message is passed to the
 * callback listener set on {@link PushService}.
 */
public class SAPFirebaseMessagingService extends FirebaseMessagingService {

    private final static Logger LOGGER = LoggerFactory.getLogger(SAPFirebaseMessagingService.class);

    public final static String NOTIFICATION_ID_EXTRA = "NotificationID";
    public final static String NOTIFICATION_DATA = "NotificationData";


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String notificationId = null;

        // Created before the null check and discarded when the message is null.
        PushRemoteMessage pushRemoteMessage = new PushRemoteMessage();
        if(remoteMessage != null) {
            LOGGER.debug("From: " + remoteMessage.getFrom());
            // Null when the message has no "mobileservices.notificationId" data entry. In that
            // case no status is reported.
            notificationId = remoteMessage.getData().get("mobileservices.notificationId");


            pushRemoteMessage.setNotificationID(notificationId);
            // Copied into a HashMap because PushRemoteMessage stores that type for parceling.
            HashMap<String, String> data = new HashMap<>();
            for(Map.Entry<String,String> entry: remoteMessage.getData().entrySet()){
                data.put(entry.getKey(), entry.getValue());
            }
            pushRemoteMessage.setData(data);

            // Title and alert come from the notification payload only when the data map is empty.
            // Messages with data leave them null.
            if(remoteMessage.getData().isEmpty() && remoteMessage.getNotification() != null) {
                if(remoteMessage.getNotification().getTitle() !=null) {
                    pushRemoteMessage.setTitle(remoteMessage.getNotification().getTitle());
                }
                pushRemoteMessage.setAlert(remoteMessage.getNotification().getBody());
            }


            //Inform server that the notification has arrived to client device. Only if notification id is accessible
            if (notificationId != null && !notificationId.isEmpty()) {
                PushService.setPushMessageStatus(notificationId, PushService.NotificationStatus.RECEIVED);
            }

            handleNotification(pushRemoteMessage);
        }else {
            LOGGER.error("null message arrived!");
        }
    }

    /**
     * The onNewToken method is triggered from Firebase when there is a new token for a certain device.
     * In this particular method, the registration of the new FC-token and the application identification is updated in the backend .
     * @param token the new token
     */
    @Override
    public void onNewToken(String token) {
        LOGGER.debug("PushService token:" + token);
        // Null or empty tokens are not sent.
        if (token != null &&  !token.isEmpty()) {
            PushService.sendRegistrationToServer(token);
        }
    }

    /**
     * use the callback listener which is set by the client to handle the remote messages.
     * @param pushRemoteMessage the received message
     */
    private void handleNotification(PushRemoteMessage pushRemoteMessage) {
        // Looked up on every message, so a listener set after startup still applies.
        PushCallbackListener pushCallbackListener = PushService.getInstance().getCallbackListener();
        if (pushCallbackListener != null) {
            pushCallbackListener.onRecieve(this, pushRemoteMessage);
        }else{
            LOGGER.warn("The client did not set the callback listener to handle the push message");
        }
    }
}
