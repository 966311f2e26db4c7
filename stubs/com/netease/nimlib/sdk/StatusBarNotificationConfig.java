/*
 * Stand-in for the NetEase NIM SDK status-bar notification settings (nothing to configure here).
 */
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
}
