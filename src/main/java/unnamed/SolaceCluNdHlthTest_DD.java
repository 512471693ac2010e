/*
 * Builds per-node detail rows for node health, message spool and config sync from the ddHash map
 * filled by SolaceCluNdHlthTest.computeMeasures. Each method takes the node name from param7 after
 * its leading "+" and looks up that node's list. It then reads entry 0, 1 or 2 and writes the
 * values into its own slots of a ten-slot "~!~"-separated row, with "-" elsewhere, before calling
 * uploadResults. A lookup only finds a node if computeMeasures has stored it and freeTest has not
 * cleared the map since.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;

public class SolaceCluNdHlthTest_DD extends EgTest_DD {

    boolean uploadStatus = false;
	private SolaceCluNdHlthTest obj = null;

    public SolaceCluNdHlthTest_DD (String test_name){
        super(test_name);
    }

    /**
     * Fills slots 1 to 6 from the six values of entry 0 of the node's list, leaving slots 7 to 10
     * as "-".
     */
    public void Node_health_dd(String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8, String param9, String param10, EgTest eg_obj){
        
        try {
		obj = (SolaceCluNdHlthTest)eg_obj;
		Hashtable ddTable = obj.ddHash;
		String ins_name = "";
		// descriptors arrive prefixed with "+"
		if(param7.startsWith("+")){
		// Without the prefix ins_name stays empty and the lookup normally finds nothing; a null
		// param7 throws at startsWith, is logged, and the upload still runs.
		ins_name = param7.substring(1,param7.length()).trim();
		}
		ArrayList nodeDDList = (ArrayList)ddTable.get(ins_name);
		// A node that is missing, including one computeMeasures treated as down and never stored,
		// returns here before the upload, so the call uploads nothing.
		if(nodeDDList==null || nodeDDList.size()==0) {
			
			return ;
		}
		// An entry with fewer than six values makes one of the gets throw; the catch logs it and
		// the upload runs without a new row.
		ArrayList health = (ArrayList) nodeDDList.get(0);
		if(health!=null && health.size()>0) {
			
			String column1 = ((String) health.get(0)).trim();
			String column2 = ((String) health.get(1)).trim();
			String column3 = ((String) health.get(2)).trim();
			String column4 = ((String) health.get(3)).trim();
			String column5 = ((String) health.get(4)).trim();
			String column6 = ((String) health.get(5)).trim();
				
				addLine(column1+"~!~"+column2+"~!~"+column3+"~!~"+column4+"~!~"+column5+"~!~"+column6+"~!~-~!~-~!~-~!~-");			
		}
	
		} catch (Exception e){
			logToErrorFile("Error", "SolaceCluNdHlthTest_DD"+e.toString());
            e.printStackTrace();
        }
        
        try {
            // the third parameter is not passed on to the upload
            uploadStatus = uploadResults(param1, param2, param4, param5, param6, param7, param8, param9, param10);
            if (uploadStatus){
                return;
            }
        } catch (Exception e){
            e.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
        }
    }

    /**
     * Fills slots 7 and 8 from entry 1; e.g. values "x" and "y" give
     * "-~!~-~!~-~!~-~!~-~!~-~!~x~!~y~!~-~!~-".
     */
    public void Msgspool_status_dd(String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8, String param9, String param10, EgTest eg_obj){
        
         try {
		obj = (SolaceCluNdHlthTest)eg_obj;
		Hashtable ddTable = obj.ddHash;
		String ins_name = "";
		if(param7.startsWith("+")){
		ins_name = param7.substring(1,param7.length()).trim();
		}
		ArrayList nodeDDList = (ArrayList)ddTable.get(ins_name);
		if(nodeDDList==null || nodeDDList.size()==0) {
			
			return ;
		}
		// A node list with a single entry makes get(1) throw; the exception is logged and the
		// upload still runs.
		ArrayList msgSpool = (ArrayList) nodeDDList.get(1);
		if(msgSpool!=null && msgSpool.size()>0) {
			
			String column1 = ((String) msgSpool.get(0)).trim();
			String column2 = ((String) msgSpool.get(1)).trim();
				
				addLine("-~!~-~!~-~!~-~!~-~!~-~!~"+column1+"~!~"+column2+"~!~-~!~-");			
		}
		} catch (Exception e){
			logToErrorFile("Error", "SolaceCluNdHlthTest_DD"+e.toString());
            e.printStackTrace();
        }
        
        try {
            uploadStatus = uploadResults(param1, param2, param4, param5, param6, param7, param8, param9, param10);
            if (uploadStatus){
                return;
            }
        } catch (Exception e){
            e.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
        }
    }

    /**
     * Fills slots 9 and 10 from entry 2, the last two slots, so the row ends with the second value
     * and has no trailing "-".
     */
    public void ConfigSync_status_dd(String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8, String param9, String param10, EgTest eg_obj){
        
         try {
		obj = (SolaceCluNdHlthTest)eg_obj;
		Hashtable ddTable = obj.ddHash;
		String ins_name = "";
		if(param7.startsWith("+")){
		ins_name = param7.substring(1,param7.length()).trim();
		}
		ArrayList nodeDDList = (ArrayList)ddTable.get(ins_name);
		if(nodeDDList==null || nodeDDList.size()==0) {
			
			return ;
		}
		// A node list with fewer than three entries throws on get(2); this is logged and the
		// upload still runs.
		ArrayList configSync = (ArrayList) nodeDDList.get(2);
		if(configSync!=null && configSync.size()>0) {
			
			String column1 = ((String) configSync.get(0)).trim();
			String column2 = ((String) configSync.get(1)).trim();
				
				addLine("-~!~-~!~-~!~-~!~-~!~-~!~-~!~-~!~"+column1+"~!~"+column2);			
		}
		} catch (Exception e){
			logToErrorFile("Error", "SolaceCluNdHlthTest_DD"+e.toString());
            e.printStackTrace();
        }
        
        try {
            uploadStatus = uploadResults(param1, param2, param4, param5, param6, param7, param8, param9, param10);
            if (uploadStatus){
                return;
            }
        } catch (Exception e){
            e.printStackTrace();
            logToErrorFile("Error", "Exception while uploading");
        }
    }
   
    
}
