/*
 * Stand-in for the SMS billing library's configuration reader, which cannot be had. It returns
 * fixed placeholder values; getConfigType is 0, a type the SMS screen handles (it then sends
 * through SmsSender, which answers unpaid).
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class ConfigReader {
    private final MIDlet midlet;

    public ConfigReader(MIDlet midlet) {
        this.midlet = midlet;
    }

    /**
     * Codes of billing channel 1 ({prefix}) and 2 ({code, receiver number}).
     */
    public String[] getCodes(int channel) {
        if (channel == 1) {
            return new String[] {"63"};
        }
        return new String[] {"JG", "1060000000"};
    }

    public String getChannel() {
        return "FR";
    }

    public String getSecurityTag() {
        return "SEC";
    }

    public String getIcid() {
        return "ICID";
    }

    public String getToken() {
        return "";
    }

    public String getExtraInfo() {
        return "";
    }

    public String getVersionCode() {
        return "0";
    }

    public int getConfigType() {
        return 0;
    }

    /**
     * {text, number} of the SMS for a billing kind (used with config type 1 only).
     */
    public String[] getSmsCommand(int kind, int command) {
        return new String[] {"" + kind + " " + command, "1060000000"};
    }
}
