/*
 * Empty common supertype shared by the room event classes.
 */
package tn.phoenix.api.rpc.chatrooms;

public abstract class BaseRoomMessage {
}
