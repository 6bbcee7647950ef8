/*
 * Empty marker event; subscribers react to its type, as it holds no data.
 */
package co.miravio.events;

public class GetOperatorDataEvent {
}
