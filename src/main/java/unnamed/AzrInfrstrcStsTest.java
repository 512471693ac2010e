/*
 * Reads the public Azure status page and turns it into one row of four measures: the number of
 * status cells showing Good, and the numbers of distinct information, warning and critical entries
 * for the selected regions. The region selection and drill-down flags are only set in freeTest.
 * While the selection is empty, the page is not fetched and no measure is added. computeMeasures
 * calls getAzureInfrstrctrStatusDtls, which scrapes alert banners for explanatory text and region
 * tables for per-service cells. The returned lists are stored in the drill-down tables under
 * reportingName before the counts are added.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AzrInfrstrcStsTest extends AzureARMTestBase {

    /**
     * Drill-down tables keyed by reportingName, each holding the list of detail strings from the
     * latest fetch for that level; freeTest replaces all three with empty tables.
     */
    public Hashtable ddWarningData            = new Hashtable();
    public Hashtable ddCriticalData           = new Hashtable();
    public Hashtable ddInformationData        = new Hashtable();

    /**
     * Keys of the map built by getAzureInfrstrctrStatusDtls; the good count is stored as a String,
     * the other three as ArrayLists of detail strings.
     */
    private static final String CONST_MAP_KEY_COUNT_GOOD             = "CNT_GOOD";
    private static final String CONST_MAP_KEY_DD_CRITICAL            = "CRITICAL";
    private static final String CONST_MAP_KEY_DD_WARNINNG            = "WARNING";
    private static final String CONST_MAP_KEY_DD_INFORMATION         = "INFORMATION";

    private static final String CONST_AZR_SRVCS_STS_URL = "https://status.azure.com/en-us/status";
    /**
     * Warning and information drill-down stay off unless freeTest sees True or Yes; critical
     * drill-down is always kept.
     */
    private boolean enableDDForWarning = false;
    private boolean enableDDForInfrmtn = false;
    /**
     * Set when any region entry is ALL; every region table on the page is then used, whatever
     * slctdRegions holds.
     */
    private boolean isAllRegionsSelected = false;
    /**
     * Upper-cased region names compared with the upper-cased link text of each region table; while
     * empty, the page is not fetched at all.
     */
    private Set     slctdRegions=new HashSet();
    static boolean     isDebugOn =  false;

    @Override
    public void freeTest(){
        ddWarningData         = new Hashtable();
        ddCriticalData        = new Hashtable();
        ddInformationData     = new Hashtable();

        String show_dd_for_warning                = getValueForParam("show_dd_for_warning");
        String show_dd_for_information            = getValueForParam("show_dd_for_information");
        String allowed_regions                    = getValueForParam("regions");

        // A blank or missing parameter leaves the flag as it was (false at first), so an earlier
        // value carries over; any text other than True or Yes turns it off.
        if(show_dd_for_warning != null && show_dd_for_warning.trim().length() > 0){
            if(show_dd_for_warning.equalsIgnoreCase("True") || show_dd_for_warning.equalsIgnoreCase("Yes")){
                enableDDForWarning = true;
            }else{
                enableDDForWarning = false;
            }
        }

        if(show_dd_for_information != null && show_dd_for_information.trim().length() > 0){
            if(show_dd_for_information.equalsIgnoreCase("True") || show_dd_for_information.equalsIgnoreCase("Yes")){
                enableDDForInfrmtn = true;
            }else{
                enableDDForInfrmtn = false;
            }
        }

        // Regions are comma separated and stored trimmed and upper-cased, so " east" is stored as
        // "EAST". An entry of ALL in any case turns on every
        // region.
        if(allowed_regions != null && allowed_regions.trim().length() > 0){
            // A non-blank list replaces the whole selection, while a blank list keeps the previous
            // one.
            isAllRegionsSelected = false;
            slctdRegions = new HashSet();
            StringTokenizer localStringTokenizer = new StringTokenizer(allowed_regions,",");

            while(localStringTokenizer.hasMoreTokens()){
                String  region = localStringTokenizer.nextToken();

                // Whitespace-only tokens, as in "east, ,west", are skipped. ALL itself is also
                // stored in the set, which keeps the set non-empty so the page is fetched.
                if(region != null && region.trim().length() > 0) {
                    if(region.trim().equalsIgnoreCase("ALL"))
                        isAllRegionsSelected = true;

                    slctdRegions.add(region.trim().toUpperCase());
                }
            }

        }
    }

    public AzrInfrstrcStsTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    @Override
    public void computeMeasures(Hashtable params) {
        try {

            if(isDebugOn) {
                System.out.println("Test name [AzrInfrstrcStsTest] -> Entered into computeMeasures method");
                System.out.println("Test name [AzrInfrstrcStsTest] -> param values : " + params);
            }

            // An empty map means either that no region was selected or that the fetch failed; in
            // both cases this run adds no drill-down data and no measure row.
            HashMap azureInfrstrctrStatusDetails  =  getAzureInfrstrctrStatusDtls();

            if(isDebugOn)
                System.out.println("[AzrInfrstrcStsTest] azureInfrstrctrStatusDetails: " + azureInfrstrctrStatusDetails);

            if(azureInfrstrctrStatusDetails != null && azureInfrstrctrStatusDetails.size() > 0) {

                // The fetch puts all four keys together at its end, so a non-empty map has them
                // all. The count travels as a String and is parsed back here.
                int goodCount = azureInfrstrctrStatusDetails.get(CONST_MAP_KEY_COUNT_GOOD) == null ? -5 : Integer.parseInt((String) azureInfrstrctrStatusDetails.get(CONST_MAP_KEY_COUNT_GOOD));
                ArrayList criticalErrDtls = (ArrayList) azureInfrstrctrStatusDetails.get(CONST_MAP_KEY_DD_CRITICAL);
                ArrayList warningErrDtls = (ArrayList) azureInfrstrctrStatusDetails.get(CONST_MAP_KEY_DD_WARNINNG);
                ArrayList infrmtnErrDtls = (ArrayList) azureInfrstrctrStatusDetails.get(CONST_MAP_KEY_DD_INFORMATION);

                // Critical entries are always stored for drill-down, replacing any earlier list
                // under the same reportingName; warning and information lists are stored only when
                // enabled in freeTest.
                ddCriticalData.put(reportingName,criticalErrDtls);

                if(enableDDForWarning)
                    ddWarningData.put(reportingName,warningErrDtls);

                if(enableDDForInfrmtn)
                    ddInformationData.put(reportingName,infrmtnErrDtls);

                // Measure order is good count, information, warning, critical; for example 12 Good
                // cells, no information, one warning and two critical entries give [12.0, 0.0,
                // 1.0, 2.0].
                ArrayList measureList = new ArrayList();

                measureList.add(new Double(goodCount));
                measureList.add(new Double(infrmtnErrDtls.size()));
                measureList.add(new Double(warningErrDtls.size()));
                measureList.add(new Double(criticalErrDtls.size()));

                if(isDebugOn)
                    System.out.println("[AzrInfrstrcStsTest] measureList: " + measureList);

                addNewMeasure(measureList);

                if (isDebugOn) {
                    System.out.println("Test name [AzrInfrstrcStsTest] -> Ended from computeMeasures method");
                }
            }
        } catch (Exception e) {
            // Any failure, such as a count that does not parse, is logged against entity; if it
            // happens before addNewMeasure, the run has no measure row.
            String errorMsg = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("Error", entity, errorMsg);
        }
    }
    /**
     * Scrapes the page in two passes and returns the four-key map, or an empty map when no region
     * is selected or anything throws, because the keys are only put after both passes finish.
     */
    private HashMap getAzureInfrstrctrStatusDtls(){

        if(isDebugOn)
            System.out.println("Test name [AzrInfrstrcStsTest] -> Entered into getAzureStatusDtls method");

        HashMap azureInfrStruStatusDtls = new HashMap();

        try {

            // Alert text accumulated per severity, each paragraph followed by "</br> ". The whole
            // string is appended to every entry of that severity, so all entries of one level
            // carry the same details.
            String crticlDetails = "";
            String warningDetails = "";
            String informationDetails = "";

            // Counts Good cells, not services: a service showing Good in three columns of a
            // selected region adds 3.
            int  goodcount = 0;

            ArrayList warningErrorsList     =   new ArrayList();
            ArrayList crticlErrorsList     =   new ArrayList();
            ArrayList infrmtnErrorsList     =   new ArrayList();

            // The sets drop entries whose service, region, column label and details all match.
            // They are copied to lists at the end, so list order follows HashSet iteration and is
            // unspecified.
            Set wrngSet = new HashSet();
            Set crticlSet = new HashSet();
            Set infrmtnSet = new HashSet();

            if(slctdRegions != null && slctdRegions.size() > 0){

                // maxBodySize(0) lifts Jsoup's body size limit so a large page is read in full; a
                // connection or HTTP failure throws and ends the fetch with an empty map.
                Document doc        =   Jsoup.connect(CONST_AZR_SRVCS_STS_URL).maxBodySize(0).get();
                Elements regionElements = doc != null ? doc.getElementsByClass("region-status-table") : null;
                Elements  outerStatus  = doc == null ? null : doc.getElementsByClass("status-alert");

                // First pass: each status-alert banner adds its paragraph texts to the details
                // string of the severity named in its first paragraph.
                if(outerStatus!=null && outerStatus.size()>0)
                {
                    for(Iterator it = outerStatus.iterator();it.hasNext();)
                    {
                        // the stage taken from the first paragraph applies to all paragraphs of the alert
                        String stage=null;
                        Element e = (Element)it.next();
                        Elements paras=e.select("p");
                        if(paras!=null)
                        {
                            for(int i=0;i<paras.size();i++)
                            {
                                Element p=(Element)paras.get(i);
                                if(p!=null)
                                {
                                    if(i==0)
                                    {
                                        // The severity is the joined text of all span elements in
                                        // the first paragraph. An alert whose first paragraph has
                                        // no span gets an empty stage, and none of its paragraphs
                                        // are kept.
                                        Elements tagSpan=p.select("span");
                                        stage=(tagSpan!=null?tagSpan.text():"");
                                    }
                                    String content	=	p.text();
                                    // Example: take an alert whose first paragraph has a span
                                    // reading Warning and which has two non-blank paragraphs. Both
                                    // paragraph texts are appended to warningDetails, the first
                                    // one including the word Warning itself. Any other stage text
                                    // drops the alert.
                                    if(stage!=null && !stage.trim().equals("")&& content!=null && !content.trim().equals(""))
                                    {
                                        if(stage.trim().equalsIgnoreCase("critical"))
                                        {
                                            crticlDetails	=	crticlDetails+(content!=null&&!content.trim().equals("")?content+"</br> ":"");
                                        }
                                        else if(stage.trim().equalsIgnoreCase("warning"))
                                        {
                                            warningDetails	=	warningDetails+(content!=null&&!content.trim().equals("")?content+"</br> ":"");
                                        }
                                        else if(stage.trim().equalsIgnoreCase("Information"))
                                        {
                                            informationDetails	=	informationDetails+(content!=null&&!content.trim().equals("")?content+"</br> ":"");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Second pass: each region-status-table gives a zone name. Every element in the
                // document carrying that data-zone-name is then gathered, so the matching
                // fixed-status-header can supply the column labels.
                if(regionElements != null && regionElements.size() > 0)  {
                    for(Iterator rgnitr = regionElements.iterator(); rgnitr.hasNext();) {
                        Element regElement = (Element) rgnitr.next();
                        String rgnToChck = regElement.attr("data-zone-name");
                        if(rgnToChck != null && rgnToChck.trim().length() > 0) {

                            ArrayList srvColList = new ArrayList();

                            Elements rgnTblElts = doc != null ? doc.getElementsByAttributeValue("data-zone-name",rgnToChck) : null;

                            Elements rgnColElt= null;
                            Elements servElt = null;

                            if(rgnTblElts != null){

                                // The region checked against the selection is the text of the
                                // first link among those elements, not the data-zone-name value.
                                // If none has a link, first() returns null, and the resulting
                                // exception empties the whole result.
                                Element regNm = rgnTblElts.select("a").first();
                                String region = regNm.text();
                                // Upper-casing here matches the upper-cased entries stored by
                                // freeTest, so "west europe" in the parameter selects a table
                                // whose link reads "West Europe".
                                if(region != null && (isAllRegionsSelected || slctdRegions.contains(region.trim().toUpperCase()))) {

                                    // If several matching elements carry the same class, the last
                                    // one supplies the header cells or the rows.
                                    for (int j = 0; j < rgnTblElts.size(); j++) {

                                        Element fixed_status_header_Element = (Element) rgnTblElts.get(j);

                                        if (fixed_status_header_Element != null) {

                                            if(fixed_status_header_Element.hasClass("fixed-status-header"))
                                                rgnColElt = fixed_status_header_Element.select("th");

                                            if(fixed_status_header_Element.hasClass("region-status-table"))
                                                servElt = fixed_status_header_Element.select("tr");
                                        }
                                    }
                                    // Header cell texts in order: position k labels the k-th td of
                                    // each service row, and position 0 is the service-name column.
                                    if (rgnColElt != null) {

                                        for (int f = 0; f < rgnColElt.size(); f++) {
                                            Element regnEl = (Element) rgnColElt.get(f);

                                            if (regnEl != null) {
                                                srvColList.add(regnEl.text());
                                            }
                                        }
                                    }
                                    if (servElt  != null) {

                                        for (int f = 0; f < servElt.size(); f++) {
                                            Element servElmnt = (Element) servElt.get(f);

                                            // Header and category rows hold no service status and
                                            // are skipped.
                                            if (servElmnt != null && !servElmnt .hasClass("status-table-head") && !servElmnt .hasClass("status-category")) {

                                                String service = null;
                                                // Both indexes advance for every td, blank ones
                                                // included, so a status cell keeps its header
                                                // position even after an empty cell.
                                                int colIdx = 0;
                                                int statusIdx = 0;

                                                Elements statusCol = servElmnt .select("td");
                                                if(statusCol != null){

                                                    for(int s=0; s< statusCol.size(); s++){

                                                        Element statusRgn = (Element)statusCol.get(s);

                                                        if(statusRgn != null) {

                                                            // The first td names the service; every later td is
                                                            // a status cell for the column at the same index.
                                                            if(colIdx == 0) {

                                                                service = statusRgn.text();
                                                                colIdx = colIdx + 1;
                                                                statusIdx = statusIdx + 1;

                                                            } else {

                                                                // Blank cells and status text other than the four
                                                                // listed values are not counted, but they still
                                                                // advance the column index below.
                                                                if(statusRgn.text() != null && statusRgn.text().trim().length() > 0) {

                                                                    if(statusRgn.text().trim().equalsIgnoreCase("Good")) {

                                                                        goodcount = goodcount + 1;

                                                                    } else if (statusRgn.text().trim().equalsIgnoreCase("Critical")) {

                                                                        // Entry format is
                                                                        // service~!~region~!~COLUMN~!~details, with the
                                                                        // column label upper-cased, or empty when the header
                                                                        // has fewer cells than the row. For example, service
                                                                        // S in region R under header H gives S~!~R~!~H~!~
                                                                        // followed by the full critical alert text.
                                                                        crticlSet.add(service+"~!~"+region+"~!~"+(statusIdx < srvColList.size() ? srvColList.get(statusIdx).toString().toUpperCase() : "") +"~!~"+ crticlDetails);

                                                                    } else if (statusRgn.text().trim().equalsIgnoreCase("Warning")) {

                                                                        wrngSet.add(service+"~!~"+region+"~!~"+(statusIdx < srvColList.size() ? srvColList.get(statusIdx).toString().toUpperCase() : "") +"~!~"+ warningDetails);

                                                                    } else if (statusRgn.text().trim().equalsIgnoreCase("Information")) {

                                                                        infrmtnSet.add(service+"~!~"+region+"~!~"+(statusIdx < srvColList.size() ? srvColList.get(statusIdx).toString().toUpperCase() : "") +"~!~"+ informationDetails);
                                                                    }
                                                                }

                                                                colIdx = colIdx + 1;
                                                                statusIdx = statusIdx + 1;
                                                            }
                                                        }
                                                    }

                                                }

                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                }


                crticlErrorsList.addAll(crticlSet);
                warningErrorsList.addAll(wrngSet);
                infrmtnErrorsList.addAll(infrmtnSet);

                // Stored as text and parsed back with Integer.parseInt in computeMeasures.
                azureInfrStruStatusDtls.put(CONST_MAP_KEY_COUNT_GOOD,goodcount+"");
                azureInfrStruStatusDtls.put(CONST_MAP_KEY_DD_CRITICAL,crticlErrorsList);
                azureInfrStruStatusDtls.put(CONST_MAP_KEY_DD_WARNINNG,warningErrorsList);
                azureInfrStruStatusDtls.put(CONST_MAP_KEY_DD_INFORMATION,infrmtnErrorsList);
            }
        }catch (Exception e){
            logToErrorFile("Error","AzrInfrstrcStsTest",EgInstallInfo.getStackTraceAsString(e));
        }

        if(isDebugOn) {
            System.out.println(" Test name [AzrInfrstrcStsTest] -> azureInfrstrctrStatusDetails method return value :" + azureInfrStruStatusDtls);
            System.out.println("Test name [AzrInfrstrcStsTest] -> Ended from getAzureStatusDtls method");
        }
        return azureInfrStruStatusDtls;
    }
}
