package com.drarilia.barandovpn.event;

/**
 * Tickets has update event
 */
public class TicketsHasUpdateEvent {
}
