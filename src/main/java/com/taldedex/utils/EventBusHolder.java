/*
 * Holds one EventBus, created at class load, returned by every getBus call.
 */
package com.taldedex.utils;

import cn.salesuite.saf.eventbus.EventBus;

/***
 * 事件总线
 */
public final class EventBusHolder {
    
    private final static EventBus bus = new EventBus();
    
    public static EventBus getBus() {
        return bus;
    }
}
