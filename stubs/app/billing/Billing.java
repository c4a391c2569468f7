// Stand-in for the payment service the app hands a VIP order to (the app's store / pay SDK), which can't be
// reached from here. It is not a payment system: it takes no money and always answers unpaid, except for the
// one payment after a test's own call to answerPaidOnce().
package billing;

public class Billing {

	private static boolean paidOnce;

	/** Pays amount (yuan) for subject; true only when the payment went through. */
	public static synchronized boolean pay(String subject, int amount) {
		boolean paid = paidOnce;
		paidOnce = false;
		return paid;
	}

	/** For tests only: the next payment answers paid. */
	public static synchronized void answerPaidOnce() {
		paidOnce = true;
	}
}
