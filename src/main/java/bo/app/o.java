/*
 * Callback that casts its argument to an and passes event.a() to the owner's l.
 */
package bo.app;

class o implements com.appboy.c.b {
    final m a;

    o(m owner) {
        this.a = owner;
    }

    @Override // com.appboy.c.b
    public void a(Object obj) {
        a((an) obj);
    }

    public void a(an event) {
        this.a.l.a(event.a());
    }
}
