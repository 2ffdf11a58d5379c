package tn.phoenix.api.messages;

/**
 * The "type" of a message pushed on the socket's "msg" channel.
 */
public enum ServerMessageType {
    MAIL("mail"),
    WINK("wink"),
    VIEW("view"),
    ASK_FOR_PHOTO("askForPhoto"),
    ASK_FOR_PHOTO_UPLOADED("askForPhotoUploaded"),
    COUNTERS("counters");

    private final String name;

    ServerMessageType(String name) {
        this.name = name;
    }

    /**
     * Null for a type this client does not know.
     */
    public static ServerMessageType getValueFor(String name) {
        for (ServerMessageType type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return null;
    }
}
