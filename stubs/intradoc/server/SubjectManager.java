/* Stands in for the intradoc host's subject manager: counts the changes notified for each subject. */
package intradoc.server;

import intradoc.common.Report;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SubjectManager {
    private static final Map<String, Integer> CHANGES = new ConcurrentHashMap<>();

    public static void notifyChanged(String subject) {
        Report.trace("system", "subject " + subject + " changed " + CHANGES.merge(subject, 1, Integer::sum) + " times", null);
    }
}
