// Stand-in for the speech cloud SDK's agent: keeps the listener and records the messages sent.
package com.iflytek.aiui;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** No cloud behind it; results reach the app through {@link #getListener()}, as the cloud's would. */
public class AIUIAgent {
    private final String params;
    private final AIUIListener listener;
    private final List<AIUIMessage> sent = new ArrayList<>();

    private AIUIAgent(String params, AIUIListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public static AIUIAgent createAgent(Context context, String params, AIUIListener listener) {
        return new AIUIAgent(params, listener);
    }

    public synchronized void sendMessage(AIUIMessage message) {
        sent.add(message);
    }

    /** The messages given to sendMessage, oldest first. */
    public synchronized List<AIUIMessage> getSentMessages() {
        return new ArrayList<>(sent);
    }

    public AIUIListener getListener() {
        return listener;
    }

}
