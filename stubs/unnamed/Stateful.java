/*
 * Stand-in for the SMS billing library's callback type, which cannot be had (the library is
 * replaced by the stand-ins SmsSender and ConfigReader).
 */
package unnamed;

/**
 * Receives the result of an SMS sent by SmsSender.
 */
public interface Stateful {
    void onSmsResult(String number, String text, String info, boolean sent);
}
