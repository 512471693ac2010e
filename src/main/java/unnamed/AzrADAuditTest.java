/*
 * Turns the audit-log records gathered by collectAuditLogActivity into per-group and summary
 * measures, and keeps the records for drill-down. computeMeasures reads the list stored under
 * reportingName in AzureADAuditLogHash. It splits each "~!~" record into eleven fields, rebuilds
 * it with status first, and groups it by its first field. Each group is divided by status into
 * success, failure, timeout, unknownFutureValue and other lists, and a count is reported for each.
 * The lists are stored in auditLogDDHash under "key:suffix" for AzrADAuditTest_DD to read, and are
 * also merged in summaryHash to build the "Summary" measure.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

public class AzrADAuditTest extends AzureAADTestBase {
    /**
     * Drill-down store read by AzrADAuditTest_DD. Each key is a group key plus one of
     * ":successActivity", ":failureActivity", ":timeoutActivity", ":unknownFutureActivity" or
     * ":otherActivity", and each value is that group's list of status-first records.
     */
    public Hashtable auditLogDDHash = new Hashtable();
    /**
     * Merges the lists of every group under the status suffix alone (for example
     * "successActivity"), so its list sizes are the totals behind the Summary measure.
     */
    Hashtable summaryHash = new Hashtable();
    /**
     * Set from Show_successful_DD; while false, the success drill-down in AzrADAuditTest_DD
     * uploads nothing even when success records exist.
     */
    public boolean issuccessDDEnabled = false;

    public AzrADAuditTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
        String successDD = getValueForParam("Show_successful_DD");
        // True or yes, in any letter case, enables the success drill-down; true is matched after
        // trimming, yes only as given.
        if (successDD != null && successDD.trim().length() > 0 && (successDD.trim().equalsIgnoreCase("true") || successDD.equalsIgnoreCase("yes"))) {
            issuccessDDEnabled = true;
        }
    }

    @Override
    public void freeTest() {
        // Drops the previous run's records, so the drill-down methods find nothing until
        // computeMeasures fills the maps again.
        auditLogDDHash = new Hashtable();
        summaryHash = new Hashtable();
    }

    @Override
    public void computeMeasures(Hashtable hashtable) {
        // Fresh maps for each run, so drill-down and summary data reflect only this collection and
        // no records carry over from an earlier run.
        auditLogDDHash = new Hashtable();
        summaryHash = new Hashtable();
        try {
            ArrayList activityPerformedList = null;
            // Fills AzureADAuditLogHash and isPermissionGivenHash, which are both read below by
            // reportingName.
            collectAuditLogActivity();
            if (isDebugOn) System.out.println("[AzrADAuditTest] AzureADAuditLogHash --->" + AzureADAuditLogHash);

            // No data for this name: Summary gets -5.0 in five slots, plus a sixth when
            // measureCount is above five, and no per-group measures are added.
            if (AzureADAuditLogHash == null || !AzureADAuditLogHash.containsKey(reportingName)) {
                ArrayList measurelist = new ArrayList();
                measurelist.add(new Double(-5.0));
                measurelist.add(new Double(-5.0));
                measurelist.add(new Double(-5.0));
                measurelist.add(new Double(-5.0));
                measurelist.add(new Double(-5.0));
                if (measureCount > 5) {
                    measurelist.add(new Double(-5.0));
                }
                addNewMeasure("Summary", measurelist);
                return;
            }

            Boolean permissionGiven = (Boolean) isPermissionGivenHash.get(reportingName);
            // Only an explicit false stops the run; a missing entry falls through to reading the
            // records. Here the number of -5.0 slots follows measureCount exactly.
            if (permissionGiven != null && permissionGiven == false) {
                ArrayList reslist = new ArrayList();
                for (int i = 0; i < measureCount; i++) {
                    reslist.add(new Double(-5.0));
                }
                addNewMeasure("Summary", reslist);
                return;
            } else {
                activityPerformedList = (ArrayList) AzureADAuditLogHash.get(reportingName);
            }

            if (isDebugOn) System.out.println("[AzrADAuditTest] auditLogList --->" + activityPerformedList);
            // An empty record list reports the same -5.0 Summary as a missing name.
            if (activityPerformedList == null || activityPerformedList.size() == 0) {
                ArrayList measurelist = new ArrayList();
                measurelist.add(new Double(-5.0));
                measurelist.add(new Double(-5.0));
                measurelist.add(new Double(-5.0));
                measurelist.add(new Double(-5.0));
                measurelist.add(new Double(-5.0));
                if (measureCount > 5) {
                    measurelist.add(new Double(-5.0));
                }
                addNewMeasure("Summary", measurelist);

                return;
            }

            Hashtable auditLogHash = new Hashtable();
            String activityPerformedString = "";
            String activityId = "";
            String activityDisplayName = "";
            String category = "";
            String correlationId = "";
            String activityDateTime = "";
            String status = "";
            String targetResourceDisplayName = "";
            String targetDetail = "";
            String targetResourceType = "";
            String modifiedPropertiesOrInitiater = "";

            ArrayList activityPerformedItemList = null;
            int activityPerformedListSize = activityPerformedList.size();
            // First pass: each record is a "~!~"-joined string of eleven fields in this order:
            // group key, activity id, activity name, category, status, date-time, modified
            // properties or initiator, target name, target type, target detail and correlation id.
            for (int i = 0; i < activityPerformedListSize; i++) {
                if (activityPerformedList.get(i) == null) continue;
                activityPerformedString = (String) activityPerformedList.get(i);
                if (activityPerformedString == null || activityPerformedString.trim().length() == 0)
                    continue;
                activityPerformedString = activityPerformedString.trim();
                activityPerformedItemList = myTokenizer(activityPerformedString, "~!~");
                // Records that yield fewer than eleven tokens are dropped without logging; tokens
                // past the eleventh are ignored.
                if (activityPerformedItemList == null || activityPerformedItemList.size() < 11) continue;

                String upnWithActivityId = (String) activityPerformedItemList.get(0);
                activityId = (String) activityPerformedItemList.get(1);
                activityDisplayName = (String) activityPerformedItemList.get(2);
                category = (String) activityPerformedItemList.get(3);
                status = (String) activityPerformedItemList.get(4);
                activityDateTime = (String) activityPerformedItemList.get(5);
                modifiedPropertiesOrInitiater = (String) activityPerformedItemList.get(6);
                targetResourceDisplayName = (String) activityPerformedItemList.get(7);
                targetResourceType = (String) activityPerformedItemList.get(8);
                targetDetail = (String) activityPerformedItemList.get(9);
                correlationId = (String) activityPerformedItemList.get(10);
                String upnWithStatus = upnWithActivityId + ":" + status;

                // A non-blank target detail is reformatted into name#!#old#!#new rows; if the
                // reformat returns null or blank, the raw detail is kept.
                if (targetDetail != null && targetDetail.trim().length() > 0) {
                    String tblForModifedPropValue = getTblFrmOfMdfdPrptVal(targetDetail);
                    if (tblForModifedPropValue != null && tblForModifedPropValue.trim().length() > 0) {
                        targetDetail = tblForModifedPropValue;
                    }
                }
                if (modifiedPropertiesOrInitiater != null && modifiedPropertiesOrInitiater.trim().length() > 0) {
                    // The trimmed text is cut at its first "()", so "Add member()" becomes "Add
                    // member".
                    if (modifiedPropertiesOrInitiater.trim().endsWith("()")) {
                        String orginString = modifiedPropertiesOrInitiater.trim();
                        modifiedPropertiesOrInitiater = orginString.substring(0, orginString.indexOf("()"));
                    }
                }
                // status goes first: the records are classified by this field below
                String value = status + "~!~" + activityId + "~!~" + category + "~!~" + activityDisplayName + "~!~" + activityDateTime + "~!~" + modifiedPropertiesOrInitiater + "~!~" + targetResourceDisplayName + "~!~" + targetResourceType + "~!~" + targetDetail + "~!~" + correlationId;
                // Records are grouped by their first field; a repeated key appends to the same
                // list, which keeps input order within the group.
                ArrayList auditLogValueList = (ArrayList) auditLogHash.get(upnWithActivityId);
                if (auditLogValueList == null) {
                    auditLogValueList = new ArrayList();
                }
                auditLogValueList.add(value);
                auditLogHash.put(upnWithActivityId, auditLogValueList);
            }
            if (isDebugOn) System.out.println("[AzrADAuditTest] AuditLogHash --->" + auditLogHash);

            ArrayList successList = new ArrayList();
            ArrayList failureList = new ArrayList();
            ArrayList unknownFutureList = new ArrayList();
            ArrayList timeoutList = new ArrayList();
            ArrayList otherStatusList = new ArrayList();

            // Second pass, one group at a time. Hashtable key order is not fixed, so the order in
            // which per-group measures are added can differ between runs.
            Enumeration enuObj = auditLogHash.keys();
            while (enuObj.hasMoreElements()) {
                String mainkey = (String) enuObj.nextElement();
                if (mainkey == null || mainkey.trim().length() == 0) continue;

                mainkey = mainkey.trim();
                ArrayList auditLogValueList = (ArrayList) auditLogHash.get(mainkey);
                if (auditLogValueList == null || auditLogValueList.size() == 0) continue;

                int auditLogValueListSize = auditLogValueList.size();
                String auditLogValue = "";
                // The lists are recreated for each group because these list objects are stored in
                // auditLogDDHash below; reusing them would mix records from different groups.
                successList = new ArrayList();
                timeoutList = new ArrayList();
                failureList = new ArrayList();
                unknownFutureList = new ArrayList();
                otherStatusList = new ArrayList();
                for (int i = 0; i < auditLogValueListSize; i++) {
                    if (auditLogValueList.get(i) == null) continue;
                    auditLogValue = (String) auditLogValueList.get(i);
                    if (auditLogValue == null || auditLogValue.trim().length() == 0)
                        continue;
                    auditLogValue = auditLogValue.trim();
                    // A rebuilt value has ten fields, so at least nine tokens are required; field
                    // 0 is the status.
                    ArrayList activityList = myTokenizer(auditLogValue, "~!~");
                    if (activityList == null || activityList.size() < 9)
                        continue;
                    String activityStatus = (String) activityList.get(0);
                    activityStatus = activityStatus.trim();
                    // Status matching ignores case. Any other non-blank status goes to
                    // otherStatusList, and a blank status drops the record from every list and
                    // count.
                    if (activityStatus != null && activityStatus.equalsIgnoreCase("success")) {
                        successList.add(auditLogValue);
                    } else if (activityStatus != null && activityStatus.equalsIgnoreCase("failure")) {
                        failureList.add(auditLogValue);
                    } else if (activityStatus != null && activityStatus.equalsIgnoreCase("timeout")) {
                        timeoutList.add(auditLogValue);
                    } else if (activityStatus != null && activityStatus.equalsIgnoreCase("unknownFutureValue")) {
                        unknownFutureList.add(auditLogValue);
                    } else if (activityStatus != null && activityStatus.trim().length() > 0) {
                        otherStatusList.add(auditLogValue);
                    }
                }
                if (isDebugOn) System.out.println("[AzrADAuditTest] successList --->" + successList);
                if (isDebugOn) System.out.println("[AzrADAuditTest] failureList --->" + failureList);
                if (isDebugOn) System.out.println("[AzrADAuditTest] timeoutList --->" + timeoutList);
                if (isDebugOn) System.out.println("[AzrADAuditTest] unknownFutureValue --->" + unknownFutureList);
                if (isDebugOn) System.out.println("[AzrADAuditTest] otherStatusList --->" + otherStatusList);

                double successCount = 0;
                double failureCount = 0;
                double timoutCount = 0;
                double unknownFutureCount = 0;
                double otherCount = 0;
                double totalFailureCount = 0;

                // otherCount is still 0 at this point, so it becomes -5.0, and the group reports
                // -5.0 for other statuses unless it has some. The other four counts stay 0 when
                // their lists are empty.
                if (otherCount <= 0) {
                    otherCount = -5.0;
                }
                if (successList != null && successList.size() > 0) {
                    successCount = successList.size();
                    auditLogDDHash.put(mainkey + ":successActivity", successList);
                    // The same records are also appended to summaryHash, so the Summary counts add
                    // up all groups; the other status branches below follow the same pattern.
                    ArrayList list = (ArrayList) summaryHash.get("successActivity");
                    if (list == null) {
                        list = new ArrayList();
                    }
                    list.addAll(successList);
                    summaryHash.put("successActivity", list);
                }
                if (failureList != null && failureList.size() > 0) {
                    failureCount = failureList.size();
                    auditLogDDHash.put(mainkey + ":failureActivity", failureList);
                    ArrayList list = (ArrayList) summaryHash.get("failureActivity");
                    if (list == null) {
                        list = new ArrayList();
                    }
                    list.addAll(failureList);
                    summaryHash.put("failureActivity", list);
                }
                if (timeoutList != null && timeoutList.size() > 0) {
                    timoutCount = timeoutList.size();
                    auditLogDDHash.put(mainkey + ":timeoutActivity", timeoutList);
                    ArrayList list = (ArrayList) summaryHash.get("timeoutActivity");
                    if (list == null) {
                        list = new ArrayList();
                    }
                    list.addAll(timeoutList);
                    summaryHash.put("timeoutActivity", list);
                }
                if (unknownFutureList != null && unknownFutureList.size() > 0) {
                    unknownFutureCount = unknownFutureList.size();
                    auditLogDDHash.put(mainkey + ":unknownFutureActivity", unknownFutureList);
                    ArrayList list = (ArrayList) summaryHash.get("unknownFutureActivity");
                    if (list == null) {
                        list = new ArrayList();
                    }
                    list.addAll(unknownFutureList);
                    summaryHash.put("unknownFutureActivity", list);
                }
                if (otherStatusList != null && otherStatusList.size() > 0) {
                    otherCount = otherStatusList.size();
                    auditLogDDHash.put(mainkey + ":otherActivity", otherStatusList);
                    ArrayList list = (ArrayList) summaryHash.get("otherActivity");
                    if (list == null) {
                        list = new ArrayList();
                    }
                    list.addAll(otherStatusList);
                    summaryHash.put("otherActivity", list);
                }
                ArrayList measurelist = new ArrayList();
                measurelist.add(new Double(successCount));
                measurelist.add(new Double(failureCount));
                measurelist.add(new Double(timoutCount));
                measurelist.add(new Double(unknownFutureCount));
                measurelist.add(new Double(otherCount));

                // The sixth measure adds all five counts, success included, with negatives counted
                // as 0. E.g. 3 success, 1 failure and no others gives [3, 1, 0, 0, -5.0, 4].
                if (measureCount > 5) {
                    if (successCount < 0) {
                        successCount = 0;
                    }
                    if (failureCount < 0) {
                        failureCount = 0;
                    }
                    if (timoutCount < 0) {
                        timoutCount = 0;
                    }
                    if (unknownFutureCount < 0) {
                        unknownFutureCount = 0;
                    }
                    if (otherCount < 0) {
                        otherCount = 0;
                    }
                    totalFailureCount = successCount + failureCount + timoutCount + unknownFutureCount + otherCount;
                    measurelist.add(new Double(totalFailureCount));
                }
                // Per-group measure, keyed by the trimmed first field of its records.
                addNewMeasure(mainkey, measurelist);
            }
            // Summary is added only after every group has been measured; an exception earlier
            // skips it, while group measures already added remain.
            addSummaryDescriptor(summaryHash);
        } catch (Exception exception) {
            // Failures are written to the error file for this entity instead of being passed to
            // the caller.
            String exceptionMessage = EgInstallInfo.getStackTraceAsString(exception);
            logToErrorFile("Error", entity, exceptionMessage);
        }
    }

    /**
     * Turns "#*#"-separated entries of the form displayName:...,oldValue:...,newValue:... into
     * "name#!#old#!#new" entries joined by "#*#". Empty or "null" parts become "&nbsp;". Returns
     * null for blank input or on error.
     */
    private String getTblFrmOfMdfdPrptVal(String prptVals) {
        String retString = null;
        try {
            if (prptVals != null && prptVals.trim().length() > 0) {
                StringBuilder finalHtmlBuilder = new StringBuilder();
                // Entries are split on "#*#" by convertCstmSprtrStrToLst, which drops blank
                // entries.
                List tempList = convertCstmSprtrStrToLst(prptVals, "#*#");
                for (int p = 0; p < tempList.size(); p++) {
                    String individualFormatStr = ((String) tempList.get(p)).trim();
                    String displayName = "";
                    String oldValue = "";
                    String newValue = "";
                    if (individualFormatStr.indexOf("displayName:") > -1 && individualFormatStr.indexOf(",oldValue:") > -1) {
                        // E.g. displayName:"Title",oldValue:"A",newValue:"B" gives Title, A and B.
                        // The name runs from the end of "displayName:" (12 characters) to
                        // ",oldValue:", then one leading and one trailing quote are removed.
                        displayName = individualFormatStr.substring(individualFormatStr.indexOf("displayName:") + 12, individualFormatStr.indexOf(",oldValue:"));
                        if (displayName.startsWith("\"")) {
                            displayName = displayName.substring(1);
                        }
                        if (displayName.endsWith("\"")) {
                            displayName = displayName.substring(0, (displayName.length() - 1));
                        }
                    }
                    if (individualFormatStr.indexOf(",oldValue:") > -1 && individualFormatStr.indexOf(",newValue:") > -1) {
                        // oldValue runs from the end of ",oldValue:" (10 characters) to
                        // ",newValue:", and newValue takes the rest of the entry; both positions
                        // come from the first occurrence of each marker.
                        oldValue = individualFormatStr.substring(individualFormatStr.indexOf(",oldValue:") + 10, individualFormatStr.indexOf(",newValue:"));
                        newValue = individualFormatStr.substring(individualFormatStr.indexOf(",newValue:") + 10);
                        if (oldValue.startsWith("\"")) {
                            oldValue = oldValue.substring(1);
                        }
                        if (oldValue.endsWith("\"")) {
                            oldValue = oldValue.substring(0, (oldValue.length() - 1));
                        }
                        if (newValue.startsWith("\"")) {
                            newValue = newValue.substring(1);
                        }
                        if (newValue.endsWith("\"")) {
                            newValue = newValue.substring(0, (newValue.length() - 1));
                        }
                    }
                    // An entry is kept if any of its three parts is non-blank and not "null"; the
                    // blank or "null" parts then become &nbsp;. E.g.
                    // displayName:x,oldValue:null,newValue: yields x#!#&nbsp;#!#&nbsp;.
                    if ((newValue.trim().length() != 0 && !"null".equalsIgnoreCase(newValue.trim())) ||
                            (oldValue.trim().length() != 0 && !"null".equalsIgnoreCase(oldValue.trim())) ||
                            (displayName.trim().length() != 0 && !"null".equalsIgnoreCase(displayName.trim()))) {
                        if (newValue.trim().length() == 0 || "null".equalsIgnoreCase(newValue.trim())) {
                            newValue = "&nbsp;";
                        }
                        if (oldValue.trim().length() == 0 || "null".equalsIgnoreCase(oldValue.trim())) {
                            oldValue = "&nbsp;";
                        }
                        if (displayName.trim().length() == 0 || "null".equalsIgnoreCase(displayName.trim())) {
                            displayName = "&nbsp;";
                        }
                        finalHtmlBuilder.append((displayName.trim() + "#!#" + oldValue.trim() + "#!#" + newValue.trim()).trim());
                        // The separator is added after each kept entry except the one at the last
                        // index of the split list.
                        if (p < (tempList.size() - 1)) {
                            finalHtmlBuilder.append("#*#");
                        }
                    }
                }
                retString = finalHtmlBuilder.toString();
            }
        } catch (Exception exception) {
            String exceptionMessage = EgInstallInfo.getStackTraceAsString(exception);
            logToErrorFile("Error", entity, exceptionMessage);
        }
        return retString;
    }

    /**
     * Splits str into trimmed, non-blank tokens. StringTokenizer treats each character of
     * delimiter as a separator, so with "#*#" any # or * ends a token and runs of them count as
     * one break. Null input gives an empty list.
     */
    private List convertCstmSprtrStrToLst(String str, String delimiter) {
        List tempList = new ArrayList();
        try {
            if (str != null && delimiter != null) {
                StringTokenizer tempStringTokenizer = new StringTokenizer(str, delimiter);
                while (tempStringTokenizer.hasMoreTokens()) {
                    String temptoken = tempStringTokenizer.nextToken().trim();
                    if (temptoken != null && temptoken.length() > 0) {
                        tempList.add(temptoken);
                    }
                }
            }
        } catch (Exception exception) {
            String exceptionMessage = EgInstallInfo.getStackTraceAsString(exception);
            logToErrorFile("Error", entity, exceptionMessage);
        }
        return tempList;
    }

    /**
     * Builds the Summary measure from the merged lists in summaryHash. Here a status with no
     * records reports 0, the other-status slot included, unlike the -5.0 used per group. E.g.
     * groups with 3 and 2 success records give a success count of 5.
     */
    public void addSummaryDescriptor(Hashtable summaryHash) {
        try {
            ArrayList successList = null;
            ArrayList failureList = null;
            ArrayList unknownFutureList = null;
            ArrayList timeoutList = null;
            ArrayList otherStatusList = null;
            double successCount = 0;
            double failureCount = 0;
            double timoutCount = 0;
            double unknownFutureCount = 0;
            double otherCount = 0;
            double totalFailureCount = 0;
            // summaryHash stays empty when records existed but none reached a status list, e.g.
            // all had blank statuses or too few fields; every slot is then 0.
            if (summaryHash == null || summaryHash.size() == 0) {
                ArrayList mlist = new ArrayList();
                mlist.add(new Double(0));
                mlist.add(new Double(0));
                mlist.add(new Double(0));
                mlist.add(new Double(0));
                mlist.add(new Double(0));
                if (measureCount > 5) {
                    mlist.add(new Double(0));
                }
                addNewMeasure("Summary", mlist);
                return;
            }
            successList = (ArrayList) summaryHash.get("successActivity");
            failureList = (ArrayList) summaryHash.get("failureActivity");
            unknownFutureList = (ArrayList) summaryHash.get("unknownFutureActivity");
            timeoutList = (ArrayList) summaryHash.get("timeoutActivity");
            otherStatusList = (ArrayList) summaryHash.get("otherActivity");

            if (successList != null && successList.size() > 0) {
                successCount = successList.size();
            }
            if (failureList != null && failureList.size() > 0) {
                failureCount = failureList.size();
            }
            if (timeoutList != null && timeoutList.size() > 0) {
                timoutCount = timeoutList.size();
            }
            if (unknownFutureList != null && unknownFutureList.size() > 0) {
                unknownFutureCount = unknownFutureList.size();
            }
            if (otherStatusList != null && otherStatusList.size() > 0) {
                otherCount = otherStatusList.size();
            }

            ArrayList measurelist = new ArrayList();
            measurelist.add(new Double(successCount));
            measurelist.add(new Double(failureCount));
            measurelist.add(new Double(timoutCount));
            measurelist.add(new Double(unknownFutureCount));
            measurelist.add(new Double(otherCount));

            if (measureCount > 5) {
                if (successCount < 0) {
                    successCount = 0;
                }
                if (failureCount < 0) {
                    failureCount = 0;
                }
                if (timoutCount < 0) {
                    timoutCount = 0;
                }
                if (unknownFutureCount < 0) {
                    unknownFutureCount = 0;
                }
                if (otherCount < 0) {
                    otherCount = 0;
                }
                // Counts are never below zero here, so the total is the plain sum of the five.
                totalFailureCount = successCount + failureCount + timoutCount + unknownFutureCount + otherCount;
                measurelist.add(new Double(totalFailureCount));
            }
            addNewMeasure("Summary", measurelist);
        } catch (Exception exception) {
            // Unlike computeMeasures, failures here are printed to standard error rather than the
            // error file, and they do not reach computeMeasures.
            exception.printStackTrace();
        }
    }
}
