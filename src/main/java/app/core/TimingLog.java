/*
 * Collects labeled timing entries for one action and ad format and renders them as a compact
 * report string. Entries are added under a parent entry, and each reports its time since that
 * parent. buildReport drains the list, so each entry is reported once. One lock guards the
 * entries, current entry, extra info, parameters and parent. When enabled is false, createEntry
 * returns null and recordEntries, setExtraInfo and recordParameter do nothing.
 */
package app.core;

import android.support.annotation.Keep;
import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@Keep
public class TimingLog {
    private final List<TimingEntry> entries = new LinkedList<>();
    private TimingEntry current;
    private String extraInfo;
    /**
     * Checked by createEntry, recordEntries, setExtraInfo and recordParameter; addEntries does not
     * check it.
     */
    boolean enabled;
    private final Object lock = new Object();
    private final Map<String, String> params = new LinkedHashMap<>();
    private TimingLog parent;

    public TimingLog(boolean enabled, String action, String adType) {
        this.enabled = enabled;
        this.params.put("action", action);
        this.params.put("ad_format", adType);
    }

    public void captureCurrent() {
        synchronized(this.lock) {
            this.current = newEntryNow();
        }
    }

    /**
     * Returns false when disabled or when entry is null. Otherwise it adds one child per label,
     * all stamped with the same current millisecond time.
     */
    public boolean recordEntries(TimingEntry entry, String... args) {
        if(this.enabled) {
            if(entry != null) {
                return this.addEntries(entry, Services.getClock().nowMillis(), args);
            }
        }

        return false;
    }

    public TimingEntry getCurrent() {
        synchronized(this.lock) {
            return this.current;
        }
    }

    /**
     * Entries made here have no label and no parent, so buildReport never prints them; they serve
     * only as parents.
     */
    public TimingEntry createEntry(long startTime) {
        if(!this.enabled) {
            return null;
        } else {
            return new TimingEntry(startTime, null, null);
        }
    }

    public String buildReport() {
        StringBuilder sb = new StringBuilder();
        synchronized(this.lock) {
            // Each entry is written as "label.elapsed," with the time elapsed since its parent entry
            for (TimingEntry entry : this.entries) {
                long start = entry.getTimestamp();
                String label = entry.getLabel();
                TimingEntry parentEntry = entry.getParent();
                // Entries with no parent or a timestamp of zero or less are skipped. Example: a
                // parent at 1000 and a child "load" at 1250 give "load.250,".
                if(parentEntry != null && start > 0L) {
                    long time = start - parentEntry.getTimestamp();
                    sb.append(label).append('.').append(time).append(',');
                }
            }

            // Because the list is cleared, a later call reports only entries added since then,
            // plus extraInfo.
            this.entries.clear();
            // With extra info, the trailing comma stays as its separator, as in "a.5,b.7,x".
            // Without it, the last comma is cut, giving "a.5,b.7".
            if(!TextUtils.isEmpty(this.extraInfo)) {
                sb.append(this.extraInfo);
            } else if(sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }

            return sb.toString();
        }
    }

    /**
     * Every label becomes its own entry with the same parent and start time. It always returns
     * true, and the enabled flag is left to callers.
     */
    public boolean addEntries(TimingEntry parent, long startTime, String... labels) {
        synchronized(this.lock) {
            for (String label : labels) {
                TimingEntry entry = new TimingEntry(startTime, label, parent);
                this.entries.add(entry);
            }

            return true;
        }
    }

    public TimingEntry newEntryNow() {
        return createEntry(Services.getClock().nowMillis());
    }

    public void setExtraInfo(String extra) {
        if(this.enabled) {
            synchronized(this.lock) {
                this.extraInfo = extra;
            }
        }

    }

    public void recordParameter(String category, String value) {
        if(this.enabled) {
            if(!TextUtils.isEmpty(value)) {
                TimingHelper helper = Services.getTiming().getHelper();
                if(helper == null) {
                    return;
                }

                synchronized(this.lock) {
                    helper.forKey(category).put(this.params, category, value);
                }
            }

        }
    }

    public void setParent(TimingLog parent) {
        synchronized(this.lock) {
            this.parent = parent;
        }
    }

    /**
     * Recurses up the parent chain, merging each level's parameters with the parent's merged
     * result through the helper. With no helper or no parent, it returns the live params map
     * itself.
     */
    Map<String, String> getMergedParams() {
        Map<String, String> merged;
        synchronized(this.lock) {
            TimingHelper helper = Services.getTiming().getHelper();
            if(helper != null && this.parent != null) {
                return helper.merge(this.params, this.parent.getMergedParams());
            }

            merged = this.params;
        }

        return merged;
    }
}
