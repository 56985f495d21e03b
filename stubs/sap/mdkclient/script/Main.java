// Stand-in for the absent JavaScript bundle's main module: registers the script side of the app's classes.
package sap.mdkclient.script;

import com.pelmeria.Runtime;

import sap.mdkclient.MDKAndroidActivity;
import sap.mdkclient.MDKAndroidApplication;

public class Main implements Runnable {
    @Override
    public void run() {
        // ./application.js: the application keeps Android's behaviour.
        Runtime.register(MDKAndroidApplication.class, app -> (method, args) -> Runtime.callSuper(app, method, args));
        // ./vendor.js: the activity shows the first page.
        Runtime.register(MDKAndroidActivity.class, activity -> new ActivityScript((MDKAndroidActivity) activity));
    }
}
