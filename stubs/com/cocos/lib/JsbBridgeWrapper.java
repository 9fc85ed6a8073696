package com.cocos.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Cocos engine's script bridge: Java listeners added per event name receive the
 * script's String argument. triggerScriptEvent plays the script's side.
 */
public class JsbBridgeWrapper {
    public interface OnScriptEventListener {
        void onScriptEvent(String arg);
    }

    private static final JsbBridgeWrapper instance = new JsbBridgeWrapper();
    private final Map<String, List<OnScriptEventListener>> listeners = new HashMap<>();

    public static JsbBridgeWrapper getInstance() {
        return instance;
    }

    public void addScriptEventListener(String eventName, OnScriptEventListener listener) {
        listeners.computeIfAbsent(eventName, k -> new ArrayList<>()).add(listener);
    }

    public void triggerScriptEvent(String eventName, String arg) {
        for (OnScriptEventListener listener : listeners.getOrDefault(eventName, List.of())) {
            listener.onScriptEvent(arg);
        }
    }
}
