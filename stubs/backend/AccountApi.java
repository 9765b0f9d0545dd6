/*
 * The stand-in backend's endpoints for the user and account servers (see StubBackend).
 */
class AccountApi {

    static void register() {
    }
}
