/*
 * Stand-in for the NetEase NIM SDK message: the receiver, and the text or the image file (with its name).
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.File;

public class IMMessage {

    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final String content;
    private final File file;

    public IMMessage(String sessionId, SessionTypeEnum sessionType, String content, File file) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.content = content;
        this.file = file;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    /** The text, or the image's display name. */
    public String getContent() {
        return content;
    }

    /** The image file, or null for a text message. */
    public File getFile() {
        return file;
    }
}
