/*
 * Keeps the single process-wide cache of pages. Ordinary pages live in a PageDatabase on disk,
 * while names starting with "__" live only in an in-memory map for the session. On the first run,
 * initialize unpacks the database from a gzip asset on a background thread and then sends an
 * update request for changed pages. When the database file already exists, it is opened directly.
 * The update response marks the listed pages stale and records the new version. Whatever the
 * outcome, updateStatus reaches 2 and all controllers are started on the handler thread.
 */
package com.jalvedex.resource;

import android.content.Context;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PageManager implements Resettable, SessionListener, HttpConnection.ConnectionDelegate {
	/**
	 * ====================================================================================================
	 * initializations
	 * ====================================================================================================
	 */
	private static HashSet<String> sessionlessPages;
	static {
		sessionlessPages = new HashSet<String>();
		sessionlessPages.add("static_gameengine");
		sessionlessPages.add("static_localleaderboard");
		sessionlessPages.add("static_welcome");
	}

	/**
	 * ====================================================================================================
	 * class methods
	 * ====================================================================================================
	 */
	private static PageManager instance = new PageManager();

	private PageManager() {
	}

	public synchronized static PageManager getInstance() {
		return instance;
	}

	public static boolean isSessionContent(String pageName) {
		// Names starting with "__" are kept only in the sessionPages map by savePage and
		// newPageContent and are never written to the database.
		return pageName != null && pageName.startsWith("__");
	}

	public static boolean isSessionLess(String pageName) {
		return sessionlessPages.contains(pageName);
	}

	/**
	 * ====================================================================================================
	 * members
	 * ====================================================================================================
	 */
	PageDatabase pageDatabase;

	private HashMap<String, String> sessionPages = new HashMap<String, String>();

	/**
	 * Set when the update request is sent and used only to log the round-trip time.
	 */
	private long updateRequestTime;
	// 0: none, 1: update request sent, 2: update finished
	private int updateStatus;

	/**
	 * ====================================================================================================
	 * implementations
	 * ====================================================================================================
	 */
	// ==================================================
	// : Resettable
	@Override
	public final void clear() {
		// After clear, page lookups for non-session names return null until initialize opens the
		// database again.
		DialogManager.removeOverlayDialog(10);
		updateStatus = 0;
		if (pageDatabase != null) {
			pageDatabase.close();
			pageDatabase = null;
		}
		sessionPages.clear();
	}

	// : Resettable
	// ==================================================

	// ==================================================
	// : ConnectionDelegate
	@Override
	public final synchronized void connectionFailed(HttpConnection connection, int reason) {
		DialogManager.removeOverlayDialog(10);
		// A failure also counts as finished (status 2), so isReady turns true and controllers
		// start with the pages already cached.
		setUpdateStatus(2);
	}

	@Override
	public final synchronized void connectionFinished(HttpConnection connection) {
		DialogManager.removeOverlayDialog(10);
		Log.i("got update response. time: %dms", System.currentTimeMillis() - updateRequestTime);
		if (connection != null && pageDatabase != null) {
			long start = System.currentTimeMillis();
			try {
				String data = ValueUtils.utf8String(connection.getData(), null);
				JSONObject resp = UrlUtils.parseJsonObject(data);
				// A response without a version yields -1, which skips the update entirely.
				int version = resp.optInt("version", -1);
				int cacheVersion = pageDatabase.getVersion();
				if (version != -1 && cacheVersion != version) {
					JSONArray updates = resp.optJSONArray("updates");
					if (updates != null) {
						// The page flags and the new version are written inside one transaction.
						pageDatabase.update("BEGIN TRANSACTION");
						// updates is a flat array of pairs. For example, ["a", 1, "b", 0] marks
						// page a with type 1 and page b with type 0, both at version -1. A
						// trailing name without a type gets optInt's default of 0.
						for (int i = 0; i < updates.length(); i += 2) {
							String pageName = updates.optString(i);
							int pageSessionRequire = updates.optInt(i + 1);
							if (pageName != null) {
								pageDatabase.updatePage(pageName, pageSessionRequire);
							}
						}
						pageDatabase.setVersion(version);
						pageDatabase.update("END TRANSACTION");
						// The logged count is the array length, which is twice the number of
						// pages.
						Log.i("updated db from %d to %d, %d updates", cacheVersion, version, updates.length());
					}
				}
			} catch (final Exception e) {
				Log.e(e, "Failed to update pages");
			}
			Log.i("update total time: %d", System.currentTimeMillis() - start);
		}
		// Reached after success, a parse error or a skipped update alike.
		setUpdateStatus(2);
	}

	// : ConnectionDelegate
	// ==================================================

	public final PageDatabase getPageDB() {
		return pageDatabase;
	}

	public final int getUpdateStatus() {
		return updateStatus;
	}

	public final int getVersion() {
		return pageDatabase != null ? pageDatabase.getVersion() : -1;
	}

	public final void initialize(final Context context) {
		// Only whether this file exists decides if the bundled copy is unpacked.
		final File databasePath = context.getDatabasePath("com.jalvedex.gameengine.new.lite.treasure.170.webpage.db");
		updateStatus = 0;
		if (!databasePath.exists()) {
			new Thread() {
				@Override
				public void run() {
					long start = System.currentTimeMillis();
					final FileSource pageDbSource = new FileSource(
							"com.jalvedex.gameengine.new.lite.treasure.170.webpage.db.bin");
					// Decompressing into a .tmp file and renaming it afterwards means the real
					// path appears only once the database is complete.
					File tmpFile = new File(databasePath.getAbsolutePath() + ".tmp");
					if (FileUtils.decompressGZipToFile(pageDbSource.openInput(), tmpFile)) {
						if (!tmpFile.renameTo(databasePath)) {
							Log.e("Failed to rename %s to %s", tmpFile, databasePath);
						} else {
							// pageDatabase is assigned from the background thread, and the update
							// request is posted to the handler thread. If unpacking or renaming
							// fails, pageDatabase stays null, isReady reports true and no update
							// is sent.
							pageDatabase = new PageDatabase("com.jalvedex.gameengine.new.lite.treasure.170.webpage.db");
							UiUtils.runInHandlerThread(new Runnable() {
								@Override
								public void run() {
									sendUpdateRequest();
								}
							});
						}
					} else {
						Log.e("Failed to decompress page db");
					}
					Log.i("decompress db time: %dms", System.currentTimeMillis() - start);
				}
			}.start();
		} else {
			// An existing database is opened without sending an update here. sendUpdateRequest or
			// checkUpdateRequest must be called for that.
			pageDatabase = new PageDatabase("com.jalvedex.gameengine.new.lite.treasure.170.webpage.db");
			Log.i("Local page db: %d pages, version %d", pageDatabase.countForTable("page"),
					pageDatabase.getVersion());
		}
	}

	public final boolean isReady() {
		// True when there is no database to update or the update round has finished. While the
		// first-run unpacking is running, pageDatabase is still null, so this reports true then
		// too.
		return pageDatabase == null || updateStatus == 2;
	}

	public final synchronized String newPageContent(String pageName, boolean sid) {
		// Session names read only the in-memory map. Other names go to the database, or give null
		// when it is not open.
		return isSessionContent(pageName) ? sessionPages.get(pageName) : pageDatabase != null ? pageDatabase
				.newPageContent(pageName, sid) : null;
	}

	public final synchronized void savePage(String pageName, String pageContent) {
		if (isSessionContent(pageName)) {
			saveSessionPage(pageName, pageContent);
		} else if (pageDatabase != null) {
			pageDatabase.savePage(pageName, pageContent);
		}
	}

	public final synchronized void saveSessionPage(String pageName, String pageContent) {
		// Empty names or contents are ignored, so saving empty content never clears a session
		// page.
		if (!ValueUtils.isEmpty(pageName) && !ValueUtils.isEmpty(pageContent)) {
			sessionPages.put(pageName, pageContent);
		}
	}

	public final void sendUpdateRequest() {
		// Skipped while a request is in flight (status 1) or before the database exists. Status 0
		// or 2 allows a new request.
		if (pageDatabase == null || updateStatus == 1) {
			Log.i("skip sendUpdateRequest: page db %s, status %d", pageDatabase, updateStatus);
		} else {
			updateRequestTime = System.currentTimeMillis();
			// The query carries the fixed build number 170, the identifier and the local page
			// version, e.g. db_version=3.
			URL updateUrl = GameConfig.url(ValueUtils.format("misc/json_update?version=%d&identifier=%s&db_version=%d",
					170, "com.jalvedex.gameengine.new.lite.treasure", pageDatabase.getVersion()));
			if (updateUrl != null) {
				Log.i("send update request...");
				// The status is set before start, so a second call made while this request is
				// pending is skipped.
				setUpdateStatus(1);
				HttpRequest request = new HttpRequest(updateUrl, false);
				request.connectTimeout = 5000;
				request.readTimeout = 5000;
				request.setRequireSid(false);
				request.setDelegate(this);
				request.start(true);
			} else {
				Log.e("invalid update url");
			}
		}
	}

	public final void setUpdateStatus(int status) {
		updateStatus = status;
		// Each time the status becomes 2, all controllers are started on the handler thread.
		if (status == 2) {
			UiUtils.runInHandlerThread(new Runnable() {
				@Override
				public void run() {
					ControllerManager.getInstance().startAllControllers();
				}
			});
		}
	}

	public final void setVersion(int version) {
		if (pageDatabase != null) {
			pageDatabase.setVersion(version);
		}
	}

	public final void updatePages(JSONArray pages) {
	}

	public final void checkUpdateRequest(Vector args) {
		// args element 1 holds the page version the caller expects. A mismatch with the local
		// version sends a new update unless one is already in flight.
		if (updateStatus != 1 && args.size() > 1 && pageDatabase != null) {
			int checkVersion = ValueUtils.intValue(args.get(1));
			if (pageDatabase.getVersion() != checkVersion) {
				sendUpdateRequest();
			}
		}
	}
}
