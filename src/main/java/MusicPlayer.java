/*
 * Builds one looping MIDI Player per name in musicFiles when constructed, and switches tracks
 * through static methods that share the players array. playTrack stops every player before
 * starting the requested one, and does nothing while musicLocked is nonzero. The stop methods skip
 * slots left null by a failed load.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {

    static String musicFiles[] = { "start.mid", "go.mid" };
    static String musicTypes[] = { "audio/midi", "audio/midi" };
    /**
     * Sized from musicFiles, so index i is the player for musicFiles[i]; a slot stays null if its
     * load threw.
     */
    private static Player players[] = new Player[musicFiles.length];
    static int musicLocked = 0;
    static int currentTrack = 0;

    public MusicPlayer() {	
	for (int i = 0; i < players.length; i++) {
	    InputStream is = getClass().getResourceAsStream(
		    new StringBuffer().append("/music/").append(musicFiles[i])
			    .toString());
	    try {
		players[i] = Manager.createPlayer(is, "audio/midi");
		players[i].realize();
		players[i].prefetch();
		// A loop count of -1 makes the track repeat until it is stopped.
		players[i].setLoopCount(-1);
	    } catch (Exception err) {
		err.printStackTrace();
	    }
	}
    }

    public static void playTrack(int index) {
	if (musicLocked != 0)
	    return;
	stopAll();
	try {
	    // A null player from a failed load throws NullPointerException here, and the second catch
	    // absorbs it.
	    if (players[index].getState() != Player.STARTED)
		players[index].start();
	} catch (MediaException ignore) {
	} catch (Exception ignore) {
	}
    }

    public static final void stopTrack(int index) {
	try {
	    if (players[index] != null)
		players[index].stop();
	} catch (MediaException me) {
	}
    }

    public static final void stopOthers(int index) {
	for (int i = 0; i < players.length; i++)
	    if (i != index && players[i] != null)
		try {
		    players[i].stop();
		} catch (MediaException me) {
		}
    }

    public static final void stopAll() {
	for (int i = 0; i < players.length; i++)
	    if (players[i] != null)
		try {
		    players[i].stop();
		} catch (MediaException me) {
		}
    }

    public static final void closeAll() {
	for (int i = 0; i < players.length; i++)
	    if (players[i] != null)
		players[i].close();
    }
}
