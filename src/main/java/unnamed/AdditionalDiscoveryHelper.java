/*
 * Detects which virtualization and container runtimes are running on the local host: KVM by
 * scanning the process list for the libvirt daemon on Linux, and Docker, CRI-O and Podman through
 * ContainerUtils.
 */
package unnamed;

import com.eg.apm.ContainerUtils;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class AdditionalDiscoveryHelper
{
	public boolean kvmDiscovery()
	{
		String osName = null;
		boolean kvmRunning = false;

		osName = System.getProperty("os.name").toLowerCase();
		
		String command = "ps -aef | grep 'libvirtd -d'";
		EgUtilities egUtil = EgUtilities.createInstance();
		
		try{
			if(osName.indexOf("linux")>=0)
			{
				/* ---- Verifying kvm daemon is running or not ------- */
				
				ArrayList resArray = egUtil.getCommandOutputLines(command);
				for(int i=0;i<resArray.size();i++)
				{
					String line = (String)resArray.get(i);				
					line=line.trim();
					StringTokenizer sTkr = new StringTokenizer(line);
					sTkr.countTokens();
					sTkr.nextToken(); // user_name
					sTkr.nextToken();
					// The columns of ps -ef are UID, PID, PPID, C, STIME, TTY, TIME and CMD, so
					// the third token is the parent pid and the sixth is the terminal.
					int ppid = Integer.parseInt(sTkr.nextToken());
					sTkr.nextToken();sTkr.nextToken();
					String tty = sTkr.nextToken();
					sTkr.nextToken();sTkr.nextToken();sTkr.nextToken();		
					
					// a daemon is started by init and has no controlling terminal
					if(ppid==1 && tty.trim().equals("?")) 
					{ 
						kvmRunning = true;
						
					}				
					
				}					
					
			}
			
		}catch(Exception ex)
		{
			// A short or non-numeric line ends the whole scan here, and the method returns
			// whatever was found before it.
			System.out.println("Exception Occured in AdditionalDiscoveryHelper.kvmDiscovery():" +ex.toString());
			ex.printStackTrace();
		}
		
		return kvmRunning;
	}
	
	public boolean dockerDiscovery() {
		return ContainerUtils.isDockerDaemonRunning();
	}
	
	public boolean crioDiscovery() {
		return ContainerUtils.isCrioDaemonRunning();
	}
	
	public boolean podmanDiscovery() {
		return ContainerUtils.isPodmanDaemonRunning();
	}
}
