// Stand-in for the payment gateway SDK's UPI helper: finds the installed apps that handle upi://pay.
package com.cashfree.pg.core.api.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class CFUPIUtil {
    private CFUPIUtil() {}

    public static void a(Context context, UPIAppsCallback callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay"));
        List<String> packages = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            packages.add(info.activityInfo.packageName);
        }
        callback.onUPIApps(packages);
    }

    public interface UPIAppsCallback {
        void onUPIApps(List<String> packageNames);
    }
}
