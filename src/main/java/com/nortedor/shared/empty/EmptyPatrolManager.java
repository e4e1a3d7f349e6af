/*
 * Inert IPatrolManager: every notify and setter body is empty, and every method returning a
 * CommandResult returns null. Callers must therefore check for null before using a result. It
 * holds no state, so calls may come in any order and instances are interchangeable.
 */
package com.nortedor.shared.empty;

import android.content.Context;

import com.nortedor.shared.IPatrolManager;

public class EmptyPatrolManager implements IPatrolManager {

    /**
     * Returns null rather than a failed result; the summon data is never read.
     */
    @Override
    public CommandResult pttChannelSummon(PttChannelSummonData data) {
        return null;
    }

    @Override
    public CommandResult notifyRoundEnded(String patrolRoundId) {
        return null;
    }

    @Override
    public void notifyLockChange() {

    }

    @Override
    public void notifyNewMessage() {

    }

    @Override
    public void notifyAssignedOpenEventsChanged() {

    }

    @Override
    public void notifyCampaignElementChange(String elementGuid) {

    }

    @Override
    public void notifyCampaignElementInspectionChange(String elementInspectionGuid) {

    }

    @Override
    public void notifyCampaignOccurrenceChange(String occurrenceGuid) {

    }

    @Override
    public void notifyVisitorChange() {

    }

    @Override
    public void notifyVisitorTagChange() {

    }

    @Override
    public void notifyPersonChange() {

    }

    @Override
    public void notifyVisitPermissionChange() {

    }

    @Override
    public void notifyTripChanged() {

    }

    @Override
    public void notifyPostOrderChange() {

    }

    @Override
    public void notifyBoundVehicleDataChange() {

    }

    @Override
    public void notifyMissionChange() {

    }

    @Override
    public void notifyPlannedVisitChange() {

    }

    @Override
    public void notifyScheduledEventChange() {

    }

    @Override
    public void notifyParkingViolationChange() {

    }

    @Override
    public void notifyParkingVehicleChange() {

    }

    @Override
    public void notifyBunchEventChange() {

    }

    /**
     * As with the other CommandResult methods here, null means no outcome, and the data argument
     * is ignored.
     */
    @Override
    public CommandResult notifyVirtualCloseProtectionChanged(NotifyVirtualCloseProtectionChangedData data) {
        return null;
    }

    @Override
    public void notifyTrainingSessionChanged() {

    }

    /**
     * Task, proposal, field-check and round-start attempts all return null, so none is ever
     * accepted or refused.
     */
    @Override
    public CommandResult tryUserTaskAssigment(TryUserTaskAssignmentData data) {
        return null;
    }

    @Override
    public CommandResult cancelUserTaskProposal(CancelUserTaskProposalData data) {
        return null;
    }

    @Override
    public CommandResult tryFieldCheckAssignment(TryFieldCheckAssignmentData data) {
        return null;
    }

    @Override
    public CommandResult tryStartRoundWithUser(TryStartRoundWithUserData data) {
        return null;
    }

    /**
     * Both the Context and the data are ignored, and nothing is stored.
     */
    @Override
    public void setAssignment(Context context, SetAssignmentData data) {

    }

    @Override
    public void dispatchNearbyLwpAlert(DispatchNearbyLwpAlertData data) {

    }

    /**
     * No message is dispatched and null is returned, so the result says nothing about delivery.
     */
    @Override
    public CommandResult dispatchCertifiedMessage(DispatchCertifiedMessageData data) {
        return null;
    }

    /**
     * The timer settings are discarded; compare EmptyValviRoManager, whose matching method also
     * returns null.
     */
    @Override
    public void setUrgentProofOfLifeTimer(SetUrgentProofOfLifeTimerData data) {

    }
}
