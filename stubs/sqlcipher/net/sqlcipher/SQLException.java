// Stand-in for SQLCipher for Android (net.sqlcipher), written for this project; only the
// members its code calls. It extends android.database.SQLException so that a catch of either
// type sees the errors the stand-in SQLiteDatabase raises.
package net.sqlcipher;

public class SQLException extends android.database.SQLException {
    private static final long serialVersionUID = 1L;

    public SQLException() {
        super();
    }

    public SQLException(String message) {
        super(message);
    }

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
