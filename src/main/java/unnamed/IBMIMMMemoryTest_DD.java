/*
 * Builds one detail line for a row from the lists IBMIMMMemoryTest stores in ddHash, then uploads
 * the results. Status_dd looks up the list by snmpMIB minus its first character and joins its
 * entries with fieldSep. The upload runs whether or not the lookup worked.
 */
package unnamed;

import java.util.ArrayList;

public class IBMIMMMemoryTest_DD extends EgTest_DD
{
    boolean uploadStatus = false;
    private IBMIMMMemoryTest obj = null;

    //Constructor
    public IBMIMMMemoryTest_DD(String ddToken)
    {
    	super(ddToken);
    }

	public void Status_dd(String ddName,String targetHostName,String targetHost,String targetHostPort,String community,String snmpVer,String snmpMIB,String numInList,String timeTaken,String errMsg, EgTest inst)
	{
		try
		{
			obj = (IBMIMMMemoryTest)inst;
			// Drops the first character of snmpMIB, so "#A" looks up "A". An empty snmpMIB throws
			// here, and the catch below handles it.
			ArrayList dynamicList = (ArrayList)obj.ddHash.get(snmpMIB.substring(1, snmpMIB.length()));
			if(dynamicList != null && dynamicList.size() >0){
				StringBuffer dynamic = new StringBuffer();
				for(int i=0;i<dynamicList.size();i++){
					String dynVal = (String)dynamicList.get(i);
					dynamic.append(dynVal+fieldSep);
				}
				String allDynamic = dynamic.toString();
				// Cuts at the last separator, so entries a and b give a, fieldSep, b; a null entry
				// appears as "null".
				addLine(allDynamic.substring(0, allDynamic.lastIndexOf(fieldSep)));
			}
		}
		catch(Exception e){
			logToErrorFile("Error","IBMIMMMemoryTest_DD"+e.toString());
			System.out.println("[IBMIMMMemoryTest_DD] index Exception:"+e.toString());
			e.printStackTrace();
		}
		
		// Uploads the collected results
        try{  
			uploadStatus = uploadResults(ddName,targetHostName,targetHostPort,community,snmpVer,snmpMIB,numInList,timeTaken,errMsg);
            System.out.println("IBMIMMMemoryTest_DD uploadStatus:"+uploadStatus);

            if(uploadStatus == false) {
            }
        } catch (Exception e){
            e.printStackTrace();
            logToErrorFile("Error","Exception while uploading");
        }
    }
}
