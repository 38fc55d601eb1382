/*
 * Carries one ConnectState value between components. The no-arg constructor leaves it null until
 * setConnectState is called, and the public field can also be written directly, bypassing the
 * setter.
 */
package com.free.allconnect.event;

import com.free.allconnect.service.AllStateService;

public class ConnectionEvent {

    public AllStateService.ConnectState connectState;

    public ConnectionEvent() {
    }

    public ConnectionEvent(AllStateService.ConnectState connectState) {
        this.connectState = connectState;
    }

    public AllStateService.ConnectState getConnectState() {
        return connectState;
    }

    public void setConnectState(AllStateService.ConnectState connectState) {
        this.connectState = connectState;
    }
}
