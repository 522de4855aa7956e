package com.obvifen.x3dgame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as Android would: the manifest's launcher activity through create, start,
 * resume, pause, stop and destroy. What the scripts receive shows on standard output.
 * Run with: mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() {
        ActivityController<X3DGameActivity> game = Robolectric.buildActivity(X3DGameActivity.class);
        game.setup().pause().stop().destroy();
    }
}
