import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It shows the one GameCanvas and paints it once per frame, since
 * every paint advances the game by one frame.
 */
public final class GameMIDlet extends MIDlet implements Runnable {

    /** Milliseconds per frame: 100, and 200 while Player2 plays the death frames. */
    static int soundLevel = 100;

    static GameMIDlet instance;

    GameCanvas canvas;

    boolean running;

    protected void startApp() {
        // A resumed MIDlet keeps its canvas and its frame loop.
        if (this.canvas == null) {
            instance = this;
            this.canvas = new GameCanvas();
            this.running = true;
            new Thread(this).start();
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        this.running = false;
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    public void run() {
        while (this.running) {
            long start = System.currentTimeMillis();
            this.canvas.repaint();
            this.canvas.serviceRepaints();
            long left = soundLevel - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 0 ? left : 1);
            } catch (InterruptedException e) {
            }
        }
    }
}
