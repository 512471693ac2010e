/*
 * Polls a public service status page with jsoup and turns each listed service into a numeric
 * status measure, plus one Summary measure holding counts of scheduled maintenances, resolved
 * incidents and unresolved incidents. Status words are mapped to numbers through the
 * Performance_Values section of eg_zoom.ini, which is reloaded only when the file's modification
 * time advances. The maintenance and incident text is collected into three detail maps keyed
 * "Summary", whose rows are joined with the shared separator; freeTest clears them. A data ini
 * file remembers the last resolved-incident date, so later runs collect only newer incidents.
 */
package unnamed;

import com.eg.IniFile;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.jsoup.Jsoup;

public class ZoomServStatusTest extends GenericTest {

	/**
	 * Set from the Enable_Debug parameter; only when true does writeToFile(String) write anything.
	 */
	private boolean enableDebug = false;

	private String statusURL = "";

	/**
	 * Static, so it is shared by every instance; the constructor fills it only while it is still
	 * empty, which means only the first instance fetches it.
	 */
	private static String fieldSep = new String("");

	private String eGurkha_Folder = EgInstallInfo.getInstallDir();

	/**
	 * Lower-cased severity name (normal, major, minor, critical) to the lower-cased status words
	 * that map to it; it is replaced as a whole on each reload.
	 */
	private Map<String, ArrayList<String>> performanceValues = new HashMap();

	/**
	 * Modification time of eg_zoom.ini as of the last reload, formatted as "yyyy/MM/dd HH:mm:ss";
	 * "none" forces a load on the first call.
	 */
	private String lastWriteTime = "none";

