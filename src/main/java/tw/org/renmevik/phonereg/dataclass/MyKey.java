/*
 * Lazily creates one shared holder for the database password, read from the DB_PASSWORD string
 * resource on the first call; later calls return that same instance and do not read their Context.
 */
package tw.org.renmevik.phonereg.dataclass;

import android.content.Context;

import tw.org.renmevik.phonereg.R;

public class MyKey {
    private static volatile MyKey mInstance = null;

    public String key;

    private MyKey(){ // 생성자 private 처리

    }

    /**
     * Double-checked locking; the volatile field makes the unlocked first check see a complete
     * instance.
     */
    public static MyKey getInstance(Context context) {
        if (mInstance == null) {
            synchronized (MyKey.class) {
                if (mInstance == null) {
                    MyKey instance = new MyKey();
                    // The key is set before the instance is made visible to other threads.
                    instance.key = context.getString(R.string.DB_PASSWORD);
                    mInstance = instance;
                } else {
                    System.out.print("key is exist");
                }
            }
        }else {
            System.out.print("mInstance is exist");
        }

        return mInstance;
    }
}
