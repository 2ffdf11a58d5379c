/*
 * Empty subclass of ApiMessage that adds no fields or behaviour.
 */
package tn.phoenix.api.messages;

public class SocketConnectedMessage extends ApiMessage {
}
