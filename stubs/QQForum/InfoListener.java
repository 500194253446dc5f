/*
 * Stand-in for the QQForum online service library (forum, challenge and ranking server), which
 * cannot be had: only the members the game calls. No server is reached.
 */
package QQForum;

/**
 * Callback of the service: notifyInfo(1) rank data, (2) user data, (3) opponent data, (4) player list.
 */
public interface InfoListener {
    void notifyInfo(int type);
}
