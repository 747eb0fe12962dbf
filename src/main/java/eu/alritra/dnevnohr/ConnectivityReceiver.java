/*
 * Shows a short toast with the no-connection message when a connectivity broadcast says no network
 * is available. A broadcast without that flag is ignored, because the extra defaults to false.
 */
package eu.alritra.dnevnohr;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import roboguice.inject.InjectResource;
import roboguice.receiver.RoboBroadcastReceiver;

public class ConnectivityReceiver extends RoboBroadcastReceiver {

    @InjectResource(R.string.no_connection_error)
    String noConnectionError;

    @Override
    protected void handleReceive(final Context context, final Intent intent) {
        boolean noConnectivity =
                intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

        if (noConnectivity) {
            // No internet connection
            Toast.makeText(DnevnoHr.getAppContext(), noConnectionError, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
