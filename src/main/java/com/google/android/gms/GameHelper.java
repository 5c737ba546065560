/*
 * Runs sign-in as a chain of client connections that all report to this one object. setup must run
 * first: it stores the requested clients as a bit mask and builds one client per bit.
 * startConnections clears the connected mask, and connectNextClient connects the lowest pending
 * bit. Each onConnected adds that bit and moves on, so games, Plus and app state connect in that
 * order, and succeedSignIn runs only when no requested bit is left. A failure is kept until a
 * user-initiated sign-in resolves it through an activity whose result must reach onActivityResult.
 */
package com.google.android.gms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.belrelio.blocky_roads.R;
import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.plus.PlusClient;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Signs the player in to Play Games: builds the clients that setup asks for, connects them one
 * after the other in onStart and tells the listener of success once all are connected. A failure
 * is resolved only after beginUserInitiatedSignIn; otherwise the listener hears of it at once.
 */
public class GameHelper implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener
{
	public interface GameHelperListener
	{
		void onSignInFailed();

		void onSignInSucceeded();
	}

	/**
	 * Why sign-in failed: the service's error code and, when the failure came back from a
	 * resolution, that activity's result code.
	 */
	public static class SignInFailureReason
	{
		/**
		 * Means no activity result, used when the failure had no resolution to run; giveUp's
		 * switch sends it to the unknown-error alert.
		 */
		public static final int NO_ACTIVITY_RESULT_CODE = -100;

		int mServiceErrorCode = 0;
		int mActivityResultCode = NO_ACTIVITY_RESULT_CODE;

		public SignInFailureReason(int serviceErrorCode, int activityResultCode)
		{
			mServiceErrorCode = serviceErrorCode;
			mActivityResultCode = activityResultCode;
		}

		public int getServiceErrorCode()
		{
			return mServiceErrorCode;
		}

		public int getActivityResultCode()
		{
			return mActivityResultCode;
		}
	}

	/**
	 * Bit flags, one bit per client, so a set of clients is their OR: CLIENT_GAMES |
	 * CLIENT_APPSTATE is 5.
	 */
	public static final int CLIENT_NONE = 0;
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	public static final int CLIENT_APPSTATE = 4;

	/** Request code of the resolution's activity. */
	static final int RC_RESOLVE = 9001;

	private Activity mActivity;
	private GameHelperListener mListener = null;
	private String[] mScopes = new String[0];

	private GamesClient mGamesClient = null;
	private PlusClient mPlusClient = null;
	private AppStateClient mAppStateClient = null;

	/**
	 * mRequestedClients is fixed by setup, and mConnectedClients gains a bit per onConnected and
	 * loses bits on disconnect. mClientCurrentlyConnecting holds the single bit whose connect is
	 * in flight. Every client shares this object as its callback, so the callbacks and a
	 * resolution's retry rely on that field to know which client they concern.
	 */
	private int mRequestedClients = CLIENT_NONE;
	private int mConnectedClients = CLIENT_NONE;
	private int mClientCurrentlyConnecting = CLIENT_NONE;

	private boolean mSignedIn = false;
	private boolean mUserInitiatedSignIn = false;
	/**
	 * The last failure, kept so a user sign-in or the resolution's result can act on it; cleared
	 * on success, cancel and sign-out.
	 */
	private ConnectionResult mConnectionResult = null;
	private SignInFailureReason mSignInFailureReason = null;
	/**
	 * Filled from the games client's connection hint and reset by startConnections, so it holds
	 * only an invitation from the latest connect round.
	 */
	private String mInvitationId = null;

	private boolean mDebugLog = false;
	private String mDebugTag = "GameHelper";

	public GameHelper(Activity activity)
	{
		mActivity = activity;
	}

	private void debugLog(String message)
	{
		if (mDebugLog)
			Log.d(mDebugTag, "GameHelper: " + message);
	}

	public void enableDebugLog(boolean enabled, String tag)
	{
		mDebugLog = enabled;
		mDebugTag = tag;
	}

