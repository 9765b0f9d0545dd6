/*
 * The stand-in backend's endpoints for the game's login server (see StubBackend).
 */
class GameApi {

    static void register() {
    }
}
