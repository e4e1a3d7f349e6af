/*
 * Contract between the host and a patrol component. Most calls are parameterless notify* signals
 * saying that one category of data changed. The command calls carry a plain holder object, and
 * eight of them return a CommandResult with a success flag and an error code. setAssignment,
 * dispatchNearbyLwpAlert and setUrgentProofOfLifeTimer return nothing. The nested holders expose
 * public fields only and do no validation, so callers fill every field they need.
 */
package com.nortedor.shared;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public interface IPatrolManager {
    class SetAssignmentData {
        public String UserID;
        public String UserFirstname;
        public String UserLastname;
        public boolean UserHasShift;

        public String GuardroomID;
        public String GuardroomName;

        public boolean CanUnassign;

        public String ShiftID;

        public String DeviceID;
        public String DeviceName;

        public String SiteID;

        /**
         * Shift times are int POSIX values, whereas the other holders use Date fields for their
         * times.
         */
        public int ShiftRealStartPosix;
        public int ShiftStartPosix;
        public int ShiftEndPosix;
    }
    class CommandResult {
        public boolean Success;
        public int ErrorCode;
    }
    class TryUserTaskAssignmentData {
        public long TaskID;
        public String UserID;

        public int Type;
        public String Name;
        public String Category;
        public String Description;

        /**
         * Final and created empty, so callers add steps to this list rather than assign a new one.
         */
        public  final List<TryUserTaskAssignmentTaskStep> TaskSteps = new ArrayList<>();
    }
    class TryUserTaskAssignmentTaskStep {
        public long TaskStepID;
        public int Type;
        public byte[] TypeBuffer;
    }
    class CancelUserTaskProposalData {
        public long TaskID;
        public String UserID;
    }
    class TryStartRoundWithUserData {
        public String RoundID;
        public String CourseID;
        public String UserID;
        public String UserFirstname;
        public String UserLastname;
    }
    class TryFieldCheckAssignmentData {
        public String FieldCheckListGUID;
        public String FieldCheckGUID;

        public String UserID;
        public Date ScheduledTimeUTC;
    }
    class DispatchCertifiedMessageData {
        public String Message;
        public long CertifiedMessageRecipientID;
        public Date ExpirationTime;
    }
    class NotifyVirtualCloseProtectionChangedData {
        public boolean Started;
        public Date StateDate;
    }
    class PttChannelSummonData {
        public String ChannelGuid;
        public String ChannelName;
        public String SummonerName;
    }
    class DispatchNearbyLwpAlertData {
        public String AlertUserID;
        public int AlertType;
        public double AlertGpsLatitude;
        public double AlertGpsLongitude;
        public Date AlertTime;
    }
    class SetUrgentProofOfLifeTimerData {
        public Date StartTime;
        public int DurationSeconds;
        public Date AlertTime;
    }

    public void notifyBoundVehicleDataChange();
    public void notifyParkingVehicleChange();
    public void notifyParkingViolationChange();
    public void notifyTripChanged();
    public void notifyScheduledEventChange();
    public void notifyAssignedOpenEventsChanged();
    public void notifyVisitorChange();
    public void notifyVisitorTagChange();
    /**
     * The three campaign notifications name the changed item by its GUID; the other notify*
     * signals carry no payload.
     */
    public void notifyCampaignOccurrenceChange(String occurrenceGuid);
    public void notifyCampaignElementChange(String elementGuid);
    public void notifyCampaignElementInspectionChange(String elementInspectionGuid);
    public void notifyVisitPermissionChange();
    public void notifyLockChange();
    public void notifyNewMessage();
    public void notifyTrainingSessionChanged();
    public void notifyPlannedVisitChange();
    public void notifyMissionChange();
    public void notifyPersonChange();
    public void notifyPostOrderChange();

    /**
     * Takes only the round ID string, yet unlike the other notify calls it returns a CommandResult
     * that callers should check.
     */
    public CommandResult notifyRoundEnded(String patrolRoundId);
    public CommandResult tryStartRoundWithUser(TryStartRoundWithUserData data);
    public void notifyBunchEventChange();
    public CommandResult tryUserTaskAssigment(TryUserTaskAssignmentData data);
    public CommandResult cancelUserTaskProposal(CancelUserTaskProposalData data);
    /**
     * Takes an Android context in addition to its holder; none of the other command calls does.
     */
    public void setAssignment(Context androidContext, SetAssignmentData data);
    public CommandResult tryFieldCheckAssignment(TryFieldCheckAssignmentData data);
    public CommandResult dispatchCertifiedMessage(DispatchCertifiedMessageData data);
    public CommandResult notifyVirtualCloseProtectionChanged(NotifyVirtualCloseProtectionChangedData data);
    public void dispatchNearbyLwpAlert(DispatchNearbyLwpAlertData data);
    public void setUrgentProofOfLifeTimer(SetUrgentProofOfLifeTimerData data);
    public CommandResult pttChannelSummon(PttChannelSummonData data);

}
