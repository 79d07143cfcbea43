/*
 * Activity that receives WeChat callbacks, with all behaviour inherited from WXCallbackActivity.
 */
package com.mivanix.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
