/*
 * On an ak event, passes event.a() to the owner's d, then calls startService on g with the owner's
 * intent i.
 */
package bo.app;

class w implements com.appboy.c.b {
    final m a;

    w(m owner) {
        this.a = owner;
    }

    @Override // com.appboy.c.b
    public void a(Object obj) {
        a((ak) obj);
    }

    public void a(ak event) {
        this.a.d.a(event.a());
        this.a.g.startService(this.a.i);
    }
}
