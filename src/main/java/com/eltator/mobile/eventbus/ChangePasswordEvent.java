package com.eltator.mobile.eventbus;

/** EventBus event without data. */
public class ChangePasswordEvent {
}
