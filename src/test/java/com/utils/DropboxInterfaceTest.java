/*
 * Exercises DropboxInterface against a local folder named by the dropbox.folder system property
 * and against small local HTTP servers, reading each outcome from the native callback log. Every
 * test starts signed out, with an empty folder and freshly set parameters, then links, lists,
 * uploads, checks, shares or downloads and compares the callback strings. Their trailing numbers
 * are result codes: 1 for success, 105 when not linked, 106 when a job of the same kind is
 * running, 107 for a rejected size, and 3 for a missing or empty file. Jobs run as tasks in
 * mTasks, which updateTasks times out, and static flags such as sListFileStarted allow one job of
 * a kind at a time.
 */
package com.utils;

import android.content.SharedPreferences;

import com.belrelio.blocky_roads.GameHarness;
import com.dropbox.core.android.Auth;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DropboxInterfaceTest extends GameHarness
{
	/**
	 * A fixed modification time lets the listings assert exact timestamps.
	 */
	private static final long TIME = 1500000000000L;

	/**
	 * Without the dropbox.folder property, new File(null) throws NullPointerException and every
	 * test fails at construction.
	 */
	private final File folder = new File(System.getProperty("dropbox.folder"));
	private DropboxInterface dropbox;

	@Before
	public void emptyDropbox() throws Exception
	{
		// Auth keeps its token in a static field across tests, so clearing it makes each test
		// start signed out.
		ReflectionHelpers.setStaticField(Auth.class, "sToken", null);
		if (folder.exists())
			for (File file : folder.listFiles())
				file.delete();
		folder.mkdirs();
		dropbox = DropboxInterface.getInstance();
		// initParams runs after the folder is emptied, so a token saved by an earlier test cannot
		// link the account by itself.
		dropbox.initParams("app-key", "app-secret", "BlockyRoads");
	}

	private SharedPreferences prefs()
	{
		return activity.getSharedPreferences("DropboxInterface", 0);
	}

	private File store(String name, int size) throws Exception
	{
		File file = new File(folder, name);
		// The content is zero bytes; only the name, the size and the timestamp matter to the
		// assertions.
		Files.write(file.toPath(), new byte[size]);
		file.setLastModified(TIME);
		return file;
	}

	/** A local server for the download jobs; it answers every request with handler. */
	private static HttpServer serve(com.sun.net.httpserver.HttpHandler handler) throws Exception
	{
		// Port 0 lets the system pick a free port, which url reads back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	private static String url(HttpServer server, String path)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Test
	public void linkSignsInAndSavesTheTokenLogoutForgetsIt()
	{
		// linkAccount returns 1 and signs in synchronously here; the token saved under
		// drp_acc_token is what a later initParams uses to link silently.
		assertEquals(1, dropbox.linkAccount());
		assertTrue(dropbox.hasLinkedAcc());
		assertEquals("Dropbox User", dropbox.getAccountName());
		assertEquals(Auth.getOAuth2Token(), prefs().getString("drp_acc_token", null));

		dropbox.logout();
		// Logout finishes asynchronously, so the test waits for its callback before checking the
		// state.
		awaitNative("onLogoutFromDBX");
		assertFalse(dropbox.hasLinkedAcc());
		assertNull(dropbox.getAccountName());
		assertNull(prefs().getString("drp_acc_token", null));
	}

	@Test
	public void aSavedTokenLinksSilentlyAfterInitParams()
	{
		Auth.startOAuth2Authentication(activity, "app-key");
		prefs().edit().putString("drp_acc_token", Auth.getOAuth2Token()).commit();
		dropbox.initParams("app-key", "app-secret", "BlockyRoads");
		drainGLThread();
		assertTrue(dropbox.hasLinkedAcc());
		// Linking from a stored token raises no callback, so the native log stays empty.
		assertTrue(settledNativeLog().isEmpty());
	}

	@Test
	public void onResumePicksUpTheTokenOfASignIn()
	{
		Auth.startOAuth2Authentication(activity, "app-key");
		// Pausing and resuming models a return from the sign-in screen, where the token is picked
		// up.
		controller.pause().resume();
		assertEquals("onLinkedTODBX(1)", awaitNative("onLinkedTODBX"));
		assertTrue(dropbox.hasLinkedAcc());
		assertEquals(Auth.getOAuth2Token(), prefs().getString("drp_acc_token", null));
	}

	@Test
	public void unlinkedRequestsFailWith105()
	{
		dropbox.listFiles("", 0, 10);
		dropbox.uploadFile("slot.sav", new byte[1]);
		dropbox.isFileExists("slot.sav");
		assertNull(dropbox.shareFile("slot.sav"));
		// shareFile returns null directly, while the other three report 105 through callbacks in
		// call order.
		assertEquals(Arrays.asList("onListFilesCallback(null, 105)", "onUploadFileCallback(105)", "onExistFileCallback(105)"),
				settledNativeLog());
	}

	@Test
	public void listFilesFiltersSkipsAndLimitsAcrossPages() throws Exception
	{
		for (int i = 0; i < 10; i++)
			store("a0" + i, 1);
		store("other.sav", 3);
		store("save1.sav", 5);
		store("save2.sav", 7);
		store("save3.sav", 20001);
		new File(folder, "saves").mkdir();
		dropbox.linkAccount();

		dropbox.listFiles("save", 0, 10);
		// The listing includes only names matching "save", skips the saves directory, and reports
		// save3.sav (20001 bytes) as 0 bytes.
		assertEquals("onListFilesCallback([{save1.sav, 5 bytes, " + TIME + "}, {save2.sav, 7 bytes, " + TIME
				+ "}, {save3.sav, 0 bytes, " + TIME + "}], 1)", awaitNative("onListFilesCallback"));

		// A listing still running holds the slot, so another is refused.
		ReflectionHelpers.setStaticField(DropboxInterface.class, "sListFileStarted", true);
		dropbox.listFiles("save", 0, 10);
		ReflectionHelpers.setStaticField(DropboxInterface.class, "sListFileStarted", false);
		// With 1 and 2 only save2.sav comes back, while 0 and 10 gave all three, so the arguments
		// act as a start and an exclusive end over the matches.
		dropbox.listFiles("save", 1, 2);
		assertEquals(Arrays.asList("onListFilesCallback(null, 106)", "onListFilesCallback([{save2.sav, 7 bytes, " + TIME + "}], 1)"),
				awaitNativeCount(3).subList(1, 3));
	}

	@Test
	public void uploadStoresTheFileThenReportsOfSizesOneTo19999() throws Exception
	{
		dropbox.linkAccount();
		dropbox.uploadFile("slot1.sav", "hello".getBytes());
		awaitNative("onUploadFileCallback");
		// A successful upload reports onFilesUpdated before its own callback.
		assertEquals(Arrays.asList("onFilesUpdated()", "onUploadFileCallback(1)"), nativeLog());
		assertArrayEquals("hello".getBytes(), Files.readAllBytes(new File(folder, "slot1.sav").toPath()));

		dropbox.uploadFile("empty.sav", new byte[0]);
		awaitNativeCount(3);
		dropbox.uploadFile("big.sav", new byte[20000]);
		// An empty upload and a 20000-byte upload both get 107 and write nothing, which leaves
		// sizes 1 through 19999 accepted.
		assertEquals(Arrays.asList("onUploadFileCallback(107)", "onUploadFileCallback(107)"), awaitNativeCount(4).subList(2, 4));
		assertFalse(new File(folder, "big.sav").exists());
	}

	@Test
	public void fileExistsOnlyWhenStoredAndNotEmpty() throws Exception
	{
		store("slot1.sav", 5);
		store("empty.sav", 0);
		dropbox.linkAccount();
		// The upper-case SLOT1.sav is looked up against the stored slot1.sav.
		String[] names = { "SLOT1.sav", "missing.sav", "empty.sav" };
		for (int i = 0; i < names.length; i++)
		{
			dropbox.isFileExists(names[i]);
			awaitNativeCount(i + 1);
			// The worker frees its slot just after it answers.
			assertTrue(waitFor(() -> !ReflectionHelpers.<Boolean>getStaticField(DropboxInterface.class, "sFileExistsStarted")));
		}
		// The found file gives 1; both the missing and the empty file give 3.
		assertEquals(Arrays.asList("onExistFileCallback(1)", "onExistFileCallback(3)", "onExistFileCallback(3)"), settledNativeLog());
	}

	@Test
	public void aSharedFilesLinkDownloadsItsBytes() throws Exception
	{
		File file = store("slot1.sav", 5);
		dropbox.linkAccount();
		String link = dropbox.shareFile("slot1.sav");
		// The shared link is the stored file's own file: URI, which download can read back.
		assertEquals(file.toURI().toString(), link);

		dropbox.download(link);
		// The downloaded item has an empty name and the stored file's 5 bytes.
		assertEquals("onFileDownloadFinished({, 5 bytes, 0})", awaitNative("onFileDownloadFinished"));
	}

	@Test
	public void downloadGivesAURLsBytesOrAnEmptyItem() throws Exception
	{
		HttpServer server = serve(exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/level.dat");
			// A length of -1 sends the 404 with no body; 12 declares the exact body length.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? 12 : -1);
			if (found)
				exchange.getResponseBody().write(new byte[12]);
			exchange.close();
		});
		try
		{
			dropbox.download(url(server, "/level.dat"));
			assertEquals("onFileDownloadFinished({, 12 bytes, 0})", awaitNative("onFileDownloadFinished"));
			dropbox.download(url(server, "/missing.dat"));
			// A 404 still finishes, with an empty item rather than a failure code.
			assertEquals("onFileDownloadFinished({, 0 bytes, 0})", awaitNativeCount(2).get(1));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void getDPURLGivesTheRedirectsLocationOrEmpty() throws Exception
	{
		HttpServer server = serve(exchange -> {
			exchange.getResponseHeaders().add("Location", "http://127.0.0.1/full/link");
			// The 302 carries a Location header, and getDPURL reports that header's value.
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		int port = server.getAddress().getPort();
		try
		{
			dropbox.getDPURL(url(server, "/s"));
			assertEquals("onRedirectLinkCallback(http://127.0.0.1/full/link)", awaitNative("onRedirectLinkCallback"));
		}
		finally
		{
			server.stop(0);
		}
		// The server on this port is stopped, so the connection fails and the callback carries an
		// empty string.
		dropbox.getDPURL("http://127.0.0.1:" + port + "/s");
		assertEquals("onRedirectLinkCallback()", awaitNativeCount(2).get(1));
	}

	@Test
	public void aTaskPast90SecondsIsInterruptedAndAnsweredWithItsFailure() throws Exception
	{
		CountDownLatch release = new CountDownLatch(1);
		HttpServer server = serve(exchange -> {
			try
			{
				// The handler blocks until release, which keeps the task's thread busy during the
				// timeout check.
				release.await();
			}
			catch (InterruptedException e)
			{
			}
			exchange.close();
		});
		dropbox.getDPURL(url(server, "/slow"));
		// This is the live list, so its size shows what updateTasks removes.
		List<DropboxInterface.DropboxTask> tasks = ReflectionHelpers.getField(dropbox, "mTasks");
		DropboxInterface.DropboxTask task = tasks.get(0);
		try
		{
			dropbox.updateTasks();
			assertEquals(1, tasks.size());

			// Moving mTimer back 91 s puts the task past 90 seconds, so the next updateTasks
			// removes it, interrupts its thread and sends an empty redirect callback.
			task.mTimer -= 91000;
			dropbox.updateTasks();
			assertTrue(tasks.isEmpty());
			assertTrue(task.mThread.isInterrupted() || !task.mThread.isAlive());
			assertEquals("onRedirectLinkCallback()", awaitNative("onRedirectLinkCallback"));
		}
		finally
		{
			// Releasing the handler and joining the thread keeps the blocked worker from outliving
			// the test.
			release.countDown();
			server.stop(0);
			task.mThread.join(10000);
		}
	}
}
