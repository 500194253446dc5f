/*
 * Shared base for the game's screens. Static fields hold one M3G World, Background and Graphics3D
 * that every screen uses, along with the current tip text and forum/player data. Instance methods
 * draw tips and prompts through SpriteCache widgets, bind the 3D viewport, and run a step-driven
 * SMS purchase flow: handleKeyInput step 0 calls sendPending, the sender reports back through
 * onSmsResult, advanceStep applies rewards and sets step 3 or 4, and a later key press finishes
 * the flow. Forum replies arrive through notifyInfo, which updates the static player and user
 * fields. loadConfig must run before sendPending when configType is 1, because that path reads
 * configReader.
 */
package unnamed;

import QQForum.InfoListener;
import QQForum.PlayerInfo;
import QQForum.QQForum_2;
import QQForum.UserInfo;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.World;

public abstract class BaseScreen extends StateChain implements Stateful, InfoListener {
    /**
     * Shared by all screens. It is written by pickRandomTip, setTip and nextMessage and read by
     * drawMessage.
     */
    private static String currentText = "";
    /**
     * Fetched on first use in bindViewport and reused after that.
     */
    public static Graphics3D graphics3D = null;
    /**
     * world and background are created by the first constructed screen, and every later screen
     * reuses them.
     */
    public static World world = null;
    public static Background background = null;
    /**
     * -1 means no image, so drawImage draws nothing. The constructor sets this value.
     */
    private int imageIndex;
    /**
     * True while an SMS is in flight. handleKeyInput step 0 sets it, and it is cleared when
     * sendPending fails or in onSmsResult.
     */
    public static boolean sendingSms = false;
    
