/*
 * Base activity that manages a Google Cast session alongside a local player and a sliding search
 * bar. onCreate builds the MediaRouter and a selector for the receiver app id, onStart registers
 * route callbacks, and onResume may rejoin a session saved in PreferenceManager. Selecting a route
 * builds a GoogleApiClient whose ConnectionCallbacks launch or join the receiver app.
 * onApplicationConnected then wires the remote media player and the custom message channel, starts
 * the internal HTTP server and sends the Wi-Fi address to the receiver. The client, channel and
 * remote player are shared through MohafezApplication, and teardown resets all of it, including
 * the saved casting state.
 */
package net.lanvivex.android.mohafez.lite;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import net.lanvivex.android.mohafez.lite.helpers.GoogleCastHelper;
import net.lanvivex.android.mohafez.lite.helpers.Logger;
import net.lanvivex.android.mohafez.lite.helpers.MohafezMediaPlayer;
import net.lanvivex.android.mohafez.lite.helpers.PreferenceManager;
import net.lanvivex.android.mohafez.lite.views.MissingSearchDataBaseDialog;
import net.lanvivex.android.mohafez.lite.views.SearchBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must assign searchBar before onPostCreate runs and must provide a layout containing
 * media_route_button, because onPostCreate dereferences both without null checks.
 */
