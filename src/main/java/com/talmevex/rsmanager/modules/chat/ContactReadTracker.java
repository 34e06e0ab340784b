package com.talmevex.rsmanager.modules.chat;

import java.util.Calendar;

/**
 * Singleton whose day boundaries are computed once, at class initialization, from the active
 * account's server time. They do not move forward while the program runs.
 */
public class ContactReadTracker {

    private final static ContactReadTracker INSTANCE = new ContactReadTracker();

    public static ContactReadTracker getInstance() {
        return INSTANCE;
    }

    public enum TimeRange {
        YESTERDAY,
        WEEK,
        MONTH,
        ALL
    };

    public static void main(final String args[]) {

        new ContactReadTracker();

    }

    private final long todayStart;
    private final long yesterdayStart;
    private final long weekStart;
    private final long monthStart;

    private ContactReadTracker() {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ChatManager.getInstance().getActiveAccount().getApi().getApi().getServerTime());
        System.out.println("Servertime: " + cal.getTime());
        // Truncates the server time to midnight in the default time zone.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        this.todayStart = cal.getTime().getTime();
        cal.add(Calendar.DATE, -1);
        this.yesterdayStart = cal.getTime().getTime();
        // Counted from today's start: yesterdayStart is 1 day back, weekStart 1+6 = 7 days back,
        // and monthStart 7+23 = 30 days back.
        cal.add(Calendar.DATE, -6);
        this.weekStart = cal.getTime().getTime();
        cal.add(Calendar.DATE, -23);
        this.monthStart = cal.getTime().getTime();

    }

    public boolean hasNewMessages(final ChatContact cp) {

        // While the history length is unset, it is Long.MAX_VALUE, so this returns true.
        final long his = cp.getHistoryLength();
        final long add = cp.getContact().getCreated();
        if (his >= add) {
            return true;
        }

        return false;
    }

    public boolean matchesRange(final ChatContact cp, final TimeRange value) {
        final long his = cp.getHistoryLength();
        final long add = cp.getContact().getCreated();
        switch (value) {

        case YESTERDAY:
            // Each range needs history newer than the added time and newer than the range start.
            // The contact must also have been added before the range's end.
            if (his > add && his > this.yesterdayStart && add < this.todayStart) { return true; }
            return false;
        case WEEK:
            if (his > add && his > this.weekStart && add < this.yesterdayStart) { return true; }
            return false;
        case MONTH:
            if (his > add && his > this.monthStart && add < this.weekStart) { return true; }
            return false;
        case ALL:
            // ALL has no lower bound on the history, only an added time before weekStart.
            if (his > add && add < this.weekStart) { return true; }
            return false;
        }
        return false;
    }

    public void markAsRead(final ChatContact chatPartner) {
        // The read mark is never later than the start of today.
        this.setReadTimestamp(chatPartner, Math.min(this.todayStart, ChatManager.getInstance().getActiveAccount().getApi().getApi().getServerTime()));
    }

    public void setReadTimestamp(final ChatContact chatPartner, final long timestamp) {

        if (chatPartner == null) { return; }
        // Saves only when the timestamp is earlier than the current history length, so a read mark
        // can only move back. A null contact is ignored.
        if (chatPartner.getHistoryLength() <= timestamp) { return; }
        ChatManager.getInstance().saveMessages(chatPartner, timestamp);
    }

    public void markReadForRange(final ChatContact chatPartner, final TimeRange value) {
        switch (value) {

        case YESTERDAY:
            this.setReadTimestamp(chatPartner, this.yesterdayStart);
            break;
        case WEEK:
            this.setReadTimestamp(chatPartner, this.weekStart);
            break;
        case MONTH:
            this.setReadTimestamp(chatPartner, this.monthStart);
            break;
        case ALL:

            // 0 marks the whole history as read.
            this.setReadTimestamp(chatPartner, 0);
            break;
        }
    }

}
