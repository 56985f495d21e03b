package com.sap.cloud.mobile.foundation.usage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * A usage record of the application's sessions and events.
 */
public class AppUsageRecord extends UsageRecord {
    /**
     * The kinds of record; their names are stored.
     */
    public enum Event {
        SESSION_START, SESSION_END, EVENT, EVENT_START, EVENT_END
    }

    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ";

    public AppUsageRecord(Event event, Date date, AppUsageInfo info) {
        super(event, date, info);
    }

    @Override
    public Event getEvent() {
        return (Event) super.getEvent();
    }

    @Override
    public AppUsageInfo getInfo() {
        return (AppUsageInfo) super.getInfo();
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * @return a record starting a new session now, with a new session id
     */
    static AppUsageRecord sessionStart() {
        return new AppUsageRecord(Event.SESSION_START, new Date(),
                new AppUsageInfo().setValue(DefaultSessionInfo.SESSION_IDENTIFIER.getKey(), UUID.randomUUID().toString()));
    }

    /**
     * @return the kind of record stored under the name; an application's own event type is an {@link Event#EVENT}
     */
    static Event eventOf(String name) {
        for (Event event : Event.values()) {
            if (event.name().equals(name)) {
                return event;
            }
        }
        return Event.EVENT;
    }

    static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(date);
    }

    static Date parseDate(String date) throws ParseException {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).parse(date);
    }
}
