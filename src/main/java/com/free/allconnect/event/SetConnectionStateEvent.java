/*
 * Carries one ConnectState value, with the same shape as ConnectionEvent but as a separate type.
 * The no-arg constructor leaves the state null, and the public field can be written directly as
 * well as through the setter.
 */
package com.free.allconnect.event;

import com.free.allconnect.service.AllStateService;

public class SetConnectionStateEvent {

    public AllStateService.ConnectState connectState;

    public SetConnectionStateEvent() {
    }

    public SetConnectionStateEvent(AllStateService.ConnectState connectState) {
        this.connectState = connectState;
    }

    public AllStateService.ConnectState getConnectState() {
        return connectState;
    }

    public void setConnectState(AllStateService.ConnectState connectState) {
        this.connectState = connectState;
    }
}
