/*
 * Holds six public flags that all start true; disableAllEvents turns every one of them off in a
 * single call.
 */
package com.nortedor.mpost.ui2;

public class MPostActivitySettings {
	
	public boolean CanReceiveCertifiedMessage = true;
    public boolean CanDisplayMissionNotifications = true;
    public boolean CanDisplayBreakPopup = true;
    public boolean CanDisplayBreakCard = true;
    public boolean CanDisplayNearbyLwpAlertCard = true;
    public boolean CanReceiveUrgentProofOfLifeTimer = true;
	
	public void disableAllEvents(){

        CanReceiveCertifiedMessage = false;
        CanDisplayMissionNotifications = false;
        CanDisplayBreakPopup = false;
        CanDisplayBreakCard = false;
        CanDisplayNearbyLwpAlertCard = false;
        CanReceiveUrgentProofOfLifeTimer = false;

	}

}
