package ir.elronex.game.jadvalc.market;

/**
 * Outcome of a {@link Purchase}: the plan's points when paid, a message otherwise.
 */
public interface PurchaseResponse {

    void onError(String errorMessage);

    void onSuccess(int additionalPoints);
}
