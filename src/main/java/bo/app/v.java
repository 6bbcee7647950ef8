/*
 * On an aj event, calls b.a() then b.b(), sets the owner's n flag and passes e.TRIGGERS to f.a.
 */
package bo.app;

class v implements com.appboy.c.b {
    final m a;

    v(m owner) {
        this.a = owner;
    }

    @Override // com.appboy.c.b
    public void a(Object obj) {
        a((aj) obj);
    }

    public void a(aj event) {
        this.a.b.a();
        this.a.b.b();
        // z and r each consume this flag with compareAndSet(true, false), so only one new gb is
        // posted per set.
        this.a.n.set(true);
        this.a.f.a(e.TRIGGERS);
    }
}
