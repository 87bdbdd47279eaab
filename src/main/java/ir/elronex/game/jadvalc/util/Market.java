package ir.elronex.game.jadvalc.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * The store this build is published in, and opening an app's page in that store's app.
 */
public class Market {

    /**
     * The store of this build: Bazaar (2; Myket would be 3).
     */
    private static final int CURRENT_MARKET = 2;

    private static Activity activity;

    public static void init(Activity activity) {
        Market.activity = activity;
    }

    public static int getCurrentMarket() {
        return CURRENT_MARKET;
    }

    /**
     * Opens the app's page in the current store's app, Bazaar. A failure to open (no store app) is
     * thrown to the caller.
     */
    public static void openApp(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bazaar://details?id=" + packageName));
        intent.setPackage("com.farsitel.bazaar");
        activity.startActivity(intent);
    }
}
