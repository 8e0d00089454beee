/*
 * getInstance keeps one controller per context in a weak map, made on first request. Handlers are
 * stored by integer key in registration order. sendEvent copies them under the lock and calls them
 * outside it, so a handler may register others or send further events while being called. mTime
 * follows the start of the last event that had one, and any holder of the controller can read it.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.content.Context;
import android.text.format.Time;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Message hub of one calendar screen: views and fragments send events (go to a day, view an
 * event, events changed, ...) and the registered handlers whose type mask matches receive them.
 * One instance per activity. Event types are bits: 2 view event, 32 go to, 128 events changed,
 * 1024 update title; the screens add their own (99 day changed, 999 data loaded).
 */
public class CalendarController {

	public interface EventHandler {
		/** Bit mask of the event types this handler takes. */
		long getSupportedEventTypes();

		void handleEvent(EventInfo event);

		void eventsChanged();
	}

	public static class EventInfo {
		public long eventType;
		public Time startTime;
		public Time endTime;
		public Time selectedTime;
		public long id;
		public int viewType;
		public long extraLong;
		public String query;
	}

	/**
	 * The values are weak as well, so a controller can be collected once no caller holds it; the
	 * next getInstance then makes a new one with no handlers.
	 */
	private static final WeakHashMap<Context, WeakReference<CalendarController>> sInstances =
			new WeakHashMap<Context, WeakReference<CalendarController>>();

	/**
	 * LinkedHashMap keeps registration order, which is the order in which handlers after the first
	 * one receive events.
	 */
	private final LinkedHashMap<Integer, EventHandler> mEventHandlers = new LinkedHashMap<Integer, EventHandler>();
	private EventHandler mFirstEventHandler;
	private long mTime = System.currentTimeMillis();

	private CalendarController() {
	}

	/**
	 * The controller of this activity, made on first use.
	 */
	public static synchronized CalendarController getInstance(Context context) {
		WeakReference<CalendarController> ref = sInstances.get(context);
		// A cleared reference counts as absent, so a fresh controller is made and stored.
		CalendarController controller = ref == null ? null : ref.get();
		if (controller == null) {
			controller = new CalendarController();
			sInstances.put(context, new WeakReference<CalendarController>(controller));
		}
		return controller;
	}

	/**
	 * Registers handler under key; a handler registered before under the same key is replaced.
	 */
	public synchronized void registerEventHandler(int key, EventHandler handler) {
		mEventHandlers.put(key, handler);
	}

	/**
	 * Registers handler under key and makes it the one that receives each event first.
	 */
	public synchronized void registerFirstEventHandler(int key, EventHandler handler) {
		registerEventHandler(key, handler);
		// The first handler is also in the map; the done list in sendEvent keeps it from being
		// called twice.
		mFirstEventHandler = handler;
	}

	/**
	 * The time the screen is at, in millis; set by each event that carries a start time.
	 */
	public long getTime() {
		return mTime;
	}

	public void setTime(long millis) {
		mTime = millis;
	}

	/**
	 * Hands an event to the first handler, then to every other registered handler (each once)
	 * whose mask has a bit of eventType.
	 */
	public void sendEvent(Object sender, long eventType, Time start, Time end, long eventId, int viewType) {
		EventInfo info = new EventInfo();
		info.eventType = eventType;
		info.startTime = start;
		info.endTime = end;
		info.selectedTime = start;
		info.id = eventId;
		info.viewType = viewType;
		if (start != null) {
			// toMillis(true) ignores the DST flag and works daylight time out from the zone.
			mTime = start.toMillis(true);
		}

		List<EventHandler> handlers;
		EventHandler first;
		synchronized (this) {
			first = mFirstEventHandler;
			handlers = new ArrayList<EventHandler>(mEventHandlers.values());
		}
		List<EventHandler> done = new ArrayList<EventHandler>();
		if (first != null) {
			// Placing the first handler at the head means it sees each event before all the
			// others, even if it was registered last.
			handlers.add(0, first);
		}
		for (EventHandler handler : handlers) {
			// done skips a handler object that is registered under several keys, so each object
			// gets at most one call per event.
			if (handler == null || done.contains(handler)) {
				continue;
			}
			done.add(handler);
			// Mask test: a handler with mask 2|32 = 34 gets type 32 because 34 & 32 is 32, but not
			// type 128, because 34 & 128 is 0.
			if ((handler.getSupportedEventTypes() & eventType) != 0) {
				handler.handleEvent(info);
			}
		}
	}
}
