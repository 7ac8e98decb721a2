/*
 * Checks the start-up path end to end. The launcher brings up the canvas, the engine is built and
 * logs its start, and the chat list colours its rows from the adapter's settings.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvedex.resource.GameTest;
import com.jalvedex.resource.MessageAdapter;

import org.junit.Test;

/** The start; run with the stand-in server up (README) it is also the way to start the game. */
public class StartTest extends GameTest {
    @Test
    public void launcherBringsUpTheCanvasWithTheEngine() throws Exception {
        // startGame runs the launcher, then builds the canvas from the intent that the launcher
        // started.
        CanvasActivity canvas = startGame();
        assertSame(canvas, CanvasActivity.instance);
        assertNotNull(canvas.engine);
        assertTrue(logged("game.config read"));
        assertTrue(logged("engine: given the game script"));
    }

    @Test
    public void chatRowsTakeTheSenderColoursInTurnAndTheSystemColour() throws Exception {
        CanvasActivity canvas = startGame();
        MessageAdapter chat = canvas.messageAdapter;
        // With two default colours, messages 0, 1 and 2 take red, green and red again, and the
        // system row is white; alpha 50 gives every row the top byte 0x7f.
        chat.ssDefaultColors.add(0xff0000);
        chat.ssDefaultColors.add(0x00ff00);
        chat.alpha = 50;
        chat.addMessage(0, "first");
        chat.addMessage(1, "second");
        chat.addMessage(2, "third");
        chat.addSystemMessage("system");
        chat.notifyDataSetChanged();
        // Lets the list lay out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // The content view holds the chat list as its only child.
        ListView list = (ListView) ((ViewGroup) canvas.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(4, list.getChildCount());
        int[] colours = { 0x7fff0000, 0x7f00ff00, 0x7fff0000, 0x7fffffff };
        for (int i = 0; i < colours.length; i++) {
            assertEquals(colours[i], ((TextView) list.getChildAt(i)).getCurrentTextColor());
        }
        assertEquals("third", ((TextView) list.getChildAt(2)).getText().toString());
    }
}
