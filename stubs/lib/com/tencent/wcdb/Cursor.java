// Stand-in for WCDB's cursor type (com.tencent.wcdb.Cursor). The WCDB library needs its own native SQLite
// build, which cannot open a database on a JVM, so the database classes here hand every call on to
// android.database.sqlite. Like the real one, this is just android.database.Cursor under WCDB's name.
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
