/*
 * Empty base type extended by SocketConnectedMessage and RefreshTokenReceivedEvent.
 */
package tn.phoenix.api.messages;

public class ApiMessage {
}
