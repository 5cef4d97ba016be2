/*
 * Builds the JSON command strings used with a Cast receiver, and loads audio into a
 * RemoteMediaPlayer. Every builder follows one pattern: it fills a fresh JSONObject with a
 * "command" field and serializes it. The cast_hadith_command and cast_mutoon_command families also
 * carry an "action" field naming the step. On a JSONException the stack trace is printed and the
 * method returns an empty string, so callers should treat "" as failure. The constants supply
 * field names only to the builders that use them; the others use literal keys. loadPlayingAudio is
 * the one method that calls the Cast API, and it starts playback from a result callback.
 */
package net.lanvivex.android.mohafez.lite.helpers;

import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import net.lanvivex.android.mohafez.lite.Activity;
import net.lanvivex.android.mohafez.lite.PageFragment;
import net.lanvivex.android.mohafez.lite.datatypes.HierarchyArticle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleCastHelper
{
	/**
	 * Logcat tag for the two load failures reported by loadPlayingAudio.
	 */
	private static final String TAG = "chromecast";

	//////This part is to define constants needed for sending commands to chromecast/////

	/**
	 * Used to save locale
	 */
	public static final String APP_LOCALE_KEY = "locale";
	/**
	 * Tells whether continuous playback is running
	 */
	public static final String CONTINUOUS_PLAYBACK_RUNNING_KEY = "isContinuousPlaybackRunning";
	/**
	 * rewayaId used for playing current verse
	 */
	public static final String CURRENT_REWAYA_ID_KEY = "rewayaId";
	/**
	 * rewaya ID key
	 */
	public static final String REWAYA_ID_KEY = "rewayaId";
	/**
	 * qaree ID key
	 */
	public static final String QAREE_ID_KEY = "qareeId";
	/**
	 * IP address of chromecast device
	 */
	public static final String IP_ADDRESS_KEY = "ipAddress";
	/**
	 * Port key
	 */
	public static final String PORT_KEY = "port";
	/**
	 * current page header
	 */
	public static final String PAGE_HEADER_KEY = "pageHeader";
	/**
	 * current page data
	 */
	public static final String PAGE_DATA_KEY = "pageData";
	/**
	 * Command to receiver that will make it play the current verse
	 */
	public static final String PLAY_VERSE_COMMAND = "play_verse";
	// commands to remote media player specific for Mohafez
	/**
	 * used to tell google cast device to save the page
	 */
	public static final String SAVE_PAGE_COMMAND = "save_page";
	/**
	 * used to tell google cast device to prepare page
	 */
	public static final String PREPARE_PAGE_COMMAND = "prepare_page";
	/**
	 * used to tell google cast device to change only rewaya
	 */
	public static final String REWAYA_CHANGED_COMMAND = "apply_rewaya_change";
	/**
	 * page number key
	 */
	public static final String PAGE_NUM_KEY = "pageNum";
	/**
	 * Right page num key
	 */
	public static final String RIGHT_PAGE_NUM_Key = "rightPageNum";
	/**
	 * Left page num key
	 */
	public static final String LEFT_PAGE_NUM_Key = "leftPageNum";
	/**
	 * sura name key
	 */
	public static final String SURA_NAME_KEY = "localizedSuraName";
	/**
	 * rewaya name key
	 */
	public static final String REWAYA_NAME_KEY = "localizedRewayaName";
	/**
	 * sura ID key
	 */
	public static final String SURA_ID_KEY = "suraId";
	/**
	 * verse ID to indicate verse to play
	 */
	public static final String VERSE_ID_KEY = "verseId";
	/**
	 * Com. chromecast JSON command key
	 */
	public static final String COMMAND_KEY = "command";
	/**
	 * Used when all tracks finish so the player has an indication that it finished
	 */
	public static final String ALL_TRACKS_FINISHED_COMMAND = "all_tracks_finished";
	/**
	 * Used when seleection is cleared so the chromecast removes selections as well
	 */
	public static final String SELECTION_CLEARED_COMMAND = "selection_cleared";
	/**
	 * Used when media router is playing in the background
	 */
	public static final String PLAY_BACKGROUND_COMMAND = "playing_in_background";
	/**
	 * Saves the page for background playback
	 */
	public static final String SAVE_PAGE_FOR_BACKGRNDPLAYBACK_COMMAND = "save_page_background_playback";
	public static final String CONNECT_COMMAND = "save_connection_info";

	/**
	 * Verse IDs in JSON array format
	 */
	public static final String VERSE_ENCODED_ARRAY = "verseEncodedJsonArray";
	/**
	 * English part number key
	 */
	public static final String PART_NUM_EN_KEY = "enPartNum";

	/////////////////////////////////adding Quran Audio player////////////////////////////
	public static String createJSONMessageToReceiver(int rewayaId, int qareeId, int pageNum, int suraId, int verseId){

		// Builds a play_verse command with the five ids as JSON numbers under the constant keys,
		// e.g. (1, 2, 3, 4, 5) gives command "play_verse", rewayaId 1, qareeId 2, pageNum 3,
		// suraId 4 and verseId 5.
		String msg = "";

		JSONObject jsonMessage = new JSONObject();

		try {
			jsonMessage.put(COMMAND_KEY, PLAY_VERSE_COMMAND);
			jsonMessage.put(CURRENT_REWAYA_ID_KEY, rewayaId);
			jsonMessage.put(QAREE_ID_KEY, qareeId);
			jsonMessage.put(PAGE_NUM_KEY, pageNum);
			jsonMessage.put(SURA_ID_KEY, suraId);
			jsonMessage.put(VERSE_ID_KEY, verseId);
			msg = jsonMessage.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return msg;
	}

	///////////////////////////////Quran Audio END//////////////////////////////////////////


	////////////////////////////////Hadith Audio ////////////////////////
	public static String createJSONPlayHadithMessageToReceiver(int bookId, List<HierarchyArticle> hierarchies, int hadithId, String hadithContent)
	{
		String msg = "";
		// Each HierarchyArticle's book hierarchy id is copied as a string, so the "hierarchies"
		// array holds strings, e.g. ids 12 and 15 become ["12","15"]. An empty list gives [], and
		// a null list throws NullPointerException at size() before any JSON is built.
		List<String> hierarchiesId = new ArrayList<String>(hierarchies.size());

		for (int i = 0; i < hierarchies.size(); i++)
		{
			hierarchiesId.add(String.valueOf(hierarchies.get(i).getBookHierarchyId()));
		}



		JSONObject jsonMessage = new JSONObject();
		try {
			jsonMessage.put("command", "playHadith");
			jsonMessage.put("bookId", bookId);
			jsonMessage.put("hierarchies", new JSONArray(hierarchiesId));
			jsonMessage.put("hadithId", hadithId);
			// A null hadithContent makes put remove the key, so the message then has no "content"
			// field.
			jsonMessage.put("content", hadithContent);
			msg = jsonMessage.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return msg;
	}

	/**
	 * Same shape as the playHadith builder, but tagged "playMutoonVerse" and carrying article id,
	 * verse id and verse text in place of hadith id and content; the hierarchy ids are again sent
	 * as strings.
	 */
	public static String createJSONPlayMutoonVerseMessageToReceiver(int bookId, List<HierarchyArticle> hierarchies, int articleId, int verseId, String verseText)
	{
		String msg = "";
		List<String> hierarchiesId = new ArrayList<String>(hierarchies.size());

		for (int i = 0; i < hierarchies.size(); i++)
		{
			hierarchiesId.add(String.valueOf(hierarchies.get(i).getBookHierarchyId()));
		}



		JSONObject jsonMessage = new JSONObject();
		try {
			jsonMessage.put("command", "playMutoonVerse");
			jsonMessage.put("bookId", bookId);
			jsonMessage.put("hierarchies", new JSONArray(hierarchiesId));
			jsonMessage.put("articleId", articleId);
			jsonMessage.put("verseId", verseId);
			jsonMessage.put("verseText", verseText);
			msg = jsonMessage.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return msg;
	}

	/**
	 * Command with no payload: the result is just a one-field object, {"command":"stopPlayer"}.
	 */
	public static String createJSONStopPlayMessage()
	{
		String msg = "";
        JSONObject jsonMessage = new JSONObject();
        try {
        	jsonMessage.put("command", "stopPlayer");
			msg = jsonMessage.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return msg;
	}
	
	/**
	 * Same single-field form as the stop message, with "pausePlayer" as the command.
	 */
	public static String createJSONSPausePlayMessage()
	{
		String msg = "";
        JSONObject jsonMessage = new JSONObject();
        try {
        	jsonMessage.put("command", "pausePlayer");
			msg = jsonMessage.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return msg;
	}

	/**
	 * cue arrives as a float and is stored as a JSON number; a NaN or infinite cue makes put throw
	 * JSONException, and the method then returns an empty string.
	 */
	public static String createJSONPlayHadithMessage(int id, String path, float cue) 
	{
		String msg = "";
        JSONObject jsonMessage = new JSONObject();
        try {
        	jsonMessage.put("command", "cast_hadith_command");
        	jsonMessage.put("action", "play_hadith");
        	jsonMessage.put("hadithId", id);
        	jsonMessage.put("path", path);
        	jsonMessage.put("cue", cue);
			msg = jsonMessage.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return msg;
	}

	/**
	 * Sends the finish_play_hadith action and names the hadith being finished.
	 */
	public static String createJSONFinishPlayHadithMessage(int id) 
	{
		String msg = "";
        JSONObject jsonMessage = new JSONObject();
        try {
        	jsonMessage.put("command", "cast_hadith_command");
        	jsonMessage.put("action", "finish_play_hadith");
        	jsonMessage.put("hadithId", id);
			msg = jsonMessage.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return msg;
	}	

	/**
	 * Same action as the overload above but with no hadithId field at all.
	 */
	public static String createJSONFinishPlayHadithMessage() 
	{
		String msg = "";
        JSONObject jsonMessage = new JSONObject();
        try {
        	jsonMessage.put("command", "cast_hadith_command");
        	jsonMessage.put("action", "finish_play_hadith");
			msg = jsonMessage.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return msg;
	}

	/**
	 * Serializes a HadithMessage for the right-hand slot, with yScroll renamed to "y" and
	 * startMilliSecond to "cue"; pageId, playSanad, sanadCue and the left and right page ids are
	 * not sent. A null data throws NullPointerException, which the JSONException catch does not
	 * cover.
	 */
	public static String createMessageLoadHadithRight(HadithMessage data)
    {
    	String msg = "";
        JSONObject jsonMessage = new JSONObject();
        try {
        	jsonMessage.put("command", "cast_hadith_command");
        	jsonMessage.put("action", "prepare_right_hadith");
        	jsonMessage.put("hadithId", data.id);
        	jsonMessage.put("book", data.book);
        	jsonMessage.put("hierarchy", data.hierarchy);
			jsonMessage.put("text", data.text);
			jsonMessage.put("path", data.path);
			jsonMessage.put("y", data.yScroll);
			jsonMessage.put("play", data.play);
			jsonMessage.put("cue", data.startMilliSecond);
			msg = jsonMessage.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return msg;
    }

    /**
     * Identical to the right-hand builder except for the action "prepare_left_hadith", so a change
     * to the field list belongs in both.
     */
    public static String createMessageLoadHadithLeft(HadithMessage data)
    {
    	String msg = "";
        JSONObject jsonMessage = new JSONObject();
        try {
        	jsonMessage.put("command", "cast_hadith_command");
        	jsonMessage.put("action", "prepare_left_hadith");
        	jsonMessage.put("hadithId", data.id);
        	jsonMessage.put("book", data.book);
        	jsonMessage.put("hierarchy", data.hierarchy);
			jsonMessage.put("text", data.text);
			jsonMessage.put("path", data.path);
			jsonMessage.put("y", data.yScroll);
			jsonMessage.put("play", data.play);
			jsonMessage.put("cue", data.startMilliSecond);			
			msg = jsonMessage.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return msg;
    }

    /**
     * Carries only the hadith id and a vertical position under "y", with no text or path.
     */
    public static String createMessageScrollHadith(int id, float yRatio)
    {
    	String msg = "";
        JSONObject jsonMessage = new JSONObject();
        try {
        	jsonMessage.put("command", "cast_hadith_command");
        	jsonMessage.put("action", "scroll_hadith_vertically");
        	jsonMessage.put("hadithId", id);
			jsonMessage.put("y", yRatio);
			msg = jsonMessage.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return msg;
    } 
	
    /**
     * Mutoon counterpart of the hadith prepare message: data.id is sent as "articleId", yScroll as
     * "y", and cue comes straight from data.cue.
     */
    public static String createMessageLoadMutoonRight(MutoonMessage data)
    {
    	String msg = "";
        JSONObject jsonMessage = new JSONObject();
        try {
        	jsonMessage.put("command", "cast_mutoon_command");
        	jsonMessage.put("action", "prepare_right_mutoon");
        	jsonMessage.put("articleId", data.id);
        	jsonMessage.put("pageId", data.pageId);
        	jsonMessage.put("book", data.book);
        	jsonMessage.put("hierarchy", data.hierarchy);
			jsonMessage.put("verses", data.verses);
			jsonMessage.put("y", data.yScroll);
			jsonMessage.put("play", data.play);
			jsonMessage.put("verseId", data.verseId);
			jsonMessage.put("path", data.path);
			jsonMessage.put("cue", data.cue);	
			msg = jsonMessage.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return msg;
    }

    /**
     * Differs from the right-hand mutoon builder only in the action "prepare_left_mutoon".
     */
    public static String createMessageLoadMutoonLeft(MutoonMessage data)
    {
    	String msg = "";
        JSONObject jsonMessage = new JSONObject();
        try {
        	jsonMessage.put("command", "cast_mutoon_command");
        	jsonMessage.put("action", "prepare_left_mutoon");
        	jsonMessage.put("articleId", data.id);
        	jsonMessage.put("pageId", data.pageId);
        	jsonMessage.put("book", data.book);
        	jsonMessage.put("hierarchy", data.hierarchy);
			jsonMessage.put("verses", data.verses);
			jsonMessage.put("y", data.yScroll);
			jsonMessage.put("play", data.play);
			jsonMessage.put("verseId", data.verseId);	
			jsonMessage.put("path", data.path);
			jsonMessage.put("cue", data.cue);		
			msg = jsonMessage.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return msg;
    }

    /**
     * Unlike the hadith scroll, which sends only the id, the mutoon scroll needs pageId as well as
     * articleId.
     */
    public static String createMessageScrollMutoon(int id, int pageId, float yRatio)
    {
    	String msg = "";
        JSONObject jsonMessage = new JSONObject();
        try {
        	jsonMessage.put("command", "cast_mutoon_command");
        	jsonMessage.put("action", "scroll_mutoon_vertically");
        	jsonMessage.put("articleId", id);
        	jsonMessage.put("pageId", pageId);
			jsonMessage.put("y", yRatio);
			msg = jsonMessage.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return msg;
    }

    /**
     * Play command for one verse; as with the hadith play builder, a NaN or infinite cue makes the
     * result an empty string.
     */
    public static String createJSONPlayMutoonVersehMessage(int articleId, int vereseId, String path, float cue)
    {
    	String msg = "";
        JSONObject jsonMessage = new JSONObject();
        try {
        	jsonMessage.put("command", "cast_mutoon_command");
        	jsonMessage.put("action", "play_mutoon_verse");
        	jsonMessage.put("articleId", articleId);
        	jsonMessage.put("verseId", vereseId);
        	jsonMessage.put("path", path);
        	jsonMessage.put("cue", cue);
			msg = jsonMessage.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return msg;
    }    

    /**
     * Shortest form of finish_play_mutoon_verse, with no ids.
     */
    public static String createJSONFinishPlayMutoonMessage()
    {
    	String msg = "";
        JSONObject jsonMessage = new JSONObject();
        try {
        	jsonMessage.put("command", "cast_mutoon_command");
        	jsonMessage.put("action", "finish_play_mutoon_verse");
			msg = jsonMessage.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return msg;
    }
    
    /**
     * Reuses the finish_play_mutoon_verse action but adds ids, with lastVerseId set to the same
     * value as verseId, e.g. (7, 3) gives articleId 7, verseId 3 and lastVerseId 3.
     */
    public static String createJSONStopPlayMutoonVerseMessage(int articleId, int vereseId)
    {
    	String msg = "";
        JSONObject jsonMessage = new JSONObject();
        try {
        	jsonMessage.put("command", "cast_mutoon_command");
        	jsonMessage.put("action", "finish_play_mutoon_verse");
        	jsonMessage.put("articleId", articleId);
        	jsonMessage.put("verseId", vereseId);
        	jsonMessage.put("lastVerseId", vereseId);		
			msg = jsonMessage.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return msg;
    }       

    /**
     * Navigation command with no payload: {"command":"home_page_command"}.
     */
    public static String createMessageGoHomePage()
    {
    	String msg = "";
        JSONObject jsonMessage = new JSONObject();
        try {
        	jsonMessage.put("command", "home_page_command");
			msg = jsonMessage.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return msg;
    }

    /**
     * Loads the track on the receiver without starting it, then lets the result callback decide
     * whether to play. The title goes through String.valueOf, so a null title appears as the text
     * "null".
     */
    public static void loadPlayingAudio(final RemoteMediaPlayer remoteMediaPlayer, final GoogleApiClient apiClient,
                                        String trackTitle, String audioPath, final Activity activity, long position)
	{
	   	MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
	   	mediaMetadata.putString(MediaMetadata.KEY_TITLE, String.valueOf(trackTitle));
	   	String serverAddress = PreferenceManager.restoreInternalServerWifiAddress(activity);
	   	MediaInfo mediaInfo = new MediaInfo.Builder(
			"http://" + serverAddress + ":8080" + audioPath)
			.setContentType("audio/mpeg")
			.setStreamType(MediaInfo.STREAM_TYPE_NONE)
			.setMetadata(mediaMetadata)
			.build();

		// Prepare remote media player then start playing
        try
        {
	   		// autoplay is false and position sets the start offset in milliseconds, so the track
	   		// is loaded at that point but stays silent until play is called. The try only covers
	   		// issuing the request; anything thrown later inside onResult is not caught here.
	   		remoteMediaPlayer.load(apiClient, mediaInfo, false, position)
		   	.setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() 
		   	{
	    		@Override
			   	public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
					// A failed status leaves the track unplayed and logs nothing.
					if (result.getStatus().isSuccess()) 
					{
						// The pause state is read when the result arrives, not when load was
						// called, so a pause made during loading keeps the track loaded but
						// silent. The cast throws ClassCastException if the activity does not
						// implement PageFragment.OnActivityInteraction.
						if (!((PageFragment.OnActivityInteraction) activity).isMohafezMediaPlayerPaused())
						{
							activity.getMohafezMediaPlayer().onPrepared(null);
							remoteMediaPlayer.play(apiClient);
						}
				   	}
			   	}
		   	});
		} catch (IllegalStateException e) {
            // IllegalStateException is caught first so it gets its own log text; any other
            // exception falls to the general catch.
            Log.e(TAG, "Problem occurred with media during loading", e);
        } catch (Exception e) {
            Log.e(TAG, "Problem opening media during loading", e);
        }
	}

	/**
	 * Navigation command with no payload, built like the home page one.
	 */
	public static String createMessageGoContentPage()
	{
		String msg = "";
		JSONObject jsonMessage = new JSONObject();
		try {
			jsonMessage.put("command", "content_page_command");
			msg = jsonMessage.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Built from the shared constants, giving {"command":"all_tracks_finished"}.
	 */
	public static String createMessageAllTracksFinished()
	{
		String msg = "";
		JSONObject jsonMessage = new JSONObject();
		try {
			jsonMessage.put(COMMAND_KEY, ALL_TRACKS_FINISHED_COMMAND);
			msg = jsonMessage.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Single-field message {"command":"selection_cleared"} built from the constants.
	 */
	public static String createMsgClearSelection()
	{
		String msg = "";
		JSONObject jsonMessage = new JSONObject();
		try {
			jsonMessage.put(COMMAND_KEY, SELECTION_CLEARED_COMMAND);
			msg = jsonMessage.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}
}
