package ir.elronex.game.jadvalc.market;

import android.app.Activity;

import billing.StoreBilling;

/**
 * Buys one plan through the store's billing and reports the outcome to the response.
 */
public class Purchase {

    private final Activity activity;
    private final PurchasePlan plan;
    private final PurchaseResponse response;

    public Purchase(Activity activity, PurchasePlan plan, PurchaseResponse response) {
        this.activity = activity;
        this.plan = plan;
        this.response = response;
    }

    /**
     * Runs on the activity's UI thread: bridge calls come from another thread, and the response
     * may touch views.
     */
    public void buy() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (StoreBilling.purchase(activity, plan.getSku())) {
                    response.onSuccess(plan.getPoints());
                } else {
                    response.onError("Not paid: " + plan.getSku());
                }
            }
        });
    }
}
