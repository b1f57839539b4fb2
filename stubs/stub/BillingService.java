package stub;

/**
 * Stand-in for the payment channel that the SDK pays through. No payment is made here: every order
 * answers unpaid, unless a test itself calls setPaid(true).
 */
public final class BillingService {

    public static final int PAID = 0;
    public static final int UNPAID = 1;
    private static volatile boolean paid;

    public static void setPaid(boolean value) {
        paid = value;
    }

    /** The channel's answer for the order: PAID or UNPAID. */
    public static int pay(String orderId, long amount) {
        System.out.println("billing stand-in: order " + orderId + " amount " + amount + (paid ? " paid" : " unpaid"));
        return paid ? PAID : UNPAID;
    }
}
