/*
 * Runnable that reads a feed from the a_2 instance's b_3 field and publishes it as a
 * com.appboy.c.a_2 through the object that a_2.b returns. A JSONException from either step is
 * logged and the run just ends.
 */
package bo.app;

import org.json.JSONException;

public class x implements Runnable {
    final com.appboy.a_2 a;

    public x(com.appboy.a_2 appboy) {
        this.a = appboy;
    }

    @Override // java.lang.Runnable
    public void run() {
        try {
            com.appboy.a_2.b(this.a).a(this.a.b_3.a(), com.appboy.c.a_2.class);
        } catch (JSONException e) {
            com.appboy.f.c.c(com.appboy.a_2.k(), "Failed to retrieve and publish feed from offline cache.", e);
        }
    }
}
