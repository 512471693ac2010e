/*
 * Turns the primary and backup node states into four numeric cluster-health measures and keeps the
 * matching state pairs in ddList. computeMeasures first calls collectMetrics, then reads totalHash
 * under reportingName plus "_Primary" and "_Backup", taking the HA, AD and assurance state strings
 * from list indexes 1 to 3. Each family of states is mapped through a fixed set of pair cases to a
 * code, with -5 left when no case sets it. freeTest empties ddList between runs.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;

public class SolaceCluHealthTest extends SolaceClusterHealthBase {
	/**
	 * Holds one two-element list [primary, backup] for each state family whose pair was recorded,
	 * at most three per run.
	 */
	public ArrayList ddList=new ArrayList();
	public SolaceCluHealthTest(String[] args) {
		super(args);
		needAgentlessDD=true;
	}

	@Override
	public void computeMeasures(Hashtable dupList) {
		try{
			collectMetrics();
			// Reassigned on every run so pairs from an earlier run never carry over.
			ddList=new ArrayList();
			ArrayList primaryList=(ArrayList)totalHash.get(reportingName+"_Primary");
			ArrayList backupList=(ArrayList)totalHash.get(reportingName+"_Backup");

			String primaryHAState=null;
			String primaryADState=null;
			String primaryAssuranceState=null;

			String backupHAState=null;
			String backupADState=null;
			String backupAssuranceState=null;
			// Only emptiness is checked, so a list with fewer than four entries throws at get(3);
			// the outer catch then logs it and no measure is added.
			if(primaryList!=null && primaryList.size()>0){
				primaryHAState=(String)primaryList.get(1);
				primaryADState=(String)primaryList.get(2);
				primaryAssuranceState=(String)primaryList.get(3);
			}
			if(backupList!=null && backupList.size()>0){
				backupHAState=(String)backupList.get(1);
				backupADState=(String)backupList.get(2);
				backupAssuranceState=(String)backupList.get(3);
			}
			// -5 stays when no branch sets a value. For example, primary "Primary-StandBy" with
			// backup "Down" gives haState 1 but leaves haHealthStatus at -5.
			double haState=-5;
			double haHealthStatus=-5;
			double adState=-5;
			double assuranceState=-5;
			ArrayList tempDDHolder=new ArrayList();
			ArrayList adDDHolder=new ArrayList();
			ArrayList assuranceDDHolder=new ArrayList();
			// haState counts usable nodes: 2 when both states are up, 1 when only one is, 0 when
			// both are Down or Shutdown, and 3 otherwise.
			if(primaryHAState !=null && primaryHAState.trim().length()>0 && !primaryHAState.equalsIgnoreCase("Down") && !primaryHAState.equalsIgnoreCase("Shutdown")){
				if(backupHAState!=null && backupHAState.trim().length()>0 && !backupHAState.equalsIgnoreCase("Down") && !backupHAState.equalsIgnoreCase("Shutdown")){//pass
					haState=2;
					// Health is 3 for Primary-Active with Backup-StandBy, 2 when the roles are
					// swapped, and 1 for any other pair of up states, such as Primary-Active with
					// Backup-Active.
					if(primaryHAState.equalsIgnoreCase("Primary-Active")&&backupHAState.equalsIgnoreCase("Backup-StandBy")){
						haHealthStatus=3;
					}
					else if(primaryHAState.equalsIgnoreCase("Primary-StandBy")&&backupHAState.equalsIgnoreCase("Backup-Active")){
						haHealthStatus=2;
					}else{
						haHealthStatus=1;
					}
					tempDDHolder.add(primaryHAState);
					tempDDHolder.add(backupHAState);
					ddList.add(tempDDHolder);

				}else{ // fail
					// For example, primary "Degraded" with backup "Shutdown" gives haState 1 and
					// health 1 and records the pair.
					haState=1;
					if(primaryHAState.equalsIgnoreCase("Primary-Active") || primaryHAState.equalsIgnoreCase("Degraded")){
						haHealthStatus=1;
						tempDDHolder.add(primaryHAState);
						tempDDHolder.add(backupHAState);
						ddList.add(tempDDHolder);

					}
				}
			}
			else if(backupHAState!=null && backupHAState.trim().length()>0 && !backupHAState.equalsIgnoreCase("Down") && !backupHAState.equalsIgnoreCase("Shutdown")){//pass
				haState=1;
				if(backupHAState.equalsIgnoreCase("Backup-Active") || backupHAState.equalsIgnoreCase("Degraded")){
					haHealthStatus=1;
					tempDDHolder.add(primaryHAState);
					tempDDHolder.add(backupHAState);
					ddList.add(tempDDHolder);
				}
			}
			else{
				// This branch is reached when both states are null, blank, "Shutdown" or "Down". A null
				// state counts as neither shut down nor down here.
				if(("Shutdown".equalsIgnoreCase(primaryHAState)||"Down".equalsIgnoreCase(primaryHAState)) &&
						("Shutdown".equalsIgnoreCase(backupHAState)||"Down".equalsIgnoreCase(backupHAState))){
					haState=0;
					haHealthStatus=0;
					tempDDHolder.add(primaryHAState);
					tempDDHolder.add(backupHAState);
					ddList.add(tempDDHolder);
				}
				else{
					// For example, a null primary with backup "Down" fails both tests, giving
					// haState 3 and health 4 with no pair recorded.
					haState=3;
					haHealthStatus=4;
				}
			}

			//for AD state
			if("Primary-AD-Active".equalsIgnoreCase(primaryADState) && "Backup-AD-Standby".equalsIgnoreCase(backupADState)){
				// The constant-first comparisons let null states fall through without throwing.
				// Active/standby scores 3, swapped roles 2, pairs with one active node 1, and idle
				// or Unknown pairs 0; any other pair, nulls included, scores 4 and is still
				// recorded.
				adState=3;
				adDDHolder.add(primaryADState);
				adDDHolder.add(backupADState);
				ddList.add(adDDHolder);
			}else if("Primary-AD-Active".equalsIgnoreCase(primaryADState) && "Backup-AD-Active".equalsIgnoreCase(backupADState)){
				adState=1;
				adDDHolder.add(primaryADState);
				adDDHolder.add(backupADState);
				ddList.add(adDDHolder);	
			}else if("Primary-AD-Standby".equalsIgnoreCase(primaryADState) && "Backup-AD-Active".equalsIgnoreCase(backupADState)){
				adState=2;
				adDDHolder.add(primaryADState);
				adDDHolder.add(backupADState);
				ddList.add(adDDHolder);	
			}else if("Primary-AD-Standby".equalsIgnoreCase(primaryADState) && "Backup-AD-Standby".equalsIgnoreCase(backupADState)){
				adState=0;
				adDDHolder.add(primaryADState);
				adDDHolder.add(backupADState);
				ddList.add(adDDHolder);	
			}else if("Primary-AD-Active".equalsIgnoreCase(primaryADState) && "Unknown".equalsIgnoreCase(backupADState)){
				adState=1;
				adDDHolder.add(primaryADState);
				adDDHolder.add(backupADState);
				ddList.add(adDDHolder);	
			}else if("Primary-AD-Standby".equalsIgnoreCase(primaryADState) && "Unknown".equalsIgnoreCase(backupADState)){
				adState=0;
				adDDHolder.add(primaryADState);
				adDDHolder.add(backupADState);
				ddList.add(adDDHolder);	
			}else if("Unknown".equalsIgnoreCase(primaryADState) && "Backup-AD-Active".equalsIgnoreCase(backupADState)){
				adState=1;
				adDDHolder.add(primaryADState);
				adDDHolder.add(backupADState);
				ddList.add(adDDHolder);	
			}else if("Unknown".equalsIgnoreCase(primaryADState) && "Backup-AD-Standby".equalsIgnoreCase(backupADState)){
				adState=0;
				adDDHolder.add(primaryADState);
				adDDHolder.add(backupADState);
				ddList.add(adDDHolder);	
			}else if("Unknown".equalsIgnoreCase(primaryADState) && "Unknown".equalsIgnoreCase(backupADState)){
				adState=0;
				adDDHolder.add(primaryADState);
				adDDHolder.add(backupADState);
				ddList.add(adDDHolder);	
			}
			else{
				adState=4;
				adDDHolder.add(primaryADState);
				adDDHolder.add(backupADState);
				ddList.add(adDDHolder);	
			}


			//For assurance state

			if("Up".equalsIgnoreCase(primaryAssuranceState) && "Up".equalsIgnoreCase(backupAssuranceState)){
				// Both "Up" scores 3, while primary "Up" with any other backup value, null
				// included, scores 2.
				assuranceState=3;
				assuranceDDHolder.add(primaryAssuranceState);
				assuranceDDHolder.add(backupAssuranceState);
				ddList.add(assuranceDDHolder);	

			}else if("Up".equalsIgnoreCase(primaryAssuranceState) && !"Up".equalsIgnoreCase(backupAssuranceState)){
				assuranceState=2;
				assuranceDDHolder.add(primaryAssuranceState);
				assuranceDDHolder.add(backupAssuranceState);
				ddList.add(assuranceDDHolder);	
			}else if("Disabled".equalsIgnoreCase(primaryAssuranceState) && "Disabled".equalsIgnoreCase(backupAssuranceState)){
				assuranceState=1;
				assuranceDDHolder.add(primaryAssuranceState);
				assuranceDDHolder.add(backupAssuranceState);
				ddList.add(assuranceDDHolder);	
			}else if("Down".equalsIgnoreCase(primaryAssuranceState) && "Down".equalsIgnoreCase(backupAssuranceState)){
				assuranceState=0;
				assuranceDDHolder.add(primaryAssuranceState);
				assuranceDDHolder.add(backupAssuranceState);
				ddList.add(assuranceDDHolder);	
			}else{
				// Unlike the AD fallback, an unmatched assurance pair is scored 4 without being
				// added to ddList.
				assuranceState=4;
			}


			// The measure order is fixed: HA state, HA health, AD state, assurance state.
			ArrayList returnList=new ArrayList();
			returnList.add(new Double(haState));
			returnList.add(new Double(haHealthStatus));
			returnList.add(new Double(adState));
			returnList.add(new Double(assuranceState));
			printOut("MeasureList ==>"+returnList);
			addNewMeasure(returnList);
			printOut("DDList ==>"+ddList);
		}catch(Exception e){
			// Only the host is logged, not the exception text, and no measures are added for this
			// run.
			logToErrorFile("Exception", "SolaceCluHealthTest Exception occured in computeMeasures()", targetHost);
		}
	}

	@Override
	public void freeTest(){
		ddList=new ArrayList();
	}
	public static void main(String[] args) {
		// Runs one collection cycle with the command-line name/value arguments and an empty
		// duplicate table.
		SolaceCluHealthTest sclh = new SolaceCluHealthTest(args);
		Hashtable ht = new Hashtable();
		sclh.computeMeasures(ht);
	}

}
