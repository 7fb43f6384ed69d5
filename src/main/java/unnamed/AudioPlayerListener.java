/*
 * Resumes MIDI playback through GameResources whenever the media player reports that the audio
 * device has become available again.
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class AudioPlayerListener implements PlayerListener {

    public final void playerUpdate(Player p, String event, Object data) {
        if (event == PlayerListener.DEVICE_AVAILABLE) {
                GameResources.resumeMidi();
        }
    }

} // AudioPlayerListener
