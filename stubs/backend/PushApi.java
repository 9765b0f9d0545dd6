/*
 * The stand-in backend's endpoints for the push and banner servers (see StubBackend).
 */
class PushApi {

    static void register() {
    }
}
