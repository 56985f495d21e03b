// Stand-in for the script side of sap.mdkclient.MDKAndroidActivity (absent JavaScript, ./vendor.js): each lifecycle
// call runs Android's implementation, and onCreate shows the first page.
package sap.mdkclient.script;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmeria.Runtime;

import sap.mdkclient.MDKAndroidActivity;
import sap.mdkclient.R;

public class ActivityScript implements Runtime.Script {
    private final MDKAndroidActivity activity;

    public ActivityScript(MDKAndroidActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object call(String method, Object[] args) {
        Object result = Runtime.callSuper(activity, method, args);
        if (method.equals("onCreate") && args.length == 1) {
            // Once the client pages build (they wait for issue 10): new FirstPage(activity).create()
            activity.setContentView(firstPage());
        }
        return result;
    }

    private LinearLayout firstPage() {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity);
        title.setText(R.string.app_name);
        page.addView(title);
        return page;
    }
}
