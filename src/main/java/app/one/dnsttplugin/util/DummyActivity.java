/*
 * An activity that finishes as soon as it is created, so launching it shows nothing.
 */
package app.one.dnsttplugin.util;

import android.app.Activity;
import android.os.Bundle;

/** @noinspection unused*/
public class DummyActivity extends Activity{
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        finish();
    }
    
}
