/*
 * Keeps one session's queued events and two triggers, start and duration, and packages them into
 * reports for sending. createReport marks eligible triggers pending and moves queued events into a
 * dispatched queue. The caller then passes that same report to onReportSuccess, which drops the
 * sent events and marks the triggers triggered, or to onReportFailure, which puts the events back
 * and clears the pending marks. All compound changes hold one lock object.
 */
package bo.app;

import com.appboy.f.c;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Holds a session's pending events and its start and duration triggers,
 * hands them out in reports and takes failed events back.
 */
public class EventSession {

  private static final String TAG = c.a(EventSession.class);

  private final UuidIdentifier sessionId;
  private final ConcurrentLinkedQueue<AppEvent> events;
  private final ConcurrentLinkedQueue<AppEvent> dispatchedEvents;
  private volatile boolean open = false;
  private final double sessionTimeout;
  private volatile Trigger<Void> startTrigger;
  private volatile Trigger<Double> durationTrigger;

  /**
   * Guards the queues, open flag and triggers; nested calls under it (open calling setDuration,
   * createReport calling the getters) work because Java monitors are reentrant.
   */
  private final Object lock = new Object();

  /**
   * Starts closed with no duration and no events; passing true for startUntriggered gives the
   * start trigger a triggered flag of false.
   */
  public EventSession(final UuidIdentifier sessionId, final double sessionTimeout) {
    this(sessionId, sessionTimeout, null, new EventSet(Collections.<AppEvent>emptySet()), true, false, false);
  }

  public EventSession(final UuidIdentifier sessionId,
                      final double sessionTimeout,
                      final Double duration,
                      final EventSet events,
                      final boolean startUntriggered,
                      final boolean openSession,
                      final boolean durationTriggered) {
    this.sessionId = sessionId;
    this.sessionTimeout = sessionTimeout;
    this.startTrigger = new Trigger<Void>(null, !startUntriggered);
    this.durationTrigger = new Trigger<Double>(duration, durationTriggered);
    this.events = new ConcurrentLinkedQueue<AppEvent>(events.getEvents());
    this.dispatchedEvents = new ConcurrentLinkedQueue<AppEvent>();
    this.open = openSession;
  }


  public UuidIdentifier getSessionId() {
    return sessionId;
  }

  public double getSessionTimeout() {
    return sessionTimeout;
  }

  public Double getDuration() {
    synchronized (lock) {
      return durationTrigger.getValue();
    }
  }

  public Trigger<Double> getDurationTrigger() {
    synchronized (lock) {
      return durationTrigger;
    }
  }

  public void setDuration(final Double duration) {
    synchronized (lock) {
      this.durationTrigger.setValue(duration);
    }
  }

  public boolean isStartTriggered() {
    synchronized (lock) {
      return startTrigger.isTriggered();
    }
  }

  public Trigger<Void> getStartTrigger() {
    synchronized (lock) {
      return startTrigger;
    }
  }

  public boolean isOpen() {
    synchronized (lock) {
      return open;
    }
  }

  public boolean isDurationTriggered() {
    synchronized (lock) {
      return durationTrigger.isTriggered();
    }
  }

  /**
   * Stores the current time as the duration trigger's value; createReport leaves the duration
   * trigger out until this has run.
   */
  public void open() {
    synchronized (lock) {
      open = true;
      setDuration(TimeUtils.getCurrentTime());
    }
  }

  public boolean addEvent(AppEvent appEvent) {
    synchronized (lock) {
      events.add(appEvent);

      return true;
    }
  }

  public EventSet getAllEvents() {
    synchronized (lock) {
      final Set<AppEvent> allEvents = new HashSet<AppEvent>();
      allEvents.addAll(events);
      allEvents.addAll(dispatchedEvents);
      return new EventSet(allEvents);
    }
  }

  /**
   * Returns the live queue rather than a copy, so changes made through it change the session.
   */
  public ConcurrentLinkedQueue<AppEvent> getEvents() {
    synchronized (lock) {
      return events;
    }
  }

  public SessionReport createReport() {
    synchronized (lock) {

      // A trigger goes into a report only when it is neither pending in an unanswered report nor
      // already triggered, so two overlapping reports never both carry it.
      final boolean startTriggered = canTrigger(getStartTrigger());
      if (startTriggered) {
        startTrigger.markPending();
      }

      final boolean durationTriggered = isOpen() && canTrigger(getDurationTrigger());
      if (durationTriggered) {
        durationTrigger.markPending();
      }

      // "Move" events into dispatched events
      final SessionReport report = new SessionReport(this, getSessionTimeout(), durationTriggered ? getDuration() : null, new HashSet<AppEvent>(getEvents()), getSessionId(), startTriggered);

      // The report already holds its own copy of the events, so clearing the queue here leaves the
      // report's event set intact.
      dispatchedEvents.addAll(events);
      events.clear();

      return report;
    }
  }

  boolean canTrigger(Trigger triggerToCheck) {
    return triggerToCheck != null && (!triggerToCheck.isPending() && !triggerToCheck.isTriggered());
  }

  /**
   * A non-null duration in the report is taken to mean the duration trigger was included, since
   * createReport passes a duration only after marking that trigger pending.
   */
  public void onReportSuccess(SessionReport report) {
    synchronized (lock) {
      removeSentEvents(report.getEventSet().getEvents());

      if (report.includesStartTrigger()) {
        startTrigger.markTriggered();
      }

      if (report.getDuration() != null) {
        durationTrigger.markTriggered();
      }
    }
  }

  /**
   * The report's events return to the queue so the next report carries them again, and included
   * triggers lose their pending mark so canTrigger accepts them again.
   */
  public void onReportFailure(SessionReport report) {
    synchronized (lock) {
      restoreFailedEvents(report.getEventSet().getEvents());
      if (report.includesStartTrigger()) {
        startTrigger.resetPending();
      }

      if (report.getDuration() != null) {
        durationTrigger.resetPending();
      }
    }
  }

  private void removeSentEvents(Set<AppEvent> events) {
    synchronized (lock) {
      dispatchedEvents.removeAll(events);
    }
  }

  private void restoreFailedEvents(Set<AppEvent> events) {
    synchronized (lock) {
      c.a(TAG, String.format("Adding %s failed events back into session", events.size()));
      dispatchedEvents.removeAll(events);
      this.events.addAll(events);
    }
  }

  /**
   * A session with an unanswered report is not finished, because its events still sit in the
   * dispatched queue.
   */
  public boolean isFinished() {
    synchronized (lock) {
      return this.isDurationTriggered() && this.isStartTriggered() && this.getAllEvents().getEvents().isEmpty();
    }
  }

}
