/*
 * Carries one unread count; nothing checks it, so zero or negative values pass through.
 */
package com.lorverex.smartSealForPhone.event;

/**
 * EventBus 事件：未读消息数量。
 */
public class ReceiveUnreadMsgCountEvent {
    public int unreadCount;

    public ReceiveUnreadMsgCountEvent(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
