package com.sap.cloud.mobile.foundation.usage;

import java.util.Date;

/**
 * A usage event of an application-defined enum type, with its time and values.
 */
public class UsageRecord {
    private final Enum<?> event;
    Date date;
    private final UsageInfo info;

    public UsageRecord(Enum<?> event, Date date, UsageInfo info) {
        this.event = event;
        this.date = date;
        this.info = info;
    }

    public Enum<?> getEvent() {
        return event;
    }

    public Date getDate() {
        return date;
    }

    public UsageInfo getInfo() {
        return info;
    }
}
