/*
 * Callback that ignores the contents of the cz event and calls the owner's m.b().
 */
package bo.app;

class u implements com.appboy.c.b {
    final m a;

    u(m owner) {
        this.a = owner;
    }

    @Override // com.appboy.c.b
    public void a(Object obj) {
        a((cz) obj);
    }

    public void a(cz event) {
        this.a.m.b();
    }
}
