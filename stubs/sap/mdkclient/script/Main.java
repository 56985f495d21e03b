// Stand-in for the absent JavaScript bundle's main module: registers the script side of the app's classes.
package sap.mdkclient.script;

import com.tns.Runtime;
import com.sap.cloud.mobile.foundation.authentication.AppLifecycleCallbackHandler;

import sap.mdkclient.MDKAndroidActivity;
import sap.mdkclient.MDKAndroidApplication;

public class Main implements Runnable {
    @Override
    public void run() {
        // ./application.js: the application keeps Android's behaviour and, once created, lets the SDK track its
        // activities (the foreground activity the sign-in screens start from, foreground/background events).
        Runtime.register(MDKAndroidApplication.class, app -> (method, args) -> {
            Object result = Runtime.callSuper(app, method, args);
            if (method.equals("onCreate")) {
                ((MDKAndroidApplication) app).registerActivityLifecycleCallbacks(AppLifecycleCallbackHandler.getInstance());
            }
            return result;
        });
        // ./vendor.js: the activity shows the first page.
        Runtime.register(MDKAndroidActivity.class, activity -> new ActivityScript((MDKAndroidActivity) activity));
    }
}
