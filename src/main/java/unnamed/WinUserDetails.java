/*
 * Collects identity details for Windows users logged on to this machine, either for every
 * enumerated session or for one session ID. For each session it takes the user's token, duplicates
 * it, impersonates it on the current thread, reads names and groups that Windows reports for the
 * calling thread's identity, then reverts and closes both token handles. Each user yields a
 * seven-entry list in fixed order: display name, fully qualified DN, SAM-compatible name, user
 * principal name, SID, domain, and groups joined by "#~#", with blank values shown as "-". A
 * failing session is skipped rather than ending the call.
 */
package unnamed;

import com.sun.jna.Pointer;
import com.sun.jna.platform.win32.Advapi32;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.platform.win32.Kernel32Util;
import com.sun.jna.platform.win32.Secur32;
import com.sun.jna.platform.win32.Secur32Util;
import com.sun.jna.platform.win32.WinDef;
import com.sun.jna.platform.win32.WinNT;
import com.sun.jna.platform.win32.Wtsapi32;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.util.ArrayList;

public class WinUserDetails {
    public static ArrayList getAllUserDetails(){
        ArrayList allUserDetails = new ArrayList();
        try{
            PointerByReference ppSessionInfo = new PointerByReference();
            IntByReference pSessionInfoCount = new IntByReference();
            // Called with reserved 0 and version 1 on the local server; on success ppSessionInfo
            // points at a native array that WTSFreeMemory releases after the loop.
            if (CustomWtsapi32.INSTANCE.WTSEnumerateSessions(
                    Wtsapi32.WTS_CURRENT_SERVER_HANDLE,
                    0,
                    1,
                    ppSessionInfo,
                    pSessionInfoCount)) {
                Pointer pSessionInfo = ppSessionInfo.getValue();
                int count = pSessionInfoCount.getValue();
                if(count > 0){
                    CustomWtsapi32.WTS_SESSION_INFO sessionInfo = new CustomWtsapi32.WTS_SESSION_INFO(pSessionInfo);
                    // toArray maps count consecutive WTS_SESSION_INFO structures from the native
                    // buffer, starting at the first one.
                    CustomWtsapi32.WTS_SESSION_INFO[] sessionInfoArray = (CustomWtsapi32.WTS_SESSION_INFO[]) sessionInfo.toArray(pSessionInfoCount.getValue());
                    for (CustomWtsapi32.WTS_SESSION_INFO sessions : sessionInfoArray) {
                        int sessionId = sessions.sessionId;
                        // Session 0 holds services rather than an interactive logon, so it has no
                        // user token to query.
                        if(sessionId == 0){
                            continue;
                        }
                        //get the user access token of each logged-on session
                        WinNT.HANDLEByReference userTokenRef = new WinNT.HANDLEByReference();
                        WinNT.HANDLEByReference dupTokenRef = new WinNT.HANDLEByReference();
                        // WTSQueryUserToken requires the caller to run as LocalSystem with the
                        // SE_TCB_NAME privilege; a failure here skips only this session after
                        // printing the system error text.
                        boolean userTokenBool = CustomWtsapi32.INSTANCE.WTSQueryUserToken(new WinDef.ULONG(sessionId), userTokenRef);
                        if(!userTokenBool){
                            int errorCode = Kernel32.INSTANCE.GetLastError();
                            System.out.println("[WinUserDetails] Error: "+Kernel32Util.formatMessageFromLastErrorCode( errorCode ));
                            continue;
                        }
                        // Makes a primary-token copy with the maximum access the caller can get;
                        // on failure only the original handle is open, so only that one is closed
                        // before skipping.
                        boolean dupTokenBool = Advapi32.INSTANCE.DuplicateTokenEx(userTokenRef.getValue(),
                                0x02000000 /* MAXIMUM_ALLOWED, which jna-platform does not define */,
                                null,
                                WinNT.SECURITY_IMPERSONATION_LEVEL.SecurityAnonymous,
                                WinNT.TOKEN_TYPE.TokenPrimary,
                                dupTokenRef);
                        if(!dupTokenBool){
                            int errorCode = Kernel32.INSTANCE.GetLastError();
                            System.out.println("[WinUserDetails] Error: "+Kernel32Util.formatMessageFromLastErrorCode( errorCode ));

                            if(userTokenRef.getValue() != null)
                                Kernel32.INSTANCE.CloseHandle(userTokenRef.getValue());

                            continue;
                        }
                        // Impersonate user
                        WinNT.HANDLE duplicateToken = dupTokenRef.getValue();
                        // Impersonation is needed because GetUserNameEx and getCurrentUserGroups
                        // report the identity of the calling thread; without it they would
                        // describe the account this process runs as.
                        boolean impersonateUser = Advapi32.INSTANCE.ImpersonateLoggedOnUser(duplicateToken);
                        if(!impersonateUser){
                            int errorCode = Kernel32.INSTANCE.GetLastError();
                            System.out.println("[WinUserDetails] Error: "+Kernel32Util.formatMessageFromLastErrorCode( errorCode ));

                            if(userTokenRef.getValue() != null)
                                Kernel32.INSTANCE.CloseHandle(userTokenRef.getValue());

                            if(dupTokenRef.getValue() != null)
                                Kernel32.INSTANCE.CloseHandle(dupTokenRef.getValue());

                            continue;
                        }
                        try {
                        String name = Secur32Util.getUserNameEx(Secur32.EXTENDED_NAME_FORMAT.NameDisplay);
                        String domainQ = Secur32Util.getUserNameEx(Secur32.EXTENDED_NAME_FORMAT.NameFullyQualifiedDN);
                        String sam = Secur32Util.getUserNameEx(Secur32.EXTENDED_NAME_FORMAT.NameSamCompatible);
                        String cnName = Secur32Util.getUserNameEx(Secur32.EXTENDED_NAME_FORMAT.NameUserPrincipal);

                        //Here used for getting sid and domain
                        Advapi32Util.Account linuxUser = Advapi32Util.getAccountByName(sam);
                        String sid = linuxUser.sidString;
                        String domain = linuxUser.domain;

                        String groups = "";
                        //Get the groups to which the impersonated user belongs
                        Advapi32Util.Account[] accounts = Advapi32Util.getCurrentUserGroups();
                        // Example: groups whose names are A and B give "A#~#B"; no groups leave
                        // the empty string, which becomes "-".
                        for(Advapi32Util.Account groupName : accounts){
                            if (groups.length() == 0)
                                groups = groupName.fqn;
                            else
                                groups = groups+"#~#"+groupName.fqn;
                        }
                        if (groups == null || groups.trim().length() == 0)
                            groups = "-";

                        //replace empty values with -
                        name = getValidString(name);
                        domainQ = getValidString(domainQ);
                        sam = getValidString(sam);
                        cnName = getValidString(cnName);
                        sid = getValidString(sid);
                        domain = getValidString(domain);
                        groups = getValidString(groups);

                        ArrayList userDetails = new ArrayList();
                        userDetails.add(name);
                        userDetails.add(domainQ);
                        userDetails.add(sam);
                        userDetails.add(cnName);
                        userDetails.add(sid);
                        userDetails.add(domain);
                        userDetails.add(groups);
                        allUserDetails.add(userDetails);
                        } catch (Exception e) {
                            // this session is left out; the others are still read
                            e.printStackTrace();
                        } finally {
                        // RevertToSelf is in finally so the thread drops the impersonated identity
                        // even when reading fails; otherwise the next session's calls would run as
                        // this user. Both token handles are closed on every path out of the loop
                        // body.
                        Advapi32.INSTANCE.RevertToSelf();

                        if(userTokenRef.getValue() != null)
                            Kernel32.INSTANCE.CloseHandle(userTokenRef.getValue());

                        if(dupTokenRef.getValue() != null)
                            Kernel32.INSTANCE.CloseHandle(dupTokenRef.getValue());
                        }
                    }
                }
                //release the memory allocated by WTSEnumerateSessions
                CustomWtsapi32.INSTANCE.WTSFreeMemory(pSessionInfo);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // An enumeration failure or an escaping exception returns whatever was gathered so far,
        // which may be an empty list.
        return allUserDetails;
    }
    //get user details using session Id
    public static ArrayList getUserDetails(int sessionId){
        ArrayList userDetails = new ArrayList();
        try{

            // Follows the same steps as one pass of the loop in getAllUserDetails, but session 0
            // and every failure return the empty list rather than skipping.
            if(sessionId == 0){
                return userDetails;
            }

            WinNT.HANDLEByReference userTokenRef = new WinNT.HANDLEByReference();
            WinNT.HANDLEByReference dupTokenRef = new WinNT.HANDLEByReference();
            boolean userTokenBool = CustomWtsapi32.INSTANCE.WTSQueryUserToken(new WinDef.ULONG(sessionId), userTokenRef);
            if(!userTokenBool){
                int errorCode = Kernel32.INSTANCE.GetLastError();
                System.out.println("[WinUserDetails] Error: "+Kernel32Util.formatMessageFromLastErrorCode( errorCode));
                return userDetails;
            }
            boolean dupTokenBool = Advapi32.INSTANCE.DuplicateTokenEx(userTokenRef.getValue(),
                    0x02000000 /* MAXIMUM_ALLOWED, which jna-platform does not define */,
                    null,
                    WinNT.SECURITY_IMPERSONATION_LEVEL.SecurityAnonymous,
                    WinNT.TOKEN_TYPE.TokenPrimary,
                    dupTokenRef);
            if(!dupTokenBool){
                int errorCode = Kernel32.INSTANCE.GetLastError();
                System.out.println("[WinUserDetails] Error: "+Kernel32Util.formatMessageFromLastErrorCode( errorCode ));

                if(userTokenRef.getValue() != null)
                    Kernel32.INSTANCE.CloseHandle(userTokenRef.getValue());

                return userDetails;
            }
            // Impersonate user
            WinNT.HANDLE duplicateToken = dupTokenRef.getValue();
            boolean impersonateUser = Advapi32.INSTANCE.ImpersonateLoggedOnUser(duplicateToken);
            if(!impersonateUser){
                int errorCode = Kernel32.INSTANCE.GetLastError();
                System.out.println("[WinUserDetails] Error: "+Kernel32Util.formatMessageFromLastErrorCode( errorCode ));

                if(userTokenRef.getValue() != null)
                    Kernel32.INSTANCE.CloseHandle(userTokenRef.getValue());

                if(dupTokenRef.getValue() != null)
                    Kernel32.INSTANCE.CloseHandle(dupTokenRef.getValue());

                return userDetails;
            }
            // This try has no catch: after the finally reverts and closes the handles, an
            // exception reaches the outer catch, and since the adds come after every call that can
            // fail, an empty list is returned.
            try {
            String name = Secur32Util.getUserNameEx(Secur32.EXTENDED_NAME_FORMAT.NameDisplay);
            String domainQ = Secur32Util.getUserNameEx(Secur32.EXTENDED_NAME_FORMAT.NameFullyQualifiedDN);
            String sam = Secur32Util.getUserNameEx(Secur32.EXTENDED_NAME_FORMAT.NameSamCompatible);
            String cnName = Secur32Util.getUserNameEx(Secur32.EXTENDED_NAME_FORMAT.NameUserPrincipal);

            //Here used for getting sid and domain
            Advapi32Util.Account currentUser = Advapi32Util.getAccountByName(sam);
            String sid = currentUser.sidString;
            String domain = currentUser.domain;

            String groups = "";
            //Get the groups to which the impersonated user belongs
            Advapi32Util.Account[] accounts = Advapi32Util.getCurrentUserGroups();
            for(Advapi32Util.Account groupName : accounts){
                if (groups.length() == 0)
                    groups = groupName.fqn;
                else
                    groups = groups+"#~#"+groupName.fqn;
            }
            if (groups == null || groups.trim().length() == 0)
                groups = "-";

            //replace empty values with -
            name = getValidString(name);
            domainQ = getValidString(domainQ);
            sam = getValidString(sam);
            cnName = getValidString(cnName);
            sid = getValidString(sid);
            domain = getValidString(domain);
            groups = getValidString(groups);

            userDetails.add(name);
            userDetails.add(domainQ);
            userDetails.add(sam);
            userDetails.add(cnName);
            userDetails.add(sid);
            userDetails.add(domain);
            userDetails.add(groups);
            } finally {

            // Revert the impersonation
            Advapi32.INSTANCE.RevertToSelf();

            if(userTokenRef.getValue() != null)
                Kernel32.INSTANCE.CloseHandle(userTokenRef.getValue());

            if(dupTokenRef.getValue() != null)
                Kernel32.INSTANCE.CloseHandle(dupTokenRef.getValue());
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return userDetails;
    }

    private static String getValidString(String str){
        // Null or blank becomes "-"; any other value comes back trimmed, so " x " gives "x".
        if (str == null || str.trim().length() == 0)
            str = "-";
        return str.trim();
    }

    public static void main(String[] args) {
        // Prints every logged-on user's details for a check from the command line.
        ArrayList allUserDetails = getAllUserDetails();
        System.out.println("All User Details: "+allUserDetails);
    }
}
