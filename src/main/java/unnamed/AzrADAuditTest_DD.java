/*
 * Drill-down handlers for the audit test. Each method takes the AzrADAuditTest instance and looks
 * up the records stored in its auditLogDDHash under the resource name plus a status suffix. It
 * adds each non-blank record as a line and uploads them with the given measure details. Data is
 * found only after computeMeasures has filled the map and before freeTest clears it. The five
 * methods differ only in the suffix they read, and the success handler also checks
 * issuccessDDEnabled.
 */
package unnamed;

import java.util.ArrayList;

public class AzrADAuditTest_DD extends EgTest_DD {
    /**
     * Holds the result of the most recent uploadResults call; all handlers on this object share it
     * and overwrite it.
     */
    boolean uploadStatus = false;

    public AzrADAuditTest_DD(String displayName) {
        super(displayName);
    }

    /**
     * Uploads a group's success records. The resource name, with one leading "+" removed, must
     * match the group key used in computeMeasures, e.g. "+user1" reads "user1:successActivity".
     */
    public void Success_count_dd(String measureId, String measureName, String pathId, String pathName, String resourceId, String resourceType, String resourceName, String metricId, String metricName, String metricDisplayName, EgTest egTestInstance) {
        try {
            // Any other test type fails this cast with ClassCastException, which the catch below
            // prints.
            AzrADAuditTest testObject = (AzrADAuditTest) egTestInstance;
            String tempReportingName = resourceName;
            if (tempReportingName.startsWith("+")) {
                tempReportingName = tempReportingName.substring(1);
            }
            ArrayList auditLogList = (ArrayList) testObject.auditLogDDHash.get(tempReportingName + ":successActivity");
            ArrayList resultParams = null;
            String resultLine = null;
            if (auditLogList == null || auditLogList.size() == 0) {
                return;
            }
            // Success records are uploaded only when Show_successful_DD enabled them; this check
            // comes after the lookup, so an empty list returns either way.
            if (!testObject.issuccessDDEnabled) return;

            int auditLogListSize = auditLogList.size();
            for (int i = 0; i < auditLogListSize; i++) {
                resultLine = (String) auditLogList.get(i);
                // Each line is a stored status-first record of ten "~!~" fields; blank entries are
                // skipped.
                if (resultLine == null || resultLine.trim().length() == 0)
                    continue;
                addLine(resultLine);
            }
            // One upload covers all lines added above.
            uploadStatus = uploadResults(measureId, measureName, pathName, resourceId, resourceType, resourceName, metricId, metricName, metricDisplayName);
            if (uploadStatus) {
            }
        } catch (Exception exception) {
            // Errors, such as a null resourceName, are printed to standard error and not passed to
            // the caller.
            exception.printStackTrace();
        }
    }

