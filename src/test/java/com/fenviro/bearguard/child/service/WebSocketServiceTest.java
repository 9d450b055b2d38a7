package com.fenviro.bearguard.child.service;

import com.fenviro.bearguard.child.TestSupport;
import com.fenviro.bearguard.child.message.bean.ChatMsg;
import com.fenviro.bearguard.child.net.JsonParse;
import com.fenviro.bearguard.child.net.OnWebSocketListener;
import com.fenviro.bearguard.child.server.ServerStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WebSocketServiceTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.device();
        TestSupport.login();
    }

    /** Writes down each event; one that leaves takes itself off the service at its first message. */
    private static class Recorder implements OnWebSocketListener {
        final List<String> events = new CopyOnWriteArrayList<>();
        WebSocketService leaves;

        public void onOpen(WebSocket webSocket, Response response) {
            events.add("open");
        }

        public void onMessage(WebSocket webSocket, String text) {
            events.add(text);
            if (leaves != null) {
                leaves.removeWebSocketListener(this);
            }
        }

        public void onClosed(WebSocket webSocket, int code, String reason) {
            events.add("closed");
        }

        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            events.add("failure " + t);
        }

        public void onDisconnect(WebSocket webSocket) {
            events.add("disconnect");
        }
    }

    @Test
    public void parentPushReachesTheListener() throws Exception {
        WebSocketService service = Robolectric.buildService(WebSocketService.class).create().get();
        Recorder recorder = new Recorder();
        List<String> events = recorder.events;
        service.addWebSocketListener(recorder);
        service.connect(); // to webSocket/<userId> at the stand-in
        assertTrue(TestSupport.waitFor(() -> ServerStandIn.openSockets() == 1 && events.contains("open")));

        long id = ServerStandIn.sendChatMsg(ServerStandIn.PARENT_ID, 1, "放学早点回家", null);
        assertTrue(TestSupport.waitFor(() -> events.size() == 2));
        JSONObject push = new JSONObject(events.get(1));
        assertEquals("chat", push.getString("type"));
        ChatMsg chat = JsonParse.parseChatMsg(push.getJSONObject("data"));
        assertEquals(id, chat.id);
        assertEquals(ServerStandIn.PARENT_ID, chat.fromId);
        assertEquals("放学早点回家", chat.body.content);

        ServerStandIn.setLockState(true);
        assertTrue(TestSupport.waitFor(() -> events.size() == 3));
        assertEquals("userState", new JSONObject(events.get(2)).getString("type"));

        service.disconnect();
        assertTrue(TestSupport.waitFor(() -> ServerStandIn.openSockets() == 0));
        assertTrue(events.contains("disconnect"));
    }

    @Test
    public void anotherNetworkReplacesTheSocketAndListenersMayLeaveOnAMessage() throws Exception {
        WebSocketService service = Robolectric.buildService(WebSocketService.class).create().get();
        Recorder first = new Recorder(), second = new Recorder();
        first.leaves = second.leaves = service;
        service.addWebSocketListener(first);
        service.addWebSocketListener(second);
        service.connect();
        assertTrue(TestSupport.waitFor(() -> first.events.contains("open")));
        service.connect(); // CONNECTED once more
        assertTrue(TestSupport.waitFor(() -> first.events.lastIndexOf("open") > 0));
        assertTrue(TestSupport.waitFor(() -> ServerStandIn.openSockets() == 1));

        ServerStandIn.setLockState(true);
        assertTrue(TestSupport.waitFor(() -> String.join("", first.events).contains("userState")
                && String.join("", second.events).contains("userState")));
        service.disconnect();
        assertTrue(TestSupport.waitFor(() -> ServerStandIn.openSockets() == 0));
    }

    @Test
    public void stopsWithItsNetworkReceiverNotRegistered() {
        Robolectric.buildService(WebSocketService.class).create().destroy();
        ServiceController<WebSocketService> paused = Robolectric.buildService(WebSocketService.class).create();
        paused.get().init();
        paused.get().pause();
        paused.destroy();
    }
}
