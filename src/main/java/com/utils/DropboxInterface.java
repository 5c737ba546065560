/*
 * Bridges a Cocos2d-x game's native code to a Dropbox account through the Dropbox v2 Java SDK. It
 * links an account from a token saved in SharedPreferences or obtained through the SDK's OAuth
 * flow, then lists, uploads, checks and shares files, downloads URLs and resolves redirect links.
 * Each long operation runs on its own Thread, is recorded as a DropboxTask in mTasks, and reports
 * through a private ...Cb method that removes the task and posts the matching native method onto
 * the GL thread. A single scheduled thread started by init calls updateTasks every two seconds to
 * interrupt and fail a task older than ninety seconds. Static started flags allow only one
 * listing, upload or existence check at a time, and init must set the activity before initParams
 * can link.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.UploadUploader;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.sharing.SharedLinkMetadata;
import com.dropbox.core.v2.users.FullAccount;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.cocos2dx.lib.Cocos2dxActivity;

public class DropboxInterface
{
    private static final int PENDING_STATUS = 2;
    /**
     * RESULTS_OK and RESULTS_FILE_DOESNT_EXISTS are the non-error outcomes handed to the native
     * callbacks.
     */
    private static final int RESULTS_OK = 1;
    private static final int RESULTS_FILE_DOESNT_EXISTS = 3;

    /**
     * Error codes passed to native callbacks in place of a success result, e.g.
     * ERR_CODE_INVALID_FILE_SIZE for upload data outside 1 to 19999 bytes.
     */
    private static final int ERR_CODE_CANNOT_CREATE_FILE = 100;
    private static final int ERR_CODE_CANNOT_OPEN_FILE = 101;
    private static final int ERR_CODE_CANNOT_WRITE_DATA = 102;
    private static final int ERR_CODE_UPLOAD_FAILED = 103;
    private static final int ERR_CODE_DBX_SYNCING = 104;
    private static final int ERR_CODE_DBX_ACC_LINK_FAILED = 105;
    private static final int ERR_CODE_LIST_FILE_FAILED = 106;
    private static final int ERR_CODE_INVALID_FILE_SIZE = 107;
    private static final int ERR_CODE_OTHER = 108;


    /**
     * Callbacks find a task by this id and its worker thread; the timeout by its age.
     */
    private static final int TASK_LIST_FILES = 0;
    private static final int TASK_UPLOAD_FILE = 1;
    private static final int TASK_IS_FILE_EXISTS = 2;
    private static final int TASK_GET_DPURL = 3;
    private static final int TASK_DOWNLOAD_FILE = 4;

    /**
     * Prefixed to the folder name given to initParams, so a name "Game" becomes "Apps/Game" in
     * mAppFolderName.
     */
    private static String FOLDER_PARENT = "Apps/";

    /**
     * Caps how many matching files listFiles counts: once the count has passed this value the scan
     * of a page stops, so at most 101 matches are ever counted.
     */
    private static final int FILE_LIST_MAX_SIZE = 100;
    /**
     * Size limit shared by listFiles, which reads a file's bytes only when its size is 1 to 20000,
     * and uploadFile, which accepts data of 1 to 19999 bytes.
     */
    private static final int FILE_SIZE_LIMIT_IN_BYTES = 20000;


    /**
     * Delay before the first updateTasks run and the period between runs, both in milliseconds as
     * passed to scheduleAtFixedRate.
     */
    private static final int START_SCHEDULE_DELAY = 500;
    private static final int PERIOD = 2000;

    /**
     * Task age, 90000 ms, after which updateTasks interrupts the task's thread and reports a
     * failure for it.
     */
    private static final int TIME_OUT = 1000 * 90;


    public static final int REQUEST_LINK_TO_DBX = 5544;


    /**
     * Lazily created singleton returned by getInstance.
     */
    private static DropboxInterface _instance = null;

    /**
     * Busy flags: while one is set, a second call of listFiles, uploadFile or isFileExists reports
     * a failure at once instead of starting another thread; the worker or updateTasks clears the
     * flag when the operation ends.
     */
    private static boolean sListFileStarted = false;
    private static boolean sUploadFileStarted = false;
    private static boolean sFileExistsStarted = false;

    /**
     * Host activity set by init; needed for SharedPreferences and as the OAuth launch context.
     * silentLink, linkAccount and initParams check it for null first.
     */
    public Activity activity = null;


    /**
     * One thread that runs updateTasks periodically; shut down by onDestroy.
     */
    private final ScheduledExecutorService mScheduler = Executors.newScheduledThreadPool(1);


    /**
     * Tasks in flight. Each call on the list is synchronized, and every loop over it also holds
     * the list's lock so an index stays valid while entries are removed.
     */
    private List<DropboxTask> mTasks = Collections.synchronizedList(new ArrayList<DropboxTask>());

    //Keys
    private String mAppFolderName = "";
    private String mAppKey = "";
    private String mAppSecret = "";


    //Tokens
    private String mUserAccessToken = "";

    /**
     * Client identifier passed to DbxRequestConfig whenever a client is built; set by init.
     */
    private String mConfigName = "";


    /**
     * Gates _log; when false nothing is written to logcat.
     */
    private boolean mIsDebugMode = true;

    /**
     * Set true only after the current account is fetched successfully; the file operations refuse
     * to start while it is false.
     */
    private boolean mUserAccLinked = false;
    private boolean mNotSyncYet = true;

    /**
     * Set by initParams; until then onResume returns at once and the link and logout callbacks are
     * not posted.
     */
    private boolean mNativeInited = false;

    /**
     * SDK config and client, rebuilt each time a token is applied, and the account fetched with
     * that client, which getAccountName reads.
     */
    private DbxRequestConfig mConfig = null;
    private DbxClientV2 mClient = null;
    private FullAccount mUserAccount = null;


    private void _log(String msg)
    {
        if (mIsDebugMode)
        {
            Log.i("game", "DropboxInterface - " + msg);
        }
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards; there is no
     * locking around the check.
     */
    public static DropboxInterface getInstance()
    {
        if (_instance == null)
        {
            _instance = new DropboxInterface();
        }
        return _instance;
    }

    /**
     * Reports a link failure to native code; it is posted only after initParams has run.
     */
    private void linkTODBXFailed()
    {
        onLinkedTODBXCb(ERR_CODE_DBX_ACC_LINK_FAILED);
    }

    /**
     * Pairs a worker thread with its operation id and start time, so a callback can find its own
     * entry by id and thread and updateTasks can expire it by age.
     */
    public class DropboxTask
    {
        public int mID;
        public Thread mThread;
        public long mTimer;
        public boolean mIsOneRun;

        /**
         * The timer starts at construction, so a task's age counts from when it is queued, just
         * before its thread starts.
         */
        public DropboxTask(Thread thread, int id)
        {
            mThread = thread;
            mID = id;
            mIsOneRun = true;
            resetTimer();
        }

        public DropboxTask(Thread thread, int id, boolean isOneRun)
        {
            mThread = thread;
            mID = id;
            mIsOneRun = isOneRun;
            resetTimer();
        }

        /**
         * Restarts the age measured by isTimedOut.
         */
        public void resetTimer()
        {
            mTimer = System.currentTimeMillis();
        }

        /**
         * Returns true once more than TIME_OUT ms have passed since mTimer. If the wall clock
         * moved backwards, the timer is moved to now while this call still uses the earlier
         * reading, giving a negative age and false; e.g. timer 10000 and clock 4000 reset the
         * timer and return false.
         */
        public boolean isTimedOut()
        {
            long _curTime = System.currentTimeMillis();
            if (_curTime < mTimer)
            {
                mTimer = System.currentTimeMillis();
            }

            return (_curTime - mTimer) > TIME_OUT;
        }

        /**
         * Only sets the thread's interrupt status; removing the task from mTasks is left to the
         * caller, as updateTasks does.
         */
        public void interrupt()
        {
            _log("interrupted task - " + mID);
            if (mThread != null)
            {
                mThread.interrupt();
            }
        }
    }

    private void onExistFileCb(final int _res)
    {
        _log("onExistFileCb");
        // Each result callback run by a worker removes that worker's tracked task, then posts the
        // native call to the GL thread. With no Cocos2dx activity, the result is dropped.
        synchronized (mTasks)
        {
            for (int i = 0; i < mTasks.size(); i++)
            {
                // Matching on the current thread as well as the id means a call made from the
                // requester's thread, such as the busy or unlinked cases, removes nothing, and
                // neither does a call from updateTasks on the scheduler thread.
                if (mTasks.get(i).mID == TASK_IS_FILE_EXISTS && mTasks.get(i).mThread == Thread.currentThread())
                {
                    mTasks.remove(i);
                    break;
                }
            }
        }

        // _res is captured by the Runnable, which runs later on the GL thread.
        if (Cocos2dxActivity.getActivity() != null)
        {
            Cocos2dxActivity.getActivity().runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    onExistFileCallback(_res);
                }
            });
        }

    }

    /**
     * Same removal-then-post pattern for download results; an item with no bytes signals failure.
     */
    private void onFileDownloadedCb(final DropboxFileItem _file)
    {
        _log("onFileDownloadedCb - ");
        synchronized (mTasks)
        {
            for (int i = 0; i < mTasks.size(); i++)
            {
                if (mTasks.get(i).mID == TASK_DOWNLOAD_FILE && mTasks.get(i).mThread == Thread.currentThread())
                {
                    mTasks.remove(i);
                    break;
                }
            }
        }


        if (Cocos2dxActivity.getActivity() != null)
        {
            Cocos2dxActivity.getActivity().runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    onFileDownloadFinished(_file);
                }
            });
        }

    }

    /**
     * Posted without touching mTasks; uploadFile calls it just before the upload result so native
     * code sees the update first.
     */
    private void onFilesUpdatedCb()
    {
        if (Cocos2dxActivity.getActivity() != null)
        {
            Cocos2dxActivity.getActivity().runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    onFilesUpdated();
                }
            });
        }
    }

    /**
     * Unlike the result callbacks this one has no task to remove and stays silent until initParams
     * sets mNativeInited.
     */
    private void onLinkedTODBXCb(final int _res)
    {
        if (mNativeInited)
        {
            _log("onLinkedTODBXCb");
            if (Cocos2dxActivity.getActivity() != null)
            {
                Cocos2dxActivity.getActivity().runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onLinkedTODBX(_res);
                    }
                });
            }
        }

    }

    /**
     * A null array always comes with an error code; on success the array is non-null and may be
     * empty when no file matched.
     */
    private void onListFilesFinishedCb(final DropboxFileItem[] _files, final int _res)
    {
        _log("onListFilesFinishedCb - ");
        synchronized (mTasks)
        {
            for (int i = 0; i < mTasks.size(); i++)
            {
                if (mTasks.get(i).mID == TASK_LIST_FILES && mTasks.get(i).mThread == Thread.currentThread())
                {
                    mTasks.remove(i);
                    break;
                }
            }
        }


        if (Cocos2dxActivity.getActivity() != null)
        {
            Cocos2dxActivity.getActivity().runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    onListFilesCallback(_files, _res);
                }
            });
        }

    }

    /**
     * Posts onLogoutFromDBX under the same mNativeInited check as the link callback.
     */
    private void onLogOUTFromDBX()
    {
        if (mNativeInited)
        {
            _log("onLogoutFromDBX");
            if (Cocos2dxActivity.getActivity() != null)
            {
                Cocos2dxActivity.getActivity().runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        onLogoutFromDBX();
                    }
                });
            }
        }


    }

    /**
     * An empty string means no target was found, the network was down, the request failed or the
     * task timed out.
     */
    private void onRedirectLinkCb(final String _res)
    {
        _log("onRedirectLinkCb");
        synchronized (mTasks)
        {
            for (int i = 0; i < mTasks.size(); i++)
            {
                if (mTasks.get(i).mID == TASK_GET_DPURL && mTasks.get(i).mThread == Thread.currentThread())
                {
                    mTasks.remove(i);
                    break;
                }
            }
        }


        if (Cocos2dxActivity.getActivity() != null)
        {
            Cocos2dxActivity.getActivity().runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    onRedirectLinkCallback(_res);
                }
            });
        }

    }

    /**
     * Reports an upload result and clears sUploadFileStarted.
     */
    private void onUploadFileCb(int _res)
    {
        this.onUploadFileCb(_res, true);
    }

    /**
     * resetFlag is false when the busy flag must be left alone, as for a refused second upload
     * while one is running, and from updateTasks, which clears the flag itself right afterwards.
     */
    private void onUploadFileCb(final int _res, boolean resetFlag)
    {
        _log("onUploadFileCb");
        if (resetFlag)
        {
            sUploadFileStarted = false;
        }

        synchronized (mTasks)
        {
            for (int i = 0; i < mTasks.size(); i++)
            {
                if (mTasks.get(i).mID == TASK_UPLOAD_FILE && mTasks.get(i).mThread == Thread.currentThread())
                {
                    mTasks.remove(i);
                    break;
                }
            }
        }

        if (Cocos2dxActivity.getActivity() != null)
        {

            Cocos2dxActivity.getActivity().runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    onUploadFileCallback(_res);
                }
            });
        }

    }

    /**
     * Restores a link from the saved token without starting OAuth and without notifying native
     * code. It first checks any existing client; a null account or an exception marks the account
     * unlinked. If unlinked, a non-empty saved token replaces mUserAccessToken and a new client is
     * built, and the account counts as linked only if fetching it succeeds. These are network
     * calls on whatever thread runs this, the GL thread when posted by initParams.
     */
    private void silentLink()
    {
        if (activity != null)
        {
            try
            {
                if (mClient != null && mClient.users().getCurrentAccount() == null)
                {
                    mUserAccLinked = false;
                }
            }
            catch (Exception ex)
            {
                mUserAccLinked = false;
            }

            if (!mUserAccLinked)
            {
                try
                {
                    SharedPreferences prefs = activity.getSharedPreferences(
                            "DropboxInterface", Context.MODE_PRIVATE);
                    final String _tk = prefs.getString("drp_acc_token", null);
                    // A missing or empty stored token leaves mUserAccessToken as it was, so a
                    // token already held in memory is still tried.
                    if (_tk != null && !_tk.isEmpty())
                    {
                        mUserAccessToken = _tk;
                    }
                    _log("silentLinkAccount - @1 - " + (mUserAccessToken != null ? "<hidden>" : "NULL"));


                    if (mUserAccessToken != null && !mUserAccessToken.isEmpty())
                    {
                        //Create Dropbox client
                        try
                        {
                            mConfig = new DbxRequestConfig(mConfigName);
                            _log("silentLinkAccount - @2a - " + mConfigName);
                            mClient = new DbxClientV2(mConfig, mUserAccessToken);
                            _log("silentLinkAccount - @2b");

                            // The account is requested twice, once for the check and once to keep
                            // it.
                            if (mClient.users().getCurrentAccount() != null)
                            {
                                mUserAccLinked = true;
                                mUserAccount = mClient.users().getCurrentAccount();
                            }

                            _log("silentLinkAccount - @3c");

                        }
                        catch (Exception ex)
                        {
                            _log("exception - " + ex.toString());
                        }
                    }
                    else
                    {
                        _log("WARNING - Link failed!");
                    }
                }
                catch (Exception ex)
                {
                    _log("exception - " + ex.toString());
                }
            }
        }
    }

    /**
     * Downloads the bytes at a URL into memory on a new thread and reports them through
     * onFileDownloadedCb. A null link reports an empty item at once on the caller's thread, where
     * no task exists to remove.
     */
    public void download(final String _remoteLink)
    {
        if (_remoteLink == null)
        {
            DropboxFileItem _file = new DropboxFileItem("", new byte[0], 0);
            onFileDownloadedCb(_file);
        }
        else
        {
            Thread thr = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    boolean success = false;

                    BufferedInputStream in = null;
                    ByteArrayOutputStream out = null;

                    try
                    {
                        URL link = new URL(_remoteLink);
                        // The content length comes from a separate connection and is only logged;
                        // -1 means the server did not send it. The data itself is read from
                        // link.openStream until end of stream.
                        int fileSize = link.openConnection().getContentLength();
                        if (fileSize < 0) {
                            _log("Could not get the file size");
                        } else {
                            _log("File size: " + fileSize);
                        }

                        in = new BufferedInputStream(link.openStream());
                        out = new ByteArrayOutputStream();

                        int count = 0;
                        double sumCount = 0.0;
                        // Reads in 1024-byte chunks; a 2500-byte body takes reads of 1024, 1024
                        // and 452 bytes.
                        final byte[] buffer = new byte[1024];
                        while ((count = in.read(buffer, 0, buffer.length)) != -1) {
                            out.write(buffer, 0, count);
                            sumCount += count;
                        }
                        _log("sumCount - " + sumCount);
                        success = true;


                    }
                    catch (MalformedURLException ex)
                    {
                        _log("MalformedURLException ex - " + ex.toString());
                    }
                    catch (IOException ex2)
                    {
                        _log("IOException ex2 - " + ex2.toString());
                    }
                    finally
                    {
                        if(in != null)
                        {
                            try
                            {
                                in.close();
                            }
                            catch (IOException ex3)
                            {
                                _log("IOException ex3 - " + ex3.toString());
                            }
                        }
                        if(out != null)
                        {
                            // The data is delivered only once it has been read completely
                            try
                            {
                                if (success)
                                {
                                    DropboxFileItem _finalFile = new DropboxFileItem("", out.toByteArray(), 0);
                                    onFileDownloadedCb(_finalFile);
                                }
                                out.close();
                            }
                            catch (IOException ex4)
                            {
                                _log("IOException ex4 - " + ex4.toString());
                            }
                        }


                    }
                    // A malformed URL or a read error partway through reports an empty item, so
                    // native code still gets a result for the failed request.
                    if (!success)
                    {
                        DropboxFileItem _finalFile = new DropboxFileItem("", new byte[0], 0);
                        onFileDownloadedCb(_finalFile);
                    }
                }
            });

            // The task is added before start, so the worker's callback finds it even if the
            // download finishes immediately.
            mTasks.add(new DropboxTask(thr, TASK_DOWNLOAD_FILE));
            thr.start();
        }
    }

    /**
     * Returns the linked account's display name, or null when unlinked, when no account was
     * fetched, when the name is empty, or when reading it throws.
     */
    public String getAccountName()
    {
        String _name = null;

        if (mUserAccLinked)
        {
            if (mUserAccount != null)
            {
                try
                {
                    _name = mUserAccount.getName().getDisplayName();
                    if (_name != null && !_name.isEmpty())
                    {
                        _log("getAccountName() - " + _name);
                        return _name;
                    }
                }
                catch (Exception ex)
                {
                    _log("Exception - " + ex.toString());
                }
            }
        }

        return null;
    }

    /**
     * Resolves a short link to its target without following redirects and reports the target
     * through onRedirectLinkCb. With no active network the empty result is reported at once on the
     * caller's thread.
     */
    public void getDPURL(final String _shortenedURL)
    {
        if (!DeviceAndSystem.getInstance().isActiveNetworkConnection())
        {
            onRedirectLinkCb("");
        }
        else
        {
            Thread thr = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        String _location = "";

                        HttpParams params = new BasicHttpParams();
                        // Redirects are disabled so the response is the redirect itself and its
                        // Location header can be read rather than followed.
                        HttpClientParams.setRedirecting(params, false);
                        HttpClient client = new DefaultHttpClient(params);
                        HttpGet request = new HttpGet(_shortenedURL);
                        HttpContext context = new BasicHttpContext();

                        HttpResponse response = client.execute(request, context);
                        Header[] headers = response.getHeaders("Location");
                        // With several Location headers the last one wins; with none, e.g. a plain
                        // 200 response, the empty string is reported.
                        if (headers.length > 0)
                        {
                            _location = headers[headers.length - 1].getValue().toString();
                        }
                        // Closes the client's connections before the callback; an exception skips
                        // this and reports an empty string.
                        client.getConnectionManager().shutdown();

                        Log.i("game", "Location - " + _location);
                        onRedirectLinkCb(_location);
                    }
                    catch (Exception ex)
                    {
                        onRedirectLinkCb("");
                    }
                }
            });
            mTasks.add(new DropboxTask(thr, TASK_GET_DPURL));
            thr.start();
        }
    }

    public boolean hasLinkedAcc()
    {
        return mUserAccLinked;
    }

    /**
     * Stores the activity and client identifier and, on the UI thread, starts updateTasks 500 ms
     * later and every 2000 ms after. A null activity skips scheduling, so tasks never time out.
     * Once onDestroy has shut the scheduler down, scheduleAtFixedRate throws
     * RejectedExecutionException, which is swallowed here; calling init twice schedules a second
     * periodic run.
     */
    public void init(Activity _a, String _configName)
    {
        activity = _a;
        mConfigName = _configName;
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    try
                    {
                        Runnable periodicTask = new Runnable()
                        {
                            public void run()
                            {
                                updateTasks();
                            }
                        };

                        mScheduler.scheduleAtFixedRate(periodicTask, START_SCHEDULE_DELAY, PERIOD, TimeUnit.MILLISECONDS);

                    }
                    catch (Exception ex)
                    {
                    }
                }

            });
        }
    }

    /**
     * Marks native code as ready and stores the app key, secret and folder, then posts silentLink
     * to the GL thread. The key is what linkAccount hands to the OAuth flow.
     */
    public void initParams(String _appKey, String _appSecret, String _appFolderName)
    {
        mNativeInited = true;
        mAppFolderName = FOLDER_PARENT + _appFolderName;
        mAppKey = _appKey;
        mAppSecret = _appSecret;

        _log("initParams");
        if (activity != null)
        {
            try
            {
                if (Cocos2dxActivity.getActivity() != null)
                {
                    Cocos2dxActivity.getActivity().runOnGLThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            silentLink();
                        }
                    });
                }
            }
            catch (Exception ex)
            {
                _log("initParams - exp: " + ex.toString());
            }
        }


    }

    /**
     * Checks on a worker thread whether "/" plus _fileName names a non-empty file and reports
     * RESULTS_OK or RESULTS_FILE_DOESNT_EXISTS. A folder or a GetMetadataErrorException counts as
     * missing; any other exception reports ERR_CODE_OTHER. A call while a check is running, or
     * without a linked client, reports an error at once.
     */
    public void isFileExists(final String _fileName)
    {
        if (mUserAccLinked && mClient != null)
        {
            if (sFileExistsStarted)
            {
                onExistFileCb(ERR_CODE_OTHER);
            }
            else
            {
                sFileExistsStarted = true;
                final String _filePath = "/" + _fileName;
                Thread thr = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            FileMetadata _fileMetaData = null;
                            Metadata _metaData = mClient.files().getMetadata(_filePath);
                            if (_metaData instanceof FileMetadata)
                            {
                                _fileMetaData = (FileMetadata) _metaData;
                            }
                            // E.g. a 0-byte file yields RESULTS_FILE_DOESNT_EXISTS even though the
                            // path exists.
                            boolean _success = _fileMetaData != null && _fileMetaData.getSize() > 0;

                            _log("isFileExists - " + (_success ? "YES" : "NO") + " " + _filePath);
                            int fileResult = RESULTS_OK;
                            if(!_success)
                            {
                                fileResult = RESULTS_FILE_DOESNT_EXISTS;
                            }
                            onExistFileCb(fileResult);
                            sFileExistsStarted = false;

                        }
                        catch (Exception ex)
                        {
                            _log("exception - " + ex.toString());

                            if (ex instanceof GetMetadataErrorException)
                            {
                                onExistFileCb(RESULTS_FILE_DOESNT_EXISTS);
                                sFileExistsStarted = false;
                            }
                            else
                            {
                                sFileExistsStarted = false;
                                onExistFileCb(ERR_CODE_OTHER);
                            }
                        }
                    }
                });

                mTasks.add(new DropboxTask(thr, TASK_IS_FILE_EXISTS));
                thr.start();
            }
        }
        else
        {
            onExistFileCb(ERR_CODE_DBX_ACC_LINK_FAILED);
        }
    }

    /**
     * Returns RESULTS_OK if already linked or if a stored or new token yields an account,
     * otherwise ERR_CODE_DBX_ACC_LINK_FAILED. With no stored token it launches the SDK's OAuth
     * activity and reads the token straight away; when none is available yet, the link completes
     * in onResume, which reads the token again and posts onLinkedTODBX. This method itself reports
     * only through its return value.
     */
    public int linkAccount()
    {
        int _res = ERR_CODE_DBX_ACC_LINK_FAILED;

        _log("linkAccount - @1");

        if (activity != null)
        {
            try
            {
                // A client whose account lookup returns null or throws counts as unlinked, so
                // linking starts over from the stored token.
                if (mClient != null && mClient.users().getCurrentAccount() == null)
                {
                    mUserAccLinked = false;
                }
            }
            catch (Exception ex)
            {
                mUserAccLinked = false;
            }


            if (mUserAccLinked)
            {
                _res = RESULTS_OK;
            }
            else
            {
                try
                {
                    SharedPreferences prefs = activity.getSharedPreferences(
                            "DropboxInterface", Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = prefs.edit();
                    final String _tk = prefs.getString("drp_acc_token", null);
                    if (_tk != null && !_tk.isEmpty())
                    {
                        mUserAccessToken = _tk;
                    }
                    else
                    {
                        _log("linkAccount - @2a");
                        Auth.startOAuth2Authentication(activity, mAppKey);
                        _log("linkAccount - @2b");

                        final String tk = Auth.getOAuth2Token();
                        if (tk != null && !tk.isEmpty())
                        {
                            // A token obtained here is persisted so later sessions can link
                            // through silentLink without OAuth.
                            edit.putString("drp_acc_token", tk);
                            edit.commit();

                            mUserAccessToken = tk;
                        }
                    }

                    _log("linkAccount - @3 - " + (mUserAccessToken != null ? "<hidden>" : "NULL"));


                    if (mUserAccessToken != null && !mUserAccessToken.isEmpty())
                    {
                        try
                        {
                            mConfig = new DbxRequestConfig(mConfigName);
                            _log("linkAccount - @3a - " + mConfigName);
                            mClient = new DbxClientV2(mConfig, mUserAccessToken);
                            _log("linkAccount - @3b");
                            if (mClient.users().getCurrentAccount() != null)
                            {
                                mUserAccLinked = true;
                                mUserAccount = mClient.users().getCurrentAccount();
                            }

                            _log("linkAccount - @3c");


                        }
                        catch (Exception ex)
                        {
                            _log("exception - " + ex.toString());
                        }

                        if (mUserAccLinked)
                        {
                            _res = RESULTS_OK;
                        }
                    }
                    else
                    {
                        _log("WARNING - Link failed!");
                    }
                }
                catch (Exception e)
                {
                    _log("exception - " + e.toString());
                }
            }
        }

        return _res;
    }

    /**
     * Lists the root path page by page on a worker thread and returns files whose names start with
     * _filter, skipping the first _skip matches and counting up to _max. Each kept file is
     * downloaded; its bytes are included only when its size is 1 to 20000, otherwise the item
     * carries null contents. Only one listing may run at a time.
     */
    public void listFiles(final String _filter, final int _skip, final int _max)
    {
        _log("Try to List files@1");

        if (mUserAccLinked && mClient != null)
        {
            if (sListFileStarted)
            {
                onListFilesFinishedCb(null, ERR_CODE_LIST_FILE_FAILED);
            }
            else
            {
                _log("Try to List files@2 - ");
                sListFileStarted = true;
                Thread thr = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        try
                        {

                            ListFolderResult _lstRes = mClient.files().listFolder("");
                            ArrayList<DropboxFileItem> filesList = new ArrayList<DropboxFileItem>();
                            int fileCount = 0;
                            while (true)
                            {
                                for (Metadata metadata : _lstRes.getEntries())
                                {
                                    _log("List files: " + metadata.getPathLower());

                                    // indexOf equal to 0 is a prefix test, so an empty _filter
                                    // matches every file; folders and other entries are passed
                                    // over without being counted.
                                    if ((metadata instanceof FileMetadata) && metadata.getName().indexOf(_filter) == 0)
                                    {
                                        _log("List files - open - " + 0);

                                        // Both breaks end only the loop over this page; with more
                                        // pages the cursor is still followed, and the next match
                                        // there breaks again at once because the count is
                                        // unchanged.
                                        if (fileCount > FILE_LIST_MAX_SIZE)
                                        {
                                            break;
                                        }

                                        if (fileCount >= _max)
                                        {
                                            break;
                                        }

                                        // With _skip 2 and _max 5: matches one and two are counted
                                        // but skipped, three to five are downloaded, and the sixth
                                        // stops the scan, giving three items.
                                        fileCount++;

                                        if (fileCount > _skip)
                                        {
                                            byte[] contents = null;


                                            // The download is opened before the size check, so an
                                            // oversized or empty file is still requested and its
                                            // stream closed unread.
                                            DbxDownloader<FileMetadata> _downloader = mClient.files().download(metadata.getPathLower());
                                            _log("List files - open - " + 1);

                                            InputStream _is = _downloader.getInputStream();

                                            try
                                            {
                                                _log("List files - open - " + 2);

                                                int _size = (int) ((FileMetadata) metadata).getSize();
                                                if (_is != null && _size > 0 && _size <= FILE_SIZE_LIMIT_IN_BYTES)
                                                {

                                                    contents = new byte[_size];

                                                    _log("List files - open - " + 3);

                                                    // readFully fills exactly _size bytes or throws
                                                    // EOFException, in which case the catch leaves this
                                                    // file out of the result.
                                                    new DataInputStream(_is).readFully(contents, 0, _size);

                                                    _log("List files - open - " + 4);
                                                }

                                                if (_is != null)
                                                {
                                                    _is.close();
                                                }

                                                // The timestamp is the server's modification time in
                                                // epoch milliseconds.
                                                DropboxFileItem _file = new DropboxFileItem(metadata.getName(), contents, ((FileMetadata) metadata).getServerModified().getTime());
                                                filesList.add(_file);

                                            }
                                            catch (Exception ex)
                                            {
                                                _log("Exception - " + ex.toString());

                                                if (_is != null)
                                                {
                                                    _is.close();
                                                }
                                            }
                                        }
                                    }
                                }

                                if (!_lstRes.getHasMore())
                                {
                                    break;
                                }

                                _lstRes = mClient.files().listFolderContinue(_lstRes.getCursor());
                            }

                            sListFileStarted = false;
                            onListFilesFinishedCb(filesList.toArray(new DropboxFileItem[filesList.size()]), RESULTS_OK);
                        }
                        catch (Exception ex)
                        {
                            _log("exception - " + ex.toString());

                            sListFileStarted = false;
                            onListFilesFinishedCb(null, ERR_CODE_LIST_FILE_FAILED);
                        }
                    }
                });

                mTasks.add(new DropboxTask(thr, TASK_LIST_FILES));
                thr.start();
            }
        }
        else
        {
            // Reports link failure immediately on the caller's thread; no task or flag is touched.
            onListFilesFinishedCb(null, ERR_CODE_DBX_ACC_LINK_FAILED);
        }


    }

    /**
     * Deletes the stored token and clears the in-memory link state, then calls the native logout
     * method directly on the calling thread, without the mNativeInited check or GL-thread post
     * that onLogOUTFromDBX applies. The client object itself is kept.
     */
    public void logout()
    {
        _log("logout...");
        SharedPreferences prefs = activity.getSharedPreferences(
                "DropboxInterface", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("drp_acc_token");
        edit.commit();
        mUserAccessToken = "";
        mUserAccLinked = false;
        mUserAccount = null;
        onLogoutFromDBX();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

    }

    /**
     * Stops the scheduler so updateTasks no longer runs; tasks still in mTasks then never time
     * out.
     */
    public void onDestroy()
    {

        _log("onDestroy");

        if (mScheduler != null)
        {
            mScheduler.shutdown();
        }
    }

    /**
     * Implemented in native game code; the ...Cb helpers above invoke these on the GL thread.
     */
    public native void onExistFileCallback(int result);

    public native void onFileDownloadFinished(DropboxFileItem file);

    public native void onFilesUpdated();

    public native void onLinkedTODBX(int result);

    public native void onListFilesCallback(DropboxFileItem[] files, int result);

    public native void onLogoutFromDBX();

    public native void onRedirectLinkCallback(String link);

    /**
     * Completes an OAuth link begun by linkAccount when the activity returns; does nothing before
     * initParams or when already linked. On the GL thread it takes the SDK token if none is held,
     * persists it, builds a client and posts onLinkedTODBX with RESULTS_OK once the account is
     * fetched; an exception or absent token posts the failure code. If the account lookup returns
     * null, neither result is posted.
     */
    public void onResume()
    {
        _log("onResume@1");

        if (!mNativeInited) return;

        if (!hasLinkedAcc())
        {
            _log("onResume@2");
            if (Cocos2dxActivity.getActivity() != null)
            {
                Cocos2dxActivity.getActivity().runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        if (mUserAccessToken == null || mUserAccessToken.isEmpty())
                        {
                            // A null token from the SDK leads to the failure branch below.
                            mUserAccessToken = Auth.getOAuth2Token();
                            _log("onResume@3");
                            if (mUserAccessToken != null && !mUserAccessToken.isEmpty())
                            {
                                SharedPreferences prefs = activity.getSharedPreferences(
                                        "DropboxInterface", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = prefs.edit();
                                edit.putString("drp_acc_token", mUserAccessToken);
                                edit.commit();
                                _log("onResume@4");
                            }
                        }

                        if (mUserAccessToken != null && !mUserAccessToken.isEmpty())
                        {
                            //Create Dropbox client
                            try
                            {
                                mConfig = new DbxRequestConfig(mConfigName);
                                mClient = new DbxClientV2(mConfig, mUserAccessToken);
                                _log("onResume@5");
                                if (mClient.users().getCurrentAccount() != null)
                                {
                                     mUserAccLinked = true;
                                    mUserAccount = mClient.users().getCurrentAccount();

                                    onLinkedTODBXCb(RESULTS_OK);
                                }
                            }
                            catch (Exception ex)
                            {
                                _log("exception - " + ex.toString());
                                linkTODBXFailed();
                            }
                        }
                        else
                        {
                            linkTODBXFailed();
                        }
                    }
                });
            }
        }
    }

    public void onStart()
    {

        _log("onStart");
    }

    public void onStop()
    {
        _log("onStop");
    }

    public native void onUploadFileCallback(int result);

    /**
     * Creates a public shared link for "/" plus _fullPath synchronously on the calling thread and
     * returns it without its "?dl=" query, or null when unlinked or on any error.
     */
    public String shareFile(String _fullPath)
    {
        String _publicLink = null;

        if (mUserAccLinked && mClient != null)
        {
            String _fileName = "/" + _fullPath;
            try
            {
                SharedLinkMetadata _metaData = mClient.sharing().createSharedLinkWithSettings(_fileName);
                if (_metaData != null)
                {
                    String _fulURL = _metaData.getUrl();
                    // E.g. a URL ending in "/a.txt?dl=0" is cut to end at "/a.txt". With no "?dl="
                    // the index is -1, substring throws, the catch logs it and null is returned.
                    int index = _fulURL.lastIndexOf("?dl=");
                    _publicLink = _fulURL.substring(0, index);
                    _log("File is shared: " + _publicLink);
                }
            }
            catch (Exception ex)
            {
                _log("shareFile - Exception " + ex.toString());
            }
        }

        return _publicLink;
    }

    /**
     * Runs on the scheduler thread. It finds the first task older than TIME_OUT, interrupts its
     * thread, removes it, reports a failure for its kind and stops, so at most one task expires
     * per run, one every two seconds when several are stale. The failure callbacks run while the
     * lock is held, and their own search by the scheduler thread finds nothing more to remove.
     */
    public void updateTasks()
    {
        synchronized (mTasks)
        {
            for (int i = 0; i < mTasks.size(); i++)
            {
                if (mTasks.get(i).isTimedOut())
                {
                    final int _id = mTasks.get(i).mID;
                    // The id is read before removal because the entry is gone afterwards; the
                    // break after the switch keeps the loop from going on with shifted indices.
                    mTasks.get(i).interrupt();
                    mTasks.remove(i);

                    switch (_id)
                    {
                        case TASK_DOWNLOAD_FILE:
                        {
                            DropboxFileItem _file = new DropboxFileItem("", new byte[0], 0);
                            onFileDownloadedCb(_file);
                        }
                        break;
                        case TASK_GET_DPURL:
                        {
                            onRedirectLinkCb("");
                        }
                        break;
                        case TASK_IS_FILE_EXISTS:
                        {
                            onExistFileCb(ERR_CODE_OTHER);
                            sFileExistsStarted = false;
                        }
                        break;
                        case TASK_LIST_FILES:
                        {
                            onListFilesFinishedCb(null, ERR_CODE_LIST_FILE_FAILED);
                            sListFileStarted = false;
                        }
                        break;
                        case TASK_UPLOAD_FILE:
                        {
                            onUploadFileCb(ERR_CODE_UPLOAD_FAILED, false);
                            sUploadFileStarted = false;
                        }
                        break;
                        default:
                            break;
                    }

                    break;
                }
            }
        }
    }

    /**
     * Uploads _data to "/" plus _fileName on a worker thread, overwriting any existing file. It
     * needs a linked client, no upload in progress and an active network; a busy or offline call
     * reports ERR_CODE_UPLOAD_FAILED at once and leaves the busy flag as it is.
     */
    public void uploadFile(final String _fileName, final byte[] _data)
    {
        if (mUserAccLinked && mClient != null)
        {
            if (!sUploadFileStarted && DeviceAndSystem.getInstance().isActiveNetworkConnection())
            {
                sUploadFileStarted = true;
                final String _filePath = "/" + _fileName;
                Thread thr = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        _log("UploadFile - " + _data.length);

                        OutputStream _uploadOut = null;
                        boolean success = false;
                        // Accepts 1 to 19999 bytes; a 20000-byte array reports
                        // ERR_CODE_INVALID_FILE_SIZE, although listFiles would still read a
                        // 20000-byte file.
                        if(_data.length != 0 && _data.length < FILE_SIZE_LIMIT_IN_BYTES)
                        {
                            try
                            {
                                // Mute asks the service not to notify the user about this change;
                                // the client-modified time is set to now.
                                UploadUploader uploader = mClient.files().uploadBuilder(_filePath).withAutorename(true).withMute(true).withMode(WriteMode.OVERWRITE).withClientModified(new Date()).start();
                                _uploadOut = uploader.getOutputStream();
                                _uploadOut.write(_data);

                                // finish completes the upload and returns the stored metadata; a
                                // zero-size result counts as failure.
                                FileMetadata _fileMetaData = uploader.finish();
                                success = _fileMetaData != null && _fileMetaData.getSize() > 0;


                                if (_uploadOut != null)
                                {
                                    _uploadOut.flush();
                                    _uploadOut.close();
                                }

                                if (success)
                                {
                                    _log("File uploaded - " + _filePath);
                                    // A successful upload posts onFilesUpdated before the result,
                                    // both to the GL thread in that order.
                                    onFilesUpdatedCb();
                                    onUploadFileCb(RESULTS_OK);
                                }
                                else
                                {
                                    onUploadFileCb(ERR_CODE_UPLOAD_FAILED);
                                }


                            }
                            catch (Exception e)
                            {
                                try
                                {
                                    if(_uploadOut != null)
                                    {
                                        _uploadOut.close();
                                    }

                                    _log("uploadFile - Exception - " + e.toString());
                                    onUploadFileCb(ERR_CODE_UPLOAD_FAILED);
                                }
                                catch(Exception ex)
                                {
                                    _log("uploadFile - Exception - " + ex.toString());
                                    onUploadFileCb(ERR_CODE_UPLOAD_FAILED);
                                }

                            }
                        }
                        else //size is invalid
                        {
                            onUploadFileCb(ERR_CODE_INVALID_FILE_SIZE);
                        }
                    }
                });

                mTasks.add(new DropboxTask(thr, TASK_UPLOAD_FILE));
                thr.start();
            }
            else
            {
                onUploadFileCb(ERR_CODE_UPLOAD_FAILED, false);
            }
        }
        else
        {
            // The single-argument form also clears sUploadFileStarted.
            onUploadFileCb(ERR_CODE_DBX_ACC_LINK_FAILED);
        }
    }
}
