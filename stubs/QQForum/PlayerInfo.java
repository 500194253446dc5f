/*
 * Stand-in for the QQForum online service library (forum, challenge and ranking server), which
 * cannot be had: only the members the game calls. No server is reached.
 */
package QQForum;

/**
 * One row of the player list. dataValue is the player's private data, "carRow|modelId|extra".
 */
public class PlayerInfo {
    public String nickName;
    public String uid;
    public String dataValue;
    public int score;

    public PlayerInfo(String nickName, String uid, String dataValue, int score) {
        this.nickName = nickName;
        this.uid = uid;
        this.dataValue = dataValue;
        this.score = score;
    }
}
