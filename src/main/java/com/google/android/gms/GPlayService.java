/*
 * Wraps a GameHelper in a lazily created singleton so that a cocos2d-x game can use Google Play
 * games services from Java and native code. init must run first with the host activity. It builds
 * the helper and, if the services check passes, runs helper setup on the UI thread. The activity's
 * onStart, onStop and onActivityResult must then be forwarded. After a successful sign-in, a
 * background thread waits until setNativeInit marks the native side ready, then queues
 * onSignedInCallback on the GL thread. The show methods start sign-in when signed out and
 * otherwise open Play screens; the score and achievement calls go straight to the games client.
 */
package com.google.android.gms;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.plus.PlusClient;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class GPlayService implements GameHelper.GameHelperListener {

	/**
	 * Created on the first getInstance call and reused after that; init registers this instance as
	 * the helper's listener, so init should be called on the instance from getInstance.
	 */
	private static GPlayService _instance = null;
	
	protected GameHelper mHelper;
	/**
	 * Bit mask of CLIENT_* flags, games only by default; read when setup runs.
	 */
	protected int mRequestedClients = CLIENT_GAMES;
	protected String mDebugTag = "game";
	public Activity activity = null;
	  
    public static GPlayService getInstance(){
    	if( _instance == null ){
    		_instance = new GPlayService();
    	}
        return _instance;
    }
    
    /**
     * While false, _log prints nothing, so exceptions caught by the wrapper methods leave no
     * trace, and init does not turn on helper logging.
     */
    protected boolean mDebugLog = false;
    
    private void _log( String p_value ){
    	if( mDebugLog  ){
    		Log.i( "game" , "GPlayService - " + p_value );
    	}
    }
    
    public void init( Activity pActivity ){
    	
    	_log( "GPlayService is inited..." );
    	
    	activity = pActivity;
    	
    	// Each init replaces any earlier helper; nearly every other method dereferences mHelper,
    	// so they need init first.
    	mHelper = new GameHelper( pActivity );
    	
    	if( mDebugLog ){
    		mHelper.enableDebugLog( mDebugLog, mDebugTag );
    	}
    	
    	// When the check returns false, setup is skipped entirely.
    	if( mHelper.checkGPServices() ){
    		_log( "GPlayService is inited@2" );
    		
    		GPlayService.this.activity.runOnUiThread(new Runnable() {
    			@Override
    			public void run( ){
    				try{
	    				// mRequestedClients and mAdditionalScopes are read only when this runnable
	    				// runs, so setRequestedClients must come before init to take effect.
	    				mHelper.setup( _instance, mRequestedClients, mAdditionalScopes );
    				}
    				catch( Exception e ){
    					_log( "init - excp: " + e.toString() );
    				}
    			}
    		});
			
		}
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(mDebugTag, "GPlayService - onActivityResult: " + requestCode + " , " + resultCode);
        // Also receives the results of the REQUEST_* screens opened below.
        mHelper.onActivityResult(requestCode, resultCode, data);
    }
    
    public void onStart() {
        Log.i(mDebugTag, "GPlayService - onStart.");
        mHelper.onStart(activity);
    }
    
    public void onStop() {
        Log.i(mDebugTag, "GPlayService - onStop.");
        mHelper.onStop();
    }

    protected void reconnectClients(int whichClients) {
        mHelper.reconnectClients(whichClients);
    }

    public void setNativeInit(){
    	// Read by the polling thread in onSignedInCB; nothing in this class sets it back to false.
    	sNativeInitialized = true;
    	_log( "setNativeInit" );
    }
    
    private static volatile boolean sNativeInitialized = false;
    
    // Waits for the native side to be ready, then delivers the callback on the GL thread
    private void onSignedInCB(){
    	
    	Thread tNativeThread = new Thread(new Runnable(){
			
			@Override
			public void run(){
				try{
					// Polls every 250 ms and keeps waiting for as long as the native side is not
					// ready; each successful sign-in starts another such thread.
					while( !sNativeInitialized ){
						Thread.sleep(250L);
					}
					
					// The callback runs on the GL thread; any exception, including
					// InterruptedException from the sleep, ends the thread silently.
					Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable(){
						@Override
						public void run() {
							onSignedInCallback();
						}
					});
				}
				catch( Exception e ){
					
				}
			}
		});
    	
    	tNativeThread.start();
    	
    }
    
    /**
     * Implemented in native code and invoked only through the GL-thread queue above.
     */
    public native void onSignedInCallback();

    // GameHelper.GameHelperListener.onSignInFailed is called
    @Override
    public void onSignInFailed() {
        Log.i(mDebugTag, "Sign-in failed.");
    }

    // GameHelper.GameHelperListener.onSignInSucceeded is called
    @Override
    public void onSignInSucceeded() {
        Log.i(mDebugTag, "Sign-in succeeded.");
        onSignedInCB();
    }

    /**
     * If called before init, only the fields change; init later passes them to the new helper when
     * logging is enabled.
     */
    protected void enableDebugLog(boolean enabled, String tag) {
        mDebugLog = enabled;
        mDebugTag = tag;
        if (mHelper != null)
        	mHelper.enableDebugLog(enabled, tag);
    }
    
    /**
     * Takes effect only at the next helper setup, that is, at init.
     */
    protected void setRequestedClients(int requestedClients,String... additionalScopes) {
        this.mRequestedClients = requestedClients;
        this.mAdditionalScopes = additionalScopes;
    }
    
    private String[] mAdditionalScopes;
    
    protected boolean hasSignInError() {
        return mHelper.hasSignInError();
    }

    protected GameHelper.SignInFailureReason getSignInError() {
        return mHelper.getSignInError();
    }
    
    protected GamesClient getGamesClient() {
        return mHelper.getGamesClient();
    }
    
    protected AppStateClient getAppStateClient() {
        return mHelper.getAppStateClient();
    }

    protected PlusClient getPlusClient() {
        return mHelper.getPlusClient();
    }

    protected boolean isSignedIn() {
        return mHelper.isSignedIn();
    }
    
    public void beginUserInitiatedSignIn() {
        mHelper.beginUserInitiatedSignIn();
    }

    protected void signOut() {
        mHelper.signOut();
    }
    
    protected void showAlert(String message) {
        mHelper.showAlert(message);
    }

    protected void showAlert(String title, String message) {
        mHelper.showAlert(title, message);
    }

    protected String getInvitationId() {
        return mHelper.getInvitationId();
    }

    protected String getScopes() {
    	return mHelper.getScopes();
    }
    
    protected String[] getScopesArray() {
    	return mHelper.getScopesArray();
    }
    
    /**
     * Bit flags combined with OR: CLIENT_ALL is 1|2|4 = 7.
     */
    public static final int CLIENT_GAMES = 1;
    public static final int CLIENT_APPSTATE = 4;
    public static final int CLIENT_PLUS = 2;
    public static final int CLIENT_ALL = 7;
    
    public String getLoggedInPlayerName(){
    	
    	String playerName = null;
    	
    	try{
    		final GamesClient gamesClient = mHelper.getGamesClient();
    		// Gives "" when there is no client or no current player, and null only when an
    		// exception is thrown, for example when mHelper is still null.
    		playerName = gamesClient != null && gamesClient.getCurrentPlayer() != null ? gamesClient.getCurrentPlayer().getDisplayName() : "";
    	}
    	catch( Exception e ){
    		
    	}
    	
    	return playerName;
    }
    
    public String getLoggedInPlayerID(){
    	
    	String playerID = null;
    	
    	try{
    		
    		// Checks mHelper itself and gives "" in that case; null appears only after an
    		// exception.
    		playerID = mHelper != null && mHelper.getGamesClient() != null ? mHelper.getGamesClient().getCurrentPlayerId() : "";
    	}
    	catch( Exception e ){
    		
    	}
    	
    	return playerID;
    }
    
    /**
     * Request codes for startActivityForResult; the results come back through onActivityResult.
     */
    public static final int REQUEST_ACHIEVEMENTS = 10000;
    public static final int REQUEST_LEADERBOARD = 10001;
    public static final int REQUEST_GPLAYSRV_SETTINGS = 10002;
    
    public void showAchievements(){
    	
    	try{
	    	// When signed out, the call only starts sign-in; the screen is not opened afterwards,
	    	// so it takes a second call.
	    	if( !isSignedIn() ){
	    		
	    		beginUserInitiatedSignIn();
	    	}
	    	else{
	    		if( mHelper.getGamesClient() != null ){
		    		activity.startActivityForResult( mHelper.getGamesClient().getAchievementsIntent(), REQUEST_ACHIEVEMENTS );
		    	}	
	    	}
    	}
    	catch( Exception e ){
    		_log( "showAchievements - excp: " + e.toString() );
    	}
    }
    
    public void showLeaderboards(){
    	try{
	    	if( !isSignedIn() ){
	    		beginUserInitiatedSignIn();
	    	}
	    	else{
	    		if( mHelper.getGamesClient() != null ){
		    		activity.startActivityForResult( mHelper.getGamesClient().getAllLeaderboardsIntent(), REQUEST_LEADERBOARD );
		    	}	
	    	}
    	}
    	catch( Exception e ){
    		_log( "showLeaderboards - excp: " + e.toString() );
    	}
    }
    
    public void showGPlaySettings(){
    	
    	try{
    		if( !isSignedIn() ){
	    		beginUserInitiatedSignIn();
	    	}
	    	else{
	    		if( mHelper.getGamesClient() != null ){
		    		activity.startActivityForResult( mHelper.getGamesClient().getSettingsIntent(), REQUEST_GPLAYSRV_SETTINGS );
		    	}	
	    	}
    	}
    	catch( Exception e ){
    		_log( "showGPlaySettings - excp: " + e.toString() );
    	}
    }
    
    /**
     * No sign-in check; the call is skipped only when the games client is null.
     */
    public void unlockAchievement( String p_achID ){
    	
    	try{
	    	if( mHelper.getGamesClient() != null ){
	    		mHelper.getGamesClient().unlockAchievement( p_achID );
	    	}
    	}
    	catch( Exception e ){
    		_log( "unlockAchievement - excp: " + e.toString() );
    	}
    }
    
    public void setAchProgress( String achID, int p_val ){
    	
    	_log( "setAchProgress - " + achID + " " + p_val );
    	
    	try{
    		
	    	if( mHelper.getGamesClient() != null ){
	    		// Adds p_val steps rather than setting the progress to it: two calls with 3 give 6
	    		// steps.
	    		mHelper.getGamesClient().incrementAchievement( achID, p_val );
	    	}
	    	
    	}
    	catch( Exception e ){
    		
    		_log( "setAchProgress - excp: " + e.toString() );
    	}
    }
    
    public void setHighScore( String leaderboardID, int score ){
    	try{
	    	if( mHelper.getGamesClient() != null ){
	    		// Submitted without any comparison to earlier scores in this code.
	    		mHelper.getGamesClient().submitScore( leaderboardID, score );	
	    	}
    	}
    	catch( Exception e ){
    		_log( "setHighScore - excp: " + e.toString() );
    	}
    }
}
