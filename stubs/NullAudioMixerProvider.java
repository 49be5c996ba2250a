/*
 * Supplies a mixer through Java sound's provider lookup, built from dynamic proxies whose single
 * handler answers each Mixer and SourceDataLine method by its name.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in sound device, not part of the game: on a machine with no sound card (CI, Xvfb) Java
 * has no SourceDataLine, so MicroEmulator cannot open a MIDI player. This mixer's line takes
 * audio at its playback rate and discards it. It is offered only when no other mixer has a
 * SourceDataLine, so a machine with sound keeps its own device.
 */
public class NullAudioMixerProvider extends MixerProvider implements InvocationHandler {

    private static final ThreadLocal<Boolean> asking = new ThreadLocal<Boolean>();
    private static final Mixer.Info INFO = new Mixer.Info("Null audio", "stubs", "Discards audio", "1") {
    };
    private static final Line.Info SOURCE = new Line.Info(SourceDataLine.class);

    private AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
    private boolean open;

    public Mixer.Info[] getMixerInfo() {
        if (asking.get() != null) {
            return new Mixer.Info[0];
        }
        asking.set(Boolean.TRUE);
        try {
            Mixer.Info[] all = AudioSystem.getMixerInfo();
            for (int i = 0; i < all.length; i++) {
                if (AudioSystem.getMixer(all[i]).isLineSupported(SOURCE)) {
                    return new Mixer.Info[0];
                }
            }
        } finally {
            asking.remove();
        }
        return new Mixer.Info[] { INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        // The info argument is ignored and any value returns this mixer, whereas the MixerProvider
        // contract throws IllegalArgumentException for an info it does not support.
        return (Mixer) proxy(Mixer.class);
    }

    private Object proxy(Class type) {
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { type }, this);
    }

    public Object invoke(Object self, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (name.equals("getMixerInfo")) {
            return INFO;
        } else if (name.equals("isLineSupported")) {
            return Boolean.valueOf(SourceDataLine.class.isAssignableFrom(((Line.Info) args[0]).getLineClass()));
        } else if (name.equals("getLine")) {
            return new NullAudioMixerProvider().proxy(SourceDataLine.class);
        } else if (name.equals("getSourceLineInfo")) {
            return args == null || SourceDataLine.class.isAssignableFrom(((Line.Info) args[0]).getLineClass())
                    ? new Line.Info[] { new DataLine.Info(SourceDataLine.class, this.format) } : new Line.Info[0];
        } else if (name.equals("getLineInfo")) {
            return new DataLine.Info(SourceDataLine.class, this.format);
        } else if (name.equals("open")) {
            if (args != null && args.length > 0) {
                this.format = (AudioFormat) args[0];
            }
            this.open = true;
        } else if (name.equals("close")) {
            this.open = false;
        } else if (name.equals("isOpen")) {
            return Boolean.valueOf(this.open);
        } else if (name.equals("getFormat")) {
            return this.format;
        } else if (name.equals("getBufferSize") || name.equals("available")) {
            // Both always report 8192, unlike a real line, whose available count shrinks as
            // written data fills its buffer.
            return Integer.valueOf(8192);
        } else if (name.equals("write")) {
            int length = ((Integer) args[2]).intValue();
            Thread.sleep(length * 1000L / (long) (this.format.getFrameRate() * this.format.getFrameSize()));
            return Integer.valueOf(length);
        } else if (name.equals("getControls")) {
            return new Control[0];
        } else if (name.equals("getSourceLines") || name.equals("getTargetLines")) {
            return new Line[0];
        } else if (name.equals("getTargetLineInfo")) {
            return new Line.Info[0];
        } else if (name.equals("equals")) {
            return Boolean.valueOf(self == args[0]);
        } else if (name.equals("hashCode")) {
            return Integer.valueOf(System.identityHashCode(self));
        } else if (name.equals("toString")) {
            return "Null audio";
        }
        Class type = method.getReturnType();
        if (type == boolean.class) {
            return Boolean.FALSE;
        } else if (type == int.class) {
            // getMaxLines: any number of lines.
            return Integer.valueOf(AudioSystem.NOT_SPECIFIED);
        } else if (type == long.class) {
            return Long.valueOf(0);
        } else if (type == float.class) {
            return Float.valueOf(0);
        }
        return null;
    }
}
