/*
 * Callback that passes event.a() to the owner's l, then posts one new gb to l if n was set.
 */
package bo.app;

class z implements com.appboy.c.b {
    final m a;

    z(m owner) {
        this.a = owner;
    }

    @Override // com.appboy.c.b
    public void a(Object obj) {
        a((ao) obj);
    }

    public void a(ao event) {
        this.a.l.a(event.a());
        // The atomic check-and-clear means only one caller posts per set of n.
        if (this.a.n.compareAndSet(true, false)) {
            this.a.l.a(new gb());
        }
    }
}
