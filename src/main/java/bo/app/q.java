/*
 * Callback that hands a br event to the owner's f.a; any exception from that call is logged and
 * swallowed, not rethrown.
 */
package bo.app;

class q implements com.appboy.c.b {
    final m a;

    q(m owner) {
        this.a = owner;
    }

    @Override // com.appboy.c.b
    public void a(Object obj) {
        a((br) obj);
    }

    public void a(br event) {
        try {
            this.a.f.a(event);
        } catch (Exception e) {
            com.appboy.f.c.d(m.a, "Failed to log the database exception.", e);
        }
    }
}
