package com.sap.cloud.mobile.foundation.authentication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * This Android Activity class redirects a Intent called with a URI to the class OAuth2AuthorizationActivity to try
 * and communicate the access token through the UI message queue.
 *
 * This class is closed upon completion.
 *
 * Example Manifest entry:
 * <activity
 *   android:name="com.sap.cloud.mobile.foundation.authentication.OAuth2RedirectActivity"
 *   android:launchMode="singleTask">
 *   <intent-filter>
 *     <action android:name="android.intent.action.VIEW" />
 *     <category android:name="android.intent.category.DEFAULT" />
 *     <category android:name="android.intent.category.BROWSABLE" />
 *     <data
 *       android:scheme="com.myhost.myapp" />
 *   </intent-filter>
 * </activity>
 */
public class OAuth2RedirectActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forwards the redirect URI, with the authorization response in it, to
        // OAuth2AuthorizationActivity.
        Intent intent = OAuth2AuthorizationActivity.createResponseIntent(this, getIntent().getData());
        startActivity(intent);
        // Finishing right away keeps this relay activity off the back stack.
        finish();
    }

}
