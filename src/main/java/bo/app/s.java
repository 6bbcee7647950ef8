/*
 * Callback for a cs event: when the cy response's a() is true it logs the id from b(), calls the
 * owner's m.a() and passes the id to h.c; otherwise it only logs that no id came back.
 */
package bo.app;

class s implements com.appboy.c.b {
    final m a;

    s(m owner) {
        this.a = owner;
    }

    @Override // com.appboy.c.b
    public void a(Object obj) {
        a((cs) obj);
    }

    public void a(cs event) {
        cy placeIqResponse = event.a();
        if (placeIqResponse.a()) {
            com.appboy.f.c.b(m.a, "Received PlaceIQ id: " + placeIqResponse.b());
            try {
                this.a.m.a();
                this.a.h.c(placeIqResponse.b());
                // Both returns skip the final log line, so that line runs only when a() is false.
                return;
            } catch (Exception e) {
                com.appboy.f.c.d(m.a, "Failed to log PlaceIQ id event", e);
                return;
            }
        }
        com.appboy.f.c.c(m.a, "Received PlaceIQ response without PlaceIQ Id.");
    }
}
