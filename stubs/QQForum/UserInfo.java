/*
 * Stand-in for the QQForum online service library (forum, challenge and ranking server), which
 * cannot be had: only the members the game calls. No server is reached.
 */
package QQForum;

/**
 * A user record of the service; the game reads no member of it.
 */
public class UserInfo {
    public UserInfo() {
    }
}
