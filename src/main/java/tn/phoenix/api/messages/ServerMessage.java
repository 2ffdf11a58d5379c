/*
 * Abstract base of the server message classes, giving read-only access to a message type and a
 * notify flag.
 */
package tn.phoenix.api.messages;

public abstract class ServerMessage {

    private ServerMessageType type;
    private boolean           notify;


    public ServerMessageType getType() {
        return type;
    }

    public boolean isNotify() {
        return notify;
    }
}
