package com.cyou.ywzd.gp;

import org.junit.After;

/** A test that starts the game: its activity is closed at the end, as when the player leaves. */
public abstract class GameTest {

    @After
    public void closeGame() {
        Game.close();
    }
}
