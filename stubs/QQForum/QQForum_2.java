/*
 * Stand-in for the QQForum online service library (forum, challenge and ranking server), which
 * cannot be had: only the members the game calls. No server is reached: every request is answered
 * at once, through the listener, from the records held in memory (the local player's own record).
 */
package QQForum;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public class QQForum_2 {
    private final MIDlet midlet;
    private final Display display;
    private final Canvas canvas;

    /**
     * The player list held in memory; the first record is the local player.
     */
    private final PlayerInfo[] players;
    private final UserInfo user;
    private String[] response = {"-1", ""};

    /**
     * Arguments: the MIDlet, its display, the game canvas, the soft-key codes (left, right), the
     * screen size, and the forum's layout values and a start text; the stand-in keeps only the
     * first three.
     */
    public QQForum_2(MIDlet midlet, Display display, Canvas canvas, int leftKey, int rightKey,
            int width, int height, int top, int bottom, String text) {
        this.midlet = midlet;
        this.display = display;
        this.canvas = canvas;
        this.players = new PlayerInfo[] {new PlayerInfo("Player", "10000", "0|0|0", 0)};
        this.user = new UserInfo();
    }

    /**
     * Shows the forum page in place of the game, as the service does; no posts are held here, so
     * the page is empty. Its Back command shows the game canvas again.
     */
    public void enterPage(int page) {
        Form form = new Form("QQ");
        form.addCommand(new Command("Back", Command.BACK, 1));
        form.setCommandListener(new CommandListener() {
            public void commandAction(Command command, Displayable displayable) {
                display.setCurrent(canvas);
            }
        });
        this.display.setCurrent(form);
    }

    /**
     * Answers notifyInfo(1) with the response {"0", "score|name|#|..."} built from the held records.
     */
    public void getRankData(int type, InfoListener listener) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < this.players.length; i++) {
            sb.append(this.players[i].score).append('|').append(this.players[i].nickName).append("|#|");
        }
        this.response = new String[] {"0", sb.toString()};
        listener.notifyInfo(1);
    }

    /**
     * The last answer: {code, message}; code "0" = success, "-1" = nothing received.
     */
    public String[] getServerRespone() {
        return this.response;
    }

    /**
     * The user record is held locally, so nothing needs fetching and no answer is sent.
     */
    public void getUserInfoRemote(InfoListener listener) {
    }

    public UserInfo getUserInfo() {
        return this.user;
    }

    /**
     * There is no opponent on a server: the local player's record stands in.
     */
    public UserInfo getOppUserInfo() {
        return this.user;
    }

    /**
     * Never null.
     */
    public PlayerInfo[] getPlayersInfo() {
        return this.players;
    }

    /**
     * Answers notifyInfo(4); the list is the same for every page and type.
     */
    public void getPlayersInfoRemote(int page, int count, int type, InfoListener listener) {
        this.response = new String[] {"0", ""};
        listener.notifyInfo(4);
    }
}
