/*
 * Carries one flag to event subscribers; the field is public and can still be changed after
 * posting.
 */
package com.lorverex.smartSealForPhone.event;

/**
 * EventBus 事件：是否有未读消息，用来显示或隐藏消息标签上的红点。
 */
public class ReceiveNotificationEvent {
    public boolean isNewMsg;

    public ReceiveNotificationEvent(boolean isNewMsg) {
        this.isNewMsg = isNewMsg;
    }
}
