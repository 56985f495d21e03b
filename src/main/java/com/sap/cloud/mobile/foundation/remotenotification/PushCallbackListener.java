package com.sap.cloud.mobile.foundation.remotenotification;

import android.content.Context;

/**
 * Called once for each message that SAPFirebaseMessagingService receives, after it has been copied
 * into a PushRemoteMessage.
 */
public interface PushCallbackListener {

   /**
    * Handling message callback The implementors of this functional interface will handle the delivered message from server
    *
    * @param context the context of the call
    * @param remoteMessage the payload messages delivered by the Firebase server
    */
    @Deprecated
    void onRecieve(Context context, PushRemoteMessage remoteMessage);

}
