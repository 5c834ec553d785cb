// Stand-in for the Umeng share SDK (com.umeng.socialize), which no Maven repository serves: the
// Weibo callback screen under the obfuscated name the app's WBShareActivity extends. With no Weibo
// client here there is never an answer to take, so the screen closes at once.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class l extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
