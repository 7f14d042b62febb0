/*
 * Billing stand-in: the payment service (Alipay / WeChat Pay) that EventSignPayActivity hands a
 * paid sign-up to. No payment service can be reached here, so it takes no money and always
 * answers UNPAID. Only test code may set paidForTest to make it answer paid.
 */
package pay;

public class PayService {

    /** Alipay / WeChat Pay */
    public static final String ZFB = "zfb";
    public static final String WX = "wx";

    /** Set only by test code. */
    public static boolean paidForTest = false;

    /** Pays amount (yuan) through channel; true only when paid. */
    public static boolean pay(String channel, String subject, String amount) {
        return paidForTest;
    }
}
