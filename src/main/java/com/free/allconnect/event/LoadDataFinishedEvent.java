/*
 * Empty class with no fields; its type alone carries the signal.
 */
package com.free.allconnect.event;

public class LoadDataFinishedEvent {
    public LoadDataFinishedEvent() {
    }
}
