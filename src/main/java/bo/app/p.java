/*
 * Callback that passes a Throwable to the owner's f.a and then releases one permit on the given
 * semaphore, if there is one.
 */
package bo.app;

import java.util.concurrent.Semaphore;

class p implements com.appboy.c.b {
    final m b;
    final Semaphore a;

    p(m owner, Semaphore semaphore) {
        this.b = owner;
        this.a = semaphore;
    }

    @Override // com.appboy.c.b
    public void a(Object obj) {
        a((Throwable) obj);
    }

    public void a(Throwable th) {
        try {
            this.b.f.a(th);
        } catch (Exception e) {
            com.appboy.f.c.d(m.a, "Failed to log error.", e);
        } finally {
            // Inside finally, the permit is released even when logging throws; a null semaphore is
            // skipped.
            if (this.a != null) {
                this.a.release();
            }
        }
    }
}
