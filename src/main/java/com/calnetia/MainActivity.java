/*
 * Shows one button and drives the binding, starting and stopping of TestService in the app's own
 * package. onCreate binds once with flags 0, which does not create the service. Each click unbinds
 * the connection held in the shared testServiceConnection field, stores a new one, then binds and
 * starts the service. onPause unbinds whatever the field holds, stops the service, then kills the
 * process named with the ":p0" suffix and blocks until the activity manager no longer lists it.
 * The process helpers find pids by exact process name through ActivityManager.
 */
package com.calnetia;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.qihoo360.replugin.loader.a.PluginActivity;

import java.util.List;

public class MainActivity extends PluginActivity {
    protected ServiceConnection testServiceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button button = new Button(this);
        button.setText("A");
        setContentView(button);

        testServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder service) {
                Log.d("A", "Connected");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the field on disconnect makes the click handler and onPause skip
                // unbindService for this connection.
                testServiceConnection = null;
            }
        };
        Intent i = new Intent();
        i.setClassName(getPackageName(), TestService.class.getName());
        // Flags 0 leave out BIND_AUTO_CREATE, so this binding only connects once the service is
        // running some other way, such as the startService call made on a click.
        bindService(i, testServiceConnection, 0);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (testServiceConnection != null) {
                    try {
                        // unbindService throws IllegalArgumentException for a connection that is
                        // not registered, for example one already unbound in onPause; the empty
                        // catch ignores it.
                        unbindService(testServiceConnection);
                    } catch (Exception e) {}
                }
                testServiceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder service) {
                        Log.d("A", "Connected");
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        testServiceConnection = null;
                    }
                };
                Intent i = new Intent();
                i.setClassName(getPackageName(), TestService.class.getName());
                // BIND_IMPORTANT also lacks BIND_AUTO_CREATE, so startService below is what creates
                // the service. Each click unbinds the field's last connection, above, first.
                bindService(i, testServiceConnection, Context.BIND_IMPORTANT);
                startService(i);
            }
        });
    }


    /**
     * Suffix placed after ":" and the package name to form the process name that killConfProcess
     * targets.
     */
    private String mConfProcessExtName = "p0";

    @Override
    protected void onPause() {
        super.onPause();
        if (testServiceConnection != null) {
            try {
                // The field is not cleared here, so a later click tries to unbind this same
                // connection again and relies on the catch above.
                unbindService(testServiceConnection);
            } catch (Exception e) {}
        }
        Intent i = new Intent();
        i.setClassName(getPackageName(), TestService.class.getName());
        // Stops any started instance of the service; if no click has started it, there is nothing
        // to stop.
        stopService(i);


        // Runs on the main thread, so onPause does not return until the ":p0" process is gone.
        killConfProcess();
    }

    /**
     * Target name is the package name plus ":p0", e.g. "com.calnetia:p0". Polls every 20 ms with no
     * time limit until no pid is found, and an interrupt does not end the wait.
     */
    public void killConfProcess() {
        killProcess(this, getPackageName() + ":" + mConfProcessExtName);
        // Wait until the process is actually gone
        while (isConfProcessRunning()) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {

            }
        }
    }

    public boolean isConfProcessRunning() {
        return getConfProcessId() > 0;
    }

    public int getConfProcessId() {
        return getPidByName(this, getPackageName() + ":" + mConfProcessExtName);
    }

    /**
     * Returns 0 when the system gives no list, -1 when nothing matches, and otherwise the pid of
     * the last matching entry; both 0 and -1 make isConfProcessRunning false.
     */
    private static int getPidByName(Context context, String processName) {
        int id = -1;
        ActivityManager activityMgr = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityMgr
                .getRunningAppProcesses();
        if (processes == null) {
            return 0;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process != null && processName.equals(process.processName)) {
                id = process.pid;
            }
        }
        return id;
    }

    public static void killProcess(Context context, String processName) {
        int pid = getPidByName(context, processName);
        // The guard skips the kill for the 0 and -1 "not found" results.
        if (pid > 0) {
            android.os.Process.killProcess(pid);
        }
    }
}
