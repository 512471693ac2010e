/*
 * Turns the primary and backup node status strings gathered by collectMetrics into four numeric
 * measures per node. It also keeps each available node's detail list for the _DD class.
 * computeMeasures reads the totalHash entries keyed reportingName+"_Primary" and
 * reportingName+"_Backup". Each is a list of node name, node health, message spool status and
 * config sync status. The private lookup methods map the three statuses to codes, and the
 * resulting list goes to addNewMeasure under the node name. For nodes not reported down, the
 * matching totalDDHash list is copied into ddHash keyed by node name, which freeTest empties.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;

public class SolaceCluNdHlthTest extends SolaceClusterHealthBase{
    
    
    /**
     * Node name to detail list; the value can be null when totalDDHash holds no entry for that
     * node.
     */
    public Hashtable ddHash = new Hashtable();
    
    public SolaceCluNdHlthTest(String[] argv){
        super( argv );
        needAgentlessDD = true;
    }
    
    @Override
    public void computeMeasures(Hashtable configValues){
        try{
            collectMetrics();
            // Replaced only after collectMetrics returns, so nodes from an earlier run do not
            // linger; if collectMetrics throws, the catch below leaves the previous map in place.
            ddHash = new Hashtable();
            ArrayList primary = (ArrayList)totalHash.get(reportingName+"_Primary");
            // Values are read by position, so a list with fewer than four entries throws here, and
            // the outer catch then skips the backup node as well.
            if(primary!=null && primary.size()>0){
                String nodeName = (String)primary.get(0);
                String nodeHealth = (String)primary.get(1);
                String msgSpoolStatus = (String)primary.get(2);
                String configSyncStatus =  (String)primary.get(3);
                // -5 marks a status that could not be mapped; these are overwritten only in the
                // else branch.
                double nodeHealthValue = -5;
                double msgSpoolValue = -5;
                double ConfigSyncValue = -5;
                // A null, blank or "Down" health string counts as unavailable: the measure list is
                // [0, -5, -5, -5] and no detail list is stored, so the detail methods find nothing
                // for this node.
                if(nodeHealth==null || nodeHealth.trim().length()<=0 || nodeHealth.equalsIgnoreCase("Down")){
                    ArrayList list = new ArrayList();
                    list.add(new Double(0));
                    list.add(new Double(-5));
                    list.add(new Double(-5));
                    list.add(new Double(-5));
                    
                    printOut("Info ==>"+nodeName+" MeasureList ==>"+list);
                    
                    addNewMeasure(nodeName, list);
                }else{
                    nodeHealthValue = getNodeHealth(nodeHealth);
                    msgSpoolValue = getNodeMsgSpoolHealth(msgSpoolStatus);
                    ConfigSyncValue = getNodeCfgSyncHealth(configSyncStatus);
                    ArrayList list = new ArrayList();
                    // A first value of 1 marks the node as available; e.g. health
                    // "Primary-Active", spool "Primary-AD-Active" and config "Up" give [1.0, 2.0,
                    // 1.0, 2.0].
                    list.add(new Double(1));
                    list.add(new Double(nodeHealthValue));
                    list.add(new Double(msgSpoolValue));
                    list.add(new Double(ConfigSyncValue));
                    
                    printOut("Info ==>"+nodeName+" MeasureList ==>"+list);
                    
                    addNewMeasure(nodeName, list);
                    ArrayList primaryHealthDDList = (ArrayList)totalDDHash.get(reportingName+"_Primary_DD");
                    printOut("primaryHealthDDList ==>"+primaryHealthDDList);
                    // Stored even when totalDDHash lacks the "_Primary_DD" key; the detail methods
                    // then get null and add no row for this node.
                    ddHash.put(nodeName,primaryHealthDDList);
                    
                }
            }
            // Same steps as for the primary node, using the "_Backup" and "_Backup_DD" keys; if
            // both lists carry the same node name, the backup detail list replaces the primary one
            // in ddHash.
            ArrayList backup = (ArrayList)totalHash.get(reportingName+"_Backup");
            if(backup!=null && backup.size()>0){
                String nodeName = (String)backup.get(0);
                String nodeHealth = (String)backup.get(1);
                String msgSpoolStatus = (String)backup.get(2);
                String configSyncStatus =  (String)backup.get(3);
                double nodeHealthValue = -5;
                double msgSpoolValue = -5;
                double ConfigSyncValue = -5;
                if(nodeHealth==null || nodeHealth.trim().length()<=0 || nodeHealth.equalsIgnoreCase("Down")){
                    ArrayList list = new ArrayList();
                    list.add(new Double(0));
                    list.add(new Double(-5));
                    list.add(new Double(-5));
                    list.add(new Double(-5));
                    
                    printOut("Info ==>"+nodeName+" MeasureList ==>"+list);
                    
                    addNewMeasure(nodeName, list);
                }else{
                    nodeHealthValue = getNodeHealth(nodeHealth);
                    msgSpoolValue = getNodeMsgSpoolHealth(msgSpoolStatus);
                    ConfigSyncValue = getNodeCfgSyncHealth(configSyncStatus);
                    ArrayList list = new ArrayList();
                    list.add(new Double(1));
                    list.add(new Double(nodeHealthValue));
                    list.add(new Double(msgSpoolValue));
                    list.add(new Double(ConfigSyncValue));
                    
                    printOut("Info ==>"+nodeName+" MeasureList ==>"+list);
                    
                    addNewMeasure(nodeName, list);
                    ArrayList backupHealthDD = (ArrayList)totalDDHash.get(reportingName+"_Backup_DD");
                    
                    ddHash.put(nodeName,backupHealthDD);
                    
                }
            }
            printOut("DDHash ==>"+ddHash);
        }catch(Exception e){
            // Errors are only printed; measures already passed to addNewMeasure and entries
            // already put in ddHash stay in effect.
            e.printStackTrace();
        }
    }
    
    /**
     * Trims the string and compares it ignoring case: "Shutdown" and "Down" map to 0, "Degraded"
     * to 1, and the four primary/backup active/standby strings to 2 through 5; any other string
     * stays -5, and a null argument throws on trim, is logged and also gives -5.
     */
    private double getNodeHealth(String node_health){
        double node_health_value = -5;
        try{
            String health = node_health.trim();
            if(health.equalsIgnoreCase("Shutdown")){
                node_health_value = 0;
            }else if(health.equalsIgnoreCase("Down")){
                node_health_value = 0;
            }else if(health.equalsIgnoreCase("Degraded")){
                node_health_value = 1;
            }else if(health.equalsIgnoreCase("Primary-Active")){
                node_health_value = 2;
            }else if(health.equalsIgnoreCase("Primary-StandBy")){
                node_health_value = 3;
            }else if(health.equalsIgnoreCase("Backup-Active")){
                node_health_value = 4;
            }else if(health.equalsIgnoreCase("Backup-StandBy")){
                node_health_value = 5;
            }
        }catch(Exception e){
            node_health_value = -5;
            putErrorMessageToLogfile("Exception occured in getNodeHealth()");
        }
        return node_health_value;
    }
    
    /**
     * Same pattern for the message spool status: "Unknown" is 0, the four primary/backup AD
     * active/standby strings are 1 to 4, anything else -5.
     */
    private double getNodeMsgSpoolHealth(String msg_spool_status){
        double node_msg_spool_value = -5;
        try{
            String health = msg_spool_status.trim();
            if(health.equalsIgnoreCase("Unknown")){
                node_msg_spool_value = 0;
            }else if(health.equalsIgnoreCase("Primary-AD-Active")){
                node_msg_spool_value = 1;
            }else if(health.equalsIgnoreCase("Primary-AD-Standby")){
                node_msg_spool_value = 2;
            }else if(health.equalsIgnoreCase("Backup-AD-Active")){
                node_msg_spool_value = 3;
            }else if(health.equalsIgnoreCase("Backup-AD-Standby")){
                node_msg_spool_value = 4;
            }
        }catch(Exception e){
            node_msg_spool_value = -5;
            putErrorMessageToLogfile("Exception occured in getNodeMsgSpoolHealth()");
        }
        return node_msg_spool_value;
    }
    
    /**
     * Config sync codes are "Down" 0, "Disabled" 1 and "Up" 2; e.g. " up " is trimmed and matched
     * ignoring case to 2, while an unlisted value stays -5.
     */
    private double getNodeCfgSyncHealth(String cfg_sync_status){
        double node_cfg_sync_value = -5;
        try{
            String health = cfg_sync_status.trim();
            if(health.equalsIgnoreCase("Down")){
                node_cfg_sync_value = 0;
            }else if(health.equalsIgnoreCase("Disabled")){
                node_cfg_sync_value = 1;
            }else if(health.equalsIgnoreCase("Up")){
                node_cfg_sync_value = 2;
            }
        }catch(Exception e){
            node_cfg_sync_value = -5;
            putErrorMessageToLogfile("Exception occured in getNodeCfgSyncHealth()");
        }
        return node_cfg_sync_value;
    }
    
    @Override
    public void freeTest(){
        ddHash = new Hashtable();
    }
    
    /**
     * Runs a single measurement pass with an empty configuration table; the command-line arguments
     * go straight to the base constructor.
     */
    public static void main(String args[]){
        new SolaceCluNdHlthTest(args).computeMeasures( new Hashtable() );
    }
    
    
    
}
