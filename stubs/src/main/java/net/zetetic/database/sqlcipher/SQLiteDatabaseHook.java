/*
 * Stand-in for SQLCipher for Android (net.zetetic.database.sqlcipher.SQLiteDatabaseHook): only
 * what etchetag uses, which is the type of a constructor parameter of SQLiteOpenHelper. etchetag
 * always passes null, and this stand-in, which stores without encryption, never calls a hook.
 */
package net.zetetic.database.sqlcipher;

/**
 * Hook run around keying an encrypted database. Unused by the stand-in.
 */
public interface SQLiteDatabaseHook {
}