    public static QQForum_2 qqForum = null;
    public static UserInfo userInfo = null;
    public static PlayerInfo[] playersInfo = null;
    public static InfoListener infoListener = null;
    public static String serverMessage = null;
    public static int pageIndex = 0;
    /**
     * Holds the page index last passed to refreshPlayers, which compares against it to skip
     * repeated requests.
     */
    public static int lastPlayerId = 0;
    /**
     * notifyInfo clears this on entry and sets it on exit. refreshPlayers clears it before issuing
     * a remote request.
     */
    public static boolean busy = false;
    /**
     * Entries 0 to 4 contain a backslash, which is the separator drawSplitText needs.
     * pickRandomTip and nextMessage choose only from index 5 onward, while setTip can select any
     * entry.
     */
    public static String[] messages = new String[]{
            "\u4f60\u77e5\u9053\u5417\uff1f\\\u6c7d\u8f66\u6709\u56db\u4e2a\u8f6e\uff1b",
            "\u4f60\u77e5\u9053\u5417\uff1f\\\u6469\u6258\u6709\u4e24\u4e2a\u8f6e\uff1b",
            "\u4f60\u77e5\u9053\u5417\uff1f\\\u8f6e\u8239\u6709\u4e00\u4e2a\u8f6e\uff1b",
            "\u4f60\u77e5\u9053\u5417\uff1f\\\u8f6e\u5b50\u591a\u4e0d\u4e00\u5b9a\u5feb\uff1b",
            "\u52a0\u8f7d\u65f6\\\u8bf7\u8010\u5fc3\u7b49\u5f85\u54e6\uff1b",
            "\u8bbe\u7f6e\u4e2d\u53ef\u4ee5\u5f00\u542f\u7247\u5934\u52a8\u753b\uff1b",
            "\u8c03\u8282\u89c6\u91ce\u53ef\u4ee5\u770b\u5f97\u66f4\u8fdc\uff1b",
            "\u5f00\u542f\u5929\u6c14\u6709\u65f6\u4f1a\u8d77\u96fe\u54e6\uff1b",
            "\u5f00\u542f\u5bfc\u822a\u53ef\u4ee5\u8ba4\u6e05\u65b9\u5411\uff1b",
            "\u5f00\u542f\u7279\u6548\u6bd4\u8d5b\u66f4\u523a\u6fc0\uff1b",
            "\u591a\u53c2\u52a0\u6bd4\u8d5b\u624d\u80fd\u6323\u94b1\uff1b",
            "5\u952e\u662f\u5239\u8f66\uff0c\u4e0d\u662f\u6cb9\u95e8\uff1b",
            "4/6\u952e\u8f6c\u5411\uff0c\u6309\u4f4f\u5c31\u6f02\u79fb\uff1b",
            "2\u952e\u662f\u4f7f\u7528\u6c2e\u6c14\u52a0\u901f\uff1b",
            "7\u952e\u5207\u6362\u9a7e\u9a76\u89c6\u89d2\uff1b",
            "0\u952e\u662f\u590d\u4f4d\u952e\uff1b",
            "\u5956\u54c1\u4e2d\u4e0d\u542b\u7f8e\u7709\uff01",
            "\u8f66\u7684\u6027\u80fd\u9700\u8981\u4e0d\u65ad\u63d0\u9ad8\uff1b",
            "\u8d2d\u4e70\u96f6\u90e8\u4ef6\u540e\u624d\u80fd\u6539\u88c5\uff1b",
            "\u4e0d\u540c\u7684\u8f66\u6027\u80fd\u5927\u4e0d\u4e00\u6837\uff1b",
            "\u676f\u8d5b\u83b7\u5f97\u7b2c\u4e00\u53ef\u53c2\u52a0\u62bd\u5956\uff1b",
            "\u6d82\u88c5\u4f7f\u7528\u540e\u5c31\u6ca1\u6709\u4e86\uff1b",
            "\u6709\u94b1\u624d\u662f\u786c\u9053\u7406\uff1b",
            "\u901a\u5173\u540e\u53ef\u5f00\u542f\u9690\u85cf\u6bd4\u8d5b\uff1b",
            "\u8d5b\u540e\u8bb0\u5f97\u53bb\u5546\u5e97\uff0c\u6709\u65b0\u8d27\uff1b",
            "\u4e0d\u8981\u8001\u60f3\u7740\u8d5b\u8f66\u7f8e\u7709\uff1b",
            "\u4e0d\u8981\u9152\u540e\u9a7e\u8f66\uff1b",
            "\u73b0\u5b9e\u4e2d\u5f00\u8f66\u8981\u6ce8\u610f\u5b89\u5168\uff1b",
            "\u81ea\u7531\u6a21\u5f0f\u7684\u7ecf\u9a8c\u503c\u66f4\u591a\uff1b",
            "\u8fbe\u6210\u6210\u5c31\u53ef\u83b7\u9ad8\u989d\u5956\u91d1\uff1b",
            "\u6211\u7684\u751f\u6daf\u4e2d\u6709\u6bd4\u8d5b\u7684\u8bb0\u5f55\uff1b",
            "AE86\u4f1a\u7ed9\u4f60\u610f\u5916\u7684\u60ca\u559c\uff1b",
            "\u96f6\u90e8\u4ef6\u7684\u661f\u7ea7\uff0c\u8d8a\u9ad8\u8d8a\u597d\uff1b",
            "\u8f66\u5e93\u4e2d\u591a\u4f59\u96f6\u4ef6\u53ef\u4ee5\u5356\u6389\uff1b",
            "\u676f\u8d5b\u540d\u6b21\u53d6\u6700\u4f4e\u540d\u6b21\u8ba1\u7b97\uff1b"
    };
    /**
     * lastSplitText and splitLines cache the last split so that drawing the same text each frame
     * does not split it again.
     */
    public static String lastSplitText = "";
    public static String[] splitLines = new String[2];
    /**
     * timer and timerTask are created together in startTimer and nulled together in stopTimer.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Set through setState. Values 15, 16 and 103 are checked elsewhere in this class.
     */
    public byte stateCode;
    /**
     * Gates drawMessage and keeps startTimer from scheduling the task a second time.
     */
    private boolean showingHint;
    /**
     * Value 1 makes bindViewport pass explicit rendering hints. Any other value uses the
     * single-argument bindTarget.
     */
    public static byte viewMode;
    public short viewX;
    public short viewY;
    public short viewWidth;
    public short viewHeight;
    public short extent;
    /**
     * 0 is an info prompt, 1 is a two-button prompt, and -1 means hidden (set by hidePrompt).
     */
    public byte promptType;
    /**
     * Stays null until loadConfig runs. The configType 1 branch of sendPending dereferences it.
     */
    private static ConfigReader configReader = null;
    /**
     * These defaults feed buildSmsText unless loadConfig overwrites them.
     */
    private static String sendPrefix = "63";
    private static String codeA = "JG";
    private static String receiverNumber = "1060000000";
    /**
     * buildSmsText concatenates this field as a decimal int, so 0x3a appears in the text as 58.
     */
    private static int cmdCode = 0x3a;
    private static String subCode = "074";
    private static String channel = "FR";
    private static String securityTag = "SEC";
    private static String icid = "ICID";
    private static String token = "";
    private static String extraInfo = "";
    private static String versionCode = "0";
    private static String modelCode = "Z600";
    /**
     * 0 selects locally built SMS texts in sendPending, and 1 selects commands from configReader.
     * With any other value, sendPending sends nothing.
     */
    private static int configType = 0;
    /**
     * The state to return to once the SMS flow ends. 18 is mapped to state 1 instead.
     */
    public byte returnState;
    /**
     * Selects which SMS code pair sendPending uses and which reward advanceStep grants. The cases
     * handled are 0 to 7.
     */
    public byte actionType;
    public byte pendingFlag;
    /**
     * count is the number of successful sends, and targetCount is how many must succeed before the
     * reward is granted.
     */
    public byte targetCount;
    public byte count;
    /**
     * SMS flow step: 0 means ready to send, 2 means awaiting onSmsResult, 3 means the send
     * succeeded, and 4 means it failed. handleKeyInput also handles 1.
     */
    public byte smsStep;
    /**
     * For actions 1 to 3, this is a money multiplier. For actions 4 and 5, it is matched against
     * toolSprites rows as column 2 plus 17.
     */
    public short slotIndex;
    /**
     * Created lazily by sendPending and then kept for later sends.
     */
    private SmsSender smsSender = null;
    /**
     * Accumulator for the recursive splitAll. It is emptied when a call completes.
     */
    public Vector pendingParts = new Vector();