	public boolean checkGPServices()
	{
		// True only when the service reports SUCCESS; any other status, such as a missing or
		// outdated service, gives false.
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity) == ConnectionResult.SUCCESS;
	}

	/**
	 * Builds the clients named by clientsToUse (CLIENT_GAMES, CLIENT_PLUS, CLIENT_APPSTATE) with
	 * their scopes and the additional ones.
	 */
	public void setup(GameHelperListener listener, int clientsToUse, String... additionalScopes)
	{
		mListener = listener;
		mRequestedClients = clientsToUse;

		ArrayList<String> scopes = new ArrayList<String>();
		if ((clientsToUse & CLIENT_GAMES) != 0)
			scopes.add(Scopes.GAMES);
		if ((clientsToUse & CLIENT_PLUS) != 0)
			scopes.add(Scopes.PLUS_LOGIN);
		if ((clientsToUse & CLIENT_APPSTATE) != 0)
			scopes.add(Scopes.APP_STATE);
		if (additionalScopes != null)
			Collections.addAll(scopes, additionalScopes);
		mScopes = scopes.toArray(new String[scopes.size()]);

		// Every client gets the whole scope list, not just its own, and this helper is both its
		// connection and its failure callback.
		if ((clientsToUse & CLIENT_GAMES) != 0)
			mGamesClient = new GamesClient(mActivity, this, this, mScopes);
		if ((clientsToUse & CLIENT_PLUS) != 0)
			mPlusClient = new PlusClient(mActivity, this, this, mScopes);
		if ((clientsToUse & CLIENT_APPSTATE) != 0)
			mAppStateClient = new AppStateClient(mActivity, this, this, mScopes);
	}

	/**
	 * The games client while it is connected, else null.
	 */
	public GamesClient getGamesClient()
	{
		return mGamesClient != null && mGamesClient.isConnected() ? mGamesClient : null;
	}

	public AppStateClient getAppStateClient()
	{
		return mAppStateClient;
	}

	public PlusClient getPlusClient()
	{
		return mPlusClient;
	}

	public boolean isSignedIn()
	{
		return mSignedIn;
	}

	public boolean hasSignInError()
	{
		return mSignInFailureReason != null;
	}

	public SignInFailureReason getSignInError()
	{
		return mSignInFailureReason;
	}

	public String getInvitationId()
	{
		return mInvitationId;
	}

	public String getScopes()
	{
		return TextUtils.join(" ", mScopes);
	}

	public String[] getScopesArray()
	{
		return mScopes;
	}

	public void onStart(Activity activity)
	{
		mActivity = activity;
		debugLog("onStart: connecting clients");
		startConnections();
	}

	public void onStop()
	{
		debugLog("onStop: disconnecting clients");
		killConnections();
		mSignedIn = false;
	}

	public void beginUserInitiatedSignIn()
	{
		if (mSignedIn)
			return;
		mUserInitiatedSignIn = true;
		// If an automatic attempt already left a failure, its resolution starts at once. Otherwise
		// a fresh round runs, and any failure is resolved when it arrives because
		// mUserInitiatedSignIn is now set.
		if (mConnectionResult != null)
			resolveConnectionResult();
		else
			startConnections();
	}

	public void signOut()
	{
		mConnectionResult = null;
		mSignedIn = false;
		mSignInFailureReason = null;
		// Both account calls need a connected client, so they come before killConnections drops
		// everything.
		if (mPlusClient != null && mPlusClient.isConnected())
			mPlusClient.clearDefaultAccount();
		if (mGamesClient != null && mGamesClient.isConnected())
			mGamesClient.signOut();
		killConnections();
	}

	/**
	 * Reconnects the named clients that are connected now.
	 */
	public void reconnectClients(int whichClients)
	{
		// Only clients that are both named and connected are touched: asking for GAMES | PLUS (3)
		// while GAMES and APPSTATE (5) are connected reconnects the games client alone (1).
		int reconnecting = whichClients & mConnectedClients;
		if (reconnecting == CLIENT_NONE)
			return;
		if ((reconnecting & CLIENT_GAMES) != 0)
			mGamesClient.disconnect();
		if ((reconnecting & CLIENT_PLUS) != 0)
			mPlusClient.disconnect();
		if ((reconnecting & CLIENT_APPSTATE) != 0)
			mAppStateClient.disconnect();
		// Clearing the bits makes connectNextClient see them as pending, so they reconnect in the
		// usual order and the listener hears of success again at the end.
		mConnectedClients &= ~reconnecting;
		connectNextClient();
	}

	/**
	 * Takes the result of the resolution's activity; every other request code is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != RC_RESOLVE)
			return;
		debugLog("onActivityResult: resolution result " + resultCode);
		if (resultCode == Activity.RESULT_OK)
		{
			// mClientCurrentlyConnecting still names the client that failed, so the retry connects
			// that same client and the chain continues from there.
			connectCurrentClient();
		}
		else if (resultCode == Activity.RESULT_CANCELED)
		{
			// A cancel reports failure with no alert and no stored reason, and drops the stored
			// result so the next user sign-in starts a new round.
			mConnectionResult = null;
			mUserInitiatedSignIn = false;
			notifyListener(false);
		}
		else
		{
			giveUp(new SignInFailureReason(mConnectionResult.getErrorCode(), resultCode));
		}
	}

	private void startConnections()
	{
		mConnectedClients = CLIENT_NONE;
		mInvitationId = null;
		connectNextClient();
	}

	private void connectNextClient()
	{
		// Requested 7 with 1 connected gives pending 6, so the Plus client is next; pending 0
		// means every requested client is up.
		int pending = mRequestedClients & ~mConnectedClients;
		if (pending == CLIENT_NONE)
		{
			succeedSignIn();
			return;
		}
		if ((pending & CLIENT_GAMES) != 0)
			mClientCurrentlyConnecting = CLIENT_GAMES;
		else if ((pending & CLIENT_PLUS) != 0)
			mClientCurrentlyConnecting = CLIENT_PLUS;
		else
			mClientCurrentlyConnecting = CLIENT_APPSTATE;
		connectCurrentClient();
	}

	private void connectCurrentClient()
	{
		switch (mClientCurrentlyConnecting)
		{
		case CLIENT_GAMES:
			mGamesClient.connect();
			break;
		case CLIENT_PLUS:
			mPlusClient.connect();
			break;
		case CLIENT_APPSTATE:
			mAppStateClient.connect();
			break;
		}
	}

	private void killConnections()
	{
		if (mGamesClient != null && mGamesClient.isConnected())
			mGamesClient.disconnect();
		if (mPlusClient != null && mPlusClient.isConnected())
			mPlusClient.disconnect();
		if (mAppStateClient != null && mAppStateClient.isConnected())
			mAppStateClient.disconnect();
		mConnectedClients = CLIENT_NONE;
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		debugLog("onConnected: client " + mClientCurrentlyConnecting);
		if (mClientCurrentlyConnecting == CLIENT_GAMES && connectionHint != null)
		{
			Invitation invitation = connectionHint.getParcelable(GamesClient.EXTRA_INVITATION);
			if (invitation != null)
				mInvitationId = invitation.getInvitationId();
		}
		mConnectedClients |= mClientCurrentlyConnecting;
		connectNextClient();
	}

	@Override
	public void onDisconnected()
	{
		// Any client dropping marks the helper signed out, but no reconnect starts and the
		// listener is not told.
		mSignedIn = false;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		debugLog("onConnectionFailed: " + result.getErrorCode());
		mConnectionResult = result;
		// Without a user request the failure is reported at once and nothing is shown; the stored
		// result waits for beginUserInitiatedSignIn.
		if (mUserInitiatedSignIn)
			resolveConnectionResult();
		else
			notifyListener(false);
	}

	private void resolveConnectionResult()
	{
		if (mConnectionResult.hasResolution())
		{
			try
			{
				mConnectionResult.startResolutionForResult(mActivity, RC_RESOLVE);
			}
			catch (Exception e)
			{
				debugLog("resolution failed: " + e);
				// If the resolution cannot start, the same client is asked to connect again, and a
				// new failure comes back through onConnectionFailed.
				connectCurrentClient();
			}
		}
		else
		{
			giveUp(new SignInFailureReason(mConnectionResult.getErrorCode(), SignInFailureReason.NO_ACTIVITY_RESULT_CODE));
		}
	}

	private void succeedSignIn()
	{
		// Every trace of earlier failures is cleared before the listener hears of success, so
		// hasSignInError is false inside its callback.
		mSignInFailureReason = null;
		mConnectionResult = null;
		mUserInitiatedSignIn = false;
		mSignedIn = true;
		notifyListener(true);
	}

	private void giveUp(SignInFailureReason reason)
	{
		mUserInitiatedSignIn = false;
		// Connections drop and the reason is stored before the listener hears of failure, so
		// hasSignInError is true inside its callback.
		killConnections();
		mSignInFailureReason = reason;
		switch (reason.getActivityResultCode())
		{
		case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
			showAlert(mActivity.getString(R.string.gamehelper_app_misconfigured));
			break;
		case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
			showAlert(mActivity.getString(R.string.gamehelper_sign_in_failed));
			break;
		case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
			showAlert(mActivity.getString(R.string.gamehelper_license_failed));
			break;
		default:
			showAlert(mActivity.getString(R.string.gamehelper_unknown_error));
		}
		notifyListener(false);
	}

	private void notifyListener(boolean success)
	{
		if (mListener == null)
			return;
		if (success)
			mListener.onSignInSucceeded();
		else
			mListener.onSignInFailed();
	}

	public void showAlert(String message)
	{
		new AlertDialog.Builder(mActivity).setMessage(message).setNeutralButton(android.R.string.ok, null).create().show();
	}

	public void showAlert(String title, String message)
	{
		new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message).setNeutralButton(android.R.string.ok, null).create().show();
	}
}
