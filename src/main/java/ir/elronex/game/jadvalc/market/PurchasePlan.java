package ir.elronex.game.jadvalc.market;

/**
 * A plan sold in the store: its sku and the points it adds to the score.
 */
public class PurchasePlan {

    private final String sku;
    private final int points;

    public PurchasePlan(String sku) {
        this.sku = sku;
        switch (sku) {
            case "jadvalc_plan1":
                points = 500;
                break;
            case "jadvalc_plan2":
                points = 1500;
                break;
            case "jadvalc_plan3":
                points = 4000;
                break;
            default:
                throw new IllegalArgumentException("Unknown plan: '" + sku + "'");
        }
    }

    public String getSku() {
        return sku;
    }

    public int getPoints() {
        return points;
    }
}
