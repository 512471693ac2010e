/*
 * Builds detail rows for three cluster checks and uploads them, using the lists held by the
 * SolaceCluHealthTest passed in. Each method reads one entry of that test's ddList (index 0, 1 or
 * 2). It writes that entry's first two values, trimmed, into its own pair of slots in a six-slot
 * "~!~"-separated row and puts "-" in the other four. Unless ddList is null or empty, it then
 * calls uploadResults. The obj field is reassigned on every call, so the three methods share
 * nothing except the test object handed to them.
 */
package unnamed;

import java.util.ArrayList;

public class SolaceCluHealthTest_DD  extends EgTest_DD {

    /**
     * Overwritten by whichever of the three methods last reached uploadResults.
     */
    boolean uploadStatus = false;
	private SolaceCluHealthTest obj = null;

    public SolaceCluHealthTest_DD (String test_name){
        super(test_name);
    }

    /**
     * Fills slots 1 and 2 from ddList entry 0; for example an entry [" a ", " b "] gives the row
     * "a~!~b~!~-~!~-~!~-~!~-".
     */
    public void Cluster_reduncy_health_dd(String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8, String param9, String param10, EgTest eg_obj){
        
        try {
		obj = (SolaceCluHealthTest)eg_obj;
		ArrayList clusterDDList = obj.ddList;
		// A null or empty ddList returns here, inside the first try, so the upload step below is
		// skipped too and this call produces nothing.
		if(clusterDDList==null || clusterDDList.size()==0) {
			
			return ;
		}
		// An entry with fewer than two values makes get(1) throw; the catch logs it, and the
		// upload still runs without a row from this call.
		ArrayList primary = (ArrayList) clusterDDList.get(0);
		if(primary!=null && primary.size()>0) {
			
			String column1 = ((String) primary.get(0)).trim();
			String column2 = ((String) primary.get(1)).trim();
				
				addLine(column1+"~!~"+column2+"~!~-~!~-~!~-~!~-");			
		}
		} catch (Exception e){
			logToErrorFile("Error", "SolaceCluHealthTest_DD"+e.toString());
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
     * Fills slots 3 and 4 from ddList entry 1, e.g. "-~!~-~!~a~!~b~!~-~!~-"; a ddList with only
     * one entry makes get(1) throw, which is logged before the upload runs.
     */
    public void Cluster_msgspool_status_dd(String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8, String param9, String param10, EgTest eg_obj){
        
        try {
		obj = (SolaceCluHealthTest)eg_obj;
		ArrayList clusterDDList = obj.ddList;
		if(clusterDDList==null || clusterDDList.size()==0) {
			
			return ;
		}
		ArrayList msgSpool = (ArrayList) clusterDDList.get(1);
		if(msgSpool!=null && msgSpool.size()>0) {
			
			String column1 = ((String) msgSpool.get(0)).trim();
			String column2 = ((String) msgSpool.get(1)).trim();
				
				addLine("-~!~-~!~"+column1+"~!~"+column2+"~!~-~!~-");			
		}
		} catch (Exception e){
			logToErrorFile("Error", "SolaceCluHealthTest_DD"+e.toString());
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
     * Fills slots 5 and 6 from ddList entry 2, so the row ends with the second value and has no
     * trailing "-".
     */
    public void Cluster_configSync_status_dd(String param1, String param2, String param3, String param4, String param5, String param6, String param7, String param8, String param9, String param10, EgTest eg_obj){
        
        try {
		obj = (SolaceCluHealthTest)eg_obj;
		ArrayList clusterDDList = obj.ddList;
		if(clusterDDList==null || clusterDDList.size()==0) {
			
			return ;
		}
		// A ddList with fewer than three entries throws here; as in the other methods the
		// exception is logged and the upload still runs.
		ArrayList configSync = (ArrayList) clusterDDList.get(2);
		if(configSync!=null && configSync.size()>0) {
			
			String column1 = ((String) configSync.get(0)).trim();
			String column2 = ((String) configSync.get(1)).trim();
				
				addLine("-~!~-~!~-~!~-~!~"+column1+"~!~"+column2);			
		}
		} catch (Exception e){
			logToErrorFile("Error", "SolaceCluHealthTest_DD"+e.toString());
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
