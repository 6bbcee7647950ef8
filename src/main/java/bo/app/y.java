/*
 * Callback that forwards the a() value of an ai event to the owner's b.a.
 */
package bo.app;

class y implements com.appboy.c.b {
    final m a;

    y(m owner) {
        this.a = owner;
    }

    @Override // com.appboy.c.b
    public void a(Object obj) {
        a((ai) obj);
    }

    public void a(ai event) {
        this.a.b.a(event.a());
    }
}
