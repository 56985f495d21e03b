// Stand-in for the script side of sap.mdkclient.MDKAndroidActivity (absent JavaScript, ./vendor.js): each lifecycle
// call runs Android's implementation, and onCreate shows the first page.
package sap.mdkclient.script;

import com.tns.Runtime;

import sap.mdkclient.MDKAndroidActivity;

public class ActivityScript implements Runtime.Script {
    private final MDKAndroidActivity activity;

    public ActivityScript(MDKAndroidActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object call(String method, Object[] args) {
        Object result = Runtime.callSuper(activity, method, args);
        if (method.equals("onCreate") && args.length == 1) {
            activity.setContentView(new FirstPage(activity).create());
        }
        return result;
    }
}
