/*
 * Stand-in for SQLCipher's native library (libsqlcipher.so), written for this project. The app loads it with
 * System.loadLibrary("sqlcipher") before opening its databases; the JVM stand-in in stubs/sqlcipher/net hands
 * every call on to android.database.sqlite, so this library holds nothing. The build compiles it with gcc.
 */
