import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test helper: starts the real GameMIDlet once in MicroEmulator's headless launcher, stops its
 * frame loop, and then paints frames and presses keys on the game's canvas itself.
 */
public final class Game {

    static GameCanvas canvas;
    static Graphics graphics;
    /** The modes the start-up passed through, with the frames spent in each. */
    static Vector startupModes = new Vector();
    static Vector startupFrames = new Vector();

    static synchronized void start() throws Exception {
        if (canvas != null) {
            return;
        }
        // One slow frame: the MIDlet's own loop paints the first frame and then waits.
        GameMIDlet.soundLevel = 1000000;
        org.microemu.app.Headless.main(new String[] { "--appclassloader", "system", "GameMIDlet" });
        GameMIDlet.instance.running = false;
        Thread.sleep(300);
        GameMIDlet.soundLevel = 100;
        canvas = GameMIDlet.instance.canvas;
        graphics = Image.createImage(240, 320).getGraphics();
        // Start-up as a player sees it; the music question is answered no.
        for (int i = 0; i < 300 && GameCanvas.mode != 2; i++) {
            if (startupModes.isEmpty() || ((Integer) startupModes.lastElement()).intValue() != GameCanvas.mode) {
                startupModes.addElement(new Integer(GameCanvas.mode));
                startupFrames.addElement(new Integer(0));
            }
            if (GameCanvas.mode == 57) {
                press(-7);
                continue;
            }
            frames(1);
            int last = startupFrames.size() - 1;
            startupFrames.setElementAt(new Integer(((Integer) startupFrames.elementAt(last)).intValue() + 1), last);
        }
        startupModes.addElement(new Integer(GameCanvas.mode));
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            canvas.paint(graphics);
        }
    }

    /** Paints frames until the game is in the given mode; false if it never gets there. */
    static boolean until(int mode, int most) {
        for (int i = 0; i < most; i++) {
            if (GameCanvas.mode == mode) {
                return true;
            }
            frames(1);
        }
        return GameCanvas.mode == mode;
    }

    static void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    static void hold(int key) {
        canvas.keyPressed(key);
    }

    static void release(int key) {
        canvas.keyReleased(key);
    }

    /** From wherever the last test left the game: the title, with the cursor on entry 0. */
    static void title() throws Exception {
        start();
        GameCanvas.setMode((byte) 2);
        frames(1);
    }

    /** Title entry 1 (new game) through loading, the transitions and the intro to the field. */
    static void newGame() throws Exception {
        title();
        press(-4);
        press(-5);
        if (!until(7, 100)) {
            throw new AssertionError("no field after new game, mode " + GameCanvas.mode);
        }
    }

    static GameScreen instanceScreen() {
        return canvas.gameData;
    }

    static Player2 player() {
        return GameScreen.player;
    }
}
