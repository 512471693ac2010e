package unnamed;

import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.XML;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Polls a broker's SEMP interface for bridge counts and reports each count with its maximum and
 * usage percentage as one measure row.
 */
public class SolaceBridgesTest extends GenericTest {

	protected String urlStr = "";
	private String userName = "";
	private String password = "";
	private String portNumber = "";
	private String sysPackage;

	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
	private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);

	private double BYTES_TO_MB = (1024 * 1024);
	private int timeout = 60;

	private URL url;
	private boolean isFirst = true;

	private static final String SOLACE_BRIDGE_COMMAND = "<rpc><show><bridge><bridge-name-pattern>*</bridge-name-pattern></bridge></show></rpc>";

	/**
	 * Constructor of SolaceBridgesTest who initialize the variables methods of
	 * GenericTest.
	 * 
	 * @param args
	 *            is an array of name/value pair in String format.
	 */
	public SolaceBridgesTest(String[] args) {
		super(args);
		userName = getValueForParam("username");
		password = getValueForParam("password");
		portNumber = getValueForParam("port");
		String ssl = getValueForParam("ssl");

		System.out.println(entity + " username ==>" + userName + " password ==>******" + " ssl ==>" + ssl
		        + " port number ==>" + portNumber);

		// constructing the SEMP URL.
		if (ssl != null && (ssl.equalsIgnoreCase("true") || ssl.equalsIgnoreCase("yes"))) {
			// A port of "none" in any case, or a null port, leaves the port out of the URL so the
			// scheme's default port is used.
			if (portNumber != null && !portNumber.equalsIgnoreCase("none")) {
				urlStr = "https://" + targetHost + ":" + portNumber + "/SEMP";
			} else {
				urlStr = "https://" + targetHost + "/SEMP";
			}
		} else {
			if (portNumber != null && !portNumber.equalsIgnoreCase("none")) {
				urlStr = "http://" + targetHost + ":" + portNumber + "/SEMP";
			} else {
				urlStr = "http://" + targetHost + "/SEMP";
			}
		}
	}

	/**
	 * This is the computeMeasures method of SolaceBridgesTest, it sends the show
	 * bridge SEMP request to the http or https server, converts the xml reply to
	 * json form and reads the local, remote, total and remote subscription bridge
	 * counts with their maximums. The counts, maximums and usage percentages are
	 * stored into an arraylist and added as new measures.
	 */
	@Override
	public void computeMeasures(Hashtable dupList) {
		try {

			printOut("URL String ==>" + urlStr + " Solace Bridge CMD ==>" + SOLACE_BRIDGE_COMMAND);

			String xmlDataToProcess = getXMLOutput(urlStr, SOLACE_BRIDGE_COMMAND);
			if (xmlDataToProcess == null || xmlDataToProcess.trim().length() == 0) {
				// The info line is logged only on the first empty reply, so repeated polls do not
				// flood the error file.
				if (isFirst) {
					logToErrorFile("Info", "[" + "SolaceBridgesTest]" + " No bridges details are available for",
					        targetHost);
					isFirst = false;
				}
				return;
			}
			// The null and empty cases were already handled above. This check adds a reply that
			// carries a schema validation error, which is dropped without logging.
			if (xmlDataToProcess == null || xmlDataToProcess.trim().length() <= 0
			        || xmlDataToProcess.contains("schema validation error")) {
				return;
			}
			// converting xml data into json data
			String jsonDataToProcess = XML.toJSONObject(xmlDataToProcess).toString();
			JSONParser js = new JSONParser();
			JSONObject jo = null;
			if (jsonDataToProcess != null && jsonDataToProcess.trim().length() > 0) {
				try {
					jo = (JSONObject) js.parse(jsonDataToProcess);

					JSONObject showObject = getShowJSONObject(jo);

					if (showObject != null) {
						JSONObject bridgeObject = getJSONObjectFromJSONObject(showObject, "bridge");
						// The lookup returns null when bridgeObject is null, because the exception
						// is caught inside the helper, so a reply without "bridge" ends at the
						// null check below.
						JSONObject bridgesObject = getJSONObjectFromJSONObject(bridgeObject, "bridges");

						if (bridgesObject != null) {
							// -5 marks a percentage that could not be computed. It is kept when
							// either the count or the maximum is zero, missing or unparsable,
							// which also avoids dividing by zero.
							double avgLocalPerc = -5;
							double avgRemotePerc = -5;
							double avgTotalPerc = -5;
							double avgTotalRemoteSUbscriptionPerc = -5;
							String num_local_bridges = getValueFromJSONObject(bridgesObject,
							        "num-local-bridges");
							String max_num_local_bridges = getValueFromJSONObject(bridgesObject,
							        "max-num-local-bridges");
							String num_remote_bridges = getValueFromJSONObject(bridgesObject,
							        "num-remote-bridges");
							String max_num_remote_bridges = getValueFromJSONObject(bridgesObject,
							        "max-num-remote-bridges");
							String num_total_bridges = getValueFromJSONObject(bridgesObject,
							        "num-total-bridges");
							String max_num_total_bridges = getValueFromJSONObject(bridgesObject,
							        "max-num-total-bridges");

							String num_total_remote_bridge_subscriptions = getValueFromJSONObject(bridgesObject,
							        "num-total-remote-bridge-subscriptions");
							String max_num_total_remote_bridge_subscriptions = getValueFromJSONObject(bridgesObject,
							        "max-num-total-remote-bridge-subscriptions");

							double v_num_local_bridges = getDoubleValue(num_local_bridges, false);
							double v_max_num_local_bridges = getDoubleValue(max_num_local_bridges, false);
							double v_num_remote_bridges = getDoubleValue(num_remote_bridges, false);
							double v_max_num_remote_bridges = getDoubleValue(max_num_remote_bridges, false);
							double v_num_total_bridges = getDoubleValue(num_total_bridges, false);
							double v_max_num_total_bridges = getDoubleValue(max_num_total_bridges, false);

							double v_num_total_remote_bridge_subscriptions = getDoubleValue(
							        num_total_remote_bridge_subscriptions, false);
							double v_max_num_total_remote_bridge_subscriptions = getDoubleValue(
							        max_num_total_remote_bridge_subscriptions, false);

							if (v_num_local_bridges > 0 && v_max_num_local_bridges > 0) {
								// For example, 3 local bridges with a maximum of 12 gives (3 / 12)
								// * 100 = 25.
								avgLocalPerc = (v_num_local_bridges / v_max_num_local_bridges) * 100;
							}

							if (v_num_remote_bridges > 0 && v_max_num_remote_bridges > 0)
								avgRemotePerc = (v_num_remote_bridges / v_max_num_remote_bridges) * 100;

							if (v_num_total_bridges > 0 && v_max_num_total_bridges > 0)
								avgTotalPerc = (v_num_total_bridges / v_max_num_total_bridges) * 100;

							if (v_num_total_remote_bridge_subscriptions > 0
							        && v_max_num_total_remote_bridge_subscriptions > 0)
								avgTotalRemoteSUbscriptionPerc = (v_num_total_remote_bridge_subscriptions
								        / v_max_num_total_remote_bridge_subscriptions) * 100;

							// The order of this list is the order in which the measures are
							// reported. For each of local, remote, total and remote subscriptions
							// it holds the count, then the maximum, then the percentage.
							ArrayList measureList = new ArrayList();
							measureList.add(new Double(v_num_local_bridges));
							measureList.add(new Double(v_max_num_local_bridges));

							measureList.add(new Double(avgLocalPerc));

							measureList.add(new Double(v_num_remote_bridges));
							measureList.add(new Double(v_max_num_remote_bridges));
							measureList.add(new Double(avgRemotePerc));
							measureList.add(new Double(v_num_total_bridges));

							measureList.add(new Double(v_max_num_total_bridges));
							measureList.add(new Double(avgTotalPerc));

							measureList.add(new Double(v_num_total_remote_bridge_subscriptions));
							measureList.add(new Double(v_max_num_total_remote_bridge_subscriptions));
							measureList.add(new Double(avgTotalRemoteSUbscriptionPerc));

							printOut("measureList" + measureList);
							addNewMeasure(measureList);
						} // bridgesObject closed
					} // showObject closed
				} catch (Exception e) {
					e.printStackTrace();
					logToErrorFile("Exception",
					        "[" + entity + "] Exception occured in computeMeasures() for " + targetHost, e.toString());
				}
			} // jsonDataToProcess closed

		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Exception", "[" + entity + "] Exception occured in computeMeasures() for " + targetHost,
			        e.toString());
		}
	}

	/**
	 * Sends the given SEMP request to the given URL and returns the xml reply.
	 * Returns null when the URL is malformed or no reply arrives within the
	 * timeout.
	 * 
	 * @param strURL
	 *            is the SEMP URL
	 * @param strXML
	 *            is the SEMP request
	 * @return the reply as String
	 */
	protected String getXMLOutput(String strURL, String strXML) {
		String strOutput = "";
		String password = EgCrypt.decrypt(this.password);

		try {
			if (strURL.startsWith("https")) {
				Properties props = System.getProperties();
				// The handler package property is saved so resetHttpProps can put it back later.
				sysPackage = (String) props.get("java.protocol.handler.pkgs");
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
		try {
			url = new URL(strURL);
			CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
			// This replaces the JVM-wide default cookie handler, so every HTTP connection in the
			// process is affected.
			CookieHandler.setDefault(cookieManager);
		} catch (MalformedURLException me) {
			me.printStackTrace();
			return null;
		}
		try {
			// The URL is parsed again here. The earlier parse only served to return null on a
			// malformed URL.
			url = new URL(strURL);
			HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
			if (urlCon instanceof HttpsURLConnection) {
				((HttpsURLConnection) urlCon).setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
			}

			// A backslash in the user name marks a domain user. For that case the process-wide
			// Authenticator is set and the Host header is written out, with the port when the URL
			// has one.
			if (userName.indexOf("\\") >= 0) { // if domain and user name has been provided
				URLConnection.setDefaultAllowUserInteraction(true);
				ReportAuthenticator rpa = new ReportAuthenticator();
				rpa.setCredentials(userName, password);
				Authenticator.setDefault(rpa);
				int port = 0;
				String host = url.getHost();
				port = url.getPort();

				if (port == -1 || port == 0)
					urlCon.setRequestProperty("Host", host);
				else
					urlCon.setRequestProperty("Host", host + ":" + port);
			}
			// The timeout is in seconds, so 60 gives 60000 ms for both connect and read.
			urlCon.setConnectTimeout(timeout * 1000);
			urlCon.setReadTimeout(timeout * 1000);
			urlCon.setRequestProperty("Cache-control", "no-cache");
			urlCon.setRequestProperty("Pragma", "no-cache");
			urlCon.setDoOutput(true);
			urlCon.setDoInput(true);
			urlCon.setRequestProperty("Content-Type", "text/plain");

			urlCon.setRequestMethod("GET");
			// setting user name and password for basic auth.
			if (!userName.equals("none") && !password.equals("none")) {
				Properties props = System.getProperties();
				// When an NTLM domain property exists, credentials go into JVM system properties
				// instead of a Basic header.
				if ((String) props.get("http.auth.ntlm.domain") != null) // this is for ntlm auth.
				{
					props.put("jcifs.smb.client.username", userName);
					props.put("jcifs.smb.client.password", password);
				} else { // this is for basic
					urlCon.setRequestProperty("Authorization", encode(userName, password));
				}
			}

			// The request runs on the helper thread. This thread checks its done flag every 250 ms
			// until the reply arrives or maxTime has passed.
			SolaceTestHelper mh = new SolaceTestHelper(urlCon, strXML);
			long maxTime = timeout * 1000L;
			long timeout1 = 250;
			long wakeup = System.currentTimeMillis();
			System.out.println("helper done ==> " + mh.done);
			// poll the helper thread until it has the reply or the timeout has passed
			while (true) {
				suspendForPeriod(timeout1);
				if (mh.done == true) {
					strOutput = mh.xmlOutputStr;
					break;
				}

				if ((System.currentTimeMillis() - wakeup) < maxTime)
					continue;
				else {

					// On timeout the helper is interrupted and null is returned, so the caller
					// treats the timeout as an empty reply.
					mh.interrupt();
					Thread.yield();
					mh = null;
					return null;
				}
			}
		} catch (Exception e) {
			// Other failures are only printed, and the empty string set at the top is returned.
			System.err.println(e);
		}
		return strOutput;
	}

	/**
	 * Sleeps until the given period has passed even if a sleep wakes early. Each retry sleeps at
	 * least 25 ms, so the total can go a little past the period.
	 */
	private void suspendForPeriod(long Period) {
		long endtime = System.currentTimeMillis() + Period;
		while (Period > 0) {
			if (Period < 25) {
				Period = 25;
			}
			try {
				Thread.sleep(Period);
			} catch (Exception exc) {
			}
			Period = endtime - System.currentTimeMillis();
		}
	}

	/**
	 * resetHttpProps the method is reset the value of java.protocol.handler.pkgs if
	 * it is changed earlier.
	 */
	private void resetHttpProps() {

		try {
			Properties props = System.getProperties();
			if (urlStr.startsWith("https") && sysPackage != null) {
				props.put("java.protocol.handler.pkgs", sysPackage);
			}

		} catch (Exception ee) {
		}
	}

	/**
	 * Description builds the basic authorization header value from the userName
	 * and password
	 * 
	 * @param userName
	 *            is a String and access user
	 * @param passwd
	 *            is a String and has the password of the user
	 * @return the header value as String
	 */
	private String encode(String userName, String passwd) {
		// Line breaks are stripped because an encoder may wrap long output, and a header value
		// must be a single line.
		String encPasswd = com.eg.Base64Coder.encodeString(userName + ":" + passwd).replaceAll("(\\r|\\n|\\r\\n)+", "");
		return "Basic " + encPasswd;
	}

	/**
	 * Description getting the value of the given parameter from the JSONObject and
	 * returns that value, or a dash(-) when it is missing
	 * 
	 * @param jsonObject
	 *            is an org.json.simple.JSONObject
	 * @param parameter
	 *            is a String which has the parameter name
	 * @return value as String
	 */
	protected String getValueFromJSONObject(org.json.simple.JSONObject jsonObject, String parameter) {
		String value = "-";
		try {
			if (jsonObject == null) {
				printOut("jsonObject is  null or empty for the parameter :" + parameter);
				return value;
			}
			// Concatenating with "" turns a missing key into the string "null", which the check
			// below maps to "-".
			value = jsonObject.get(parameter) + "";

			if (value != null && value.trim().length() != 0 && !value.equalsIgnoreCase("null")
			        && !value.equalsIgnoreCase("none")) {
				value = value.trim();
			} else {
				value = "-";
			}
		} catch (Exception e) {
			value = "-";
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * Description getting the JSONObject of the given parameter from the
	 * JSONObject passed as input
	 * 
	 * @param jsonObject
	 *            is an org.json.simple.JSONObject
	 * @param parameter
	 *            is a String which has the parameter name
	 * @return JSONObject
	 */

	protected JSONObject getJSONObjectFromJSONObject(JSONObject jsonObject, String parameter) {

		JSONObject returnjsonObj = null;
		try {

			if (jsonObject == null) {
				returnjsonObj = null;
			}
			// When jsonObject is null, this line throws and the catch returns null, so callers can
			// chain lookups without checking each step.
			returnjsonObj = (JSONObject) jsonObject.get(parameter);

		} catch (Exception e) {
			printOut("Exception in getJSONObjectFromJSONObject method");
		}
		return returnjsonObj;
	}

	/**
	 * Description getting the rpc-reply/rpc/show JSONObject from the JSONObject
	 * passed as input
	 * 
	 * @param jsonObject
	 *            is an org.json.simple.JSONObject
	 * @return JSONObject
	 */

	protected JSONObject getShowJSONObject(JSONObject jsonObject) {

		JSONObject returnObj = null;
		try {
			if (jsonObject == null) {
				returnObj = null;
			}
			JSONObject rpcReplyJSONObject = getJSONObjectFromJSONObject(jsonObject, "rpc-reply");
			JSONObject rpcObject = getJSONObjectFromJSONObject(rpcReplyJSONObject, "rpc");
			JSONObject showObject = getJSONObjectFromJSONObject(rpcObject, "show");

			if (showObject != null) {
				returnObj = showObject;
			} else {
				returnObj = null;
			}

		} catch (Exception e) {
			printOut("Exception in getJSONObjectFromJSONObject method");
		}
		return returnObj;
	}

	public void printOut(String message) {
		System.out.println(" >> [ " + this.entity + " ] : [ " + this.reportingName + " ] : [ " + mySDF.format(new Date())
		        + " ] : >> " + message);
	}

	public void printOut(String message, boolean defaultFlag) {
		if (defaultFlag) {
			System.out.println(" >> [ " + this.entity + " ] : [ " + this.reportingName + " ] : [ "
			        + mySDF.format(new Date()) + " ] : >> " + message);
		}
	}

	/**
	 * Description doing printout the logging of error message
	 * 
	 * @param errMsg
	 *            is a String and has error message which will print into output
	 *            file
	 */
	public void putErrorMessageToLogfile(String errMsg) {
		logToErrorFile("ERROR :", this.reportingName + " : " + this.entity, errMsg);
	}

	public void putInfoMessageToLogfile(String errMsg) {
		logToErrorFile("INFO :", this.reportingName + " : " + this.entity, errMsg);
	}

	public void putWarningMessageToLogfile(String errMsg) {
		logToErrorFile("WARNING :", this.reportingName + " : " + this.entity, errMsg);
	}

	public static void main(String[] args) {
		SolaceBridgesTest sm = new SolaceBridgesTest(args);
		Hashtable ht = new Hashtable();
		sm.computeMeasures(ht);
	}

	/**
	 * Description doing the conversion of the value which passes as a String and
	 * returns the value in Double format
	 * 
	 * @param str
	 *            is a String and has value which will be converted to Double
	 *            format. If it is empty or a dash(-), or cannot be parsed, -5 is
	 *            returned
	 * @param convertToMega
	 *            is a boolean value; when true the value is converted from bytes
	 *            to MB and rounded to 4 digits
	 * @return parsedDouble as double
	 */
	public double getDoubleValue(String str, boolean convertToMega) {
		double parsedDouble = -5;
		try {
			// A null str throws here, and the catch returns -5 and logs an error.
			str = str.trim();
			// A dash or blank value returns -5 without being logged.
			if (str != null && str.trim().length() > 0 && !str.equals("-")) {
				parsedDouble = Double.parseDouble(str);
				if (convertToMega) {
					parsedDouble = parsedDouble / BYTES_TO_MB;
					parsedDouble = roundDouble(parsedDouble, 4);
				}
			}

		} catch (Exception e) {
			parsedDouble = -5;
			putErrorMessageToLogfile("Exception occured in getDoubleValue()");
		}
		return parsedDouble;

	}

	/**
	 * Description returns the second value subtracted from the first one, or -5
	 * when either value or the difference is negative
	 * 
	 * @param first
	 *            and second is a type of double and from that first value should be
	 *            removed second value and returns the same
	 * @return diff as double
	 */
	public double getDiffValue(double first, double second) {
		double diff = -5;
		if (first >= 0.0 && second >= 0.0) {
			diff = first - second;
			if (diff < 0.0) {
				diff = -5;
			}
		}
		return diff;
	}

	/**
	 * Description rounding of the parsedDouble to the given number of digits
	 * 
	 * @param parsedDouble
	 *            is a type of double which is rounded to digits and returns the
	 *            same. If digits is less than or equal to zero then the value is
	 *            converted to a whole number and returns the same
	 * @return doublerounded as double
	 */
	protected double roundDouble(double parsedDouble, int digits) {
		double doublerounded = 0.0;
		try {
			String roundedStr = "";
			if (digits <= 0) {
				roundedStr = "" + (int) (parsedDouble + ((parsedDouble > 0) ? 0.5 : -0.5));
			} else {
				String s = "";
				double c = parsedDouble;
				if (c < 0.0) {
					s += "-";
					c = -c;
				}
				// Adding half of the last kept digit rounds the value half up. For example,
				// 1.23456 with 4 digits becomes 1.23461, which gives "1.2346".
				c += .5 * Math.pow(10.0, -digits);
				if (c > 1.0) {
					int i = (int) c;
					s += i;
					c -= i;
				} else {
					s += "0";
				}
				if (c > 0.0) {
					// Adding 1 keeps leading zeros in the fraction. For example, c = 0.05 with 2
					// digits gives 105, and the substring gives "05".
					String fr = "" + (int) ((c + 1.0) * Math.pow(10.0, digits));
					s += ("." + fr.substring(1));
				}
				String formattedStr = EgDbInfo.formatValue(s);
				if (formattedStr != null && formattedStr.trim().length() != 0) {
					roundedStr = formattedStr;
				} else {
					roundedStr = s;
				}
			}

			// When parsing fails, the catch leaves 0.0 as the result and logs the error.
			Double currentDouble = new Double(roundedStr);
			if (currentDouble.isNaN()) {
				doublerounded = 0.0;
			} else {
				doublerounded = currentDouble.doubleValue();
			}
		} catch (Exception e) {
			logToErrorFile("Exception ",
			        "[" + entity + "] Exception in  roundDouble method :" + e.toString() + "", targetHost);
		}
		return doublerounded;
	}

}
