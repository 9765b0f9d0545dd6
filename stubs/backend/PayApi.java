/*
 * The stand-in backend's endpoints for the billing server (see StubBackend).
 */
class PayApi {

    static void register() {
    }
}
