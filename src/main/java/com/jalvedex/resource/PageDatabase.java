/*
 * Stores page content in a SQLite table keyed by page name, next to a key-value version number
 * inherited from SqlDatabase. Each row carries a version. savePage stamps a row with the current
 * database version, while updatePage marks a page stale with version -1, which newPageContent can
 * filter out.
 */
package com.jalvedex.resource;

import android.database.Cursor;

public final class PageDatabase extends SqlDatabase {
	public PageDatabase(String storeName) {
		super(storeName);
	}

	/**
	 * ====================================================================================================
	 * implementation
	 * ====================================================================================================
	 */
	@Override
	protected final void createInitialTables() {
		super.createInitialTables();
		// Adds the page table after the base tables, and "if not exists" lets this run against an
		// existing database.
		createPageTable();
	}

	/**
	 * ====================================================================================================
	 * custom methods
	 */
	protected final void createPageTable() {
		createTable("create table if not exists page (name TEXT, content TEXT, type INTEGER, version INTEGER, PRIMARY KEY(name))");
	}

	public final int getVersion() {
		return kvInt("k_version", 0);
	}

	public final synchronized String newPageContent(String pageName, boolean sid) {
		String pageContent = null;
		if (db != null) {
			// With sid true, rows marked stale by updatePage (version -1) are skipped and null is
			// returned. Otherwise any stored content is returned. Only the first row is read, and
			// the primary key on name allows at most one.
			Cursor cursor = sid ? db.rawQuery("SELECT content FROM page WHERE name=? and version > -1",
					new String[] { pageName }) : db.rawQuery("SELECT content FROM page WHERE name=?",
					new String[] { pageName });
			if (cursor != null) {
				try {
					if (cursor.moveToNext()) {
						pageContent = cursor.getString(0);
					}
				} catch (Exception e) {
					Log.w(e, "Failed to newPageContent %s", pageName);
				} finally {
					cursor.close();
				}
			}
		}
		return pageContent;
	}

	public final void savePage(String pageName, String pageContent) {
		if (pageName != null && pageContent != null) {
			// REPLACE rewrites the whole row, so the type column ends up null here.
			update("REPLACE INTO page (name, content, version) VALUES (?, ?, ?)", pageName, pageContent, getVersion());
		}
	}

	public final void setVersion(int version) {
		kvSaveInt("k_version", version, -1);
	}

	public final void updatePage(String pageName, int sid) {
		// REPLACE writes a new row without content, so the page's old content is gone, and version
		// -1 flags the row as stale.
		update("REPLACE INTO page (name, type, version) VALUES(?, ?, -1)", pageName, sid);
	}
}
