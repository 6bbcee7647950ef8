package bo.app;

import java.util.concurrent.Semaphore;

import org.json.JSONObject;

class r implements com.appboy.c.b {
    final m b;
    final Semaphore a;

    r(m owner, Semaphore semaphore) {
        this.b = owner;
        this.a = semaphore;
    }

    @Override // com.appboy.c.b
    public void a(Object obj) {
        a((ae) obj);
    }

    public void a(ae event) {
        JSONObject responseJson;
        if (event.b() != null && event.b().a()) {
            this.b.k.a(true);
        }
        if (this.b.n.compareAndSet(true, false) && (responseJson = event.c()) != null && responseJson.toString().contains(j.TRIGGERS.a())) {
            this.b.l.a(new gb());
        }
        cl payload = event.a();
        if (payload != null) {
            for (bq sessionRecord : ek.a(payload.a())) {
                sessionRecord.d();
                this.b.d.a(sessionRecord.a());
            }
            if (this.a != null) {
                this.a.release();
            }
            if (payload.d() != null) {
                this.b.h.b(null);
            }
            if (payload.c() != null) {
                this.b.j.b(null);
            }
        }
    }
}
