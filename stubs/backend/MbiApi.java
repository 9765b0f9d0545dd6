/*
 * The stand-in backend's endpoints for the BI log server (see StubBackend).
 */
class MbiApi {

    static void register() {
    }
}
