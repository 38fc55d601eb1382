/*
 * Empty class with no fields; its type alone carries the signal.
 */
package com.free.allconnect.event;

/**
 * 流量卡 更新数据
 * */
public class TicketsHasUpdateEvent {

    public TicketsHasUpdateEvent() {
    }
}
