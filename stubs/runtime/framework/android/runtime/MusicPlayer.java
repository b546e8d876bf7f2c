// Stand-in for the missing runtime library: the music player, a wrapper of android.media.MediaPlayer.
package framework.android.runtime;

import android.media.MediaPlayer;

public class MusicPlayer {
    public interface CompletionCallback { void dispatch(); }

    private final MediaPlayer player = new MediaPlayer();
    private CompletionCallback completionListener;
    private boolean prepared;

    public MusicPlayer() {
        player.setOnCompletionListener(mp -> {
            if (completionListener != null) completionListener.dispatch();
        });
    }

    /** Loads the URL and, when start is set, plays it as soon as it is ready. */
    public void play(String url, boolean start) {
        player.reset();
        prepared = false;
        try {
            player.setDataSource(url);
            player.setOnPreparedListener(mp -> {
                prepared = true;
                if (start) mp.start();
            });
            player.prepareAsync();
        } catch (Exception e) {
            android.util.Log.w("MusicPlayer", "cannot play " + url, e);
        }
    }
    public void load(String url, boolean start) { play(url, start); }

    public boolean isPlaying() { return prepared && player.isPlaying(); }

    public void pause() {
        if (isPlaying()) player.pause();
    }

    public void resume() {
        if (prepared) player.start();
    }

    public void stop() {
        if (prepared) player.stop();
        prepared = false;
    }

    public void seekTo(int position) {
        if (prepared) player.seekTo(position);
    }

    public int getCurrentPosition() { return prepared ? player.getCurrentPosition() : 0; }

    public int getDuration() { return prepared ? player.getDuration() : 0; }

    public void setCompletionListener(CompletionCallback listener) { completionListener = listener; }
}