	/**
	 * Parses the maintenance start and end times; computeMeasures sets its time zone from
	 * timezoneMap before every parse.
	 */
	private DateFormat inFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.ENGLISH);

	private EgDateInfo dateInfo = new EgDateInfo();

	/**
	 * Its yyyy-MM-dd output sorts the same way as the dates, so the code can compare dates as
	 * plain strings.
	 */
	private DateFormat ndformat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

	/**
	 * Per-report data ini that stores the next start date for resolved incidents under section
	 * ZoomAPIReport.
	 */
	private String readDataFile = EgInstallInfo.getInstallDir() + "/agent/ZM/" + reportingName + "/ZoomDataFile.ini";

	// Maps to store details for views
	HashMap<String, ArrayList<String>> maintenanceMap = new HashMap<>();

	/**
	 * Rows of title, resolved date, "-" and update text, all under the key "Summary".
	 */
	HashMap<String, ArrayList<String>> resolvedMap = new HashMap<>();

	/**
	 * Rows of title, "-", "-" and update text, all under the key "Summary".
	 */
	HashMap<String, ArrayList<String>> unresolvedMap = new HashMap<>();

	/**
	 * Report name to time zone ID, loaded from the Timezone section of eg_zoom.ini.
	 */
	HashMap<String, String> timezoneMap = new HashMap<String, String>();

	public ZoomServStatusTest(String[] dependsList) {
		super(dependsList);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
		needAgentlessDD = true;
		// A non-empty separator left by an earlier instance is kept.
		if (fieldSep.length() == 0) {
			fieldSep = new EgTesterInfo("agent").getDDSeparator1();
		}

		statusURL = getValueForParam("Status_URL");
		String enable_debug = getValueForParam("Enable_Debug");
		// Any value other than "true" or "yes", ignoring case and surrounding spaces, leaves debug
		// logging off.
		if (enable_debug != null && enable_debug.trim().length() > 0
				&& (enable_debug.trim().equalsIgnoreCase("true") || enable_debug.trim().equalsIgnoreCase("yes"))) {
			enableDebug = true;
		}
	}

	/**
	 * Free the test
	 */
	public void freeTest() {
		// Fresh maps drop the detail rows from the previous run; computeMeasures only appends, so
		// without this call rows would pile up across runs.
		maintenanceMap = new HashMap<>();
		resolvedMap = new HashMap<>();
		unresolvedMap = new HashMap<>();
	}

	public void computeMeasures(Hashtable values) {
		try {
			/** Read and Assign Performance Values from eg_zoom.ini */
			if (isFileModified()) {
				readPerformanceValues();
				readTimezone();
			}

			// A report with no Timezone entry gets America/Los_Angeles, which is also saved to
			// eg_zoom.ini so the next reload finds it.
			if (!timezoneMap.containsKey(reportingName)) {
				timezoneMap.put(reportingName, "America/Los_Angeles");
				writeToFile("Timezone", reportingName, "America/Los_Angeles");
			}
			inFormat.setTimeZone(TimeZone.getTimeZone(timezoneMap.get(reportingName)));

			/** Store service name and service status in this map */
			HashMap<String, Double> statusValues = new HashMap<String, Double>();

			// With no URL nothing is fetched and no measures are added for this run.
			if (statusURL == null || statusURL.length() == 0) {
				logToErrorFile("ERROR", entity,
						"[" + reportingName + "] Please provide valid status url - " + statusURL);
				return;
			}
			// Fetches the page with a 10-second timeout; a network or HTTP failure is caught at
			// the end of the method, and no measures are added.
			org.jsoup.nodes.Document doc = Jsoup.connect(statusURL)
					.userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/35.0.1916.153 Safari/537.36")
					.referrer("https://status.zoom.us").timeout(10000).ignoreContentType(true).get();

			/**
			 * Get service name and service status from component-container class and
			 * convert the status to double value
			 */
			int servicesCount = 0;
			org.jsoup.nodes.Element docBody = doc.body();
			org.jsoup.select.Elements components = docBody.getElementsByClass("component-container");
			if (components != null && !components.isEmpty()) {
				for (Iterator<org.jsoup.nodes.Element> iterator = components.iterator(); iterator.hasNext();) {
					org.jsoup.nodes.Element component = iterator.next();
					// A container with two or more children is a group: child 0 carries the group
					// name, and each child of child 1 is one service. A container with a single
					// child is a standalone service, and its name serves as both the group and the
					// service name.
					if (component.children().size() > 1) {
						String mainName = component.child(0).getElementsByClass("name").text();
						org.jsoup.select.Elements elements = component.child(1).children();
						for (Iterator<org.jsoup.nodes.Element> elementIterator = elements.iterator(); elementIterator
								.hasNext();) {
							org.jsoup.nodes.Element series = elementIterator.next();
							String serviceName = series.getElementsByClass("name").text();
							String serviceStatus = series.text();
							// The status is taken as the last space-separated word of the element
							// text, so "API Operational" yields "Operational".
							serviceStatus = serviceStatus.substring(serviceStatus.lastIndexOf(" ") + 1);
							writeToFile("Status | " + mainName + " | " + serviceName + " | " + serviceStatus);
							// The measure key is group!service; a repeated pair overwrites the
							// earlier status.
							statusValues.put(mainName + "!" + serviceName, getStatus(serviceStatus));
						}
					} else {
						String mainName = component.child(0).getElementsByClass("name").text();
						String serviceName = component.child(0).getElementsByClass("name").text();
						String serviceStatus = component.child(0).text();
						serviceStatus = serviceStatus.substring(serviceStatus.lastIndexOf(" ") + 1);
						writeToFile("Status | " + mainName + " | " + serviceName + " | " + serviceStatus);
						statusValues.put(mainName + "!" + serviceName, getStatus(serviceStatus));
					}
				}
			} else {
				logToErrorFile("ERROR", entity,
						"[" + reportingName
								+ "] Service details are not found. Please check component-container CSS style class is exist or not. - "
								+ components.text());
			}

			org.jsoup.select.Elements scheduledMaintenances = docBody.getElementsByClass("scheduled-maintenance");
			if (scheduledMaintenances != null && !scheduledMaintenances.isEmpty()) {
				// servicesCount ends up as the number of scheduled-maintenance blocks, and it is
				// reported as the second value of the Summary measure.
				servicesCount = scheduledMaintenances.size();
				for (int i = 0; i < servicesCount; i++) {
					String maintTitle = "-", maintType = "-", startTime = "-", endTime = "-";
					org.jsoup.select.Elements scheduleTitle = scheduledMaintenances.get(i)
							.getElementsByClass("incident-title");
					if (scheduleTitle != null && !scheduleTitle.isEmpty()) {
						for (Iterator<org.jsoup.nodes.Element> iterator = scheduleTitle.iterator(); iterator
								.hasNext();) {
							org.jsoup.nodes.Element title = iterator.next();
							// The title element's first child holds the maintenance name and its
							// second child holds the time range.
							maintTitle = title.children().get(0).text();
							String dateTime = title.children().get(1).text();
							if (dateTime != null && dateTime.trim().length() > 0
									&& !dateTime.trim().equalsIgnoreCase("-")) {
								// Removes the zone labels before parsing; the times are read in
								// the zone that was set on inFormat.
								dateTime = dateTime.replace("PDT", "").replace("PST", "").trim();
								String[] dateValues = dateTime.split("-");
								// Only a range that splits into exactly two parts is parsed;
								// otherwise both times stay "-".
								if (dateValues.length > 0 && dateValues.length == 2) {
									String stime = dateValues[0].trim();
									String etime = dateValues[1].trim();
									Date stDate = inFormat.parse(stime);
									startTime = dateInfo.egetDate(stDate);
									// An end part longer than five characters is a full date and
									// time. A shorter one, such as "23:30" from "MMM dd, yyyy
									// 22:00 - 23:30", is read as hour and minute only and then
									// placed on the start date.
									if (etime != null && etime.trim().length() > 0 && etime.trim().length() > 5) {
										Date edDate = inFormat.parse(etime);
										endTime = dateInfo.egetDate(edDate);
									} else {
										Date newDate = new SimpleDateFormat("HH:mm").parse(etime);
										Calendar scal = Calendar.getInstance();
										scal.setTimeZone(inFormat.getTimeZone());
										scal.setTime(stDate);
										scal.set(Calendar.HOUR_OF_DAY, newDate.getHours());
										scal.set(Calendar.MINUTE, newDate.getMinutes());
										endTime = dateInfo.egetDate(scal.getTime());
									}
								}
							}
						}
					} else {
						System.err.println("ZoomServStatusTest-->[" + reportingName
								+ "] Scheduled maintenances title details are not found. Please check incident-title CSS style class is exist or not. - "
								+ scheduleTitle.text());
					}
					String summary = scheduledMaintenances.get(i).getElementsByClass("updates-container").text();
					// Text of 2000 characters or more is cut to its first 1999 characters; the
					// same cap is used for the incident text below.
					if (summary != null && summary.trim().length() >= 2000) {
						summary = summary.substring(0, 1999);
					}
					writeToFile("Maintenance | " + maintTitle + " | " + startTime + " | " + endTime + " | " + summary);
					if (maintenanceMap.containsKey("Summary")) {
						maintenanceMap.get("Summary").add(
								maintTitle + fieldSep + startTime + fieldSep + endTime + fieldSep + summary);
					} else {
						ArrayList<String> list = new ArrayList<>();
						list.add(maintTitle + fieldSep + startTime + fieldSep + endTime + fieldSep + summary);
						maintenanceMap.put("Summary", list);
					}
				}
			} else {
				System.err.println("ZoomServStatusTest-->[" + reportingName
						+ "] Scheduled maintenances details are not found. Please check scheduled-maintenances CSS style class is exist or not. - "
						+ scheduledMaintenances.text());
			}

			Date fromDate = null;
			// Reads the lower date bound for resolved incidents, stored in yyyy-MM-dd form.
			String getFromDate = readDatefromDataIniFile(readDataFile, entity + "_ResolvedIncidents", "ZoomAPIReport",
					false);
			// The stored value is one day after the last resolved incident date written, or two
			// days before today on first use; only incidents dated on or after this date are
			// collected below.
			fromDate = ndformat.parse(getFromDate);

			DateFormat df = new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH);
			String resolveBreak = "";
			int resolvedCount = 0;
			org.jsoup.select.Elements resolvedE = doc.getElementsByClass("status-day");
			for (Iterator<org.jsoup.nodes.Element> iterator = resolvedE.iterator(); iterator.hasNext();) {
				org.jsoup.nodes.Element resolve = iterator.next();
				String resTitle = resolve.getElementsByClass("incident-title").text();
				String resDate = resolve.getElementsByClass("date").text();
				if (resTitle != null && resTitle.trim().length() != 0 && resDate != null
						&& resDate.trim().length() != 0) {
					// Only days on or after fromDate are taken; a day title or date that is empty
					// skips the entry.
					if (!df.parse(resDate).before(fromDate)) {
						// Get the current resolved date
						String currentResolve = ndformat.format(df.parse(resDate));
						// After the loop this holds the date of the last qualifying day in page
						// order, and that is the date stored for the next run.
						resolveBreak = currentResolve;
						org.jsoup.select.Elements divList = resolve.getElementsByClass("update");
						StringBuilder resText = new StringBuilder();
						String newResText = "";
						for (int i = 0; i < divList.size(); i++) {
							String resStrong = divList.get(i).getElementsByTag("Strong").text();
							String resSmall = divList.get(i).getElementsByTag("small").text();
							String resultSpan = divList.get(i).getElementsByTag("span").text();
							if (resultSpan != null && resultSpan.trim().length() >= 2000) {
								resultSpan = resultSpan.substring(0, 1999);
							}
							// Each update is appended as "strong-span-small, ", and the final ", "
							// is removed after the loop.
							resText.append(resStrong).append("-");
							resText.append(resultSpan).append("-");
							resText.append(resSmall).append(", ");
						}
						newResText = resText.toString();
						if (newResText.endsWith(", ")) {
							newResText = newResText.substring(0, newResText.lastIndexOf(", "));
						}
						if (newResText != null && newResText.trim().length() >= 2000) {
							newResText = newResText.substring(0, 1999);
						}
						if (resolvedMap.containsKey("Summary")) {
							resolvedMap.get("Summary").add(resTitle + fieldSep + currentResolve + fieldSep + "-"
									+ fieldSep + newResText);
						} else {
							ArrayList<String> list = new ArrayList<>();
							list.add(resTitle + fieldSep + currentResolve + fieldSep + "-" + fieldSep + newResText);
							resolvedMap.put("Summary", list);
						}
						writeToFile("Resolved Incidents | " + resTitle + " | " + currentResolve + " | " + newResText);
						resolvedCount++;
					}
				}
			}

			// The stored date is updated only when at least one resolved day qualified. The
			// four-argument writeToFile ignores dates of today or later, so the bound can move
			// forward only up to yesterday.
			if (resolveBreak != null && resolveBreak.trim().length() > 0) {
				writeToFile(readDataFile, "ZoomAPIReport", entity + "_ResolvedIncidents", resolveBreak);
			}

			int unresolvedCount = 0;
			org.jsoup.select.Elements unResolvedE = doc.getElementsByClass("unresolved-incident");
			for (Iterator<org.jsoup.nodes.Element> iterator = unResolvedE.iterator(); iterator.hasNext();) {
				org.jsoup.nodes.Element unresolve = iterator.next();
				org.jsoup.select.Elements title = unresolve.getElementsByClass("incident-title");
				if (title != null && title.size() > 0) {
					// The incident title is the text of the first link inside the first
					// incident-title element.
					String unresTitle = title.get(0).getElementsByTag("a").get(0).text();
					StringBuilder unresText = new StringBuilder();
					String newUnresText = "";
					org.jsoup.select.Elements divList = unresolve.getElementsByClass("update");
					for (int i = 0; i < divList.size(); i++) {
						String resStrong = divList.get(i).getElementsByTag("Strong").text();
						String resSmall = divList.get(i).getElementsByTag("small").text();
						String resultSpan = divList.get(i).getElementsByTag("span").text();
						unresText.append(resStrong).append("-");
						unresText.append(resultSpan).append("-");
						unresText.append(resSmall).append(", ");
					}
					newUnresText = unresText.toString();
					if (newUnresText.endsWith(", ")) {
						newUnresText = newUnresText.substring(0, newUnresText.lastIndexOf(", "));
					}
					if (newUnresText != null && newUnresText.trim().length() >= 2000) {
						newUnresText = newUnresText.substring(0, 1999);
					}
					if (unresolvedMap.containsKey("Summary")) {
						unresolvedMap.get("Summary")
								.add(unresTitle + fieldSep + "-" + fieldSep + "-" + fieldSep + newUnresText);
					} else {
						ArrayList<String> list = new ArrayList<>();
						list.add(unresTitle + fieldSep + "-" + fieldSep + "-" + fieldSep + newUnresText);
						unresolvedMap.put("Summary", list);
					}
					writeToFile("Unresolved Incidents | " + unresTitle + " | " + newUnresText);
					unresolvedCount++;
				}
			}

			// Each service measure carries its mapped status first and -5 in each remaining slot;
			// two extra -5 slots are added when measureCount is above 2, so the list length stays
			// equal to the measure count.
			Set<Map.Entry<String, Double>> serviceEntries = statusValues.entrySet();
			for (Map.Entry<String, Double> service : serviceEntries) {
				String serName = service.getKey();
				double serStatus = service.getValue();
				ArrayList<Double> serList = new ArrayList<>();
				serList.add(new Double(serStatus));
				serList.add(new Double(-5.0));
				if (measureCount > 2) {
					serList.add(new Double(-5.0));
					serList.add(new Double(-5.0));
				}
				this.addNewMeasure(serName, serList);
			}

			/** Summary measure with maintenance, resolved and unresolved incident counts */
			ArrayList<Double> serList = new ArrayList<>();
			// Summary puts -5 in the status slot, then the maintenance count, and, when
			// measureCount is above 2, the resolved and unresolved counts.
			serList.add(new Double(-5.0));
			serList.add(new Double(servicesCount));
			if (measureCount > 2) {
				serList.add(new Double(resolvedCount));
				serList.add(new Double(unresolvedCount));
			}
			this.addNewMeasure("Summary", serList);

		} catch (Exception e) {
			// Any failure, including a date parse error, ends the run here, and measures not yet
			// added are skipped for this run.
			logToErrorFile("ERROR", entity, "[" + reportingName + "]Error occured " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Return status value string representation into double value
	 * 
	 * @param status
	 *            Service status
	 * @return Status value in double format
	 */
	private double getStatus(String status) {

		/** If status value mapping details are empty then return 5 - Unknown */
		if (status == null || status.trim().length() <= 0 || performanceValues == null
				|| performanceValues.isEmpty()) {
			return 5;
		}

		/** Compare the status value with ini file values */
		for (Map.Entry<String, ArrayList<String>> str : performanceValues.entrySet()) {
			String key = str.getKey();
			ArrayList<String> values = str.getValue();
			for (String value : values) {

				/** If status value is matched with any Performance_Values then return mapped value */
				if (status.trim().equalsIgnoreCase(value.trim())) {
					if (key.trim().equalsIgnoreCase("Normal")) {
						return 4;
					} else if (key.trim().equalsIgnoreCase("Major")) {
						return 3;
					} else if (key.trim().equalsIgnoreCase("Minor")) {
						return 2;
					} else if (key.trim().equalsIgnoreCase("Critical")) {
						return 1;
					}
				}
			}
		}
		return 5;
	}

	/**
	 * Check whether the eg_zoom.ini file was modified since it was last read.
	 */
	private boolean isFileModified() {
		String filePath = eGurkha_Folder + File.separator + "agent" + File.separator + "config" + File.separator
				+ "eg_zoom.ini";
		File egini = new File(filePath);
		try {
			if (egini.exists()) {
				// The yyyy/MM/dd HH:mm:ss form sorts in time order, so the string comparison below
				// detects a newer file. A change within the same second is not seen.
				String modifiedTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(egini.lastModified());
				if (lastWriteTime == null || lastWriteTime.trim().length() <= 0
						|| lastWriteTime.trim().equalsIgnoreCase("none") || modifiedTime.compareTo(lastWriteTime) > 0) {
					lastWriteTime = modifiedTime;
					return true;
				}
			} else {
				System.err
						.println("ZoomServStatusTest-->[" + reportingName + "] " + egini.getName()
								+ " file not found in " + egini.getAbsolutePath());
			}
		} catch (Exception e) {
			System.err.println("ZoomServStatusTest-->[" + reportingName
					+ "] Error occured while check the last modified date of " + egini.getName() + " file - " + e);
			e.printStackTrace();
		}
		// A missing file or any error returns false, so the maps loaded earlier stay in use.
		return false;
	}

	/**
	 * Read performance values from eg_zoom.ini file
	 */
	private void readPerformanceValues() {
		String filePath = eGurkha_Folder + File.separator + "agent" + File.separator + "config" + File.separator
				+ "eg_zoom.ini";
		IniFile zoomfile = new IniFile(filePath);
		String[] linesUnderSection = zoomfile.getLinesUnderSubject("Performance_Values");
		// The existing map is replaced only when the section has lines; otherwise the old mappings
		// remain.
		if (linesUnderSection != null && linesUnderSection.length > 0) {
			performanceValues = new HashMap();
			for (String line : linesUnderSection) {
				if (line == null || line.trim().length() <= 0 || line.trim().startsWith(";")) {
					continue;
				}
				String[] values = line.trim().split("=");
				// Lines without exactly one "=" are skipped.
				if (values == null || values.length != 2) {
					continue;
				}
				String projectName = values[0].trim();
				String eventValue = values[1].trim();
				if (projectName != null && projectName.trim().length() > 0) {
					// Severity names are stored in lower case, and a repeated name adds to the
					// same list. For example, "Major=degraded" and "major=partial outage" both go
					// under "major".
					projectName = projectName.trim().toLowerCase();
					ArrayList<String> valueList = new ArrayList<String>();
					if (performanceValues.containsKey(projectName)) {
						valueList = performanceValues.get(projectName);
					} else {
						performanceValues.put(projectName, valueList);
					}
					if (eventValue != null && eventValue.trim().length() > 0) {
						eventValue = eventValue.trim().toLowerCase();
						// A comma list such as "Normal=Operational, Up" adds "operational" and
						// "up"; blank entries and duplicates are skipped.
						if(eventValue.contains(",")) {
							String[] evnValueArray = eventValue.split(",");
							if(evnValueArray!=null && evnValueArray.length > 0) {
								for(String val : evnValueArray) {
									if(val!=null && val.trim().length() > 0) {
										val = val.trim().toLowerCase();
										if(!valueList.contains(val)) {
											valueList.add(val);
										}
									}
								}
							}
						}else if (!valueList.contains(eventValue)) {
							valueList.add(eventValue);
						}
					}
				}
			}
		} else {
			System.err.println("ZoomServStatusTest-->[" + reportingName + "] Performance values are not found.");
		}
	}

	/**
	 * Append a debug message to the daily status log file when debugging is enabled.
	 * 
	 * @param message
	 *            Text to log
	 */
	private void writeToFile(String message) {
		if (message == null || message.trim().length() == 0 || !enableDebug)
			return;

		PrintWriter writer = null;
		try {
			// About 2 MB; a daily file larger than this is moved to the .1 name before the next
			// message is written.
			long maxFileSize = 2000000;

			LocalDateTime now = LocalDateTime.now();
			DateTimeFormatter dtf = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
			DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			String logTime = now.format(dtf);
			String MAIN_FOLDER_PATH = eGurkha_Folder + File.separator + "agent" + File.separator + "ZM" + File.separator
					+ reportingName;
			// One log per calendar day, such as ZoomServiceStatus-dd-MM-yyyy.dat, with a single .1
			// overflow file for the same day.
			String FILE_PATH = MAIN_FOLDER_PATH + File.separator + "ZoomServiceStatus-" + sdf.format(new Date())
					+ ".dat";
			String NEW_FILE_PATH = MAIN_FOLDER_PATH + File.separator + "ZoomServiceStatus-" + sdf.format(new Date())
					+ ".1";

			File mainfolder = new File(MAIN_FOLDER_PATH);
			File logfile = new File(FILE_PATH);
			File logFile2 = new File(NEW_FILE_PATH);

			if (!mainfolder.exists()) {
				mainfolder.mkdirs();
			}

			java.util.List<Long> dateList = new ArrayList<>();
			try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(mainfolder.toPath())) {
				Iterator<Path> iterator2 = directoryStream.iterator();
				while (iterator2.hasNext()) {
					File tempFile = iterator2.next().toFile();
					String tempFileName = tempFile.getName();
					// Only .dat names are scanned; their date part is parsed back with the same
					// dd-MM-yyyy pattern used to build them.
					if (tempFileName.startsWith("ZoomServiceStatus-") && tempFileName.endsWith(".dat")) {
						int deviationLength = tempFileName.indexOf("ZoomServiceStatus-") + "ZoomServiceStatus-".length();
						String tempFileTS = tempFileName.substring(deviationLength);
						tempFileTS = tempFileTS.substring(0, tempFileTS.lastIndexOf("."));

						Date tempFileDate = sdf.parse(tempFileTS);
						dateList.add(tempFileDate.getTime());
					}
				}
			}

			Long[] temp = new Long[dateList.size()];
			dateList.toArray(temp);
			// Sorted newest first, so indexes 0 and 1 are the two most recent days. Every older
			// day loses both its .dat and its .1 file.
			Arrays.sort(temp, Collections.reverseOrder());

			// Keep only the two newest days of log files
			for (int i = 0; i < temp.length; i++) {
				if (i >= 2) {
					Path logfilePath2 = Paths.get(mainfolder.getPath() + File.separator + "ZoomServiceStatus-"
							+ sdf.format(new Date(temp[i].longValue())) + ".dat");
					Files.deleteIfExists(logfilePath2);

					try {
						Path logfilePath3 = Paths.get(mainfolder.getPath() + File.separator + "ZoomServiceStatus-"
								+ sdf.format(new Date(temp[i].longValue())) + ".1");
						Files.deleteIfExists(logfilePath3);
					} catch (Exception ex) {
					}
				}
			}

			if (!logfile.exists()) {
				logfile.createNewFile();
			} else if (logfile.length() > maxFileSize) {
				if (logFile2.exists())
					logFile2.delete();
				logfile.renameTo(logFile2);
			}

			writer = new PrintWriter(new FileWriter(logfile, true));
			writer.println(new String(logTime + " - " + message));
			writer.close();
		} catch (Exception ex) {
			System.err.println("ZoomServStatusTest-->[" + reportingName
					+ "] Error occurred while write service status into file - " + ex);
			ex.printStackTrace();
		} finally {
			try {
				writer.close();
			} catch (Exception ex2) {
			}
		}
	}

	/**
	 * Read timezone values from eg_zoom.ini file
	 */
	private void readTimezone() {
		// The map is rebuilt from scratch, so report entries removed from the file disappear here
		// as well.
		timezoneMap = new HashMap();
		String filePath = eGurkha_Folder + File.separator + "agent" + File.separator + "config" + File.separator
				+ "eg_zoom.ini";
		IniFile zoomfile = new IniFile(filePath, true);
		String[] linesUnderSection = zoomfile.getLinesUnderSubject("Timezone");
		if (linesUnderSection != null && linesUnderSection.length > 0) {
			for (String line : linesUnderSection) {
				if (line == null || line.trim().length() <= 0 || line.trim().startsWith(";")) {
					continue;
				}
				// Each non-comment line is read as report name = time zone ID; text after a second
				// "=" is dropped.
				String projectName = line.trim().split("=")[0].trim();
				String timezoneValue = line.trim().split("=")[1].trim();
				timezoneMap.put(projectName, timezoneValue);
			}
		}
	}

	public void writeToFile(String section, String key, String value) {
		String filePath = eGurkha_Folder + File.separator + "agent" + File.separator + "config" + File.separator
				+ "eg_zoom.ini";
		IniFile file = new IniFile(filePath, true);
		// Updates one key in eg_zoom.ini and saves the whole file; computeMeasures uses it to
		// record a default time zone.
		synchronized (filePath) {
			file.setValue(section, key, value);
			file.saveFile();
		}
	}

	public void writeToFile(String path, String section, String key, String value) {
		IniFile file = new IniFile(path, true);
		Date d = new Date();
		// Dates in yyyy-MM-dd form compare as strings, so any value equal to or later than today's
		// date is not saved.
		if (ndformat.format(d).compareTo(value) <= 0)
			return;
		synchronized (path) {
			file.setValue(section, key, value);
			file.saveFile();
		}
	}

	public String readDatefromDataIniFile(String path, String key, String section, boolean flag) {
		String newDate = "";
		File f = new File(path);
		try {
			if (!f.exists()) {
				// Creates the parent folders and an empty file on first use, so the IniFile read
				// below has a file to open.
				f.getParentFile().mkdirs();
				f.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		IniFile file = new IniFile(path);
		String strDate = file.getValue(section, key);

		// A stored date gives the following day. For example, if the last resolved day saved was
		// yesterday, the collection starts from today.
		if (strDate != null && strDate.trim().length() > 0) {
			strDate = strDate.trim();
			synchronized (this) {
				newDate = addDate(strDate, 1);
			}
		} else {
			Date d = new Date();
			String dStr = ndformat.format(d);

			// With no stored date, the result is tomorrow when flag is true, or two days before
			// today otherwise. Only the earlier date passes the today check in the four-argument
			// writeToFile, so a tomorrow value is not saved.
			if (flag) {
				synchronized (this) {
					newDate = addDate(dStr, 1);
				}
			} else {
				synchronized (this) {
					newDate = addDate(dStr, -2);
				}
			}

			writeToFile(path, section, key, newDate);
		}

		return newDate;
	}

	public String addDate(String Date, int days) {
		String newDate2 = "";
		Calendar cal;
		try {
			Date dateFrom = ndformat.parse(Date);
			cal = Calendar.getInstance();
			cal.setTime(dateFrom);
			// Calendar rolls over months and years, so adding 1 to the last day of a month gives
			// the first day of the next month.
			cal.add(Calendar.DATE, days);
			newDate2 = ndformat.format(cal.getTime());

		} catch (Exception e) {
			System.err.println("ZoomServStatusTest-->[" + reportingName
					+ "] Exception occurred while generate report date - " + e);
			e.printStackTrace();
		}
		// Returns an empty string if the input does not parse as yyyy-MM-dd.
		return newDate2;
	}
}
