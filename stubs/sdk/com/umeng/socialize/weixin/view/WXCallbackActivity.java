// Stand-in for Umeng's WXCallbackActivity, which handles WeChat's share and sign-in callbacks.
// Umeng's service is not rebuilt here: the activity finishes as soon as it has started.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
