/*
 * Callback whose a(Object) casts its argument to af and handles the dg result inside. For each
 * session record in the payload it calls c(), then either passes the record's a() back to the
 * owner's c_3 store or clears it there. After that it hands the payload's cm part to the owner's h
 * and its cg part to the owner's j.
 */
package bo.app;

class n implements com.appboy.c.b {
    final m a;

    n(m owner) {
        this.a = owner;
    }

    @Override // com.appboy.c.b
    public void a(Object obj) {
        a((af) obj);
    }

    public void a(af event) {
        dg result = event.a();
        cl payload = result.c();
        if (payload != null) {
            if (result.c().a() != null) {
                try {
                    for (bq sessionRecord : result.c().a()) {
                        sessionRecord.c();
                        // The record goes back through c_3.a unless a().m() is true, its id
                        // differs from the owner's e.c() and it is not ay.a().b(); only that case
                        // takes the clearing branch.
                        if (!sessionRecord.a().m() || sessionRecord.a().a() == this.a.e.c() || sessionRecord.a() == ay.a().b()) {
                            this.a.c_3.a(sessionRecord.a());
                        } else {
                            com.appboy.f.c.a(m.a, String.format("Clearing fully dispatched sealed session %s", sessionRecord.a().a().toString()));
                            // get() waits for the clear to finish. Any exception here or in the
                            // loop ends the loop for all remaining records.
                            this.a.c_3.c(sessionRecord.a()).get();
                        }
                    }
                } catch (Exception e) {
                    com.appboy.f.c.d(m.a, "Caught exception while trying to clear sealed sessions", e);
                }
            }
            // The catch covers only the session loop, so the cm and cg parts are still handled
            // after a failure there.
            cm userPayload = payload.d();
            if (userPayload != null) {
                this.a.h.b(userPayload);
            }
            cg devicePayload = payload.c();
            if (devicePayload != null) {
                this.a.j.b(devicePayload);
            }
        }
    }
}
