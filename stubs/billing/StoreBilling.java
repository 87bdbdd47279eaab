/*
 * Stand-in for the store's in-app billing service, which can't be had here. It charges nothing and
 * always answers not paid.
 */
package billing;

import android.app.Activity;

public class StoreBilling {

    /**
     * Runs the store's purchase of the sku and tells whether it was paid.
     */
    public static boolean purchase(Activity activity, String sku) {
        return false;
    }
}
