/*
 * Plays an ordered list of audio tracks in sequence, repeating each track numberOfRepeats times
 * and the whole list numberOfBulkRepeats times, and reports progress through
 * OnMohafezAudioListener. Local playback uses an Android MediaPlayer created lazily in playTrack;
 * while PreferenceManager.restoreCastingState is true and isPlayingUser is false, local player
 * calls are skipped and only listener callbacks fire. A track not yet ready puts the player in a
 * waiting state keyed by its identifier, which setReadyTrack resolves. onPrepared starts playback,
 * onCompletion advances through playNextTrack, and clips with a duration are ended by a Handler
 * poll that calls onCompletion itself. The listener must be set before playback, because callbacks
 * use it without a null check.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;

import com.google.android.gms.cast.RemoteMediaPlayer;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MohafezMediaPlayer implements MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener
{
 
    public static final String TAG = "MohafezMediaPlayer";
	/**
	 * Ordered queue of tracks; currentPosition indexes into it, and -1 means no track is selected.
	 */
	private ArrayList<Track> tracks;
	private MediaPlayer mediaPlayer;
	private RemoteMediaPlayer mRemoteMediaPlayer;
    private OnMohafezAudioListener onFinishMohafezAudioListner;
    private int currentPosition;
    /**
     * Set when a track was not ready or failed to load; setReadyTrack plays a track only when its
     * identifier equals waitingFor.
     */
    private boolean waiting;
    private String waitingFor;
    private int numberOfRepeats;
    private int numberOfBulkRepeats;
    /**
     * Plays of the current track so far, starting at 1; reset to 1 when the track advances.
     */
    private int currentNumberofRepeats;
    /**
     * Completed passes over the whole list; starts at 0 and is reset to 0 when the list finishes.
     */
    private int currentNumberOfBulkrepeats;
    private Context context;
    /**
     * True only between a resume in playTracks and the next notifyStartPlayTrack, so that call
     * also sends onMediaPlayerStart.
     */
    private boolean resumed;
    private boolean paused;
    /**
     * When true, the local MediaPlayer is used even while casting is on.
     */
    private boolean isPlayingUser;
	
    /**
     * Last track handed to the local player; onPrepared, pause and the clip poll all read it.
     */
    private Track currentReadyTrack;

	public MohafezMediaPlayer(Context context)  {
		super();
		init(context);
	}

    public MohafezMediaPlayer(Context context, RemoteMediaPlayer remoteMediaPlayer) {
        mRemoteMediaPlayer = remoteMediaPlayer;
        init(context);
    }

    private void init(Context context) {
        tracks = new ArrayList<Track>();
        waiting = false;
        waitingFor = "";
        currentPosition = -1;
        this.context = context;
        numberOfRepeats = 1;
        numberOfBulkRepeats = 1;
        currentNumberofRepeats = 1;
        paused = false;
    }

    /**
     * Always sends onStartPlayRecord; onMediaPlayerStart is added only when not casting and the
     * call follows a resume, and the resume flag is cleared afterward.
     */
    private void notifyStartPlayTrack (Track track) {
        onFinishMohafezAudioListner.onStartPlayRecord(track.getIdentifier(), track.getPageId(), track.isReadyToPlay());
        if (!PreferenceManager.restoreCastingState(context)) {
            if (resumed) {
                onFinishMohafezAudioListner.onMediaPlayerStart(track.getIdentifier(), track.getPageId());
            }
        }
        resumed = false;
    }

    private void notifyFinishPlayTrack (Track track) {
        onFinishMohafezAudioListner.onFinishPlyingRecord(track.getIdentifier(), track.getPageId());
    }

    private void notifyFinishAllTracks (String pageId) {
        onFinishMohafezAudioListner.onFinishMohafezRecordsListner(pageId);
    }

    /**
     * Compared against currentNumberofRepeats, which starts at 1, so 3 plays each track three
     * times and any value of 1 or less plays it once.
     */
    public void changeNumberOfRepeats(int numberofRepeats) {
        numberOfRepeats = numberofRepeats;
    }

    // Bulk repeat is number of repeat of all records
    public void changeNumberOfBulkRepeats(int newNumber) {
        // Example with 2: at the end of the first pass the counter becomes 1, which is below 2, so
        // the list restarts; at the end of the second pass it becomes 2 and the list finishes.
        numberOfBulkRepeats = newNumber;
    }

    /**
     * Unknown identifiers are ignored; a ready flag on a known track starts playback at once only
     * if the player is waiting for that track and is not paused.
     */
    public void setReadyTrack (String uri, boolean isReady) {
		Track track = getTrackWithIdentifier(uri);
		if (track != null) {
			track.setReadyToPlay(isReady);
			if ((waiting) && (waitingFor.equals(uri)) && !paused) {
				playTrack(track);
			}			
		}
	}

    /**
     * Linear search with a case-sensitive match; returns the first match or null.
     */
    private Track getTrackWithIdentifier (String uri) {
		Track track;
		int noTracks = tracks.size();
		for (int i = 0; i < noTracks; i++) {
			track = tracks.get(i);
			if (track.getIdentifier().equals(uri)) {
				return track;
			}
		}
		return null;
	}

    /**
     * Ready tracks are loaded from their file path and prepared asynchronously, and onPrepared
     * does the actual start; tracks not ready put the player into the waiting state instead.
     */
    @SuppressWarnings("resource")
	private void playTrack (Track track) {
        if ((!PreferenceManager.restoreCastingState(context) || isPlayingUser) && mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        }

		if (track.isReadyToPlay()) {
            // Cleared so notifyStartPlayTrack skips onMediaPlayerStart; onPrepared sends it once
            // playback has really started.
            resumed = false;
            notifyStartPlayTrack(track);
            currentReadyTrack = track;
			
			// media player may still be null here
			if ((!PreferenceManager.restoreCastingState(context) || isPlayingUser) && mediaPlayer != null) {
		       boolean errorOccured = false;
		       FileInputStream fileInputStream = null;
		       try
		       {
			       fileInputStream = new FileInputStream(track.getPath());
			       // Returns the player to the idle state so a new data source can be set even if
			       // it still holds the previous track.
			       mediaPlayer.reset();
			       mediaPlayer.setDataSource(fileInputStream.getFD());

			       mediaPlayer.prepareAsync();
		       }
		       catch (IllegalArgumentException e) { e.printStackTrace(); errorOccured=true; }
		       catch (SecurityException e) { e.printStackTrace(); errorOccured=true; }
		       catch (IllegalStateException e) { e.printStackTrace(); errorOccured=true; }
		       catch (IOException e) { e.printStackTrace(); errorOccured=true; }
		       finally { if (fileInputStream!=null)
			       try { fileInputStream.close(); } catch (IOException e) { e.printStackTrace(); }
		       }
		       // A failed load marks the track unready and waiting, so a later setReadyTrack(uri,
		       // true) retries it.
		       if (errorOccured){
			       mediaPlayer.reset();
			       error(track);
		       }
		    }
		} else {
            // The listener sees isAvailable false, and playback resumes through setReadyTrack.
            notifyStartPlayTrack(track);
            waiting = true;
			waitingFor = track.getIdentifier();			
		}
	}

    private void error(Track track) {
		track.setReadyToPlay(false);
		waiting = true;
		waitingFor = track.getIdentifier();
		onFinishMohafezAudioListner.onError(track.getIdentifier(), track.getPageId());
	}

	/**
	 * Returns null when currentPosition is -1 or outside the list.
	 */
	public String getCurrentlyPlayingIdentifier() {
		if (currentPosition >= 0 && currentPosition < tracks.size()) {
			Track track = tracks.get(currentPosition);
			if (track != null) {
				return track.getIdentifier();				
			}
		}
		return null;
	}

	/**
	 * Reads the last track in the list, whatever the current position is.
	 */
	public String getLastPlayingIdentifier() {
		if (tracks.size() != 0) {
			Track track = tracks.get(tracks.size() - 1);
			if (track != null) {
				return track.getIdentifier();				
			}
		}
		return null;
	}

	/**
	 * Clears any waiting state and resets the local player, but leaves the repeat counters
	 * unchanged.
	 */
	public void playTracksFromBeginning() {
		currentPosition = 0;
		waiting = false;
		waitingFor = "";
		if ((!PreferenceManager.restoreCastingState(context) || isPlayingUser) && mediaPlayer != null) {
			mediaPlayer.reset();
		}
		if (tracks.size() > 0){
			Track track = tracks.get(currentPosition);
			playTrack(track);
		}
	}

    /**
     * Returns false when paused playback is resumed at the current track and true when playback
     * restarts from the first track. Resuming needs a pause plus either casting or an existing
     * local player, and a position inside the list.
     */
    public boolean playTracks(boolean isPlayingUser) {
        boolean resumed = false;
        this.isPlayingUser = isPlayingUser;
        if (((PreferenceManager.restoreCastingState(context) || mediaPlayer != null) && paused) && this.currentPosition < tracks.size()) {
            paused = false;
            Track track = tracks.get(currentPosition);
            this.resumed = true;
            notifyStartPlayTrack(track);
            // While casting, only the listener is told; the remote side does the playing.
            if (!PreferenceManager.restoreCastingState(context))
                mediaPlayer.start();
        } else {
            this.resumed = false;
            playTracksFromBeginning();
            resumed = true;
        }
        return resumed;
    }

	/**
	 * Stops and resets the local player but keeps it for reuse; the repeat counters are not reset.
	 */
	public void clearTracks() {
        if (!PreferenceManager.restoreCastingState(context) || isPlayingUser) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }
        }
		tracks.clear();
		currentPosition = -1;
		waiting = false;
		waitingFor = "";
        paused = false;
	}

	/**
	 * Adds without the duplicate check that the other overload applies.
	 */
	public void addTrack (Track track) {
		tracks.add(track);
	}

	/**
	 * Skips the add when a track with the same identifier is already queued.
	 */
	public void addTrack (String uri, String path, boolean ready, String pageId) {
		if (getTrackWithIdentifier(uri) == null) {
			tracks.add(new Track(uri, path, ready, pageId));
		}
	}

	/**
	 * Sets paused even when nothing is playing; onCompletion ignores completions while paused
	 * locally.
	 */
	public void pause() {
        paused = true;
        if (PreferenceManager.restoreCastingState(context)) {
            if (currentReadyTrack != null)
                onFinishMohafezAudioListner.onMediaPlayerStopped(currentReadyTrack.getIdentifier(), currentReadyTrack.getPageId());
        } else {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                if (currentReadyTrack != null)
                    onFinishMohafezAudioListner.onMediaPlayerStopped(currentReadyTrack.getIdentifier(), currentReadyTrack.getPageId());
            }
        }
	}

    public void stop() {
        if (!PreferenceManager.restoreCastingState(context) || isPlayingUser) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
            }
        }
    }

	/**
	 * Frees the local player and nulls it so the next playTrack creates a fresh one; the track
	 * list is kept.
	 */
	public void release() {
        paused = false;
        if (!PreferenceManager.restoreCastingState(context) || isPlayingUser) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        currentPosition = -1;
	}

	/**
	 * Ignored unless the local player is actively playing, so a paused track cannot be seeked.
	 */
	public void seek(int position) {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.seekTo(position);
		}
	}

	/**
	 * Seeking to the full duration makes the player reach its end, which triggers onCompletion and
	 * advances the queue.
	 */
	public void endAudio() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			int audioDuration = mediaPlayer.getDuration();
			mediaPlayer.seekTo(audioDuration);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
        // Completions reported while paused locally are dropped so they do not advance the queue.
        if (paused && !PreferenceManager.restoreCastingState(context)) {
            return;
        }
		// With numberOfRepeats 3, the first two completions restart the same track and the third
		// moves on.
		if (currentNumberofRepeats < numberOfRepeats) {
			currentNumberofRepeats ++;
            // While casting, a repeat is signalled only by onStartPlayRecord, and only when a
            // remote player and a current track exist.
            if (PreferenceManager.restoreCastingState(context) && !isPlayingUser) {
                if (mRemoteMediaPlayer != null && currentReadyTrack != null)
                    onFinishMohafezAudioListner.onStartPlayRecord(currentReadyTrack.getIdentifier(), currentReadyTrack.getPageId(), currentReadyTrack.isReadyToPlay());
            } else {
                mediaPlayer.start();
                if (currentReadyTrack != null)
                    onFinishMohafezAudioListner.onMediaPlayerStart(currentReadyTrack.getIdentifier(), currentReadyTrack.getPageId());
            }
		} else {
			currentNumberofRepeats = 1;
            // Position -1 means the list was cleared or released, so there is nothing to advance.
            if (currentPosition > -1) {
                Track track = tracks.get(currentPosition);
                notifyFinishPlayTrack(track);
                playNextTrack();
            }
		}
	}

	/**
	 * Moves to the next track, or at the end of the list either restarts it for another bulk pass
	 * or reports that all tracks finished.
	 */
	private void playNextTrack() {
		Track track = tracks.get(currentPosition);
		if (currentPosition < tracks.size() - 1) {
            if (!PreferenceManager.restoreCastingState(context) || isPlayingUser) {
                mediaPlayer.reset();
            }
            currentPosition ++;
            Track track1 = tracks.get(currentPosition);
            playTrack(track1);
        } else {
            // With a one-track list the old and new positions are both 0, so the list reports
            // finished instead of restarting.
            int oldCurrentPosition = currentPosition;
            currentNumberOfBulkrepeats ++;
            if (currentNumberOfBulkrepeats < numberOfBulkRepeats) {
                currentPosition = 0;
                if (!PreferenceManager.restoreCastingState(context) || isPlayingUser) {
                    mediaPlayer.reset();
                }
                if (oldCurrentPosition != currentPosition) {
                    track = tracks.get(currentPosition);
                    playTrack(track);
                } else {
                    currentNumberOfBulkrepeats = 0;
                    notifyFinishAllTracks(track.getPageId());
                }
            } else {
                // Leaves the position at the first track so a later playTracks can start over.
                currentPosition = 0;
                currentNumberOfBulkrepeats = 0;
                notifyFinishAllTracks(track.getPageId());
            }
        }
	}

	/**
	 * Matches case-insensitively, unlike the identifier lookup used by setReadyTrack and addTrack.
	 */
	public boolean containsTrack(String identifier) {
		for (int i = 0; i < tracks.size(); i++) {
			Track track = tracks.get(i);
			if (track.getIdentifier().equalsIgnoreCase(identifier)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Page id of the first track, or null for an empty list.
	 */
	public String getPageId() {
		if (tracks != null && tracks.size() > 0) {
			return tracks.get(0).getPageId();
		}
		return null;
	}

	/**
	 * True whenever a local player exists, even if paused; without one, true only while casting
	 * with a remote player and a selected track.
	 */
	public boolean isPlaying() {
		if (mediaPlayer == null) {
            if (PreferenceManager.restoreCastingState(context) && mRemoteMediaPlayer != null && currentPosition != -1) {
                Logger.getInstance().log(TAG, "Current Position of tracks: " + currentPosition);
            } else {
                return false;
            }
        }
		return true;
	}

	/**
	 * Reflects the local player's actual playing state, unlike isPlaying.
	 */
	public boolean isPlayingTrack() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			return true;
			} else {
			return false;
			}
	}

	/**
	 * Applies the saved playback speed on API 23 and above, starts, seeks to the track's start
	 * position, and for clips with a duration other than -1 schedules a poll that ends the clip.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.M)
    public void onPrepared(MediaPlayer mp) {
        if (!PreferenceManager.restoreCastingState(context) || isPlayingUser) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                float speedToPlayBack = PreferenceManager.loadPlaybackSpeed(context);
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speedToPlayBack));
            }
            mediaPlayer.start();
            if (currentReadyTrack.getStartPosition() > 0)
                mediaPlayer.seekTo(currentReadyTrack.getStartPosition());
            if (currentReadyTrack.getDuration() != -1 && getMediaPlayer() != null) {
                final Handler handler = new Handler();
                // The first check runs at 60% of the clip length, for example 6000 ms for a 10000
                // ms clip.
                int timeIntervalToCheck = (int) (currentReadyTrack.getDuration() * 0.6);
                final Track clipTrack = currentReadyTrack;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // player may have been released in the meantime, or another track selected
                        if (getMediaPlayer() == null || currentReadyTrack != clipTrack) {
                            return;
                        }
                        // Example: start 5000 and duration 10000 give a finish at 15000 ms; a
                        // position within 6 ms of that counts as the end.
                        int finishMillisecond = clipTrack.getStartPosition() + clipTrack.getDuration();
                        if (getMediaPlayer().getCurrentPosition() >= finishMillisecond - 6) {
                            // Read before onCompletion increments the counter; stop on the last
                            // repeat resets the player before onCompletion advances to the next
                            // track.
                            boolean repeatClip = currentNumberofRepeats < numberOfRepeats;
                            if (repeatClip) {
                                getMediaPlayer().seekTo(clipTrack.getStartPosition());
                            } else {
                                stop();
                            }
                            onCompletion(getMediaPlayer());
                            if (repeatClip) {
                                // Only a repeated clip needs another poll; a new track gets its
                                // own poll from onPrepared.
                                handler.postDelayed(this, (int) (clipTrack.getDuration() * 0.6));
                            }
                        } else {
                            // Re-checks after 60% of the remaining time, so 4000 ms left gives
                            // 2400 ms, and the interval shrinks toward the finish.
                            int remainedMillisecond = (finishMillisecond - getMediaPlayer().getCurrentPosition());
                            handler.postDelayed(this, (int) (remainedMillisecond * 0.6));
                        }
                    }
                }, timeIntervalToCheck);

            }
            onFinishMohafezAudioListner.onMediaPlayerStart(currentReadyTrack.getIdentifier(), currentReadyTrack.getPageId());
        }
	}

    public void setOnFinishMohafezRecordsListner(OnMohafezAudioListener onFinishMohafezRecordsListner) {
        this.onFinishMohafezAudioListner = onFinishMohafezRecordsListner;
    }

    public OnMohafezAudioListener getOnFinishMohafezRecordsListner() {
        return onFinishMohafezAudioListner;
    }

    /**
     * In every call made here, the second argument receives the track's page id.
     */
    public interface OnMohafezAudioListener {
        void onStartPlayRecord(String uri, String verse, boolean isAvailable);

        void onFinishPlyingRecord(String uri, String verse);

        void onFinishMohafezRecordsListner(String verse);

        void onMediaPlayerStart(String uri, String verse);

        void onMediaPlayerStopped(String uri, String verse);

        void onError(String uri, String verse);
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public boolean isResumed() {
        return resumed;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setRemoteMediaPlayer (RemoteMediaPlayer remoteMediaPlayer){
        mRemoteMediaPlayer = remoteMediaPlayer;
    }
}