    /**
     * Same flow for failure records, read from ":failureActivity" without an enable check.
     */
    public void Failure_count_dd(String measureId, String measureName, String pathId, String pathName, String resourceId, String resourceType, String resourceName, String metricId, String metricName, String metricDisplayName, EgTest egTestInstance) {
        try {
            AzrADAuditTest testObject = (AzrADAuditTest) egTestInstance;
            String tempReportingName = resourceName;
            if (tempReportingName.startsWith("+")) {
                tempReportingName = tempReportingName.substring(1);
            }
            ArrayList auditLogList = (ArrayList) testObject.auditLogDDHash.get(tempReportingName + ":failureActivity");
            ArrayList resultParams = null;
            String resultLine = null;
            if (auditLogList == null || auditLogList.size() == 0) {
                return;
            }

            int auditLogListSize = auditLogList.size();
            for (int i = 0; i < auditLogListSize; i++) {
                resultLine = (String) auditLogList.get(i);
                if (resultLine == null || resultLine.trim().length() == 0)
                    continue;
                addLine(resultLine);
            }
            uploadStatus = uploadResults(measureId, measureName, pathName, resourceId, resourceType, resourceName, metricId, metricName, metricDisplayName);
            if (uploadStatus) {
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Same flow for records whose status was timeout, read from ":timeoutActivity".
     */
    public void Timeout_count_dd(String measureId, String measureName, String pathId, String pathName, String resourceId, String resourceType, String resourceName, String metricId, String metricName, String metricDisplayName, EgTest egTestInstance) {
        try {
            AzrADAuditTest testObject = (AzrADAuditTest) egTestInstance;
            String tempReportingName = resourceName;
            if (tempReportingName.startsWith("+")) {
                tempReportingName = tempReportingName.substring(1);
            }
            ArrayList auditLogList = (ArrayList) testObject.auditLogDDHash.get(tempReportingName + ":timeoutActivity");
            ArrayList resultParams = null;
            String resultLine = null;
            if (auditLogList == null || auditLogList.size() == 0) {
                return;
            }

            int auditLogListSize = auditLogList.size();
            for (int i = 0; i < auditLogListSize; i++) {
                resultLine = (String) auditLogList.get(i);
                if (resultLine == null || resultLine.trim().length() == 0)
                    continue;
                addLine(resultLine);
            }
            uploadStatus = uploadResults(measureId, measureName, pathName, resourceId, resourceType, resourceName, metricId, metricName, metricDisplayName);
            if (uploadStatus) {
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Same flow for unknownFutureValue records, read from ":unknownFutureActivity".
     */
    public void Unknown_future_count_dd(String measureId, String measureName, String pathId, String pathName, String resourceId, String resourceType, String resourceName, String metricId, String metricName, String metricDisplayName, EgTest egTestInstance) {
        try {
            AzrADAuditTest testObject = (AzrADAuditTest) egTestInstance;
            String tempReportingName = resourceName;
            if (tempReportingName.startsWith("+")) {
                tempReportingName = tempReportingName.substring(1);
            }
            ArrayList auditLogList = (ArrayList) testObject.auditLogDDHash.get(tempReportingName + ":unknownFutureActivity");
            ArrayList resultParams = null;
            String resultLine = null;
            if (auditLogList == null || auditLogList.size() == 0) {
                return;
            }

            int auditLogListSize = auditLogList.size();
            for (int i = 0; i < auditLogListSize; i++) {
                resultLine = (String) auditLogList.get(i);
                if (resultLine == null || resultLine.trim().length() == 0)
                    continue;
                addLine(resultLine);
            }
            uploadStatus = uploadResults(measureId, measureName, pathName, resourceId, resourceType, resourceName, metricId, metricName, metricDisplayName);
            if (uploadStatus) {
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Same flow for any other non-blank status, read from ":otherActivity"; these are the records
     * behind the other-status count.
     */
    public void Other_status_count_dd(String measureId, String measureName, String pathId, String pathName, String resourceId, String resourceType, String resourceName, String metricId, String metricName, String metricDisplayName, EgTest egTestInstance) {
        try {
            AzrADAuditTest testObject = (AzrADAuditTest) egTestInstance;
            String tempReportingName = resourceName;
            if (tempReportingName.startsWith("+")) {
                tempReportingName = tempReportingName.substring(1);
            }
            ArrayList auditLogList = (ArrayList) testObject.auditLogDDHash.get(tempReportingName + ":otherActivity");
            ArrayList resultParams = null;
            String resultLine = null;
            if (auditLogList == null || auditLogList.size() == 0) {
                return;
            }

            int auditLogListSize = auditLogList.size();
            for (int i = 0; i < auditLogListSize; i++) {
                resultLine = (String) auditLogList.get(i);
                if (resultLine == null || resultLine.trim().length() == 0)
                    continue;
                addLine(resultLine);
            }
            uploadStatus = uploadResults(measureId, measureName, pathName, resourceId, resourceType, resourceName, metricId, metricName, metricDisplayName);
            if (uploadStatus) {
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

}
