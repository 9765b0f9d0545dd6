/*
 * The stand-in backend's endpoints for the core (new-version check) (see StubBackend).
 */
class CoreApi {

    static void register() {
    }
}
