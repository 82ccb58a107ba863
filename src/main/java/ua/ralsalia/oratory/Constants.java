/*
 * Shared constants: progress bounds for speed and size, the opacity maximum, extra keys and a
 * foreground notification id.
 */
package ua.ralsalia.oratory;

public interface Constants {
    int OPACITY_MAX = 100;
    int SPEED_MIN_PROGRESS = 0;
    int SPEED_MAX_PROGRESS = 100;
    int SIZE_MAX_PROGRESS = 150;
    int SIZE_MIN_PROGRESS = 15;

    String SCRIPT_ID = "script_id";
    String EXTRA_KEY_SUGGESTION = "suggestion";
    String EXTRA_KEY_TEXT = "text";
    int FOREGROUND_NOTIFICATION_ID = 111;
}
