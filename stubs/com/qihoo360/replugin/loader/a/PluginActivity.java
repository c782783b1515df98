// Stand-in for RePlugin's plug-in activity base class (no registry serves it): a plain Activity.
package com.qihoo360.replugin.loader.a;

import android.app.Activity;

public class PluginActivity extends Activity {
}
