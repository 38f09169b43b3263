/*
 * Plays one video between rangeStart and rangeEnd with a single MediaPlayer. Player operations are
 * queued on a SerialExecutor, while listener callbacks and position polling run on the main
 * thread. prepare must finish and set the prepared flag before play, pause and seek take effect.
 * While playing, a main-thread handler checks the position every 500 ms, and reaching rangeEnd
 * rewinds to rangeStart and pauses. A failing call drops the player through resetPlayer, and
 * nothing here creates a new one.
 */
package player.video;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import app.playback.serial.SerialExecutor;
import com.prisario.mediaplayer.entity.MediaItem;
import com.prisario.mediaplayer.player.module.AudioController;
import com.lb.library.Logger;
import com.lb.library.MainHandler;

import java.io.IOException;

public class VideoRangePlayer implements MediaPlayer.OnCompletionListener {
  private MediaPlayer mediaPlayer;
  private RangeListener listener;
  private Handler progressHandler;
  private boolean prepared;
  private int rangeEnd;
  private int rangeStart;
  private SerialExecutor executor;

  public interface RangeListener {

    void onProgressChanged(int progress);

    void onPlayingChanged(boolean playing);

    void onItemReady(MediaItem item);
  }

  public VideoRangePlayer() {
    // Acts only while playing. At or past rangeEnd the reported position is clamped to it and a
    // paused seek to rangeStart is queued, ending polling; otherwise the next check comes in 500
    // ms. Example: rangeEnd 10000, position 10120 reports 10000 and rewinds.
    progressHandler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        if (VideoRangePlayer.this.isPlaying()) {
          int currentPosition = getCurrentPosition();
          if (currentPosition >= rangeEnd) {
            currentPosition = rangeEnd;
            seekWithPlayState(rangeStart, false);
          } else {
            sendEmptyMessageDelayed(0, 500);
          }
          reportProgress(currentPosition);
        }
      }
    };
    executor = new SerialExecutor();
    mediaPlayer = new MediaPlayer();
    mediaPlayer.setOnCompletionListener(this);
  }

  /**
   * Leaves mediaPlayer null and prepared false, so guarded calls become no-ops; reporting not
   * playing also stops polling.
   */
  private void resetPlayer() {
    prepared = false;
    if (mediaPlayer != null) {
      mediaPlayer.release();
    }
    mediaPlayer = null;
    updatePlayingState(false);
  }

  /**
   * Reposts itself to the main thread when needed, and resets rangeEnd to the full duration so
   * each new item starts with its whole length as the range.
   */
  private void onItemLoaded(MediaItem item) {
    if (AudioController.getInstance().isMainThread()) {
      if (listener != null) {
        listener.onItemReady(item);
      }
      rangeEnd = item.getDuration();
    } else {
      MainHandler.getInstance().post(new Runnable() {
        @Override
        public void run() {
          onItemLoaded(item);
        }
      });
    }
  }

  private void reportProgress(int progress) {
    if (AudioController.getInstance().isMainThread()) {
      if (listener != null) {
        listener.onProgressChanged(progress);
      }
    } else {
      MainHandler.getInstance().post(new Runnable() {
        @Override
        public void run() {
          reportProgress(progress);
        }
      });
    }
  }

  /**
   * Pending poll messages are removed before a new one is sent, so only one polling chain runs.
   */
  private void updatePlayingState(boolean playing) {
    if (AudioController.getInstance().isMainThread()) {
      progressHandler.removeMessages(0);
      if (playing) {
        progressHandler.sendEmptyMessage(0);
      }
      if (listener != null) {
        listener.onPlayingChanged(playing);
      }
    } else {
      MainHandler.getInstance().post(new Runnable() {
        @Override
        public void run() {
          updatePlayingState(playing);
        }
      });
    }
  }

  public void setRangeEnd(int rangeEnd) {
    this.rangeEnd = rangeEnd;
  }

  /**
   * Also seeks there, which pauses playback, and reports the new start as progress.
   */
  public void setRangeStart(int rangeStart) {
    this.rangeStart = rangeStart;
    seekTo(rangeStart);
    reportProgress(rangeStart);
  }

  public int getCurrentPosition() {
    try {
      return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    } catch (Exception e) {
      Logger.error("VideoRangePlayer", e);
      resetPlayer();
    }
    return 0;
  }

  public int getRangeEnd() {
    return this.rangeEnd;
  }

  public int getRangeStart() {
    return this.rangeStart;
  }

  public boolean isPlaying() {
    try {
      return isPrepared() ? mediaPlayer.isPlaying() : false;
    } catch (Exception e) {
      Logger.error("VideoRangePlayer", e);
      resetPlayer();
    }
    return false;
  }

  public boolean isPrepared() {
    return prepared;
  }

  /**
   * Reaching the end of the media, as when rangeEnd equals the duration, rewinds to rangeStart and
   * stays paused.
   */
  @Override
  public void onCompletion(MediaPlayer mp) {
    pause();
    seekTo(rangeStart);
    updatePlayingState(false);
  }

  public void pause() {
    executor.execute(new SerialExecutor.SerialTask(2, new Runnable() {
      @Override
      public void run() {
        try {
          if (isPlaying()) {
            mediaPlayer.pause();
            updatePlayingState(false);
          }
        } catch (Exception e) {
          Logger.error("VideoRangePlayer", e);
          resetPlayer();
        }
      }
    }));
  }

  public void play() {
    executor.execute(new SerialExecutor.SerialTask(2, new Runnable() {
      @Override
      public void run() {
        try {
          if (isPrepared()) {
            mediaPlayer.start();
            updatePlayingState(true);
          }
        } catch (Exception e) {
          Logger.error("VideoRangePlayer", e);
          resetPlayer();
        }
      }
    }));
  }

  /**
   * Decides from the state at call time, before queued tasks have run.
   */
  public void togglePlayPause() {
    if (isPlaying()) {
      pause();
    } else {
      play();
    }
  }

  /**
   * prepared is cleared at once so guarded tasks queued afterwards skip the player.
   */
  public void release() {
    prepared = false;
    executor.execute(new SerialExecutor.SerialTask(1, new Runnable() {
      @Override
      public void run() {
        try {
          pause();
          mediaPlayer.release();
        } catch (Exception e) {
          Logger.error("VideoRangePlayer", e);
        }
      }
    }));
  }

  /**
   * The queued pause runs before the seek, so seeking leaves playback stopped.
   */
  public void seekTo(final int position) {
    pause();
    executor.execute(new SerialExecutor.SerialTask(3, new Runnable() {
      @Override
      public void run() {
        try {
          if (isPrepared()) {
            mediaPlayer.seekTo(position);
          }
        } catch (Exception e) {
          Logger.error("VideoRangePlayer", e);
          resetPlayer();
        }
      }
    }));
  }

  /**
   * Pause, seek and optional restart run inside one queued task, then the reported state starts or
   * stops polling to match shouldPlay.
   */
  public void seekWithPlayState(final int position, final boolean shouldPlay) {
    executor.execute(new SerialExecutor.SerialTask(3, new Runnable() {
      @Override
      public void run() {
        try {
          if (isPrepared()) {
            if(isPlaying()){
              mediaPlayer.pause();
            }
            mediaPlayer.seekTo(position);
            if (shouldPlay) {
              mediaPlayer.start();
            }
            updatePlayingState(shouldPlay);
          }
        } catch (Exception e) {
          Logger.error("VideoRangePlayer", e);
          resetPlayer();
        }
      }
    }));
  }

  public void setListener(RangeListener listener) {
    this.listener = listener;
  }

  /**
   * The blocking prepare runs on the executor; on success duration and video size go into the item
   * before prepared is set and the listener is told on the main thread. Only IOException is caught
   * here.
   */
  public void prepare(final MediaItem item) {
    executor.execute(new SerialExecutor.SerialTask(1, new Runnable() {
      @Override
      public void run() {
        try {
          mediaPlayer.setDataSource(item.getPath());
          mediaPlayer.prepare();
          item.setDuration(mediaPlayer.getDuration());
          item.setWidth(mediaPlayer.getVideoWidth());
          item.setHeight(mediaPlayer.getVideoHeight());
          prepared = true;
          onItemLoaded(item);
        } catch (IOException e) {
          Logger.error("VideoRangePlayer", e);
          resetPlayer();
        }
      }
    }));
  }

  public void setDisplay(final SurfaceHolder holder) {
    executor.execute(new SerialExecutor.SerialTask(-1, new Runnable() {
      @Override
      public void run() {
        try {
          mediaPlayer.setDisplay(holder);
        } catch (Exception e) {
          resetPlayer();
        }
      }
    }));
  }
}
