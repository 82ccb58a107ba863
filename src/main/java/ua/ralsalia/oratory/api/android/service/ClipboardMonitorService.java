package ua.ralsalia.oratory.api.android.service;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import ua.ralsalia.oratory.flow.service.WidgetServiceKt;
import ua.ralsalia.oratory.util.ServiceUtils;

public class ClipboardMonitorService extends Service {

    private static final String TAG = "ClipboardManager";
    private ClipboardManager mClipboardManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }

    // Called when the service is created. Get the system clipboard manager and attach
    // a primary clip-changed listener to it (defined below).
    @Override
    public void onCreate() {
        super.onCreate();

        mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // getSystemService may return null, so the listener is attached only when a manager
        // exists.
        if (mClipboardManager != null) {
            mClipboardManager.addPrimaryClipChangedListener(mOnPrimaryClipChangedListener);
        }

        Toast.makeText(this, "Service started!", Toast.LENGTH_SHORT).show();
    }

    // Called when the service is destroyed.
    // Detach the primary clip-changed listener from the clipboard manager.
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mClipboardManager != null) {
            mClipboardManager.removePrimaryClipChangedListener(mOnPrimaryClipChangedListener);
        }
    }

    // A listener that is triggered when the primary clip has changed.
    // If the widget service isn't running, the head service is started as a suggestion.
    private ClipboardManager.OnPrimaryClipChangedListener mOnPrimaryClipChangedListener =
            () -> {
                // No suggestion is started while WidgetServiceKt is already running.
                if (!ServiceUtils.isMyServiceRunning(WidgetServiceKt.class, getInstance())) {
                    ServiceUtils.startHeadServiceAsSuggestion(getInstance());
                }
            };

    /**
     * Returns this service so the listener can pass it as the Context.
     */
    Service getInstance(){
        return this;
    }
}