    /**
     * Creates the shared Background and World only once, then sets this screen's viewport to the
     * full screen size.
     */
    public BaseScreen() {
        if (BaseScreen.background == null) {
            BaseScreen.background = new Background();
            // Turns off color clearing, so clearing through this background does not wipe the
            // color buffer.
            BaseScreen.background.setColorClearEnable(false);
        }
        if (BaseScreen.world == null) {
            BaseScreen.world = new World();
            BaseScreen.world.setBackground(BaseScreen.background);
        }
        this.imageIndex = -1;
        this.viewX = 0;
        this.viewY = 0;
        this.viewWidth = this.getScreenWidth();
        this.viewHeight = this.getScreenHeight();
    }

    // Splits the text at the backslash into two lines and draws them 20 pixels apart
    public static final void drawSplitText(final Graphics graphics, final String text, final int x, final int y) {
        // Text must contain a backslash. Otherwise indexOf returns -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        if (!text.equals(BaseScreen.lastSplitText)) {
            final int index = text.indexOf('\\');
            BaseScreen.splitLines[0] = text.substring(0, index);
            BaseScreen.splitLines[1] = text.substring(index + 1);
            BaseScreen.lastSplitText = text;
        }
        for (int i = 0; i < BaseScreen.splitLines.length; ++i) {
            // The anchor 20 is Graphics.TOP|LEFT (16 + 4). Each line is drawn 20 pixels below the
            // previous one.
            graphics.drawString(BaseScreen.splitLines[i], x, y + i * 20, 20);
        }
    }

    public static final void pickRandomTip() {
        BaseScreen.currentText = null;
        // There are 35 messages, so this calls randomInt(30) and adds 5 to skip the first five
        // entries.
        BaseScreen.currentText = BaseScreen.messages[randomInt(BaseScreen.messages.length - 5) + 5];
    }

    /**
     * No bounds check is done, so an index outside 0 to 34 throws. This method can also select the
     * backslash entries meant for drawSplitText.
     */
    public static final void setTip(final int index) {
        BaseScreen.currentText = BaseScreen.messages[index];
    }

    /**
     * Uses the same random pick as pickRandomTip and also returns the chosen text.
     */
    public static final String nextMessage() {
        BaseScreen.currentText = null;
        BaseScreen.currentText = BaseScreen.messages[randomInt(BaseScreen.messages.length - 5) + 5];
        return BaseScreen.currentText;
    }

    public abstract void update(final int p0);

    public abstract void paint(final Graphics p0);

    public static final void setCamera(final Scene cameraSource) {
        // Makes the given scene's camera the active camera of the shared world.
        BaseScreen.world.setActiveCamera(cameraSource.getCamera());
    }

    public static final void addNode(final SceneNode renderItem) {
        // In M3G a node can have only one parent, and addChild rejects a node that already has
        // one, so the node is detached from its current Group first.
        if (renderItem.root.getParent() != null) {
            ((Group) renderItem.root.getParent()).removeChild(renderItem.root);
        }
        BaseScreen.world.addChild(renderItem.root);
    }

    public static final void removeNode(final SceneNode renderItem) {
        // Skips nodes that have no parent. The removal is always requested from world, whatever
        // the actual parent is.
        if (renderItem.root.getParent() != null) {
            BaseScreen.world.removeChild(renderItem.root);
        }
    }

    public abstract boolean loadData(final byte[] p0);

    public void release() {
    }

    public void setState(final byte stateCode) {
        this.stateCode = stateCode;
    }

    /**
     * The input is in milliseconds. For example, 75043 gives millis 43, padded to "043", then time
     * becomes 75, giving seconds 15 and minutes 1, so the result is 1'15"043. Minutes are not
     * padded, and zero or negative input returns the placeholder.
     */
    public final String formatTime(int time) {
        final String noTime = "-'--\"---";
        if (time <= 0) {
            return noTime;
        }
        final int millis = time % 1000;
        final int seconds = (time /= 1000) % 60;
        final int minutes = time / 60;
        String millisText;
        if (millis < 10) {
            millisText = "00" + millis;
        }
        else if (millis < 100) {
            millisText = "0" + millis;
        }
        else {
            millisText = "" + millis;
        }
        String secondsText;
        if (seconds < 10) {
            secondsText = "0" + seconds + "\"";
        }
        else {
            secondsText = "" + seconds + "\"";
        }
        return minutes + "'" + secondsText + millisText;
    }

    public final void drawMessage(final Graphics graphics) {
        // (width - textWidth) >> 1 centers each line, because the shift binds more loosely than
        // the subtraction. The second line is drawn in white (0xFFFFFF).
        if (this.showingHint) {
            graphics.setColor(8413216);
            graphics.drawString(this.getString(7), this.getScreenWidth() - this.getStringWidth(16) >> 1, 120, 20);
            graphics.setColor(16777215);
            graphics.drawString(BaseScreen.currentText, this.getScreenWidth() - this.measureString(BaseScreen.currentText) >> 1, 140, 20);
        }
    }

    public final void startTimer() {
        // Also protects against Timer.schedule throwing for a task that is already scheduled.
        if (this.showingHint) {
            return;
        }
        // A cancelled TimerTask cannot be scheduled again, so after stopTimer has nulled both
        // objects a fresh pair is created here.
        if (this.timer == null || this.timerTask == null) {
            this.timer = new Timer();
            this.timerTask = new RepaintTask();
        }
        // Runs RepaintTask after 10 ms and then every 100 ms until stopTimer is called.
        this.timer.schedule(this.timerTask, 10L, 100L);
        this.showingHint = true;
    }

    /**
     * startTimer must have run first. Otherwise timerTask is null and cancel throws
     * NullPointerException.
     */
    public final void stopTimer() {
        this.showingHint = false;
        this.timerTask.cancel();
        this.timerTask = null;
        this.timer.cancel();
        this.timer = null;
    }

    public final void drawImage(final Graphics graphics) {
        if (this.imageIndex != -1) {
            // Draws the cached image at (18, 54) with a TOP|LEFT anchor.
            graphics.drawImage(SpriteCache.getInstance().getImage(this.imageIndex), 18, 54, 20);
        }
    }

    public final void drawSprites(final Graphics graphics) {
        SpriteCache.getInstance().draw(graphics);
    }

    public final void bindViewport(final Graphics graphics) {
        // Graphics3D allows only one bound target at a time, so each call here must be paired with
        // releaseTarget before the next bind.
        if (BaseScreen.graphics3D == null) {
            BaseScreen.graphics3D = Graphics3D.getInstance();
        }
        if (BaseScreen.viewMode == 1) {
            // Binds with a depth buffer and hints 14, which is ANTIALIAS (2) + DITHER (4) +
            // TRUE_COLOR (8).
            BaseScreen.graphics3D.bindTarget(graphics, true, 14);
        }
        else {
            BaseScreen.graphics3D.bindTarget(graphics);
        }
        BaseScreen.graphics3D.setViewport(this.viewX, this.viewY, this.viewWidth, this.viewHeight);
    }

    public final ElementGroup findWidget(final String name) {
        return SpriteCache.getInstance().getSprite(name);
    }

    public final void setSpriteActive(final String name, final boolean active) {
        SpriteCache.getInstance().setActive(name, active);
    }

    /**
     * Makes child "bt" + index visible and hides every other "bt" child of the widget. If the
     * widget is missing, nothing happens.
     */
    public final void selectButton(final String name, final int index) {
        final ElementGroup widget;
        if ((widget = this.findWidget(name)) != null) {
            // The loop bound comes from getTypeCount(1). If index is outside 0 to count-1, all
            // buttons end up hidden.
            for (int i = 0; i < widget.getTypeCount(1); ++i) {
                if (i == index) {
                    widget.getChild("bt" + i).setVisible(true);
                }
                else {
                    widget.getChild("bt" + i).setVisible(false);
                }
            }
        }
    }

    /**
     * Fills the shared "mb" widget. Type 0 shows text with st2 selected and no buttons. Type 1
     * shows text with both buttons in white and bt0 preselected. Any other type only sets
     * promptType and loaded.
     */
    public final void showPrompt(final String text, final byte promptType) {
        this.promptType = promptType;
        final ElementGroup widget = this.findWidget("mb");
        widget.loaded = true;
        switch (this.promptType) {
            case 0: {
                widget.getChild("st0").playMode = UiElement.MODE_HOLD;
                widget.getChild("st0").frameTimer = 0;
                // 16776960 is 0xFFFF00, so the prompt text is yellow.
                widget.getChild("ta0").color = 16776960;
                widget.getChild("ta0").setText(text);
                widget.getChild("st2").color = 16777215;
                widget.getChild("st2").selected = true;
                widget.getChild("bt0").selected = false;
                widget.getChild("bt1").selected = false;
                this.setSpriteActive("mb", true);
                break;
            }
            case 1: {
                widget.getChild("st0").playMode = UiElement.MODE_HOLD;
                widget.getChild("st0").frameTimer = 0;
                widget.getChild("ta0").color = 16776960;
                widget.getChild("ta0").setText(text);
                widget.getChild("st2").selected = false;
                widget.getChild("bt0").selected = true;
                widget.getChild("bt1").selected = true;
                widget.getChild("bt0").color = 16777215;
                widget.getChild("bt1").color = 16777215;
                ((AnimatedSprite) widget.getChild("bt0")).color2 = 16777215;
                ((AnimatedSprite) widget.getChild("bt1")).color2 = 16777215;
                this.selectButton("mb", 0);
                this.setSpriteActive("mb", true);
                break;
            }
        }
    }

    /**
     * Resets the st0 animation frame so the next showPrompt starts from its first frame. Setting
     * promptType to -1 makes isPromptConfirmed return false.
     */
    public final void hidePrompt() {
        final ElementGroup widget = this.findWidget("mb");
        widget.getChild("st0").resetFrame();
        this.setSpriteActive("mb", false);
        this.promptType = -1;
    }

    public final boolean isPromptConfirmed() {
        // True only for a two-button prompt whose bt0 is the visible choice, which is the state
        // selectButton("mb", 0) leaves.
        return this.promptType == 1 && this.findWidget("mb").getChild("bt0").visible;
    }

    public static final int getConfigType() {
        return BaseScreen.configType;
    }

    public static final String getToken() {
        if (BaseScreen.token != null) {
            return BaseScreen.token;
        }
        return null;
    }

    /**
     * Requires GameCanvas.getInstance().midlet to be available. The first code of group 1 becomes
     * sendPrefix, and group 2 supplies codeA and receiverNumber. cmdCode, subCode and modelCode
     * are reset to their default values.
     */
    public static final void loadConfig() {
        BaseScreen.configReader = new ConfigReader(GameCanvas.getInstance().midlet);
        final String[] firstCodes = BaseScreen.configReader.getCodes(1);
        final String[] secondCodes = BaseScreen.configReader.getCodes(2);
        BaseScreen.sendPrefix = firstCodes[0];
        BaseScreen.codeA = secondCodes[0];
        BaseScreen.receiverNumber = secondCodes[1];
        BaseScreen.cmdCode = 0x3a;
        BaseScreen.subCode = "074";
        BaseScreen.channel = BaseScreen.configReader.getChannel();
        BaseScreen.securityTag = BaseScreen.configReader.getSecurityTag();
        BaseScreen.icid = BaseScreen.configReader.getIcid();
        BaseScreen.token = BaseScreen.configReader.getToken();
        BaseScreen.extraInfo = BaseScreen.configReader.getExtraInfo();
        BaseScreen.versionCode = BaseScreen.configReader.getVersionCode();
        BaseScreen.modelCode = "Z600";
        BaseScreen.configType = BaseScreen.configReader.getConfigType();
    }

    /**
     * Prefix 1 uses sendPrefix and prefix 2 uses codeA. Any other value leaves s3 null, which
     * concatenates as "null". With the defaults, buildSmsText(2, "01", "01") gives "JG 58 074 Z600
     * FR SEC ICID  0 01 01 Z600", where the double space comes from the empty extraInfo.
     */
    public final String buildSmsText(final int n, final String s, final String s2) {
        String s3 = null;
        if (n == 1) {
            s3 = BaseScreen.sendPrefix;
        }
        else if (n == 2) {
            s3 = BaseScreen.codeA;
        }
        return s3 + " " + BaseScreen.cmdCode + " " + BaseScreen.subCode + " " + BaseScreen.modelCode + " " + BaseScreen.channel + " " + BaseScreen.securityTag + " " + BaseScreen.icid + " " + BaseScreen.extraInfo + " " + BaseScreen.versionCode + " " + s + " " + s2 + " " + BaseScreen.modelCode;
    }

    private boolean sendSms(final String s, final String s2) {
        try {
            // The first argument is the destination and the second is the body. Any exception is
            // caught and reported as a failed send.
            return this.smsSender.send(s, s2, null);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public final boolean sendPending() {
        // The SmsSender constructor can throw ClassNotFoundException. In that case the send is
        // reported as failed and smsSender stays null, so the next call tries again.
        if (this.smsSender == null) {
            try {
                this.smsSender = new SmsSender(this);
                this.smsSender.urlPrefix = "sms://";
            }
            catch (ClassNotFoundException ex) {
                ex.printStackTrace();
                return false;
            }
        }
        // In local mode, actions 4, 5 and 6 share the first field "03" and differ in the second.
        // Actions 0, 2 and 4 to 6 use codeA, and action 7 uses sendPrefix.
        if (BaseScreen.configType == 0) {
            switch (this.actionType) {
                case 0: {
                    return this.sendSms(BaseScreen.receiverNumber, this.buildSmsText(2, "01", "01"));
                }
                case 2: {
                    return this.sendSms(BaseScreen.receiverNumber, this.buildSmsText(2, "06", "02"));
                }
                case 4: {
                    return this.sendSms(BaseScreen.receiverNumber, this.buildSmsText(2, "03", "03"));
                }
                case 5: {
                    return this.sendSms(BaseScreen.receiverNumber, this.buildSmsText(2, "03", "04"));
                }
                case 6: {
                    return this.sendSms(BaseScreen.receiverNumber, this.buildSmsText(2, "03", "05"));
                }
                case 7: {
                    return this.sendSms(BaseScreen.receiverNumber, this.buildSmsText(1, "10", "06"));
                }
            }
        }
        else if (BaseScreen.configType == 1) {
            // In config mode, command[1] is used as the destination and command[0] as the body.
            // Actions 4, 5 and 6 all use command set 3.
            switch (this.actionType) {
                case 0: {
                    final String[] command = BaseScreen.configReader.getSmsCommand(1, BaseScreen.cmdCode);
                    return this.sendSms(command[1], command[0]);
                }
                case 2: {
                    final String[] command = BaseScreen.configReader.getSmsCommand(4, BaseScreen.cmdCode);
                    return this.sendSms(command[1], command[0]);
                }
                case 4: {
                    final String[] command = BaseScreen.configReader.getSmsCommand(3, BaseScreen.cmdCode);
                    return this.sendSms(command[1], command[0]);
                }
                case 5: {
                    final String[] command = BaseScreen.configReader.getSmsCommand(3, BaseScreen.cmdCode);
                    return this.sendSms(command[1], command[0]);
                }
                case 6: {
                    final String[] command = BaseScreen.configReader.getSmsCommand(3, BaseScreen.cmdCode);
                    return this.sendSms(command[1], command[0]);
                }
                case 7: {
                    final String[] command = BaseScreen.configReader.getSmsCommand(2, BaseScreen.cmdCode);
                    return this.sendSms(command[1], command[0]);
                }
            }
        }
        // Reached for actions 1 and 3, or when configType is neither 0 nor 1. It reports success
        // without sending, so handleKeyInput moves to step 2 and waits for onSmsResult.
        return true;
    }

    public final void handleKeyInput(final int n) {
        // The flow runs when flag 131072 is set, or when flag 262144 is set while smsStep is 3.
        // Otherwise the code checks mask 786432 (131072 | 262144) to decide whether to leave the
        // flow.
        if (!this.isSet(131072) && (!this.isSet(262144) || this.smsStep != 3)) {
            if (this.isSet(786432)) {
                // Leaving from step 1 returns to returnState only for actions 1 to 6, and only
                // while the screen is not in state 103.
                if (this.smsStep == 1) {
                    this.smsStep = 0;
                    this.setSpriteActive("sms", false);
                    if (this.actionType > 0 && this.actionType < 7 && this.stateCode != 103) {
                        if (this.returnState == 18) {
                            this.setState((byte) 1);
                        }
                        else {
                            this.setState(this.returnState);
                        }
                    }
                }
                else if (this.smsStep == 0) {
                    this.setSpriteActive("help", false);
                    if (this.returnState == 18) {
                        this.setState((byte) 1);
                    }
                    else {
                        this.setState(this.returnState);
                    }
                }
                else if (this.smsStep == 4) {
                    this.setSpriteActive("help", false);
                    this.setSpriteActive("sms", false);
                    if (this.returnState == 18) {
                        this.setState((byte) 1);
                    }
                    else {
                        this.setState(this.returnState);
                    }
                }
            }
            return;
        }
        final ElementGroup smsWidget = this.findWidget("sms");
        final int[] array = { this.count, this.targetCount };
        // Step 2 has no case here, so key presses while a send is pending do nothing until
        // onSmsResult moves the flow on.
        switch (this.smsStep) {
            case 0: {
                smsWidget.getChild("ta0").color = 16777215;
                smsWidget.getChild("st1").color = 16777215;
                smsWidget.getChild("st2").color = 16777215;
                smsWidget.getChild("st1").selected = false;
                smsWidget.getChild("st2").selected = false;
                smsWidget.getChild("ta0").setText(this.getString(241));
                this.setSpriteActive("sms", true);
                BaseScreen.sendingSms = true;
                // Success only means the send was handed off. The outcome arrives later through
                // onSmsResult while smsStep is 2.
                if (this.sendPending()) {
                    this.smsStep = 2;
                    break;
                }
                BaseScreen.sendingSms = false;
                this.smsStep = 4;
                break;
            }
            case 1: {
                smsWidget.getChild("ta0").setText(this.getString(241));
                smsWidget.getChild("st1").selected = false;
                smsWidget.getChild("st2").selected = false;
                break;
            }
            case 3: {
                // Fewer successes than targetCount means more sends are needed. Resetting to step
                // 0 makes the next press send again.
                if (this.count < this.targetCount) {
                    this.setSpriteActive("sms", false);
                    switch (this.actionType) {
                        case 0: {
                            final ElementGroup helpWidget = this.findWidget("help");
                            helpWidget.getChild("ta0").color = 12423528;
                            // For action 0, the help text is refreshed using string 240 formatted
                            // with {2, 2}.
                            helpWidget.getChild("ta0").updateText(this.getString(230) + this.formatString(240, new int[] { 2, 2 }));
                            break;
                        }
                    }
                    this.smsStep = 0;
                    break;
                }
                // The target has been reached. Each case clears its panels and shows a
                // confirmation, except action 7, which clears two "match" selections and turns on
                // auto boost.
                this.smsStep = 0;
                switch (this.actionType) {
                    case 0: {
                        this.setSpriteActive("sms", false);
                        this.setSpriteActive("help", false);
                        this.showPrompt(this.formatString(145, "50\u4e07\u91d1\u5e01"), (byte) 0);
                        break;
                    }
                    case 1:
                    case 2:
                    case 3: {
                        this.setSpriteActive("sms", false);
                        this.setSpriteActive("help", false);
                        // In state 103, actions 1 to 3 close their panels without showing a
                        // prompt.
                        if (this.stateCode != 103) {
                            this.showPrompt(this.getString(137), (byte) 0);
                            break;
                        }
                        break;
                    }
                    case 4: {
                        this.setSpriteActive("sms", false);
                        this.showPrompt(this.getString(137), (byte) 0);
                        break;
                    }
                    case 5: {
                        this.setSpriteActive("sms", false);
                        this.showPrompt(this.getString(137), (byte) 0);
                        break;
                    }
                    case 6: {
                        this.setSpriteActive("sms", false);
                        RaceGame.getInstance().options.applyBonus();
                        this.showPrompt(this.getString(137), (byte) 0);
                        break;
                    }
                    case 7: {
                        this.setSpriteActive("sms", false);
                        this.setSpriteActive("help", false);
                        final ElementGroup matchWidget = this.findWidget("match");
                        matchWidget.getChild("st25").selected = false;
                        matchWidget.getChild("st26").selected = false;
                        RaceGame.getInstance().options.getCar().setAutoBoost(true);
                        break;
                    }
                }
                // returnState 18 is never restored directly and is mapped to state 1. The same
                // rule is applied at each exit of this flow.
                if (this.returnState == 18) {
                    this.setState((byte) 1);
                    break;
                }
                this.setState(this.returnState);
                break;
            }
            case 4: {
                this.setSpriteActive("help", false);
                this.setSpriteActive("sms", false);
                if (this.returnState == 18) {
                    this.setState((byte) 1);
                    break;
                }
                this.setState(this.returnState);
                break;
            }
        }
    }

    /**
     * Called after a confirmed send. It counts the send in count and in settings[actionType], and
     * grants the reward only once count reaches targetCount.
     */
    public final void advanceStep() {
        ++this.count;
        RaceGame.getInstance().settings[this.actionType]++;
        if (this.actionType == 0 && this.count >= this.targetCount) {
            RaceGame.getInstance().mode = 1;
            // Action 0 switches the game to mode 1 and adds 500000 money.
            RaceGame.getInstance().options.addMoney(500000);
            RaceGame.getInstance().options.save();
        }
        else if (this.actionType == 6 && this.count >= this.targetCount) {
            RaceGame.getInstance().options.applyBonus();
            RaceGame.getInstance().options.save();
        }
        else if ((this.actionType == 1 || this.actionType == 2 || this.actionType == 3) && this.count >= this.targetCount) {
            // For example, slotIndex 5 adds 5 * 10000 = 50000 money.
            RaceGame.getInstance().options.addMoney(this.slotIndex * 10000);
            RaceGame.getInstance().options.save();
        }
        else if (this.actionType == 4) {
            if (this.count >= this.targetCount) {
                final short[][] toolSprites = RaceGame.getInstance().toolSprites;
                for (int i = 0; i < toolSprites.length; ++i) {
                    // Action 4 grants every tool whose column 2 plus 17 equals slotIndex and whose
                    // column 3 is 0. Action 5 uses the same match but requires column 4 to equal
                    // 5.
                    if (toolSprites[i][2] + 17 == this.slotIndex) {
                        if (toolSprites[i][3] == 0) {
                            RaceGame.getInstance().options.addItem(toolSprites[i][0]);
                        }
                    }
                }
                RaceGame.getInstance().options.save();
            }
        }
        else if (this.actionType == 5) {
            if (this.count >= this.targetCount) {
                final short[][] toolSprites2 = RaceGame.getInstance().toolSprites;
                for (int j = 0; j < toolSprites2.length; ++j) {
                    if (toolSprites2[j][2] + 17 == this.slotIndex) {
                        if (toolSprites2[j][4] == 5)
                        {
                            RaceGame.getInstance().options.addItem(toolSprites2[j][0]);
                        }
                    }
                }
                RaceGame.getInstance().options.save();
            }
        }
        else if (this.actionType == 7 && this.count >= this.targetCount) {
            // Unlike the other rewards, this branch does not call options.save().
            RaceGame.getInstance().options.getCar().setAutoBoost(true);
        }
        // The next step depends only on whether settings could be saved. A failed save moves to
        // step 4 even though the send succeeded.
        if (RaceGame.getInstance().saveSettings()) {
            this.smsStep = 3;
        }
        else {
            this.smsStep = 4;
        }
        // Finished action 0 and 6 rewards get message 264. Every other outcome, including partial
        // progress, gets message 242.
        if ((this.actionType == 0 || this.actionType == 6) && this.count >= this.targetCount) {
            this.findWidget("sms").getChild("ta0").setText(this.getString(264));
            return;
        }
        this.findWidget("sms").getChild("ta0").setText(this.getString(242));
    }

    public final void onSmsResult(final String s, final String s2, final String s3, final boolean b) {
        // Results are ignored outside step 2, so a late or repeated callback cannot advance the
        // count twice.
        if (this.smsStep == 2) {
            if (b) {
                this.advanceStep();
            }
            else {
                this.findWidget("sms").getChild("ta0").setText(this.getString(243));
                this.smsStep = 4;
            }
            BaseScreen.sendingSms = false;
        }
    }

    /**
     * Dispatches on the kind of forum reply. A first response field of "0" means success. Type 4
     * delivers a page of players and then calls the onPlayersLoaded hook.
     */
    public final void notifyInfo(final int type) {
        BaseScreen.busy = false;
        if (type == 1) {
            final String[] serverRespone = BaseScreen.qqForum.getServerRespone();
            if (serverRespone[0].equals("0")) {
                BaseScreen.serverMessage = serverRespone[1];
                // The "chall" text is refreshed only when the current screen is in state 15 or 16.
                // Otherwise the message is only stored.
                if (RaceGame.getInstance().currentScreen.stateCode == 16 || RaceGame.getInstance().currentScreen.stateCode == 15) {
                    final ElementGroup challWidget = this.findWidget("chall");
                    challWidget.getChild("ta0").setText(BaseScreen.serverMessage);
                }
            }
            else if (!serverRespone[0].equals("-1")) {
                serverRespone[0].equals("");
            }
        }
        else if (type == 2) {
            final String[] serverRespone2 = BaseScreen.qqForum.getServerRespone();
            if (serverRespone2[0].equals("0")) {
                // With no cached user, user info is fetched remotely with this screen as listener.
                // Otherwise the copy held by qqForum replaces the static field.
                if (BaseScreen.userInfo == null) {
                    BaseScreen.qqForum.getUserInfoRemote(this);
                }
                else {
                    BaseScreen.userInfo = BaseScreen.qqForum.getUserInfo();
                }
            }
            else if (serverRespone2[0].equals("-1")) {}
        }
        else if (type == 3) {
            final String[] serverRespone3 = BaseScreen.qqForum.getServerRespone();
            if (serverRespone3[0].equals("0")) {
                // The returned value is not stored.
                BaseScreen.qqForum.getOppUserInfo();
            }
            else if (serverRespone3[0].equals("-1")) {}
        }
        else if (type == 4) {
            // Hides the loading panel started by refreshPlayers before subclasses react in
            // onPlayersLoaded.
            BaseScreen.playersInfo = BaseScreen.qqForum.getPlayersInfo();
            this.setSpriteActive("load", false);
            this.onPlayersLoaded();
            System.out.println(" \u56de\u8c03\u540e\u7684\u5185\u5bb9 ;;;;;;;;;;;;;");
            for (int i = 0; i < BaseScreen.playersInfo.length; ++i) {
                if (BaseScreen.playersInfo != null) {
                    System.out.println(" name = " + BaseScreen.playersInfo[i].nickName + " uid = " + BaseScreen.playersInfo[i].uid);
                    System.out.println(" \u79c1\u6709\u6570\u636e = " + BaseScreen.playersInfo[i].dataValue);
                }
            }
        }
        BaseScreen.busy = true;
    }

    public final void refreshPlayers(final int pageIndex, final boolean force, final String loadingText) {
        // Requests a new page only when forced or when the page differs from the last one. For
        // example, calling refreshPlayers(2, false, text) right after page 2 was requested only
        // logs the cached players.
        if (force || pageIndex != BaseScreen.lastPlayerId) {
            BaseScreen.busy = false;
            this.findWidget("load").getChild("st1").color = 16746496;
            this.findWidget("load").getChild("st1").setText(loadingText);
            this.setSpriteActive("load", true);
            // Clears playersInfo until notifyInfo type 4 delivers the new page. Each request asks
            // for 10 players.
            BaseScreen.playersInfo = null;
            BaseScreen.qqForum.getPlayersInfoRemote(pageIndex, 10, 1, this);
        }
        BaseScreen.lastPlayerId = pageIndex;
        if (BaseScreen.playersInfo != null) {
            System.out.println(" refreshPlayerInfo ========== ");
            for (int i = 0; i < BaseScreen.playersInfo.length; ++i) {
                if (BaseScreen.playersInfo != null) {
                    System.out.println(" name = " + BaseScreen.playersInfo[i].nickName + " uid = " + BaseScreen.playersInfo[i].uid);
                    System.out.println(" \u79c1\u6709\u6570\u636e = " + BaseScreen.playersInfo[i].dataValue);
                }
            }
        }
    }

    public void onPlayersLoaded() {
    }

    /**
     * Returns exactly three slots. "a|b" gives {"a", "b", null}, text with no bar gives {text,
     * null, null}, and a fourth field throws ArrayIndexOutOfBoundsException.
     */
    public final String[] splitPipe(final String text) {
        final String[] parts = new String[3];
        int start = 0;
        int count = 0;
        int index = text.indexOf("|");
        while (index != -1) {
            parts[count] = text.substring(start, index);
            start = index + 1;
            index = text.indexOf("|", start);
            ++count;
        }
        parts[count] = text.substring(start);
        return parts;
    }

    /**
     * Recursively flattens entries into key and value pairs. For example, ("a=1;b=2;", ";", "=")
     * gives {"a", "1", "b", "2"}. Text after the last entrySeparator is dropped, and every entry
     * must contain fieldSeparator, or substring(0, -1) throws.
     */
    public final String[] splitAll(final String text, final String entrySeparator, final String fieldSeparator) {
        final int index = text.indexOf(entrySeparator);
        if (index == -1) {
            final String[] parts = new String[this.pendingParts.size()];
            this.pendingParts.copyInto(parts);
            // Clearing the shared accumulator lets the next call start empty. This works only if
            // calls on the same screen do not overlap.
            this.pendingParts.removeAllElements();
            return parts;
        }
        final String entry;
        final int fieldIndex = (entry = text.substring(0, index)).indexOf(fieldSeparator);
        this.pendingParts.addElement(entry.substring(0, fieldIndex));
        final int valueStart = fieldIndex + fieldSeparator.length();
        this.pendingParts.addElement(entry.substring(valueStart));
        return this.splitAll(text.substring(index + entrySeparator.length()), entrySeparator, fieldSeparator);
    }
}
