/*
 * Event class with no fields; only its type carries the signal to receivers.
 */
package co.miravio.events;

public class PageLoadedEvent
{
}
