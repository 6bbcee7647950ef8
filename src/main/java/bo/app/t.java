/*
 * Callback that only logs the b() value of the event's a() as a failed dispatch; no state changes.
 */
package bo.app;

class t implements com.appboy.c.b {
    final m a;

    t(m owner) {
        this.a = owner;
    }

    @Override // com.appboy.c.b
    public void a(Object obj) {
        a((cr) obj);
    }

    public void a(cr event) {
        com.appboy.f.c.b(m.a, "Place IQ dispatch failed for: " + event.a().b());
    }
}
