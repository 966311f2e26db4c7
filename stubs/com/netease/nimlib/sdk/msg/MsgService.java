/*
 * Stand-in for the NetEase NIM SDK MsgService: records the messages sent (in memory) instead of sending them.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MsgService {

    private final List<IMMessage> sent = Collections.synchronizedList(new ArrayList<IMMessage>());

    public void sendMessage(IMMessage message, boolean resend) {
        sent.add(message);
    }

    public List<IMMessage> getSentMessages() {
        return sent;
    }
}
