/*
 * Part of the stand-in school backend (see StubServer): the commands of the device-map area.
 */
package server;

final class DeviceHandlers {
    private DeviceHandlers() {
    }

    static void register(StubServer server) {
    }
}
