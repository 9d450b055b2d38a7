package com.tencent.map.geolocation;

/**
 * Stand-in for the Tencent location SDK (not served by any registry). The project only declares a
 * field of this type (WebSocketService) and never uses it, so the class has no members.
 */
public class TencentLocationManager {
}
