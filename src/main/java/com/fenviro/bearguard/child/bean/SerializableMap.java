package com.fenviro.bearguard.child.bean;

import com.fenviro.bearguard.child.message.bean.ChatMsg;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Carries the offline chat messages (sender id -> messages) as one Serializable extra of
 * "action.new.offline.chat".
 */
public class SerializableMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<Integer, List<ChatMsg>> map;

    public Map<Integer, List<ChatMsg>> getMap() {
        return map;
    }

    public void setMap(Map<Integer, List<ChatMsg>> map) {
        this.map = map;
    }
}