public abstract class Activity extends FragmentActivity implements
        SearchBar.SearchBarActionListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private final String TAG = Activity.class.getSimpleName();
    /**
     * The value keeps its surrounding double quotes, so it matches a receiver message that is a
     * JSON-encoded string. onMessageReceived compares the raw message text against it with equals.
     */
    public static final String DISCONNECT_SENDER = "\"disconnect_sender\"";
    public static final Object ACCEPT_DISCONNECTION = "\"accept_disconnection\"";
    public static final Object REFUSE_DISCONNECTION = "\"refuse_disconnection\"";

    // Custom channel used to exchange messages with the receiver app
    protected CastMessageChannel mCastMessageChannel;
    // Receives events when the connection to the Cast device is established
    // or suspended
    private ConnectionCallbacks mConnectionCallbacks;

    // MediaRouter = to list and select routes(destinations that support remote
    // playback)
    private MediaRouter mMediaRouter;
    // Selector = defines the target Media that the app supports
    private MediaRouteSelector mMediaRouteSelector;
    // Provide UI to list available routes and update play state in remote path
    protected MediaRouteButton mMediaRouterButton;

    /*
     * Callback = receives events when routes are added, removed, selected or
     * unselected
     */
    private MediaRouter.Callback mMediaRouterCallback;

    // Which cast device is currently selected
    private CastDevice mSelectedDevice;
    // Allows the call back methods for when an app on the receiver device
    // changes its state
    private Cast.Listener mCastClientListener;
    /**
     * Built in onRouteSelected or reconnectToChromeCastIfPossible and set to null by teardown.
     * While casting, onPause also hands it to MohafezApplication so other screens can reach the
     * same connection.
     */
    protected GoogleApiClient mApiClient;
    private ConnectionFailedListener mConnectionFailedListener;
    /**
     * Set true only in onApplicationConnected and false in teardown. It gates stopReader,
     * pauseReader and the removal of the message channel callbacks.
     */
    protected boolean mCastingApplicationStarted;
    /**
     * Set by onConnectionSuspended, so the next onConnected only clears it instead of launching or
     * joining the receiver app a second time.
     */
    private boolean mWaitingForReconnect;
    /**
     * Receiver session id, restored from preferences before a join and saved again once the app
     * connects. joinApplication needs it to rejoin the same session.
     */
    private String mSessionId;
    /**
     * Counts non-default routes. The router's list includes the default route, so three routes
     * seed it as 2. The button shows when the count rises to 1 and hides when it falls to 0.
     */
    private int mRouteCount = 0;
    private Logger logger;
    private Context context;
    private HTTPServer castingInternalServer;
    private GestureDetector gestrudetector;
    protected SearchBar searchBar;
    protected boolean languageChanged;
    /**
     * -1 means no page is selected yet. computeRightLeftPageNums derives the displayed page pair
     * from this value.
     */
    protected int currentlySelectedPageId = -1;
    /**
     * Matched against requestCode in onRequestPermissionsResult to tell which permission request
     * is answering.
     */
    public static int REQUEST_CODE_PERMISSION_RECORD = 1;
    /**
     * True only while rejoining a saved route. It makes onConnected call joinApplication instead
     * of launchApplication, and it makes onApplicationConnected re-select the route. Both
     * onRouteSelected and onApplicationConnected clear it.
     */
    private boolean reconnecting;
    protected MohafezMediaPlayer player;
    protected MohafezMediaPlayerService playBackService;
    protected RemoteMediaPlayer mRemoteMediaPlayer;
    protected Handler chromeCastMessageSenderHandler;
    /**
     * When true, each page id stands for a two-page spread rather than a single page; see
     * computeRightLeftPageNums.
     */
    protected boolean tabletLandscap = false;
    protected FirebaseAnalytics mFirebaseAnalytics;

    public boolean acceptDisconnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        reconnecting = false;

        // Get a MediaRouter for the current context and get the MediaRouter
        // instance that routes media to selected routes
        mMediaRouter = MediaRouter.getInstance(getApplicationContext());
        // Restricts discovered routes to Cast devices able to run the receiver app whose id is the
        // google_cast_app_id resource.
        mMediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(
                        CastMediaControlIntent
                                .categoryForCast(getString(R.string.google_cast_app_id)))
                .build();

        // Only created here; it is registered with the router in onStart and removed in onStop.
        mMediaRouterCallback = new MyMediaRouterCallback();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        logger = Logger.getInstance();
        // Retrieves the application-specific context
        context = getApplicationContext();
        // The gesture detector receives every touch from dispatchTouchEvent before the views do,
        // so these gestures work anywhere on screen.
        gestrudetector = new GestureDetector(this,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                            float distanceX, float distanceY) {
                        // distanceY is the previous Y minus the current Y, so it is zero or
                        // negative when the finger moves down. A mainly vertical downward drag
                        // while the content is at the top reveals the search bar.
                        if (Math.abs(distanceY) > Math.abs(distanceX) && !(distanceY > 0) && isScrolledToTop())
                            searchBar.slideDown();
                        return super.onScroll(e1, e2, distanceX, distanceY);
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // A confirmed single tap below the bar's height hides the bar; a tap
                        // within its height leaves it shown.
                        if (e != null && e.getY() > searchBar.getHeight())
                            searchBar.slideUp();
                        return super.onSingleTapConfirmed(e);
                    }
                }
        );
        // The bar starts revealed. searchBar must already be non-null at this point.
        searchBar.slideDown();
        // The server is created here but only started after the receiver app connects.
        castingInternalServer = new HTTPServer(this);
        mMediaRouterButton = (MediaRouteButton) findViewById(R.id.media_route_button);
        mMediaRouterButton.setRouteSelector(mMediaRouteSelector);
        // A size above 1 means at least one Cast route is already known besides the default route,
        // so the button is shown right away rather than waiting for onRouteAdded.
        if (mMediaRouter.getRoutes() != null && mMediaRouter.getRoutes().size() > 1) {
            mMediaRouterButton.setVisibility(View.VISIBLE);
            disableCastingIfNeccassry();
            // For example, routes of default, A and B give a count of 2, so a later onRouteRemoved
            // hides the button only after both are gone.
            mRouteCount = mMediaRouter.getRoutes().size() - 1; //Subtract 1 for the default route
        }
        // These listeners must exist before onResume, which runs after onPostCreate and may build
        // a client with them while reconnecting.
        mConnectionCallbacks = new ConnectionCallbacks();
        mConnectionFailedListener = new ConnectionFailedListener();
    }

    @Override
    protected void onStart() {
        // Active scanning runs only between onStart and onStop, which keeps discovery tied to the
        // visible activity.
        mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
                MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recreated on every resume and passed into the CastOptions of any client built
        // afterwards. If the receiver app disconnects, the whole session is torn down.
        mCastClientListener = new Cast.Listener() {

            @Override
            public void onApplicationStatusChanged() {
            }

            @Override
            public void onVolumeChanged() {
            }

            @Override
            public void onApplicationDisconnected(int statusCode) {
                teardown();
            }
        };

        // Recover previously saved connection if any
        if (PreferenceManager.restoreCastingState(this) && (mApiClient == null || !mApiClient.isConnected())) {
            reconnectToChromeCastIfPossible();
        }
    }

    /**
     * Rejoins the saved session only if both a saved route id and a saved session id exist and
     * that route is still in the router's list. Otherwise it does nothing, or it clears the
     * casting flag.
     */
    private void reconnectToChromeCastIfPossible() {
        // Session ID is null if no connection was previously saved
        mSessionId = PreferenceManager.restoreChromeCastSessionId(this);
        String selectedRouteId = PreferenceManager.restoreChromeCastRouteId(this);

        if (selectedRouteId != null && mSessionId != null) {
            MediaRouter.RouteInfo theRoute = null;
            List<MediaRouter.RouteInfo> routes = mMediaRouter.getRoutes();
            if (routes != null && !routes.isEmpty()) {
                for (MediaRouter.RouteInfo route : routes) {
                    // Route ids are compared with the id saved by onRouteSelected. The first match
                    // is used.
                    if (route.getId().equals(selectedRouteId)) {
                        theRoute = route;
                        // Previously selected route is still available
                        reconnecting = true;
                        break;
                    }
                }
            }

            if (theRoute != null) {
                mSelectedDevice = CastDevice.getFromBundle(theRoute.getExtras());
                // If the route's extras carry no Cast device, no client is built and the saved
                // state is left as it is.
                if (mSelectedDevice != null) {
                    // Start connection with the Cast device
                    Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.builder(mSelectedDevice, mCastClientListener)
                            .setVerboseLoggingEnabled(true);
                    Cast.CastOptions apiOptions = apiOptionsBuilder.build();
                    // An existing client that is only disconnected is reconnected rather than
                    // replaced, so it keeps the options it was built with.
                    if (mApiClient == null) {
                        mApiClient = new GoogleApiClient.Builder(this)
                                .addApi(Cast.API, apiOptions).addConnectionCallbacks(mConnectionCallbacks)
                                .addOnConnectionFailedListener(mConnectionFailedListener).build();
                        mApiClient.connect();
                    } else if (!mApiClient.isConnected())
                        mApiClient.connect();
                }
            } else
                // Selected route not available anymore
                PreferenceManager.saveCastingState(context, false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The client is stored in the application only while casting, so CastMessageChannel can
        // later tell an earlier screen's client from this activity's own client.
        if (PreferenceManager.restoreCastingState(this)) {
            ((MohafezApplication) getApplication()).setApiClient(mApiClient);
        }
    }

    @Override
    protected void onStop() {
        mMediaRouter.removeCallback(mMediaRouterCallback);
        super.onStop();
    }


    /**
     * Called at the end of onApplicationConnected, after the connection-info message. Subclasses
     * can override it to send a different first navigation message.
     */
    protected void onPostConnectionSuccessful() {
        sendMessageToReceiver(GoogleCastHelper.createMessageGoContentPage());
    }

    /**
     * Silently drops the message unless a connected client and a message channel both exist. The
     * outcome is only logged asynchronously once the send completes.
     */
    public void sendMessageToReceiver(String msg) {
        if (mApiClient != null && mApiClient.isConnected() && mCastMessageChannel != null) {
            try {
                Cast.CastApi.sendMessage(mApiClient, mCastMessageChannel.getNamespace(), msg).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status result) {
                                if (!result.isSuccess())
                                    logger.log("MessageChannel", "Sending Message Failed");
                                else
                                    logger.log("MessageChannel", "Msg sent: " + msg);
                            }
                        }
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The order matters here. Channel callbacks are removed while the client is still connected,
     * the server is stopped, the client is disconnected and set to null, and only then is the
     * default route selected.
     */
    private void teardown() {
        if (mApiClient != null) {
            if (mCastingApplicationStarted) {
                if (mApiClient.isConnected()) {
                    try {
                        if (mCastMessageChannel != null) {
                            Cast.CastApi.removeMessageReceivedCallbacks(mApiClient, mCastMessageChannel.getNamespace());
                            // The application's copy is cleared as well, so the next connection
                            // creates a fresh channel rather than reusing this one.
                            mCastMessageChannel = null;
                            ((MohafezApplication) getApplication()).setCustomCastMsgChannel(mCastMessageChannel);
                        }
                    } catch (IOException e) {
                    }
                }
                mCastingApplicationStarted = false;
            }
            if (castingInternalServer != null) {
                castingInternalServer.stop();
                logger.log(TAG, "========== Internal Server is stopped ***************");
            }
            mApiClient.disconnect();
            mApiClient = null;
            if (mMediaRouter != null) {
                // If selecting the default route causes onRouteUnselected to call teardown again,
                // that nested call finds mApiClient already null and only repeats the resets
                // below.
                mMediaRouter.selectRoute(mMediaRouter.getDefaultRoute());
            }
        }
        // These resets run even when no client exists. Clearing the saved session and route ids
        // stops onResume from trying to reconnect.
        mSelectedDevice = null;
        mWaitingForReconnect = false;
        mSessionId = null;
        ((MohafezApplication) getApplication()).setApiClient(null);
        PreferenceManager.saveChromeCastSessionId(this, null);
        PreferenceManager.saveChromeCastRouteId(this, null);
        stopPlayingFragment();
        PreferenceManager.saveCastingState(getApplicationContext(), false);
    }


    /**
     * Stops remote playback only if the app is running, the client is connected and the remote
     * player reports a state other than idle.
     */
    protected void stopReader() {
        if (mCastingApplicationStarted && mRemoteMediaPlayer != null
                && mRemoteMediaPlayer.getMediaStatus() != null
                && mRemoteMediaPlayer.getMediaStatus().getPlayerState() != MediaStatus.PLAYER_STATE_IDLE
                && mApiClient.isConnected()) {
            mRemoteMediaPlayer.stop(mApiClient);
        }
    }

    /**
     * Uses the same checks as stopReader except that the client's connection state is not tested.
     */
    protected void pauseReader() {
        if (mCastingApplicationStarted && mRemoteMediaPlayer != null
                && mRemoteMediaPlayer.getMediaStatus() != null
                && mRemoteMediaPlayer.getMediaStatus().getPlayerState() != MediaStatus.PLAYER_STATE_IDLE) {
            mRemoteMediaPlayer.pause(mApiClient);
        }
    }

    /**
     * Maps currentlySelectedPageId to a pair of page numbers. In tablet landscape the id is a
     * spread, so id 3 gives {5, 6}. Otherwise an even id 4 gives {3, 4} and an odd id 5 gives {5,
     * 6}. The unset value -1 is odd in Java's remainder, giving {-1, 0}.
     */
    protected int[] computeRightLeftPageNums() {
        int[] pageNums = new int[2];
        if (tabletLandscap) {
            pageNums[0] = currentlySelectedPageId * 2 - 1;
            pageNums[1] = currentlySelectedPageId * 2;
        } else {
            if (currentlySelectedPageId % 2 == 0) {
                pageNums[0] = currentlySelectedPageId - 1;
                pageNums[1] = currentlySelectedPageId;
            } else {
                pageNums[0] = currentlySelectedPageId;
                pageNums[1] = currentlySelectedPageId + 1;
            }
        }
        return pageNums;
    }

    protected abstract void stopPlayingFragment();

    protected abstract void disableCastingIfNeccassry();

    protected RemoteMediaPlayer getRemoteMediaPlayer() {
        return mRemoteMediaPlayer;
    }

    public MohafezMediaPlayer getMohafezMediaPlayer() {
        return player;
    }

    protected GoogleApiClient getApiClient() {
        return mApiClient;
    }

    /**
     * Keeps the route count and button visibility in step with discovery, and starts or ends the
     * Cast connection when the user picks or drops a route.
     */
    private class MyMediaRouterCallback extends MediaRouter.Callback {

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            // The pre-increment means the button is shown and the casting check runs only on the
            // change from zero routes to one.
            if (++mRouteCount == 1) {
                // Show the button when a device is discovered
                mMediaRouterButton.setVisibility(View.VISIBLE);
                disableCastingIfNeccassry();
            }
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo route) {
            if (--mRouteCount == 0) {
                // Hide the button if there are no connected devices
                mMediaRouterButton.setVisibility(View.GONE);
            }
        }

        /**
         * Saves the route id before connecting, so a later onResume can find the route again. The
         * session id is saved only after the app connects.
         */
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            // A client that is already connected (e.g. after a rejoin) is kept
            if (mApiClient != null && mApiClient.isConnected())
                return;
            // Handle media route selection
            mSelectedDevice = CastDevice.getFromBundle(route.getExtras());
            String routeId = route.getId();

            // No reconnection needed
            reconnecting = false;
            PreferenceManager.saveChromeCastRouteId(Activity.this, routeId);

            // Start connection with the Cast device
            Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions.builder(mSelectedDevice, mCastClientListener)
                    .setVerboseLoggingEnabled(false);
            Cast.CastOptions apiOptions = apiOptionsBuilder.build();
            // Replaces mApiClient with a new client. An existing client that is not connected is
            // not disconnected first.
            mApiClient = new GoogleApiClient.Builder(Activity.this).addApi(Cast.API, apiOptions)
                    .addConnectionCallbacks(mConnectionCallbacks).addOnConnectionFailedListener(mConnectionFailedListener)
                    .build();
            mApiClient.connect();
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            mSelectedDevice = null;
            // Dropping the route ends the whole session and clears the saved casting state.
            teardown();
        }
    }

    public class CastMessageChannel implements Cast.MessageReceivedCallback {

        /**
         * The namespace is fixed, and the receiver app must listen on the same one for messages in
         * either direction.
         */
        public String getNamespace() {
            return "urn:x-cast:net.lanvivex.android.mohafez.lite";
        }

        /*
         * Receive message from the receiver app
         */
        @Override
        public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
            logger.log("Activity", "onMessage Received: " + message);
            // A client saved by onPause for another screen is only disconnected and released;
            // this activity's own connection, held there or not, is torn down.
            if (message.equals(DISCONNECT_SENDER)) {
                GoogleApiClient oldApiClient = ((MohafezApplication) getApplication()).getApiClient();
                if (oldApiClient != null && oldApiClient != mApiClient) {
                    oldApiClient.disconnect();
                    ((MohafezApplication) getApplication()).setApiClient(null);
                } else
                    teardown();
            }
        }

    }

    /**
     * Any connection failure ends the session through teardown, which also clears the saved route
     * and session ids.
     */
    private class ConnectionFailedListener implements
            GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            teardown();
        }
    }

    private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

        @Override
        public void onConnected(Bundle connectionHint) {
            // After a suspension the receiver app is still running, so regaining the connection
            // only clears the flag and skips the launch or join.
            if (mWaitingForReconnect) {
                mWaitingForReconnect = false;
            } else {
                // Rejoins the saved session when reconnecting, and otherwise launches the app with
                // relaunch disabled. In either case a failed result tears everything down, and any
                // exception thrown here is ignored.
                try {
				/* Join or launch the app on the given Cast device */
                    if (reconnecting)
                        Cast.CastApi.joinApplication(mApiClient, getString(R.string.google_cast_app_id), mSessionId).setResultCallback(new ResultCallback<Cast.ApplicationConnectionResult>() {
                            @Override
                            public void onResult(Cast.ApplicationConnectionResult result) {
                                Status status = result.getStatus();
                                if (status.isSuccess())
                                    onApplicationConnected(result);
                                else
                                    teardown();
                            }
                        });
                    else
                        Cast.CastApi.launchApplication(mApiClient,
                                getString(R.string.google_cast_app_id), false)
                                .setResultCallback(
                                        new ResultCallback<Cast.ApplicationConnectionResult>() {
                                            @Override
                                            public void onResult(
                                                    Cast.ApplicationConnectionResult result) {
                                                Status status = result
                                                        .getStatus();
                                                if (status.isSuccess())
                                                    onApplicationConnected(result);
                                                else
                                                    teardown();
                                            }
                                        });
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            mWaitingForReconnect = true;
        }

        /**
         * Runs after a successful launch or join and wires everything that depends on the
         * connection. It ends by sending connection info to the receiver and calling
         * onPostConnectionSuccessful.
         */
        protected void onApplicationConnected(Cast.ApplicationConnectionResult result) {
            if (reconnecting) {
                // When rejoining, the saved route is re-selected so the router and the button
                // reflect the connection. The resulting onRouteSelected returns early because the
                // client is already connected.
                MediaRouter.RouteInfo theRoute = null;
                String selectedRouteId = PreferenceManager.restoreChromeCastRouteId(Activity.this);
                List<MediaRouter.RouteInfo> routes = mMediaRouter.getRoutes();
                if (routes != null && !routes.isEmpty()) {
                    for (MediaRouter.RouteInfo route : routes) {
                        if (route.getId().equals(selectedRouteId)) {
                            theRoute = route;
                            break;
                        }
                    }
                }
                mMediaRouter.selectRoute(theRoute);
                mMediaRouterButton.setVisibility(View.VISIBLE);
                disableCastingIfNeccassry();
                reconnecting = false;
            }
            if (playBackService != null)
                playBackService.setGoogleApiClient(mApiClient);
            // The server is started only if it is not already running. A startup IOException is
            // printed and the connection setup continues regardless.
            if (!castingInternalServer.isAlive()) {
                try {
                    castingInternalServer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            logger.log("Internal Server", "server alive: "
                    + castingInternalServer.isAlive());
            result.getApplicationMetadata();
            // The session id is persisted so a later onResume can join this session instead of
            // launching a new one.
            mSessionId = result.getSessionId();
            PreferenceManager.saveChromeCastSessionId(Activity.this, mSessionId);
            result.getApplicationStatus();
            result.getWasLaunched();
            mCastingApplicationStarted = true;
            // Marks casting as active, which onResume uses to reconnect and onPause uses to share
            // the client.
            PreferenceManager.saveCastingState(getApplicationContext(), true);

            // Create the custom message channel
            if (mCastMessageChannel == null) {
                if (( (MohafezApplication) getApplication()).getCustomCastMsgChannel() != null)
                    mCastMessageChannel = (CastMessageChannel) ((MohafezApplication) getApplication()).getCustomCastMsgChannel();
                else {
                    mCastMessageChannel = new CastMessageChannel();
                    ((MohafezApplication) getApplication()).setCustomCastMsgChannel(mCastMessageChannel);
                }
            }
            // The remote player is shared through the application in the same way, and is then
            // handed to the local player and the playback service.
            if (mRemoteMediaPlayer == null) {
                if (((MohafezApplication) getApplication()).getRemoteMediaPlayer() != null)
                    mRemoteMediaPlayer = ((MohafezApplication) getApplication()).getRemoteMediaPlayer();
                else {
                    mRemoteMediaPlayer = new RemoteMediaPlayer();
                    ((MohafezApplication) getApplication()).setRemoteMediaPlayer(mRemoteMediaPlayer);
                }
            }
            if (player != null)
                player.setRemoteMediaPlayer(mRemoteMediaPlayer);
            if (playBackService != null)
                playBackService.setRemoteMediaPlayer(mRemoteMediaPlayer);
            // When the receiver goes idle because the media finished, completion is forwarded to
            // the service's player if it is playing, otherwise to this activity's player, so the
            // local completion logic runs as it would for local playback.
            mRemoteMediaPlayer.setOnStatusUpdatedListener(
                    new RemoteMediaPlayer.OnStatusUpdatedListener() {

                        @Override
                        public void onStatusUpdated() {
                            MediaStatus mediaStatus = mRemoteMediaPlayer
                                    .getMediaStatus();
                            if (mediaStatus != null) {
                                logger.log("Activity", "Player status: "
                                        + mediaStatus.getPlayerState());

                                if (mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_IDLE) {
                                    if (mediaStatus.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED) {
                                        if (playBackService != null && playBackService.getMohafezMediaPlayer() != null && playBackService.isPlaying())
                                            playBackService.getMohafezMediaPlayer().onCompletion(null);
                                        else if (player != null && player.isPlaying())
                                            player.onCompletion(null);
                                    }
                                }

                            }
                        }
                    });

            mRemoteMediaPlayer
                    .setOnMetadataUpdatedListener(new RemoteMediaPlayer.OnMetadataUpdatedListener() {

                        @Override
                        public void onMetadataUpdated() {
                            MediaInfo mediaInfo = mRemoteMediaPlayer.getMediaInfo();
                            if (mediaInfo != null) {
                                mediaInfo.getMetadata();
                            }
                        }

                    });

            try {
                if (mApiClient != null) {
                    // Registers the remote player on its own namespace so that media status
                    // messages reach it, then requests the current status once.
                    Cast.CastApi.setMessageReceivedCallbacks(mApiClient, mRemoteMediaPlayer.getNamespace(), mRemoteMediaPlayer);
                    mRemoteMediaPlayer.requestStatus(mApiClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @Override
                        public void onResult(RemoteMediaPlayer.MediaChannelResult result) {
                            if (!result.getStatus().isSuccess()) {
                            }
                        }
                    });
                }
                // The custom channel's callbacks are registered so that receiver messages such as
                // DISCONNECT_SENDER reach onMessageReceived.
                Cast.CastApi.setMessageReceivedCallbacks(mApiClient, mCastMessageChannel.getNamespace(), mCastMessageChannel);

                // Getting IP Address and send it to the cast device
                WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                // Get WiFi status
                int ip = wifiInfo.getIpAddress();
                // The address integer holds its first octet in the low byte. For example,
                // 0x0100A8C0 formats as 192.168.0.1. The English locale keeps the digits ASCII
                // whatever the app's locale is.
                String ipAddress = String.format(new Locale("en"), "%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff), (ip >> 16 & 0xff), (ip >> 24 & 0xff));
                PreferenceManager.saveInternalServerWifiAddress(getApplicationContext(), ipAddress);
                logger.log("Mohafez", "IP Address: " + ipAddress);
                // Sent before onPostConnectionSuccessful, so the receiver gets the address, the
                // fixed port 8080 and the locale, which defaults to "ar", ahead of the navigation
                // message.
                sendMessageToReceiver(new JSONObject().put("command", "save_connection_info")
                                .put("ipAddress", ipAddress).put("port", 8080)
                                .put("locale", PreferenceManager.restoreLocale(Activity.this, "ar"))
                                .toString()
                );
                onPostConnectionSuccessful();
            } catch (IOException e) {
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // handled starts as true, so if the gesture detector throws, super.dispatchTouchEvent is
        // skipped and the event is reported as consumed.
        boolean handled = true;
        try {
            gestrudetector.onTouchEvent(ev);
            handled = super.dispatchTouchEvent(ev);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return handled;
    }

    /**
     * Returns false when no local player exists.
     */
    public boolean isMohafezMediaPlayerPaused() {
        if (player != null)
            return player.isPaused();
        return false;
    }


    /**
     * Keeping the screen on lasts until allowScreenLock clears the same window flag.
     */
    protected void keepScreenONDuringPlaying() {
        Window win = getWindow();
        if (win != null) {
            win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    protected void allowScreenLock() {
        Window win = getWindow();
        if (win != null) {
            win.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Tells the receiver the activity is leaving, unless the language changed:
     * playing_in_background if the service is playing, otherwise the home page. Both messages are
     * dropped if there is no connected channel.
     */
    @Override
    public void finish() {
        super.finish();
        /*
         * If language was changed then the cast device is not notified about
		 * leaving
		 */
        if (!languageChanged) {
            if (playBackService != null && playBackService.isPlaying()) {
                try {
                    sendMessageToReceiver(new JSONObject()
                            .put("command", "playing_in_background").toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                sendMessageToReceiver(GoogleCastHelper.createMessageGoHomePage());
            }
        }
    }

    /**
     * Shows the dialog under a fixed tag through the support fragment manager.
     */
    @Override
    public void onMissingSearchDatabase(SearchBar searchBar) {
        FragmentManager fm = getSupportFragmentManager();
        MissingSearchDataBaseDialog missingSearchDataBaseDialog = new MissingSearchDataBaseDialog();
        missingSearchDataBaseDialog.show(fm, "missing_search_database_dialog");
    }

    /**
     * Always true here, so a downward drag anywhere reveals the search bar. Subclasses override it
     * to allow that only when their content is scrolled to the top.
     */
    protected boolean isScrolledToTop() {
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. A denial shows an explanation dialog, and a
        // grant does nothing here.
        if (requestCode == REQUEST_CODE_PERMISSION_RECORD) {
            // Request for microphone permission.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    // Permission request was denied.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.microphone_permission_explanation)
                            .setIcon(R.drawable.ic_dialog_alert)
                            .setTitle(R.string.app_name).create().show();
                }
            }
        }
    }

    protected abstract void trackAppUsage();

}
