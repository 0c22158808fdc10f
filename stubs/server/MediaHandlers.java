/*
 * Part of the stand-in school backend (see StubServer): the commands of the media area.
 */
package server;

final class MediaHandlers {
    private MediaHandlers() {
    }

    static void register(StubServer server) {
    }
}
