package com.huawei.hms.nearby.message;

/**
 * The app's receiver of a get's results, given to get(MessageHandler) or handleIntent.
 */
public abstract class MessageHandler {
    /**
     * A message came in range: an app message, a message a beacon carries, or a beacon sighting.
     */
    public abstract void onFound(Message message);

    /**
     * A message that was found is out of range again.
     */
    public abstract void onLost(Message message);
}
