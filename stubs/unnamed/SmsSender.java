/*
 * Stand-in for the SMS billing library's sender, which cannot be had. It sends nothing and
 * answers unpaid: send returns false and the listener is never called, so no purchase is granted.
 */
package unnamed;

public final class SmsSender {
    /**
     * Prefix of the message connection URL, set by the caller ("sms://").
     */
    public String urlPrefix = "sms://";
    private final Stateful listener;

    /**
     * The real library fails with ClassNotFoundException where the phone has no messaging API.
     */
    public SmsSender(Stateful listener) throws ClassNotFoundException {
        this.listener = listener;
    }

    /**
     * Nothing is sent; false = not sent.
     */
    public boolean send(String number, String text, Object extra) {
        return false;
    }
}
