/*
 * Empty class with no fields or methods, so an instance carries no data.
 */
package tn.phoenix.api.data;

public class Message {
}
