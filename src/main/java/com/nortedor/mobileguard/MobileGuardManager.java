/*
 * Acts as the app's single gateway to the guard server: each request method except keepAlive wraps
 * a short command code and an optional payload in a ServerRequest, runs it on the shared
 * ServerSyncTask, and turns the reply into the IMobileGuardManager result types. Most methods
 * return null or false when getSuccess() is false and otherwise cast getResult(); a few copy a
 * handler's DataStore records field by field into MGE objects. The sync task exists only between
 * start() and stop(), and every request passes whatever m_serverSyncTask holds at that moment. The
 * inner ServerSyncSettingProvider supplies the address to connect to (a stored redirect beats the
 * configured host and port), the server public key read from a raw PEM resource, the identified
 * flag that gates commands, and the map from each code to its handler object. The inner
 * ServerConnectionListener forgets the redirect after a failed connection and clears the
 * identified flag on close, which sends a connection-change broadcast.
 */
package com.nortedor.mobileguard;

import app.codec.ConfigCodec2;
import app.codec.EntryListCodec;
import app.codec.EntryListCodec4;
import app.codec.EntryListCodec5;
import app.codec.EntryListCodec7;
import app.codec.HeaderCodec;
import app.codec.ItemListCodec4;
import app.codec.NestedListCodec;
import app.codec.StringRecordListHandler;
import app.codec.IdListHandler;
import app.codec.LongListCodec2;
import app.codec.IdListCodec2;
import app.codec.NamedRecordListHandler;
import app.codec.OptionListCodec;
import app.codec.SimpleRecordListHandler;
import app.codec.RecordListHandler;
import app.codec.StatusInfo;
import app.codec.StringCodec2;
import app.codec.StringListCodec3;
import app.codec.TableCodec;
import app.util.DataStore;
import android.content.Context;
import android.util.Base64;

import com.nortedor.mobileguard.command.implementation.sccAbandonTrainingSession;
import com.nortedor.mobileguard.command.implementation.sccAbandonTrainingSessionParameters;
import com.nortedor.mobileguard.command.implementation.sccAcknowledgeInstruction;
import com.nortedor.mobileguard.command.implementation.sccAcknowledgeInstructionParameters;
import com.nortedor.mobileguard.command.implementation.sccAcknowledgeUserTrainings;
import com.nortedor.mobileguard.command.implementation.sccAcknowledgeUserTrainingsParameters;
import com.nortedor.mobileguard.command.implementation.sccAddAuditNonComplianceAction;
import com.nortedor.mobileguard.command.implementation.sccAddDeviceToGuardroom;
import com.nortedor.mobileguard.command.implementation.sccAddDeviceToGuardroomParameters;
import com.nortedor.mobileguard.command.implementation.sccAddParkingVehicle;
import com.nortedor.mobileguard.command.implementation.sccAddParkingViolation;
import com.nortedor.mobileguard.command.implementation.sccAddPendingRegistrationRequest;
import com.nortedor.mobileguard.command.implementation.sccAddPendingRegistrationRequestParameters;
import com.nortedor.mobileguard.command.implementation.sccAddPerson;
import com.nortedor.mobileguard.command.implementation.sccAddTag;
import com.nortedor.mobileguard.command.implementation.sccAddTagParameters;
import com.nortedor.mobileguard.command.implementation.sccAssignToGuardroom;
import com.nortedor.mobileguard.command.implementation.sccAssignUser;
import com.nortedor.mobileguard.command.implementation.sccAssignUserParameters;
import com.nortedor.mobileguard.command.implementation.sccAuthenticateParameters;
import com.nortedor.mobileguard.command.implementation.sccAuthenticate_2;
import com.nortedor.mobileguard.command.implementation.sccBunchCheckOutMultiple_2;
import com.nortedor.mobileguard.command.implementation.sccBunchReturnMultiple_2;
import com.nortedor.mobileguard.command.implementation.sccCancelLWAlarm;
import com.nortedor.mobileguard.command.implementation.sccCancelLWAlarmParameters;
import com.nortedor.mobileguard.command.implementation.sccCancelUserTaskProposal;
import com.nortedor.mobileguard.command.implementation.sccCertifiedMessageAnswer;
import com.nortedor.mobileguard.command.implementation.sccCertifiedMessageAnswerParameters;
import com.nortedor.mobileguard.command.implementation.sccCertifiedMessageDelivered;
import com.nortedor.mobileguard.command.implementation.sccCertifiedMessageDeliveredParameters;
import com.nortedor.mobileguard.command.implementation.sccChangePassword;
import com.nortedor.mobileguard.command.implementation.sccChangePasswordParameters;
import com.nortedor.mobileguard.command.implementation.sccCloseAuditNonCompliance;
import com.nortedor.mobileguard.command.implementation.sccCloseAuditNonComplianceParameters;
import com.nortedor.mobileguard.command.implementation.sccCompleteManualMissionTask;
import com.nortedor.mobileguard.command.implementation.sccCompleteManualMissionTaskParameters;
import com.nortedor.mobileguard.command.implementation.sccCreateCourseParameters;
import com.nortedor.mobileguard.command.implementation.sccCreateCourse_2;
import com.nortedor.mobileguard.command.implementation.sccDeclareRoundIncident_4;
import com.nortedor.mobileguard.command.implementation.sccDispatchCertifiedMessage;
import com.nortedor.mobileguard.command.implementation.sccDispatchNearbyLwpAlert;
import com.nortedor.mobileguard.command.implementation.sccEndLWPTest;
import com.nortedor.mobileguard.command.implementation.sccEndLWPTestParameters;
import com.nortedor.mobileguard.command.implementation.sccEndMaterialUse;
import com.nortedor.mobileguard.command.implementation.sccEndMaterialUseParameters;
import com.nortedor.mobileguard.command.implementation.sccEndMission;
import com.nortedor.mobileguard.command.implementation.sccEndMissionParameters;
import com.nortedor.mobileguard.command.implementation.sccEndRound;
import com.nortedor.mobileguard.command.implementation.sccEndRoundParameters;
import com.nortedor.mobileguard.command.implementation.sccEndTask;
import com.nortedor.mobileguard.command.implementation.sccEndTaskParameters;
import com.nortedor.mobileguard.command.implementation.sccEndTaskStep;
import com.nortedor.mobileguard.command.implementation.sccEndTaskStepParameters;
import com.nortedor.mobileguard.command.implementation.sccEndTrainingSession;
import com.nortedor.mobileguard.command.implementation.sccEndTrainingSessionParameters;
import com.nortedor.mobileguard.command.implementation.sccEndUserPause;
import com.nortedor.mobileguard.command.implementation.sccEndUserPauseParameters;
import com.nortedor.mobileguard.command.implementation.sccEndUserPost;
import com.nortedor.mobileguard.command.implementation.sccEndUserPostParameters;
import com.nortedor.mobileguard.command.implementation.sccEndUserShiftParameters;
import com.nortedor.mobileguard.command.implementation.sccEndUserShift_2;
import com.nortedor.mobileguard.command.implementation.sccEndUserTraining;
import com.nortedor.mobileguard.command.implementation.sccEndUserTrainingParameters;
import com.nortedor.mobileguard.command.implementation.sccEndUserTransit;
import com.nortedor.mobileguard.command.implementation.sccEndUserTransitParameters;
import com.nortedor.mobileguard.command.implementation.sccEndUserTrip;
import com.nortedor.mobileguard.command.implementation.sccEndUserTripParameters;
import com.nortedor.mobileguard.command.implementation.sccGetAWSToken;
import com.nortedor.mobileguard.command.implementation.sccGetAWSTokenParameters;
import com.nortedor.mobileguard.command.implementation.sccGetAWSTokenResult;
import com.nortedor.mobileguard.command.implementation.sccGetAcknowledgedInstructions;
import com.nortedor.mobileguard.command.implementation.sccGetAcknowledgedInstructionsParameters;
import com.nortedor.mobileguard.command.implementation.sccGetActivitiesDetails;
import com.nortedor.mobileguard.command.implementation.sccGetActivityClientsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetActivityContractsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetActivityRefData;
import com.nortedor.mobileguard.command.implementation.sccGetAdhocTrainingSessionDetail;
import com.nortedor.mobileguard.command.implementation.sccGetAdhocTrainingSessions;
import com.nortedor.mobileguard.command.implementation.sccGetAeroStripsDetails_2;
import com.nortedor.mobileguard.command.implementation.sccGetAeroStrips_2;
import com.nortedor.mobileguard.command.implementation.sccGetAffiliations;
import com.nortedor.mobileguard.command.implementation.sccGetAffiliationsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetAssignableUsers;
import com.nortedor.mobileguard.command.implementation.sccGetAssignableUsersDetails_2;
import com.nortedor.mobileguard.command.implementation.sccGetAssignedOpenEvents;
import com.nortedor.mobileguard.command.implementation.sccGetAuditChangeRecordsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetAuditMainRefData;
import com.nortedor.mobileguard.command.implementation.sccGetAuditNonComplianceActionsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetAuditNonCompliancesDetails;
import com.nortedor.mobileguard.command.implementation.sccGetAuditors;
import com.nortedor.mobileguard.command.implementation.sccGetAuditorsAssignments;
import com.nortedor.mobileguard.command.implementation.sccGetAudits;
import com.nortedor.mobileguard.command.implementation.sccGetAuditsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetBoundVehicleData;
import com.nortedor.mobileguard.command.implementation.sccGetBreakAllowancesDetails;
import com.nortedor.mobileguard.command.implementation.sccGetBreakBucketTemplatesDetails;
import com.nortedor.mobileguard.command.implementation.sccGetBreakTemplates;
import com.nortedor.mobileguard.command.implementation.sccGetBreakTemplatesDetails;
import com.nortedor.mobileguard.command.implementation.sccGetBunches;
import com.nortedor.mobileguard.command.implementation.sccGetBunchesDetails;
import com.nortedor.mobileguard.command.implementation.sccGetBunchesEvents;
import com.nortedor.mobileguard.command.implementation.sccGetCampaignAttributesDetails;
import com.nortedor.mobileguard.command.implementation.sccGetCampaignCategoriesDetails;
import com.nortedor.mobileguard.command.implementation.sccGetCampaignElementInspectionsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetCampaignElements;
import com.nortedor.mobileguard.command.implementation.sccGetCampaignElementsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetCampaignElementsDetailsParameters;
import com.nortedor.mobileguard.command.implementation.sccGetCampaignIconDetails;
import com.nortedor.mobileguard.command.implementation.sccGetCampaignOccurrences;
import com.nortedor.mobileguard.command.implementation.sccGetCampaignOccurrencesDetails;
import com.nortedor.mobileguard.command.implementation.sccGetCampaignOccurrencesDetailsParameters;
import com.nortedor.mobileguard.command.implementation.sccGetCampaignRefData;
import com.nortedor.mobileguard.command.implementation.sccGetCampaignsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetCompanyUsers;
import com.nortedor.mobileguard.command.implementation.sccGetCompanyUsersDetails;
import com.nortedor.mobileguard.command.implementation.sccGetCourseDetail_2;
import com.nortedor.mobileguard.command.implementation.sccGetCoursesDetails;
import com.nortedor.mobileguard.command.implementation.sccGetCourses_2;
import com.nortedor.mobileguard.command.implementation.sccGetCurrentLWPTimer;
import com.nortedor.mobileguard.command.implementation.sccGetCustomListDetail;
import com.nortedor.mobileguard.command.implementation.sccGetCustomLists;
import com.nortedor.mobileguard.command.implementation.sccGetCustomListsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetCustomerBadgeData;
import com.nortedor.mobileguard.command.implementation.sccGetDeviceLWPSettings;
import com.nortedor.mobileguard.command.implementation.sccGetDeviceSettings;
import com.nortedor.mobileguard.command.implementation.sccGetDueReportRules;
import com.nortedor.mobileguard.command.implementation.sccGetDutyStationRestrictionUsers;
import com.nortedor.mobileguard.command.implementation.sccGetDutyStationRestrictionUsersDetails;
import com.nortedor.mobileguard.command.implementation.sccGetDutyStationRestrictionsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetEventDetail;
import com.nortedor.mobileguard.command.implementation.sccGetEventOccurrenceDetail;
import com.nortedor.mobileguard.command.implementation.sccGetEvents;
import com.nortedor.mobileguard.command.implementation.sccGetEventsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetFieldCheckListDetail;
import com.nortedor.mobileguard.command.implementation.sccGetFieldCheckLists;
import com.nortedor.mobileguard.command.implementation.sccGetFieldCheckListsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetFleetVehicles;
import com.nortedor.mobileguard.command.implementation.sccGetGdprPolicyDetail;
import com.nortedor.mobileguard.command.implementation.sccGetGdprPolicyDetailParameters;
import com.nortedor.mobileguard.command.implementation.sccGetGuardroomMaterials;
import com.nortedor.mobileguard.command.implementation.sccGetGuardroomMaterialsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetHierarchyLevelsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetHierarchyLevelsDetailsParameters;
import com.nortedor.mobileguard.command.implementation.sccGetHierarchyNodes;
import com.nortedor.mobileguard.command.implementation.sccGetHierarchyNodesDetails;
import com.nortedor.mobileguard.command.implementation.sccGetHierarchyNodesDetailsParameters;
import com.nortedor.mobileguard.command.implementation.sccGetInitialMessages;
import com.nortedor.mobileguard.command.implementation.sccGetInstructionDetail;
import com.nortedor.mobileguard.command.implementation.sccGetInstructions;
import com.nortedor.mobileguard.command.implementation.sccGetInstructionsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetLanguagesDetails;
import com.nortedor.mobileguard.command.implementation.sccGetLatestUserMessages;
import com.nortedor.mobileguard.command.implementation.sccGetLocks;
import com.nortedor.mobileguard.command.implementation.sccGetLocksDetails;
import com.nortedor.mobileguard.command.implementation.sccGetMailableUsers;
import com.nortedor.mobileguard.command.implementation.sccGetMailableUsersDetails;
import com.nortedor.mobileguard.command.implementation.sccGetMailableUsers_2;
import com.nortedor.mobileguard.command.implementation.sccGetMapElements;
import com.nortedor.mobileguard.command.implementation.sccGetMapElementsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetMaps;
import com.nortedor.mobileguard.command.implementation.sccGetMapsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetMaterialStrips;
import com.nortedor.mobileguard.command.implementation.sccGetMaterialStripsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetMissionOccurrencesDetails;
import com.nortedor.mobileguard.command.implementation.sccGetMissionRefData;
import com.nortedor.mobileguard.command.implementation.sccGetMissionTaskOccurrencesDetails;
import com.nortedor.mobileguard.command.implementation.sccGetMissionTaskTemplatesDetails;
import com.nortedor.mobileguard.command.implementation.sccGetMissionTemplatesDetails;
import com.nortedor.mobileguard.command.implementation.sccGetNewPostOrders;
import com.nortedor.mobileguard.command.implementation.sccGetNonComplianceTopicDetail;
import com.nortedor.mobileguard.command.implementation.sccGetNonComplianceTopics;
import com.nortedor.mobileguard.command.implementation.sccGetNonComplianceTopicsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetOpenEvents_2;
import com.nortedor.mobileguard.command.implementation.sccGetParameters;
import com.nortedor.mobileguard.command.implementation.sccGetParkingRules;
import com.nortedor.mobileguard.command.implementation.sccGetParkingVehicles;
import com.nortedor.mobileguard.command.implementation.sccGetParkingViolationSanctionsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetParkingViolationTypeGroupsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetParkingViolations;
import com.nortedor.mobileguard.command.implementation.sccGetParkingViolationsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetPersons;
import com.nortedor.mobileguard.command.implementation.sccGetPersonsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetPlannedVisits;
import com.nortedor.mobileguard.command.implementation.sccGetPlannedVisitsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetPreviousVisitData;
import com.nortedor.mobileguard.command.implementation.sccGetPreviousVisitDataParameters;
import com.nortedor.mobileguard.command.implementation.sccGetPropertiesDetails;
import com.nortedor.mobileguard.command.implementation.sccGetPttAccessKey;
import com.nortedor.mobileguard.command.implementation.sccGetPttChannelHistory;
import com.nortedor.mobileguard.command.implementation.sccGetRoles;
import com.nortedor.mobileguard.command.implementation.sccGetRolesDetails;
import com.nortedor.mobileguard.command.implementation.sccGetRoundIncidentDetail;
import com.nortedor.mobileguard.command.implementation.sccGetRoundIncidentsDetails_2;
import com.nortedor.mobileguard.command.implementation.sccGetRoundIncidents_2;
import com.nortedor.mobileguard.command.implementation.sccGetScheduledEvents;
import com.nortedor.mobileguard.command.implementation.sccGetScheduledEventsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetScheduledEventsDetailsParameters;
import com.nortedor.mobileguard.command.implementation.sccGetScheduledEventsParameters;
import com.nortedor.mobileguard.command.implementation.sccGetScheduledFieldChecks;
import com.nortedor.mobileguard.command.implementation.sccGetSiteTags;
import com.nortedor.mobileguard.command.implementation.sccGetSiteTagsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetTagDetails;
import com.nortedor.mobileguard.command.implementation.sccGetTagDetailsParameters;
import com.nortedor.mobileguard.command.implementation.sccGetTrainings;
import com.nortedor.mobileguard.command.implementation.sccGetTrainingsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetTransitDestinations;
import com.nortedor.mobileguard.command.implementation.sccGetTransitDestinationsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetTranslationSetDetail;
import com.nortedor.mobileguard.command.implementation.sccGetTranslationSetDetailParameters;
import com.nortedor.mobileguard.command.implementation.sccGetTranslationSets;
import com.nortedor.mobileguard.command.implementation.sccGetUnreadMessages;
import com.nortedor.mobileguard.command.implementation.sccGetUnreadMessagesDetailsParameters;
import com.nortedor.mobileguard.command.implementation.sccGetUnreadMessagesDetails_2;
import com.nortedor.mobileguard.command.implementation.sccGetUserActionLogs;
import com.nortedor.mobileguard.command.implementation.sccGetUserByTagReference;
import com.nortedor.mobileguard.command.implementation.sccGetUserMessagesDetails_2;
import com.nortedor.mobileguard.command.implementation.sccGetUserMissionOccurrences;
import com.nortedor.mobileguard.command.implementation.sccGetUserPttChannels;
import com.nortedor.mobileguard.command.implementation.sccGetUserRights;
import com.nortedor.mobileguard.command.implementation.sccGetUserSiteTags;
import com.nortedor.mobileguard.command.implementation.sccGetUserTrip;
import com.nortedor.mobileguard.command.implementation.sccGetUserTripDetail;
import com.nortedor.mobileguard.command.implementation.sccGetVendorsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetVirtualCloseProtectionStatus;
import com.nortedor.mobileguard.command.implementation.sccGetVisitPermissions;
import com.nortedor.mobileguard.command.implementation.sccGetVisitTypes;
import com.nortedor.mobileguard.command.implementation.sccGetVisitTypesDetails;
import com.nortedor.mobileguard.command.implementation.sccGetVisitorTags;
import com.nortedor.mobileguard.command.implementation.sccGetVisitorTagsDetails;
import com.nortedor.mobileguard.command.implementation.sccGetVisitors;
import com.nortedor.mobileguard.command.implementation.sccGetVisitorsDetails;
import com.nortedor.mobileguard.command.implementation.sccHttpPost;
import com.nortedor.mobileguard.command.implementation.sccHttpPostParameters;
import com.nortedor.mobileguard.command.implementation.sccIdentify;
import com.nortedor.mobileguard.command.implementation.sccKeepAlive;
import com.nortedor.mobileguard.command.implementation.sccLWAcknowlegment;
import com.nortedor.mobileguard.command.implementation.sccLockInstall;
import com.nortedor.mobileguard.command.implementation.sccLockInstallParameters;
import com.nortedor.mobileguard.command.implementation.sccLockRemove;
import com.nortedor.mobileguard.command.implementation.sccLockRemoveParameters;
import com.nortedor.mobileguard.command.implementation.sccMessageDeleted;
import com.nortedor.mobileguard.command.implementation.sccMessageDeletedParameters;
import com.nortedor.mobileguard.command.implementation.sccMessageRead;
import com.nortedor.mobileguard.command.implementation.sccMessageReadParameters;
import com.nortedor.mobileguard.command.implementation.sccMessageStarred;
import com.nortedor.mobileguard.command.implementation.sccMessageStarredParameters;
import com.nortedor.mobileguard.command.implementation.sccNotifyAssignedOpenEventsChanged;
import com.nortedor.mobileguard.command.implementation.sccNotifyBoundVehicleDataChange;
import com.nortedor.mobileguard.command.implementation.sccNotifyBunchEventChange;
import com.nortedor.mobileguard.command.implementation.sccNotifyCampaignElementChange;
import com.nortedor.mobileguard.command.implementation.sccNotifyCampaignElementInspectionChange;
import com.nortedor.mobileguard.command.implementation.sccNotifyCampaignOccurrenceChange;
import com.nortedor.mobileguard.command.implementation.sccNotifyFeatureUse;
import com.nortedor.mobileguard.command.implementation.sccNotifyFeatureUseParameters;
import com.nortedor.mobileguard.command.implementation.sccNotifyGpsTrackingChange;
import com.nortedor.mobileguard.command.implementation.sccNotifyGpsTrackingChangeParameters;
import com.nortedor.mobileguard.command.implementation.sccNotifyInstructionRead;
import com.nortedor.mobileguard.command.implementation.sccNotifyInstructionReadParameters;
import com.nortedor.mobileguard.command.implementation.sccNotifyLockChange;
import com.nortedor.mobileguard.command.implementation.sccNotifyMissionChange;
import com.nortedor.mobileguard.command.implementation.sccNotifyNewMessage;
import com.nortedor.mobileguard.command.implementation.sccNotifyParametersUpdate;
import com.nortedor.mobileguard.command.implementation.sccNotifyParametersUpdateParameters;
import com.nortedor.mobileguard.command.implementation.sccNotifyParkingVehicleChange;
import com.nortedor.mobileguard.command.implementation.sccNotifyParkingViolationChange;
import com.nortedor.mobileguard.command.implementation.sccNotifyPersonChange;
import com.nortedor.mobileguard.command.implementation.sccNotifyPlannedVisitChange;
import com.nortedor.mobileguard.command.implementation.sccNotifyPostOrderChange;
import com.nortedor.mobileguard.command.implementation.sccNotifyRoundEnded;
import com.nortedor.mobileguard.command.implementation.sccNotifyScheduledEventChange;
import com.nortedor.mobileguard.command.implementation.sccNotifyTourProgressChange;
import com.nortedor.mobileguard.command.implementation.sccNotifyTourProgressChangeParameters;
import com.nortedor.mobileguard.command.implementation.sccNotifyTrainingSessionChanged;
import com.nortedor.mobileguard.command.implementation.sccNotifyTripChanged;
import com.nortedor.mobileguard.command.implementation.sccNotifyVirtualCloseProtectionChanged;
import com.nortedor.mobileguard.command.implementation.sccNotifyVisitPermissionChange;
import com.nortedor.mobileguard.command.implementation.sccNotifyVisitorChange;
import com.nortedor.mobileguard.command.implementation.sccNotifyVisitorTagChange;
import com.nortedor.mobileguard.command.implementation.sccProcessScheduledEvent;
import com.nortedor.mobileguard.command.implementation.sccProcessScheduledEventParameters;
import com.nortedor.mobileguard.command.implementation.sccPttChannelSummon;
import com.nortedor.mobileguard.command.implementation.sccRaiseLWAlarm;
import com.nortedor.mobileguard.command.implementation.sccRaiseLWAlarmParameters;
import com.nortedor.mobileguard.command.implementation.sccRedirect;
import com.nortedor.mobileguard.command.implementation.sccRequestInfo;
import com.nortedor.mobileguard.command.implementation.sccRequestKey;
import com.nortedor.mobileguard.command.implementation.sccRequestKeyParameters;
import com.nortedor.mobileguard.command.implementation.sccReset;
import com.nortedor.mobileguard.command.implementation.sccSaveCampaignElement;
import com.nortedor.mobileguard.command.implementation.sccSaveCourseParticipation;
import com.nortedor.mobileguard.command.implementation.sccSaveCourseParticipationParameters;
import com.nortedor.mobileguard.command.implementation.sccSaveEventOccurrence;
import com.nortedor.mobileguard.command.implementation.sccSaveEventOccurrenceParameters;
import com.nortedor.mobileguard.command.implementation.sccSaveFleetVehicleReport;
import com.nortedor.mobileguard.command.implementation.sccSendDeviceCommand;
import com.nortedor.mobileguard.command.implementation.sccSendExternalEvent;
import com.nortedor.mobileguard.command.implementation.sccSendExternalEventParameters;
import com.nortedor.mobileguard.command.implementation.sccSendTag;
import com.nortedor.mobileguard.command.implementation.sccSendTagParameters;
import com.nortedor.mobileguard.command.implementation.sccSendTagReport_2;
import com.nortedor.mobileguard.command.implementation.sccSendTaskProposalResponse;
import com.nortedor.mobileguard.command.implementation.sccSendTaskProposalResponseParameters;
import com.nortedor.mobileguard.command.implementation.sccSendTourCheckpoint;
import com.nortedor.mobileguard.command.implementation.sccSendTourCheckpointReport;
import com.nortedor.mobileguard.command.implementation.sccSendTourCheckpointReportParameters;
import com.nortedor.mobileguard.command.implementation.sccSetAssignment;
import com.nortedor.mobileguard.command.implementation.sccSetGpsLocation;
import com.nortedor.mobileguard.command.implementation.sccSetGpsLocationParameters;
import com.nortedor.mobileguard.command.implementation.sccSetValviRoStatus;
import com.nortedor.mobileguard.command.implementation.sccSetParameters;
import com.nortedor.mobileguard.command.implementation.sccSetServerTime;
import com.nortedor.mobileguard.command.implementation.sccSetTimerProtectionState;
import com.nortedor.mobileguard.command.implementation.sccSetTimerProtectionStateParameters;
import com.nortedor.mobileguard.command.implementation.sccSetTripJobStatus;
import com.nortedor.mobileguard.command.implementation.sccSetTripJobStatusParameters;
import com.nortedor.mobileguard.command.implementation.sccSetUrgentProofOfLifeTimer;
import com.nortedor.mobileguard.command.implementation.sccSetVirtualCloseProtectionStatus;
import com.nortedor.mobileguard.command.implementation.sccSetVirtualCloseProtectionStatusParameters;
import com.nortedor.mobileguard.command.implementation.sccSkipMissionTask;
import com.nortedor.mobileguard.command.implementation.sccSkipMissionTaskParameters;
import com.nortedor.mobileguard.command.implementation.sccStartLWPTest;
import com.nortedor.mobileguard.command.implementation.sccStartLWPTestParameters;
import com.nortedor.mobileguard.command.implementation.sccStartMaterialUse;
import com.nortedor.mobileguard.command.implementation.sccStartMaterialUseParameters;
import com.nortedor.mobileguard.command.implementation.sccStartMission;
import com.nortedor.mobileguard.command.implementation.sccStartMissionParameters;
import com.nortedor.mobileguard.command.implementation.sccStartMovingPost;
import com.nortedor.mobileguard.command.implementation.sccStartMovingPostParameters;
import com.nortedor.mobileguard.command.implementation.sccStartRound;
import com.nortedor.mobileguard.command.implementation.sccStartTask;
import com.nortedor.mobileguard.command.implementation.sccStartTaskParameters;
import com.nortedor.mobileguard.command.implementation.sccStartTaskStep;
import com.nortedor.mobileguard.command.implementation.sccStartTaskStepParameters;
import com.nortedor.mobileguard.command.implementation.sccStartTrainingSession;
import com.nortedor.mobileguard.command.implementation.sccStartTrainingSessionParameters;
import com.nortedor.mobileguard.command.implementation.sccStartUserActivity;
import com.nortedor.mobileguard.command.implementation.sccStartUserActivityParameters;
import com.nortedor.mobileguard.command.implementation.sccStartUserPauseParameters;
import com.nortedor.mobileguard.command.implementation.sccStartUserPause_3;
import com.nortedor.mobileguard.command.implementation.sccStartUserPost;
import com.nortedor.mobileguard.command.implementation.sccStartUserPostParameters;
import com.nortedor.mobileguard.command.implementation.sccStartUserRotate;
import com.nortedor.mobileguard.command.implementation.sccStartUserRotateParameters;
import com.nortedor.mobileguard.command.implementation.sccStartUserShift;
import com.nortedor.mobileguard.command.implementation.sccStartUserShiftParameters;
import com.nortedor.mobileguard.command.implementation.sccStartUserTraining;
import com.nortedor.mobileguard.command.implementation.sccStartUserTrainingParameters;
import com.nortedor.mobileguard.command.implementation.sccStartUserTrip;
import com.nortedor.mobileguard.command.implementation.sccStartUserTripParameters;
import com.nortedor.mobileguard.command.implementation.sccStopUserActivity;
import com.nortedor.mobileguard.command.implementation.sccStopUserActivityParameters;
import com.nortedor.mobileguard.command.implementation.sccTrace;
import com.nortedor.mobileguard.command.implementation.sccTryAcceptTrainingSession;
import com.nortedor.mobileguard.command.implementation.sccTryAcceptTrainingSessionParameters;
import com.nortedor.mobileguard.command.implementation.sccTryFieldCheckAssignment;
import com.nortedor.mobileguard.command.implementation.sccTryStartRoundWithUser;
import com.nortedor.mobileguard.command.implementation.sccTryUserTaskAssignment;
import com.nortedor.mobileguard.command.implementation.sccUnassignUser;
import com.nortedor.mobileguard.command.implementation.sccUnassignUserParameters;
import com.nortedor.mobileguard.command.implementation.sccUpdatePersonPicture;
import com.nortedor.mobileguard.command.implementation.sccUpdatePersonPictureParameters;
import com.nortedor.mobileguard.command.implementation.sccUploadFile;
import com.nortedor.mobileguard.command.implementation.sccUploadFileParameters;
import com.nortedor.mobileguard.command.implementation.sccVisitorCheckIn;
import com.nortedor.mobileguard.command.implementation.sccVisitorCheckOut;
import com.nortedor.mobileguard.command.implementation.sccWaiveUserBreak;
import com.nortedor.mobileguard.command.implementation.sccWaiveUserBreakParameters;
import com.nortedor.mobileguard.command.implementation.sccWriteMessage_2;
import com.nortedor.mpost.R;
import com.nortedor.shared.BroadcastManager;
import com.nortedor.shared.IGPSManager;
import com.nortedor.shared.IMobileGuardManager;
import com.nortedor.shared.Repository;
import com.nortedor.shared.Tools;
import com.nortedor.shared.connect.ConnectAddress;
import com.nortedor.shared.connect.IConnectionListener;
import com.nortedor.shared.connect.IServerSyncSettingProvider;
import com.nortedor.shared.connect.ServerRequest;
import com.nortedor.shared.connect.ServerSyncTask;
import com.nortedor.shared.connect.protocol.command.ServerConnectionCommand;
import com.nortedor.shared.connect.protocol.command.implementation.ServerConnectionCommandImplementation;
import com.nortedor.shared.security.RsaBlockCipher;

import java.io.InputStream;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton implementation of IMobileGuardManager; instances come only from getInstance(), and all
 * request methods share the one sync task held in m_serverSyncTask.
 */
public class MobileGuardManager implements IMobileGuardManager {
	
	/**
	 * Created by start() and cleared by stop(); every ServerRequest.execute call and keepAlive()
	 * read it, and isStarted() is simply a null test on it.
	 */
	private ServerSyncTask m_serverSyncTask;
	/**
	 * Holds the device ID given to setDeviceID(); nothing in this class reads it except
	 * getDeviceID().
	 */
	private String m_deviceID;
	/**
	 * Changed only through setIdentified(), so each change is broadcast; the settings provider
	 * hands this value to the sync task as canAcceptCommands(), and the connection listener resets
	 * it to false on close.
	 */
	private boolean m_identified;
	/**
	 * Redirect host stored by setRedirectRequest(); fillAddress() uses it instead of the
	 * configured host whenever it is not empty, and onConnectionFailed() sets it back to null so
	 * the next attempt falls back to the configuration.
	 */
	private String m_redirectAddress = null;
	/**
	 * Port paired with m_redirectAddress; it is used only when the redirect host is non-empty and
	 * is reset to 0 together with it after a failed connection.
	 */
	private int m_redirectPort = 0;

	/**
	 * Key of the long persistent value that getServerTimeDelta() returns;
	 * registerSharedPreferences() registers it as a long parameter.
	 */
	public static final String PER_SERVER_TIME_DELTA = "SERVER_TIME_DELTA";

    /**
     * Public key name registered as an int configuration parameter; no method in this class reads
     * it.
     */
    public static final String CFG_PLATFORM = "MobileGuardPlatform";
    /**
     * Configuration key for the server host that fillAddress() uses when no redirect host is set.
     */
    private static final String CFG_SERVER_HOST = "MobileGuardServerHost";
    /**
     * Configuration key for the server port that fillAddress() uses with CFG_SERVER_HOST when no
     * redirect host is set.
     */
    private static final String CFG_SERVER_PORT = "MobileGuardServerPort";

	/**
	 * Lazily created in getInstance(); getMobileGuardSyncTask() tests it for null before reaching
	 * the task.
	 */
	private static MobileGuardManager m_instance;

	/**
	 * Creates the instance on the first call and, on every call, re-registers the four
	 * configuration and persistence keys before returning the shared instance.
	 */
	public static MobileGuardManager getInstance() {
		if (m_instance == null) {
			m_instance = new MobileGuardManager();
		}

		registerSharedPreferences();
		
		return m_instance;
	}

	/**
	 * Static access to the running sync task; it returns null both before any instance exists and
	 * while the instance is stopped, which is what lets keepAlive() skip sending.
	 */
	public static ServerSyncTask getMobileGuardSyncTask() {
		return (m_instance != null) ? m_instance.m_serverSyncTask : null;
	}

	/**
	 * Declares the server host (string), server port and platform (int) configuration keys and the
	 * server time delta (long) persistent key, so the managers that getServerTimeDelta() and
	 * fillAddress() read from know these names and types.
	 */
	private static void registerSharedPreferences() {
		Repository.getConfigurationManager().registerStringParameter(CFG_SERVER_HOST);
		Repository.getConfigurationManager().registerIntParameter(CFG_SERVER_PORT);

        Repository.getConfigurationManager().registerIntParameter(CFG_PLATFORM);
		
		Repository.getPersistentManager().registerLongParameter(PER_SERVER_TIME_DELTA);
	}

	/**
	 * Private so that getInstance() is the only way to obtain the manager.
	 */
	private MobileGuardManager() {
	}

	/**
	 * Sends the CONNECTION_CHANGED broadcast only when the flag really changes; for example,
	 * calling with true twice in a row stores true and broadcasts once, and the connection
	 * listener's later call with false broadcasts again.
	 */
	public void setIdentified(Context context, boolean identified) {
		if (identified != m_identified) {
			m_identified = identified;
			BroadcastManager.send(context, "IMobileGuardManager.CONNECTION_CHANGED");
		}
	}
	
	/**
	 * Plain setter; the value is not forwarded to the server here.
	 */
	public void setDeviceID(String deviceID) {
		m_deviceID = deviceID;
	}
	
	public String getDeviceID() {
		return m_deviceID;
	}
	
	/**
	 * Stores the target that fillAddress() uses the next time the sync task asks for an address;
	 * passing an empty host makes fillAddress() fall back to the configured host and port.
	 */
	public void setRedirectRequest(String redirectAddress, int redirectPort) {
		m_redirectAddress = redirectAddress;
		m_redirectPort = redirectPort;
	}

	/**
	 * Builds the sync task with this manager's settings provider and connection listener and
	 * starts it; a second call while a task exists does nothing, so start() can be called
	 * repeatedly.
	 */
	@Override
	public void start(Context context) {
		if (m_serverSyncTask == null) {
			m_serverSyncTask = new ServerSyncTask(context, new ServerSyncSettingProvider(), new ServerConnectionListener());
			m_serverSyncTask.start();
		}
	}

	/**
	 * Stops and discards the task; afterwards isStarted() is false, keepAlive() sends nothing, and
	 * requests pass a null task to ServerRequest.execute.
	 */
	@Override
	public void stop() {
		if (m_serverSyncTask != null) {
			m_serverSyncTask.stop();
			m_serverSyncTask = null;
		}
	}
	
	/**
	 * True from start() until stop(), whether or not the connection is currently identified.
	 */
	@Override
	public boolean isStarted() {
		return (m_serverSyncTask != null);
	}

	/**
	 * Reads the stored delta through the persistent manager under PER_SERVER_TIME_DELTA; this
	 * class only reads the value.
	 */
	@Override
	public long getServerTimeDelta(Context context) {
		return Repository.getPersistentManager().getLong(context, PER_SERVER_TIME_DELTA);
	}

	/**
	 * Mirrors m_identified, the same flag the settings provider reports as canAcceptCommands().
	 */
	@Override
	public boolean isIdentified() {
		return m_identified;
	}

	/**
	 * Queues code 1 with a Boolean.TRUE payload straight onto the task through appendServerCommand
	 * rather than running a ServerRequest, and returns nothing; code 1 matches
	 * getKeepAliveCommandCode() and the sccKeepAlive entry in the handler map. Nothing is queued
	 * while the manager is stopped.
	 */
	@Override
	public void keepAlive() {
		ServerSyncTask syncTask = getMobileGuardSyncTask();
		if (syncTask != null) {
			syncTask.appendServerCommand(new ServerConnectionCommand((short) 1, Boolean.TRUE));
		}
	}
	
	/**
	 * Sends code 7, handled by sccAssignUser, with the group definition ID and role packed into
	 * one parameters object; only the success flag is returned.
	 */
	@Override
	public boolean assignUser(String groupDefinitionID, int role) {
		ServerConnectionCommand result = new ServerRequest((short) 7, new sccAssignUserParameters(groupDefinitionID, role)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}
	
	/**
	 * Counterpart of assignUser: code 8, handled by sccUnassignUser, with the same two values;
	 * returns the success flag.
	 */
	@Override
	public boolean unassignUser(String groupDefinitionID, int role) {
		ServerConnectionCommand result = new ServerRequest((short) 8, new sccUnassignUserParameters(groupDefinitionID, role)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}

	/**
	 * Sends code 28 (sccAddTag) with the group definition ID and tag reference; the reply content
	 * is ignored and only success is reported.
	 */
	@Override
	public boolean addTag(String groupDefinitionID, String reference) {
		ServerConnectionCommand result = new ServerRequest((short) 28, new sccAddTagParameters(groupDefinitionID, reference)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}

	/**
	 * Sends code 209, registered to sccCreateCourse_2, with the course name and its strip list in
	 * one parameters object; returns whether the server accepted it.
	 */
	@Override
	public boolean createCourse(String name, List<IMobileGuardManager.CourseStripMGE> strips) {
		ServerConnectionCommand result = new ServerRequest((short) 209, new sccCreateCourseParameters(name, strips)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}

	/**
	 * Sends the RoundMGE itself as the payload of code 15 (sccStartRound); unlike most methods it
	 * returns an object even on failure, with Success false and RoundID null.
	 */
	@Override
	public StartRoundResult startRound(RoundMGE round) {
		StartRoundResult startRoundResult = new StartRoundResult();
		ServerConnectionCommand result = new ServerRequest((short) 15, round).execute(m_serverSyncTask, false);
		startRoundResult.Success = result.getSuccess();
		// The reply is cast to String only after success, so a failed start never touches
		// getResult(); on success a null reply still gives a null RoundID.
		startRoundResult.RoundID = startRoundResult.Success ? (String)result.getResult() : null;
		return startRoundResult;
	}

	/**
	 * Sends code 16 (sccEndRound) with the round, user, code, optional boxed number, message and
	 * cause label; the Integer can carry null as passed by the caller.
	 */
	@Override
	public boolean endRound(String roundID, String userID, int code, Integer number, String message, String causeLabel) {
		ServerConnectionCommand result = new ServerRequest((short) 16, new sccEndRoundParameters(roundID, userID, code, number, message, causeLabel)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}

	/**
	 * Sends code 17 (sccSendTag); the group definition ID here is an int, unlike the String IDs
	 * used by addTag and assignUser.
	 */
	@Override
	public boolean sendTag(String userID, int groupDefinitionID) {
		ServerConnectionCommand result = new ServerRequest((short) 17, new sccSendTagParameters(userID, groupDefinitionID)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}

    /**
     * Passes the StripCheckedReportMGE directly as the payload of code 61, which the map assigns
     * to sccSendTagReport_2; returns the success flag.
     */
    @Override
    public boolean sendTagReport(StripCheckedReportMGE stripCheckedReport) {
        ServerConnectionCommand result = new ServerRequest((short) 61, stripCheckedReport).execute(m_serverSyncTask, false);
        return result.getSuccess();
    }

	/**
	 * Sends code 19 (sccSendExternalEvent) with a reference string and an int code; only success
	 * is returned.
	 */
	@Override
	public boolean sendExternalEvent(String reference, int code) {
		ServerConnectionCommand result = new ServerRequest((short) 19, new sccSendExternalEventParameters(reference, code)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}

	/**
	 * Sends the incident occurrence object itself under code 59, registered to
	 * sccDeclareRoundIncident_4; returns the success flag.
	 */
	@Override
	public boolean declareRoundIncident(RoundIncidentOccurrenceMGE roundIncidentOccurrence) {
		ServerConnectionCommand result = new ServerRequest((short) 59, roundIncidentOccurrence).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}

	/**
	 * Sends code 53 (sccSendTaskProposalResponse) with the task ID, position, acknowledgement flag
	 * and code; returns success.
	 */
	@Override
	public boolean sendTaskProposalResponse(String userTaskID, long position, boolean acked, int code) {
		ServerConnectionCommand result = new ServerRequest((short) 53, new sccSendTaskProposalResponseParameters(userTaskID, position, acked, code)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}
	
	/**
	 * Sends code 55 (sccStartTask) with task ID, position and code; the task steps use codes 57
	 * and 58 through startTaskStep and endTaskStep.
	 */
	@Override
	public boolean startTask(String userTaskID, long position, int code) {
		ServerConnectionCommand result = new ServerRequest((short) 55, new sccStartTaskParameters(userTaskID, position, code)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}

	/**
	 * Sends code 56 (sccEndTask) with the task ID, position, failure flag, comment and code;
	 * returns success.
	 */
	@Override
	public boolean endTask(String userTaskID, long position, boolean failed, String comment, int code) {
		ServerConnectionCommand result = new ServerRequest((short) 56, new sccEndTaskParameters(userTaskID, position, failed, comment, code)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}
	
	/**
	 * Sends code 57 (sccStartTaskStep) for one step of a task with its position and code; returns
	 * success.
	 */
	@Override
	public boolean startTaskStep(String stepID, long position, int code) {
		ServerConnectionCommand result = new ServerRequest((short) 57, new sccStartTaskStepParameters(stepID, position, code)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}

	/**
	 * Sends code 58 (sccEndTaskStep) with the step ID, position, code, closure ID bytes and type,
	 * all in one parameters object; returns success.
	 */
	@Override
	public boolean endTaskStep(String taskStepID, long position, int code, byte[] closureID, int type) {
		ServerConnectionCommand result = new ServerRequest((short) 58, new sccEndTaskStepParameters(taskStepID, position, code, closureID, type)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}

	/**
	 * Sends code 72 (sccNotifyParametersUpdate) with the list of String key/value pairs as given;
	 * returns success.
	 */
	@Override
	public boolean notifyParametersUpdate(List<Tools.Types.KeyValuePair<String, String>> parameters) {
		ServerConnectionCommand result = new ServerRequest((short) 72, new sccNotifyParametersUpdateParameters(parameters)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}
	
	/**
	 * Sends code 60 (sccGetAWSToken) for a group definition and copies the reply's access key ID,
	 * secret key, session token and expiration date into a new GetAWSTokenResult.
	 */
	@Override
	public GetAWSTokenResult getAWSToken(String groupDefinitionID) {
		GetAWSTokenResult getAWSTokenResult = null;
		ServerConnectionCommand result = new ServerRequest((short) 60, new sccGetAWSTokenParameters(groupDefinitionID)).execute(m_serverSyncTask, false);
		// Null comes back in two cases: the request fails, or it succeeds but the handler produced
		// no sccGetAWSTokenResult object.
		if (result.getSuccess()) {
			sccGetAWSTokenResult serverResult = (sccGetAWSTokenResult)result.getResult();
			if (serverResult != null) {
				getAWSTokenResult = new GetAWSTokenResult();
				getAWSTokenResult.AccessKeyID = serverResult.getAccessKeyID();
				getAWSTokenResult.SecretKey = serverResult.getSecretKey();
				getAWSTokenResult.SessionToken = serverResult.getSessionToken();
				getAWSTokenResult.ExpirationDate = serverResult.getExpirationDate();
			}
		}
		return getAWSTokenResult;
	}

	/**
	 * Sends code 75 (sccRaiseLWAlarm) with the code, alarm type and GPS coordinates; returns
	 * success.
	 */
	@Override
	public boolean raiseLWAlarm(int code, int type, IGPSManager.GPSCoordinates coordinates) {
		ServerConnectionCommand result = new ServerRequest((short) 75, new sccRaiseLWAlarmParameters(code, type, coordinates)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}
	
	/**
	 * Sends code 74 (sccCancelLWAlarm) with a code and the AlarmInfoMGE of the alarm to cancel;
	 * returns success.
	 */
	@Override
	public boolean cancelLWAlarm(int code, AlarmInfoMGE alarmInfo) {
		ServerConnectionCommand result = new ServerRequest((short) 74, new sccCancelLWAlarmParameters(code, alarmInfo)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}

	/**
	 * Sends code 69 (sccStartLWPTest) with the test ID and code; the matching end call is
	 * endLWPTest with code 70.
	 */
	@Override
	public boolean startLWPTest(String testID, int code) {
		ServerConnectionCommand result = new ServerRequest((short) 69, new sccStartLWPTestParameters(testID, code)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}

	/**
	 * Sends code 70 (sccEndLWPTest) with the per-item results as Integer/Boolean pairs and a code;
	 * returns success.
	 */
	@Override
	public boolean endLWPTest(List<Tools.Types.KeyValuePair<Integer, Boolean>> results, int code) {
		ServerConnectionCommand result = new ServerRequest((short) 70, new sccEndLWPTestParameters(results, code)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}

	/**
	 * The payload of code 71 (sccRequestInfo) is the boxed type value; the annotation silences the
	 * boxing warning for this explicit Integer.valueOf. Returns success only.
	 */
	@SuppressWarnings("boxing")
	@Override
	public boolean requestInfo(int type) {
		ServerConnectionCommand result = new ServerRequest((short) 71, Integer.valueOf(type)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}

	/**
	 * Sends code 73 (sccSetTimerProtectionState); the sequence goes to the server but not to the
	 * local notification that follows.
	 */
	@Override
	public boolean setTimerProtectionState(String sessionID, int timerID, Integer sequence, int addedMinutes) {
		ServerConnectionCommand result = new ServerRequest((short) 73, new sccSetTimerProtectionStateParameters(sessionID, timerID, sequence, addedMinutes)).execute(m_serverSyncTask, false);
		boolean success = result.getSuccess();
		// Only a successful send is reported to the ValviRo manager with session, timer and added
		// minutes; a failed send returns false and notifies nothing.
		if (success) {
			Repository.getValviRoManager().notifyTimerProtectionStateSent(sessionID, timerID, addedMinutes);
		}
		return success;
	}
	
	/**
	 * Convenience overload that forwards with null accuracy and null altitude, so both optional
	 * values reach the parameters object as null.
	 */
	@Override
	public boolean setGpsLocation(double latitude, double longitude, int timeout) {
		return setGpsLocation(latitude, longitude, null, null, timeout);
	}

	/**
	 * Sends code 23 (sccSetGpsLocation) with coordinates, the optional accuracy and altitude, and
	 * the timeout; returns success.
	 */
	@Override
	public boolean setGpsLocation(double latitude, double longitude, Float accuracy, Float altitude, int timeout) {
		ServerConnectionCommand result = new ServerRequest((short) 23, new sccSetGpsLocationParameters(latitude, longitude, accuracy, altitude, timeout)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}

	/**
	 * Converts the guardroom tags of the code 76 reply into GuardroomMGE objects with just Id and
	 * Name set, keeping the reply order.
	 */
	@Override
	public List<IMobileGuardManager.GuardroomMGE> getAssignedGuardrooms(String assignedGuardroomsRequestID) {
		// Code 76 is handled by StringCodec2, whose reply is a list of the app's DataStore.Tag2.
		ServerConnectionCommand result = new ServerRequest((short) 76, assignedGuardroomsRequestID).execute(m_serverSyncTask, false);
		// A failed request and a successful one with a null list both give null; an empty list
		// gives an empty result list.
		List<DataStore.Tag2> tags = result.getSuccess() ? (List<DataStore.Tag2>)result.getResult() : null;
		if (tags == null) {
			return null;
		}
		List<GuardroomMGE> guardrooms = new ArrayList<>();
		for (DataStore.Tag2 tag : tags) {
			GuardroomMGE guardroom = new GuardroomMGE();
			guardroom.Id = tag.id;
			guardroom.Name = tag.name;
			guardrooms.add(guardroom);
		}
		return guardrooms;
	}

	/**
	 * Sends the guardroom ID under code 77 (sccAssignToGuardroom) and returns a three-state
	 * Boolean: the server's TRUE or FALSE on success, or null when the request fails.
	 */
	@Override
	public Boolean assignToGuardroom(String guardroomID) {
		ServerConnectionCommand result = new ServerRequest((short) 77, guardroomID).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (Boolean)result.getResult() : null;
	}

	/**
	 * Sends code 79 (sccGetNewPostOrders) with no payload and returns the reply list of IDs on
	 * success, else null.
	 */
	@Override
	public List<String> getNewPostOrdersIDs() {
		ServerConnectionCommand result = new ServerRequest((short) 79).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (List<String>)result.getResult() : null;
	}
	
	/**
	 * Sends code 81 (sccGetUnreadMessages) with a lower time bound and returns the reply ID list
	 * on success, else null.
	 */
	@Override
	public List<String> getUnreadMessagesIDs(Date after) {
		// A null bound is replaced by new Date(0), the epoch start, so the handler is never given
		// a null date.
		ServerConnectionCommand result = new ServerRequest((short) 81, (after != null) ? after : new Date(0)).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (List<String>)result.getResult() : null;
	}
	
	/**
	 * Fetches full messages for known IDs with code 222, registered to
	 * sccGetUnreadMessagesDetails_2; the bound falls back to new Date(0) as in
	 * getUnreadMessagesIDs.
	 */
	@Override
	public List<MessageMGE> getUnreadMessagesDetails(Date after, List<String> messagesIDs) {
		// With null IDs nothing is sent and null is returned, the same value a failed request
		// yields.
		if (messagesIDs != null) {
			ServerConnectionCommand result = new ServerRequest((short) 222, new sccGetUnreadMessagesDetailsParameters((after != null) ? after : new Date(0), messagesIDs)).execute(m_serverSyncTask, false);
			return result.getSuccess() ? (List<MessageMGE>)result.getResult() : null;
		}
		return null;
	}
	
	/**
	 * Sends code 84 (sccGetScheduledEvents) for a from/to window and returns the ID list.
	 */
	@Override
	public List<String> getScheduledEventsIDs(Date from, Date to) {
		// Both bounds are required; if either is null no request is made and the method returns
		// null.
		if ((from != null) && (to != null)) {
			ServerConnectionCommand result = new ServerRequest((short) 84, new sccGetScheduledEventsParameters(from, to)).execute(m_serverSyncTask, false);
			return result.getSuccess() ? (List<String>)result.getResult() : null;
		}
		return null;
	}
	
	/**
	 * Sends code 85 (sccGetScheduledEventsDetails) with the window and the IDs, returning the
	 * ScheduledEventMGE list on success.
	 */
	@Override
	public List<ScheduledEventMGE> getScheduledEventsDetails(Date from, Date to, List<String> scheduledEventsIDs) {
		// Any of the three arguments being null skips the request and returns null.
		if ((scheduledEventsIDs != null) && (from != null) && (to != null)) {
			ServerConnectionCommand result = new ServerRequest((short) 85, new sccGetScheduledEventsDetailsParameters(from, to, scheduledEventsIDs)).execute(m_serverSyncTask, false);
			return result.getSuccess() ? (List<ScheduledEventMGE>)result.getResult() : null;
		}
		return null;
	}
	
	/**
	 * Turns the code 87 reply into a GetDeviceAssignmentResult by copying five values: guardroom
	 * ID and name, site ID, device name and user ID.
	 */
	@Override
	public GetDeviceAssignmentResult GetDeviceAssignment() {
		// Code 87 is handled by HeaderCodec, whose reply is the app's DataStore.Coupon.
		ServerConnectionCommand result = new ServerRequest((short) 87).execute(m_serverSyncTask, false);
		// A failed request or a null coupon both end in null, so callers cannot tell the two
		// apart.
		DataStore.Coupon coupon = result.getSuccess() ? (DataStore.Coupon)result.getResult() : null;
		if (coupon == null) {
			return null;
		}
		GetDeviceAssignmentResult assignment = new GetDeviceAssignmentResult();
		assignment.GuardroomID = coupon.guardroomId;
		assignment.GuardroomName = coupon.guardroomName;
		assignment.SiteID = coupon.siteId;
		assignment.DeviceName = coupon.deviceName;
		assignment.UserID = coupon.userId;
		return assignment;
	}
	
	/**
	 * Sends the tag reference string under code 88 (sccGetUserByTagReference) and returns the
	 * handler's GetUserByTagReferenceResult as is.
	 */
	@Override
	public GetUserByTagReferenceResult GetUserByTagReference(String reference) {
		ServerConnectionCommand result = new ServerRequest((short) 88, reference).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (GetUserByTagReferenceResult)result.getResult() : null;
	}

	/**
	 * Sends the group definition ID under code 83 (sccGetUserRights) and returns the list of right
	 * names on success.
	 */
	@Override
	public List<String> getUserRights(String groupDefinitionID) {
		ServerConnectionCommand result = new ServerRequest((short) 83, groupDefinitionID).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (List<String>)result.getResult() : null;
	}

	/**
	 * Sends code 204, registered to sccAuthenticate_2, with user name, password, optional
	 * automatic login token bytes, credentials and site tokens and the buddy flag; returns the
	 * handler's AuthenticateResult or null on failure.
	 */
	@Override
	public AuthenticateResult authenticate(String userName, String password, byte[] automaticLoginToken, String credentialsToken, String siteToken, boolean buddyToken) {
		ServerConnectionCommand result = new ServerRequest((short) 204, new sccAuthenticateParameters(userName, password, automaticLoginToken, credentialsToken, siteToken, buddyToken)).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (AuthenticateResult)result.getResult() : null;
	}

	/**
	 * Sends code 90, registered to sccGetCourses_2, with no payload; returns the String/Date pairs
	 * that getCoursesDetails takes IDs from, or null on failure.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getCourses() {
		ServerConnectionCommand result = new ServerRequest((short) 90).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>)result.getResult() : null;
	}

	/**
	 * Sends code 91 (sccGetRoundIncidents_2) without payload and returns String/Date pairs, or
	 * null on failure.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getRoundIncidents() {
		ServerConnectionCommand result = new ServerRequest((short) 91).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>)result.getResult() : null;
	}

	/**
	 * Sends code 92 (sccGetCustomLists) without payload; the String keys are the kind of IDs
	 * getCustomListsDetails and getCustomListDetail accept.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getCustomLists() {
		ServerConnectionCommand result = new ServerRequest((short) 92).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>)result.getResult() : null;
	}

	/**
	 * Sends code 93 (sccGetEvents) without payload and returns String/Date pairs, or null on
	 * failure.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getEvents() {
		ServerConnectionCommand result = new ServerRequest((short) 93).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>)result.getResult() : null;
	}

	/**
	 * Converts the code 94 reply into ScheduledEventMGE objects, copying ID, name, type, object ID
	 * and scheduled UTC date for each reminder in order.
	 */
	@Override
	public List<ScheduledEventMGE> getInitialScheduledEvents() {
		// Code 94 is handled by EntryListCodec5, whose reply is a list of the app's
		// DataStore.Reminder.
		ServerConnectionCommand result = new ServerRequest((short) 94).execute(m_serverSyncTask, false);
		// Failure and a null reminder list both return null; otherwise the result has one event
		// per reminder, so three reminders give three events.
		List<DataStore.Reminder> reminders = result.getSuccess() ? (List<DataStore.Reminder>)result.getResult() : null;
		if (reminders == null) {
			return null;
		}
		List<ScheduledEventMGE> events = new ArrayList<>();
		for (DataStore.Reminder reminder : reminders) {
			ScheduledEventMGE event = new ScheduledEventMGE();
			event.Id = reminder.id;
			event.Name = reminder.name;
			event.Type = reminder.type;
			event.ObjectId = reminder.objectId;
			event.ScheduledDateUtc = reminder.scheduledDateUtc;
			events.add(event);
		}
		return events;
	}

	/**
	 * Builds a GetStatisticsResult from the code 95 reply by converting its three usage lists with
	 * keyValuePairs(): course usages become tour statistics, event usages event statistics and
	 * incident usages DAR statistics.
	 */
	@Override
	public GetStatisticsResult getStatistics() {
		// Code 95 is handled by TableCodec, whose reply is the app's DataStore.Bundle2.
		ServerConnectionCommand result = new ServerRequest((short) 95).execute(m_serverSyncTask, false);
		// Null on failure or on a null reply; past this point each usage list must be non-null
		// because keyValuePairs() iterates it directly.
		DataStore.Bundle2 usages = result.getSuccess() ? (DataStore.Bundle2)result.getResult() : null;
		if (usages == null) {
			return null;
		}
		GetStatisticsResult statistics = new GetStatisticsResult();
		statistics.TourStatistics = keyValuePairs(usages.courseUsages);
		statistics.EventStatistics = keyValuePairs(usages.eventUsages);
		statistics.DARStatistics = keyValuePairs(usages.incidentUsages);
		return statistics;
	}

	/**
	 * Re-wraps app.util.Pair entries as Tools.Types.KeyValuePair, keeping order and values; for
	 * example [("a", 3), ("b", 5)] becomes two pairs a→3 and b→5. The input must not be null, and
	 * an empty input gives an empty list.
	 */
	private static <V> List<Tools.Types.KeyValuePair<String, V>> keyValuePairs(List<app.util.Pair<String, V>> pairs) {
		List<Tools.Types.KeyValuePair<String, V>> out = new ArrayList<>();
		for (app.util.Pair<String, V> pair : pairs) {
			out.add(new Tools.Types.KeyValuePair<>(pair.first, pair.second));
		}
		return out;
	}

	/**
	 * Sends one course ID under code 96, registered to sccGetCourseDetail_2, and casts the reply
	 * to CourseMGE on success.
	 */
	@Override
	public CourseMGE getCourseDetail(String detailID) {
		ServerConnectionCommand result = new ServerRequest((short) 96, detailID).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (CourseMGE)result.getResult() : null;
	}

	/**
	 * Sends one ID under code 97 (sccGetCustomListDetail) and returns the CustomListMGE reply, or
	 * null on failure.
	 */
	@Override
	public CustomListMGE getCustomListDetail(String detailID) {
		ServerConnectionCommand result = new ServerRequest((short) 97, detailID).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (CustomListMGE)result.getResult() : null;
	}

	/**
	 * Sends one ID under code 98 (sccGetRoundIncidentDetail) and returns the RoundIncidentMGE
	 * reply, or null on failure.
	 */
	@Override
	public RoundIncidentMGE getRoundIncidentDetail(String detailID) {
		ServerConnectionCommand result = new ServerRequest((short) 98, detailID).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (RoundIncidentMGE)result.getResult() : null;
	}

	/**
	 * Sends one ID under code 99 (sccGetEventDetail) and returns the EventMGE reply, or null on
	 * failure.
	 */
	@Override
	public EventMGE getEventDetail(String detailID) {
		ServerConnectionCommand result = new ServerRequest((short) 99, detailID).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (EventMGE)result.getResult() : null;
	}

	/**
	 * Sends code 100 (sccGetInstructions) without payload and returns String/Date pairs for the
	 * instructions.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getInstructions() {
		ServerConnectionCommand result = new ServerRequest((short) 100).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>)result.getResult() : null;
	}
	
	/**
	 * Sends one instruction ID under code 101 (sccGetInstructionDetail); the reply type here is
	 * PostOrderMGE.
	 */
	@Override
	public PostOrderMGE getInstructionDetail(String detailID) {
		ServerConnectionCommand result = new ServerRequest((short) 101, detailID).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (PostOrderMGE)result.getResult() : null;
	}

	/**
	 * Sends code 102 (sccGetAcknowledgedInstructions) with a user muid and a device ID and returns
	 * the acknowledged instruction IDs.
	 */
	@Override
	public List<String> getAcknowledgedInstructions(String muid, String deviceID) {
		ServerConnectionCommand result = new ServerRequest((short) 102, new sccGetAcknowledgedInstructionsParameters(muid, deviceID)).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (List<String>)result.getResult() : null;
	}
	
	/**
	 * Builds a GetShiftInfoResult from the code 51 reply: the schedule becomes the Shift, four
	 * metrics become the post, rotate, pause and training logs, and each break bucket becomes an
	 * occurrence holding its template ID.
	 */
	@Override
	public GetShiftInfoResult getShiftInfo(String userProfileID, boolean withAssignedPost, boolean withAssignedDevice) {
		// Code 51 is handled by ConfigCodec2, whose reply is the app's DataStore.Report. The two
		// flags widen what the shift info includes.
		StatusInfo request = new StatusInfo();
		// StatusInfo fields are reused as the request: id carries the profile ID, grace carries
		// withAssignedPost and enabled carries withAssignedDevice.
		request.id = userProfileID;
		request.grace = withAssignedPost;
		request.enabled = withAssignedDevice;
		ServerConnectionCommand result = new ServerRequest((short) 51, request).execute(m_serverSyncTask, false);
		DataStore.Report report = result.getSuccess() ? (DataStore.Report)result.getResult() : null;
		if (report == null) {
			return null;
		}
		GetShiftInfoResult info = new GetShiftInfoResult();
		// Without a schedule the Shift stays unset while the logs below are still filled, so a
		// reply with only a post metric yields a result with Post set and Shift unset.
		if (report.schedule != null) {
			info.Shift = new ShiftMGE();
			info.Shift.GuardroomID = report.schedule.guardroomId;
			info.Shift.RealStartDate = report.schedule.realStart;
			info.Shift.ScheduledStartDate = report.schedule.scheduledStart;
			info.Shift.ScheduledEndDate = report.schedule.scheduledEnd;
		}
		// postLog() maps an absent metric to null, so each of these four fields is set only when
		// the matching metric came back; the xRay metric feeds Rotate.
		info.Post = postLog(report.postMetric);
		info.Rotate = postLog(report.xRayMetric);
		info.Pause = postLog(report.breakMetric);
		info.Training = postLog(report.trainingMetric);
		// Only the template ID of each bucket is copied; with a null bucket list
		// BreakBucketOccurrences is left untouched rather than set to an empty list.
		if (report.breakBuckets != null) {
			info.BreakBucketOccurrences = new ArrayList<>();
			for (DataStore.BreakBucket bucket : report.breakBuckets) {
				BreakBucketOccurrenceMGE occurrence = new BreakBucketOccurrenceMGE();
				occurrence.BreakBucketTemplateGuid = bucket.breakBucketTemplateId;
				info.BreakBucketOccurrences.add(occurrence);
			}
		}
		return info;
	}

	/**
	 * Copies kind, start date and template ID of a metric into a new PostLogMGE, returning null
	 * for a null metric so getShiftInfo can pass absent metrics straight through.
	 */
	private static PostLogMGE postLog(DataStore.Metric metric) {
		if (metric == null) {
			return null;
		}
		PostLogMGE postLog = new PostLogMGE();
		postLog.Type = metric.kind;
		postLog.StartDate = metric.startDate;
		postLog.BreakTemplateGUID = metric.templateId;
		return postLog;
	}

	/**
	 * Sends code 103 (sccGetInitialMessages) without payload and returns the MessageMGE list on
	 * success.
	 */
	@Override
	public List<MessageMGE> getInitialMessages() {
		ServerConnectionCommand result = new ServerRequest((short) 103).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (List<MessageMGE>)result.getResult() : null;
	}

	/**
	 * Sends code 104 (sccUploadFile) with extension, profile ID, content and raw bytes, and
	 * returns the reply string on success, else null.
	 */
	@Override
	public String uploadFile(String fileExt, String userProfileID, String content, byte[] data) {
		ServerConnectionCommand result = new ServerRequest((short) 104, new sccUploadFileParameters(fileExt, userProfileID, content, data)).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (String)result.getResult() : null;
	}

	/**
	 * Sends code 105 (sccSaveEventOccurrence) with the occurrence and the allow-convert flag; on
	 * success the reply string becomes the result's EventOccurrenceID, on failure the method
	 * returns null.
	 */
	@Override
	public SaveEventOccurrenceResult saveEventOccurrence(EventOccurrenceMGE eventOccurrence, boolean allowConvertUnknownPerson) {
		ServerConnectionCommand result = new ServerRequest((short) 105, new sccSaveEventOccurrenceParameters(eventOccurrence, allowConvertUnknownPerson)).execute(m_serverSyncTask, false);
		if (result.getSuccess()) {
			SaveEventOccurrenceResult saveEventOccurrenceResult = new SaveEventOccurrenceResult();
			saveEventOccurrenceResult.EventOccurrenceID = (String)result.getResult();
			return saveEventOccurrenceResult;
		}
		return null;
	}

	/**
	 * Sends code 50, registered to sccEndUserShift_2, with the muid and end time; returns success.
	 */
	@Override
	public boolean endUserShift(String muid, Date time) {
		ServerConnectionCommand result = new ServerRequest((short) 50, new sccEndUserShiftParameters(muid, time)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}

	/**
	 * Sends code 21 (sccStartUserShift) with the muid, time, delivered materials, assigned post,
	 * time-change limit and comment; on success the reply is wrapped as the result's Shift, on
	 * failure null is returned.
	 */
	@Override
	public StartUserShiftResult startUserShift(String muid, Date time, List<GuardroomMaterialMGE> deliveredMaterials, String assignedPostORRC, GPSLocationMGE timeChangedLimit, String comment) {
		ServerConnectionCommand result = new ServerRequest((short) 21, new sccStartUserShiftParameters(muid, time, deliveredMaterials, assignedPostORRC, timeChangedLimit, comment)).execute(m_serverSyncTask, false);
		if (result.getSuccess()) {
			StartUserShiftResult startUserShiftResult = new StartUserShiftResult();
			startUserShiftResult.Shift = (ShiftMGE)result.getResult();
			return startUserShiftResult;
		}
		return null;
	}

	/**
	 * Sends code 106 (sccGetMailableUsers) without payload and returns ApplicationUserMGE objects
	 * directly.
	 */
	@Override
	public List<ApplicationUserMGE> getMailableUsers() {
		ServerConnectionCommand result = new ServerRequest((short) 106).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (List<ApplicationUserMGE>)result.getResult() : null;
	}

	/**
	 * Sends code 107 (sccGetAssignableUsers) without payload and returns String/Date pairs, not
	 * full users; getAssignableUsersDetails fetches those.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getAssignableUsers() {
		ServerConnectionCommand result = new ServerRequest((short) 107).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>)result.getResult() : null;
	}
	
	/**
	 * Sends the user ID list itself under code 203, registered to sccGetAssignableUsersDetails_2,
	 * and returns the ApplicationUserMGE list.
	 */
	@Override
	public List<ApplicationUserMGE> getAssignableUsersDetails(List<String> userIDs) {
		ServerConnectionCommand result = new ServerRequest((short) 203, userIDs).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (List<ApplicationUserMGE>)result.getResult() : null;
	}

	/**
	 * Sends code 109 (sccGetFieldCheckLists) without payload and returns String/Date pairs.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getFieldCheckLists() {
		ServerConnectionCommand result = new ServerRequest((short) 109).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>)result.getResult() : null;
	}

	/**
	 * Sends one ID under code 110 (sccGetFieldCheckListDetail) and returns the FieldCheckListMGE
	 * reply, or null on failure.
	 */
	@Override
	public FieldCheckListMGE getFieldCheckListDetail(String detailID) {
		ServerConnectionCommand result = new ServerRequest((short) 110, detailID).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (FieldCheckListMGE)result.getResult() : null;
	}

	/**
	 * Sends code 111 (sccGetNonComplianceTopics) without payload and returns String/Date pairs.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getNonComplianceTopics() {
		ServerConnectionCommand result = new ServerRequest((short) 111).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>)result.getResult() : null;
	}

	/**
	 * Sends one ID under code 112 (sccGetNonComplianceTopicDetail) and returns the
	 * NonComplianceTopicMGE reply, or null on failure.
	 */
	@Override
	public NonComplianceTopicMGE getNonComplianceTopicDetail(String detailID) {
		ServerConnectionCommand result = new ServerRequest((short) 112, detailID).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (NonComplianceTopicMGE)result.getResult() : null;
	}
	
	/**
	 * Sends code 113 (sccGetScheduledFieldChecks) without payload and returns the FieldCheckMGE
	 * list.
	 */
	@Override
	public List<FieldCheckMGE> getScheduledFieldChecks() {
		ServerConnectionCommand result = new ServerRequest((short) 113).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (List<FieldCheckMGE>)result.getResult() : null;
	}
	/**
	 * Sends code 114 (sccAddDeviceToGuardroom) with the guardroom, device ID and contact name,
	 * email and mobile.
	 */
	@Override
	public boolean addDeviceToGuardroom(String guardroomMName, String deviceID, String name, String email, String mobile) {
		ServerConnectionCommand result = new ServerRequest((short) 114, new sccAddDeviceToGuardroomParameters(guardroomMName, deviceID, name, email, mobile)).execute(m_serverSyncTask, false);
		// True requires both a successful request and a TRUE reply; a failed request gives false
		// without reading the reply.
		return result.getSuccess() ? ((Boolean)result.getResult()).booleanValue() : false;
	}
	
	/**
	 * Sends code 115 (sccAcknowledgeInstruction) with instruction ID, user ID and acknowledgement
	 * date; returns success.
	 */
	@Override
	public boolean acknowledgeInstruction(String instructionID, String userID, Date acknowledgmentDate) {
		ServerConnectionCommand result = new ServerRequest((short) 115, new sccAcknowledgeInstructionParameters(instructionID, userID, acknowledgmentDate)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}
	
	/**
	 * Sends code 116 (sccMessageRead) with message ID, user ID and read time; returns success.
	 */
	@Override
	public boolean messageRead(String messageID, String userID, Date readTime) {
		ServerConnectionCommand result = new ServerRequest((short) 116, new sccMessageReadParameters(messageID, userID, readTime)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}
	
	/**
	 * Sends the MailMessageMGE itself under code 271, registered to sccWriteMessage_2; returns
	 * success.
	 */
	@Override
	public boolean writeMessage(MailMessageMGE mailMessage) {
		ServerConnectionCommand result = new ServerRequest((short) 271, mailMessage).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}

	/**
	 * Sends code 118 (sccProcessScheduledEvent) with event ID, scheduled event ID and acknowledge
	 * time; returns success.
	 */
	@Override
	public boolean processScheduledEvent(String eventID, String scheduledEventID, Date acknowledgeTime) {
		ServerConnectionCommand result = new ServerRequest((short) 118, new sccProcessScheduledEventParameters(eventID, scheduledEventID, acknowledgeTime)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}
	/**
	 * Sends code 124 (sccCertifiedMessageDelivered) with the long message ID and a code; returns
	 * success.
	 */
	@Override
	public boolean certifiedMessageDelivered(long certifiedMessageID, int code) {
		ServerConnectionCommand result = new ServerRequest((short) 124, new sccCertifiedMessageDeliveredParameters(certifiedMessageID, code)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}
	/**
	 * Sends code 125 (sccCertifiedMessageAnswer) with the message ID, code, answer ID and image
	 * path and type; returns success.
	 */
	@Override
	public boolean certifiedMessageAnswer(long certifiedMessageID, int code, String answerID, String imagePath, int imageType) {
		ServerConnectionCommand result = new ServerRequest((short) 125, new sccCertifiedMessageAnswerParameters(certifiedMessageID, code, answerID, imagePath, imageType)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}
	/**
	 * Converts the code 126 reply into CertifiedMessageMGE objects, copying ticket ID as recipient
	 * ID, message text and expiration time.
	 */
	@Override
	public List<CertifiedMessageMGE> getCertifiedMessages() {
		// Code 126 is handled by EntryListCodec7, whose reply is a list of the app's DataStore.Ticket.
		ServerConnectionCommand result = new ServerRequest((short) 126).execute(m_serverSyncTask, false);
		List<DataStore.Ticket> tickets = result.getSuccess() ? (List<DataStore.Ticket>)result.getResult() : null;
		if (tickets == null) {
			return null;
		}
		// The list is sized to the ticket count, giving exactly one message per ticket in reply
		// order; null on failure or a null ticket list.
		List<CertifiedMessageMGE> messages = new ArrayList<>(tickets.size());
		for (DataStore.Ticket ticket : tickets) {
			CertifiedMessageMGE message = new CertifiedMessageMGE();
			message.CertifiedMessageRecipientID = ticket.id;
			message.Message = ticket.message;
			message.ExpirationTime = ticket.expirationTime;
			messages.add(message);
		}
		return messages;
	}
	/**
	 * Sends the language ID list itself under code 127 (sccGetLanguagesDetails) and returns
	 * LanguageDetailMGE objects.
	 */
	@Override
	public List<LanguageDetailMGE> getLanguagesDetails(List<String> languagesIDs) {
		ServerConnectionCommand result = new ServerRequest((short) 127, languagesIDs).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (List<LanguageDetailMGE>)result.getResult() : null;
	}
	/**
	 * Sends code 128 (sccGetTranslationSets) without payload and returns TranslationSetMGE objects
	 * rather than ID pairs.
	 */
	@Override
	public List<TranslationSetMGE> getTranslationSets() {
		ServerConnectionCommand result = new ServerRequest((short) 128).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (List<TranslationSetMGE>)result.getResult() : null;
	}
	/**
	 * Sends code 129 (sccGetTranslationSetDetail) with language and set IDs and returns one
	 * TranslationSetMGE.
	 */
	@Override
	public TranslationSetMGE getTranslationSetDetail(String languageID, String translationSetID) {
		ServerConnectionCommand result = new ServerRequest((short) 129, new sccGetTranslationSetDetailParameters(languageID, translationSetID)).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (TranslationSetMGE)result.getResult() : null;
	}
	/**
	 * Sends code 131 (sccGetAdhocTrainingSessions) without payload and returns String/Date pairs
	 * for the sessions.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getAdhocTrainingSessions() {
		ServerConnectionCommand result = new ServerRequest((short) 131).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>)result.getResult() : null;
	}
	/**
	 * Sends one session ID under code 132 (sccGetAdhocTrainingSessionDetail) and returns the
	 * AdhocTrainingSessionMGE reply.
	 */
	@Override
	public AdhocTrainingSessionMGE getAdhocTrainingSessionDetail(String sessionID) {
		ServerConnectionCommand result = new ServerRequest((short) 132, sessionID).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (AdhocTrainingSessionMGE)result.getResult() : null;
	}
	/**
	 * Sends code 133 (sccTryAcceptTrainingSession) with session and user IDs; returns the
	 * handler's UpdateTrainingSessionResult or null on failure.
	 */
	@Override
	public UpdateTrainingSessionResult tryAcceptTrainingSession(String sessionID, String userID) {
		ServerConnectionCommand result = new ServerRequest((short) 133, new sccTryAcceptTrainingSessionParameters(sessionID, userID)).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (UpdateTrainingSessionResult)result.getResult() : null;
	}
	/**
	 * Sends code 134 (sccAbandonTrainingSession) with the session ID and an interrupt reason; same
	 * result type as tryAcceptTrainingSession.
	 */
	@Override
	public UpdateTrainingSessionResult abandonTrainingSession(String sessionID, int interruptReason) {
		ServerConnectionCommand result = new ServerRequest((short) 134, new sccAbandonTrainingSessionParameters(sessionID, interruptReason)).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (UpdateTrainingSessionResult)result.getResult() : null;
	}
	/**
	 * Sends code 135 (sccEndTrainingSession) with the session ID and an int result; the local
	 * named resultE avoids clashing with the result parameter.
	 */
	@Override
	public boolean endTrainingSession(String sessionID, int result) {
		ServerConnectionCommand resultE = new ServerRequest((short) 135, new sccEndTrainingSessionParameters(sessionID, result)).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}
	/**
	 * Sends code 136 (sccSaveCourseParticipation) with course, user, passed flag, result text,
	 * success value, start time, offline time and reference; returns success.
	 */
	@Override
	public boolean saveCourseParticipation(String courseID, String userID, boolean passed, String result, int success, int startTime, String offlineTime, String reference) {
		ServerConnectionCommand resultE = new ServerRequest((short) 136, new sccSaveCourseParticipationParameters(courseID, userID, passed, result, success, startTime, offlineTime, reference)).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}
	/**
	 * Sends code 137 (sccStartTrainingSession) with the session ID and interrupt reason and
	 * returns an UpdateTrainingSessionResult, or null on failure.
	 */
	@Override
	public UpdateTrainingSessionResult startTrainingSession(String sessionID, int interruptReason) {
		ServerConnectionCommand resultE = new ServerRequest((short) 137, new sccStartTrainingSessionParameters(sessionID, interruptReason)).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (UpdateTrainingSessionResult)resultE.getResult() : null;
	}
	/**
	 * Sends the ID list itself under code 138 (sccGetSiteTags) and returns String/Date pairs.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getSiteTags(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 138, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>)resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 139 (sccGetSiteTagsDetails) and returns SiteTagMGE objects.
	 */
	@Override
	public List<SiteTagMGE> getSiteTagsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 139, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<SiteTagMGE>)resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 140 (sccGetCoursesDetails) and returns CourseMGE objects, the
	 * bulk form of getCourseDetail.
	 */
	@Override
	public List<CourseMGE> getCoursesDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 140, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<CourseMGE>)resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 141, registered to sccGetRoundIncidentsDetails_2, and returns
	 * RoundIncidentMGE objects.
	 */
	@Override
	public List<RoundIncidentMGE> getRoundIncidentsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 141, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<RoundIncidentMGE>)resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 142 (sccGetCustomListsDetails) and returns CustomListMGE
	 * objects.
	 */
	@Override
	public List<CustomListMGE> getCustomListsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 142, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<CustomListMGE>)resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 143 (sccGetEventsDetails) and returns EventMGE objects.
	 */
	@Override
	public List<EventMGE> getEventsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 143, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<EventMGE>)resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 144 (sccGetInstructionsDetails); instructions come back as
	 * PostOrderMGE, as in getInstructionDetail.
	 */
	@Override
	public List<PostOrderMGE> getInstructionsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 144, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<PostOrderMGE>)resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 145 (sccGetFieldCheckListsDetails) and returns
	 * FieldCheckListMGE objects.
	 */
	@Override
	public List<FieldCheckListMGE> getFieldCheckListsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 145, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<FieldCheckListMGE>)resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 146 (sccGetNonComplianceTopicsDetails) and returns
	 * NonComplianceTopicMGE objects.
	 */
	@Override
	public List<NonComplianceTopicMGE> getNonComplianceTopicsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 146, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<NonComplianceTopicMGE>)resultE.getResult() : null;
	}
	/**
	 * Sends one user ID under code 147 (sccGetUserSiteTags) and returns that user's SiteTagMGE
	 * list.
	 */
	@Override
	public List<SiteTagMGE> getUserSiteTags(String userID) {
		ServerConnectionCommand resultE = new ServerRequest((short) 147, userID).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<SiteTagMGE>)resultE.getResult() : null;
	}
	/**
	 * Sends code 151, registered to sccGetAeroStrips_2, without payload and returns String/Date
	 * pairs.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getAeroStrips() {
		ServerConnectionCommand resultE = new ServerRequest((short) 151).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>)resultE.getResult() : null;
	}
	/**
	 * Details for the strips listed by getAeroStrips go under code 121
	 * (sccGetAeroStripsDetails_2), a code outside the neighbouring 148 to 151 range used by the
	 * list call.
	 */
	@Override
	public List<AeroStripMGE> getAeroStripsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 121, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<AeroStripMGE>)resultE.getResult() : null;
	}
	/**
	 * Sends code 148 (sccGetBreakTemplates) without payload and returns String/Date pairs.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getBreakTemplates() {
		ServerConnectionCommand resultE = new ServerRequest((short) 148).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>)resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 149 (sccGetBreakTemplatesDetails) and returns BreakTemplateMGE
	 * objects.
	 */
	@Override
	public List<BreakTemplateMGE> getBreakTemplatesDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 149, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<BreakTemplateMGE>)resultE.getResult() : null;
	}
	/**
	 * Sends code 150, registered to sccStartUserPause_3, with muid, reason, start time source and
	 * integer latitude and longitude; returns success.
	 */
	@Override
	public boolean startUserPause(String muid, String reason, String startTimeSource, int latitude, int longitude) {
		ServerConnectionCommand resultE = new ServerRequest((short) 150, new sccStartUserPauseParameters(muid, reason, startTimeSource, latitude, longitude)).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}
	/**
	 * Sends code 48 (sccEndUserPause) with the muid, the time limit and a change type.
	 */
	@Override
	public boolean endUserPause(String muid, Date timeChangedLimit, String userChangeType) {
		// The Date is turned into a POSIX value with Tools.Dates.getPosix before it goes into the
		// parameters object.
		ServerConnectionCommand resultE = new ServerRequest((short) 48, new sccEndUserPauseParameters(muid, Tools.Dates.getPosix(timeChangedLimit), userChangeType)).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}
	/**
	 * Sends code 62 (sccGetMaterialStrips) without payload and returns String/Date pairs.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getMaterialStrips() {
		ServerConnectionCommand resultE = new ServerRequest((short) 62).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>)resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 63 (sccGetMaterialStripsDetails) and returns MaterialStripMGE
	 * objects.
	 */
	@Override
	public List<MaterialStripMGE> getMaterialStripsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 63, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<MaterialStripMGE>)resultE.getResult() : null;
	}
	/**
	 * Sends code 64 (sccStartMaterialUse) with muid, strip ID, int time limit and external
	 * reference; returns success.
	 */
	@Override
	public boolean startMaterialUse(String muid, String materialStripID, int timeChangedLimit, String externalReference) {
		ServerConnectionCommand resultE = new ServerRequest((short) 64, new sccStartMaterialUseParameters(muid, materialStripID, timeChangedLimit, externalReference)).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}
	/**
	 * Sends code 65 (sccEndMaterialUse) with the same four values as startMaterialUse; returns
	 * success.
	 */
	@Override
	public boolean endMaterialUse(String muid, String materialStripID, int timeChangedLimit, String externalReference) {
		ServerConnectionCommand resultE = new ServerRequest((short) 65, new sccEndMaterialUseParameters(muid, materialStripID, timeChangedLimit, externalReference)).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}

	/**
	 * Sends code 45 (sccStartUserPost) with the post, user and int time.
	 */
	@Override
	public boolean startUserPost(String muid, String postID, int time) {
		// The parameters object takes the post ID before the muid, the reverse of this method's
		// signature.
		ServerConnectionCommand resultE = new ServerRequest((short) 45, new sccStartUserPostParameters(postID, muid, time)).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}

	/**
	 * Sends code 46 (sccEndUserPost) with the muid and int time; returns success.
	 */
	@Override
	public boolean endUserPost(String muid, int time) {
		ServerConnectionCommand resultE = new ServerRequest((short) 46, new sccEndUserPostParameters(muid, time)).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}

	/**
	 * Sends code 49 (sccStartUserRotate) with post ID first, then muid, then the Date converted by
	 * Tools.Dates.getPosix.
	 */
	@Override
	public boolean startUserRotate(String muid, String postID, Date time) {
		ServerConnectionCommand resultE = new ServerRequest((short) 49, new sccStartUserRotateParameters(postID, muid, Tools.Dates.getPosix(time))).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}

	/**
	 * Sends code 86 (sccStartMovingPost) with muid, post ID and the check-in Date converted by
	 * Tools.Dates.getPosix.
	 */
	@Override
	public boolean startMovingPost(String muid, String postID, Date checkInDateTime) {
		ServerConnectionCommand resultE = new ServerRequest((short) 86, new sccStartMovingPostParameters(muid, postID, Tools.Dates.getPosix(checkInDateTime))).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}

	/**
	 * Sends code 152 (sccGetVirtualCloseProtectionStatus) without payload and returns the status
	 * object.
	 */
	@Override
	public VirtualCloseProtectionStatusMGE getVirtualCloseProtectionStatus() {
		ServerConnectionCommand resultE = new ServerRequest((short) 152).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (VirtualCloseProtectionStatusMGE)resultE.getResult() : null;
	}

	/**
	 * Sends code 154 (sccSetVirtualCloseProtectionStatus) with the new state, location and int
	 * time, and returns the status the handler produced, or null on failure.
	 */
	@Override
	public VirtualCloseProtectionStatusMGE setVirtualCloseProtectionStatus(boolean status, GPSLocationMGE gpsLocation, int time) {
		ServerConnectionCommand resultE = new ServerRequest((short) 154, new sccSetVirtualCloseProtectionStatusParameters(status, gpsLocation, time)).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (VirtualCloseProtectionStatusMGE)resultE.getResult() : null;
	}

	/**
	 * The flag travels as a boxed Boolean payload of code 157 (sccGetAssignedOpenEvents); returns
	 * OpenEventMGE objects.
	 */
	@Override
	public List<OpenEventMGE> getAssignedOpenEvents(boolean includeOutOfHierarchyEvents) {
		ServerConnectionCommand resultE = new ServerRequest((short) 157, Boolean.valueOf(includeOutOfHierarchyEvents)).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<OpenEventMGE>)resultE.getResult() : null;
	}

	/**
	 * Sends code 321, registered to sccGetOpenEvents_2, with no payload, and casts the reply to a
	 * list of OpenEventMGE on success.
	 */
	@Override
	public List<OpenEventMGE> getOpenEvents(boolean includeOutOfHierarchyEvents) {
		ServerConnectionCommand resultE = new ServerRequest((short) 321).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<OpenEventMGE>)resultE.getResult() : null;
	}

	/**
	 * Sends code 163 (sccGetUserTrip) without payload; on success the reply is unboxed into the
	 * result's TripID.
	 */
	@Override
	public GetUserTripResult getUserTrip() {
		ServerConnectionCommand resultE = new ServerRequest((short) 163).execute(m_serverSyncTask, false);
		if (resultE.getSuccess()) {
			GetUserTripResult getUserTripResult = new GetUserTripResult();
			// The reply is cast to Long, so the result object carries whatever Long the handler
			// produced; a failed request returns null instead of an object.
			getUserTripResult.TripID = (Long) resultE.getResult();
			return getUserTripResult;
		}
		return null;
	}

	/**
	 * Sends the trip ID as a boxed Long under code 164 (sccGetUserTripDetail) and returns the
	 * TripMGE.
	 */
	@Override
	public TripMGE getUserTripDetail(long tripID) {
		ServerConnectionCommand resultE = new ServerRequest((short) 164, Long.valueOf(tripID)).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (TripMGE)resultE.getResult() : null;
	}

	/**
	 * Sends code 166 (sccStartUserTrip) with trip ID, optional tag ID, start time and delivered
	 * materials; returns success.
	 */
	@Override
	public boolean startUserTrip(long tripID, Long tagID, Date tripStartTime, List<TripMaterialMGE> deliveredMaterials) {
		ServerConnectionCommand resultE = new ServerRequest((short) 166, new sccStartUserTripParameters(tripID, tagID, tripStartTime, deliveredMaterials)).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}

	/**
	 * Sends code 167 (sccEndUserTrip) with trip ID, end time, extra delivered materials and client
	 * reference; returns success.
	 */
	@Override
	public boolean endUserTrip(long tripID, Date tripEndTime, List<TripMaterialMGE> additionalDeliveredMaterials, String clientReference) {
		ServerConnectionCommand resultE = new ServerRequest((short) 167, new sccEndUserTripParameters(tripID, tripEndTime, additionalDeliveredMaterials, clientReference)).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}

	/**
	 * Sends code 168 (sccSetTripJobStatus) with trip, job, status and time; returns success.
	 */
	@Override
	public boolean setTripJobStatus(long tripID, int jobID, int status, Date time) {
		ServerConnectionCommand resultE = new ServerRequest((short) 168, new sccSetTripJobStatusParameters(tripID, jobID, status, time)).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}

	/**
	 * Sends code 170 (sccGetFleetVehicles) without payload; keys here are Long IDs, matching the
	 * Long list getFleetVehiclesDetails takes.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<Long, Date>> getFleetVehicles() {
		ServerConnectionCommand resultE = new ServerRequest((short) 170).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<Tools.Types.KeyValuePair<Long, Date>>)resultE.getResult() : null;
	}

	/**
	 * Converts the code 171 reply into FleetVehicleMGE objects, copying six values per item: ID,
	 * make, model, color, plate and state date.
	 */
	@Override
	public List<FleetVehicleMGE> getFleetVehiclesDetails(List<Long> ids) {
		// Code 171 is handled by IdListHandler, whose reply is a list of the app's DataStore.Item.
		ServerConnectionCommand resultE = new ServerRequest((short) 171, ids).execute(m_serverSyncTask, false);
		// Null on failure or a null list; otherwise one vehicle per item, in order, in a list
		// sized to the item count.
		List<DataStore.Item> items = resultE.getSuccess() ? (List<DataStore.Item>) resultE.getResult() : null;
		if (items == null) {
			return null;
		}
		List<FleetVehicleMGE> out = new ArrayList<>(items.size());
		for (DataStore.Item item : items) {
			FleetVehicleMGE vehicle = new FleetVehicleMGE();
			vehicle.Id = item.id;
			vehicle.Make = item.make;
			vehicle.Model = item.model;
			vehicle.Color = item.color;
			vehicle.Plate = item.plate;
			vehicle.StateDate = item.stateDate;
			out.add(vehicle);
		}
		return out;
	}

	/**
	 * Sends the report object itself under code 172 (sccSaveFleetVehicleReport); returns success.
	 */
	@Override
	public boolean saveFleetVehicleReport(FleetVehicleReportMGE fleetVehicleReport) {
		ServerConnectionCommand resultE = new ServerRequest((short) 172, fleetVehicleReport).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}

	/**
	 * Sends code 155 (sccGetDeviceSettings) without payload and returns the settings as
	 * String/String pairs.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, String>> getDeviceSettings() {
		ServerConnectionCommand resultE = new ServerRequest((short) 155).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<Tools.Types.KeyValuePair<String, String>>)resultE.getResult() : null;
	}

	/**
	 * Sends code 159 (sccGetVisitTypes) without payload and returns String/Date pairs.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getVisitTypes() {
		ServerConnectionCommand resultE = new ServerRequest((short) 159).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>)resultE.getResult() : null;
	}

	/**
	 * Sends the ID list under code 160 (sccGetVisitTypesDetails) and returns VisitTypeMGE objects.
	 */
	@Override
	public List<VisitTypeMGE> getVisitTypesDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 160, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<VisitTypeMGE>)resultE.getResult() : null;
	}
	/**
	 * Sends code 173 (sccGetParkingRules) without payload and returns one ParkingRulesMGE.
	 */
	@Override
	public ParkingRulesMGE getParkingRules() {
		ServerConnectionCommand resultE = new ServerRequest((short) 173).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (ParkingRulesMGE)resultE.getResult() : null;
	}

	/**
	 * Sends the Long ID list under code 174 (sccGetParkingViolationTypeGroupsDetails) and returns
	 * the group objects.
	 */
	@Override
	public List<ParkingViolationTypeGroupMGE> getParkingViolationTypeGroupsDetails(List<Long> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 174, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<ParkingViolationTypeGroupMGE>)resultE.getResult() : null;
	}

	/**
	 * Converts the code 175 reply into ParkingViolationTypeMGE objects, copying ID, name,
	 * category, description, group ID, state date and active flag; for example two trends give two
	 * types in the same order.
	 */
	@Override
	public List<ParkingViolationTypeMGE> getParkingViolationTypesDetails(List<Long> ids) {
		// Code 175 is handled by RecordListHandler, whose reply is a list of the app's DataStore.Trend.
		ServerConnectionCommand resultE = new ServerRequest((short) 175, ids).execute(m_serverSyncTask, false);
		List<DataStore.Trend> trends = resultE.getSuccess() ? (List<DataStore.Trend>)resultE.getResult() : null;
		if (trends == null) {
			return null;
		}
		List<ParkingViolationTypeMGE> types = new ArrayList<>(trends.size());
		for (DataStore.Trend trend : trends) {
			ParkingViolationTypeMGE type = new ParkingViolationTypeMGE();
			type.Id = trend.id;
			type.Name = trend.name;
			type.Category = trend.category;
			type.Description = trend.description;
			type.ParkingViolationTypeGroupID = trend.groupId;
			type.StateDate = trend.stateDate;
			type.Active = trend.isActive;
			types.add(type);
		}
		return types;
	}

	/**
	 * Sends the Long ID list under code 176 (sccGetParkingViolationSanctionsDetails) and returns
	 * the sanction objects.
	 */
	@Override
	public List<ParkingViolationSanctionMGE> getParkingViolationSanctionsDetails(List<Long> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 176, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<ParkingViolationSanctionMGE>)resultE.getResult() : null;
	}
	/**
	 * Converts the code 177 reply into ParkingViolationRuleMGE objects; each interval supplies the
	 * type and sanction IDs, event ID, min and max occurrence counts, state date and active flag.
	 */
	@Override
	public List<ParkingViolationRuleMGE> getParkingViolationRulesDetails(List<Long> ids) {
		// Code 177 is handled by IdListCodec2, whose reply is a list of the app's DataStore.Interval.
		ServerConnectionCommand resultE = new ServerRequest((short) 177, ids).execute(m_serverSyncTask, false);
		List<DataStore.Interval> intervals = resultE.getSuccess() ? (List<DataStore.Interval>)resultE.getResult() : null;
		if (intervals == null) {
			return null;
		}
		List<ParkingViolationRuleMGE> rules = new ArrayList<>(intervals.size());
		for (DataStore.Interval interval : intervals) {
			ParkingViolationRuleMGE rule = new ParkingViolationRuleMGE();
			rule.Id = interval.id;
			rule.ParkingViolationTypeID = interval.violationTypeId;
			rule.ParkingViolationSanctionID = interval.sanctionId;
			rule.EventPersistentID = interval.eventPersistentId;
			rule.MinOccurrences = interval.minOccurrences;
			rule.MaxOccurrences = interval.maxOccurrences;
			rule.StateDate = interval.stateDate;
			rule.Active = interval.isActive;
			rules.add(rule);
		}
		return rules;
	}

	/**
	 * Sends the last sync time under code 178 (sccGetParkingVehicles) and returns the handler's
	 * SyncLongEntityDataMGE.
	 */
	@Override
	public SyncLongEntityDataMGE getParkingVehicles(Date lastSyncTime) {
		ServerConnectionCommand resultE = new ServerRequest((short) 178, lastSyncTime).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (SyncLongEntityDataMGE)resultE.getResult() : null;
	}

	/**
	 * Converts the code 179 reply into ParkingVehicleMGE objects; the display plate becomes
	 * LicensePlate and the make, model and color names fill the matching fields.
	 */
	@Override
	public List<ParkingVehicleMGE> getParkingVehiclesDetails(List<Long> ids) {
		// Code 179 is handled by LongListCodec2, whose reply is a list of the app's DataStore.Owner.
		ServerConnectionCommand resultE = new ServerRequest((short) 179, ids).execute(m_serverSyncTask, false);
		List<DataStore.Owner> owners = resultE.getSuccess() ? (List<DataStore.Owner>)resultE.getResult() : null;
		if (owners == null) {
			return null;
		}
		List<ParkingVehicleMGE> vehicles = new ArrayList<>(owners.size());
		for (DataStore.Owner owner : owners) {
			ParkingVehicleMGE vehicle = new ParkingVehicleMGE();
			vehicle.Id = owner.vehicleId;
			vehicle.PersonID = owner.personId;
			vehicle.LicensePlate = owner.displayLicensePlate;
			vehicle.Make = owner.makeName;
			vehicle.Model = owner.modelName;
			vehicle.Color = owner.colorName;
			vehicle.StateDate = owner.stateDate;
			vehicles.add(vehicle);
		}
		return vehicles;
	}

	/**
	 * Sends the last sync time under code 181 (sccGetParkingViolations) and returns a
	 * SyncLongEntityDataMGE.
	 */
	@Override
	public SyncLongEntityDataMGE getParkingViolations(Date lastSyncTime) {
		ServerConnectionCommand resultE = new ServerRequest((short) 181, lastSyncTime).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (SyncLongEntityDataMGE)resultE.getResult() : null;
	}

	/**
	 * Sends the Long ID list under code 182 (sccGetParkingViolationsDetails) and returns
	 * ParkingViolationMGE objects.
	 */
	@Override
	public List<ParkingViolationMGE> getParkingViolationsDetails(List<Long> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 182, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<ParkingViolationMGE>)resultE.getResult() : null;
	}

	/**
	 * Sends the vehicle object itself under code 184 (sccAddParkingVehicle) and returns the
	 * handler's AddParkingVehicleResult.
	 */
	@Override
	public AddParkingVehicleResult addParkingVehicle(ParkingVehicleMGE parkingVehicle) {
		ServerConnectionCommand resultE = new ServerRequest((short) 184, parkingVehicle).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (AddParkingVehicleResult)resultE.getResult() : null;
	}

	/**
	 * Sends the violation object under code 185 (sccAddParkingViolation) and returns an
	 * AddParkingViolationResult, or null on failure.
	 */
	@Override
	public AddParkingViolationResult addParkingViolation(ParkingViolationMGE parkingViolation) {
		ServerConnectionCommand resultE = new ServerRequest((short) 185, parkingViolation).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (AddParkingViolationResult)resultE.getResult() : null;
	}

	/**
	 * Sends the last sync time under code 186 (sccGetPersons); unlike the parking sync calls the
	 * reply uses String IDs.
	 */
	@Override
	public SyncStrEntityDataMGE getPersons(Date lastSyncTime) {
		ServerConnectionCommand resultE = new ServerRequest((short) 186, lastSyncTime).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (SyncStrEntityDataMGE)resultE.getResult() : null;
	}

	/**
	 * Sends the ID list under code 187 (sccGetPersonsDetails) and returns PersonMGE objects.
	 */
	@Override
	public List<PersonMGE> getPersonsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 187, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<PersonMGE>)resultE.getResult() : null;
	}

	/**
	 * Sends code 161 (sccGetPlannedVisits) without payload and returns String/Date pairs.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getPlannedVisits() {
		ServerConnectionCommand resultE = new ServerRequest((short) 161).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>)resultE.getResult() : null;
	}

	/**
	 * Sends the ID list under code 162 (sccGetPlannedVisitsDetails) and returns PlannedVisitMGE
	 * objects.
	 */
	@Override
	public List<PlannedVisitMGE> getPlannedVisitsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 162, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<PlannedVisitMGE>)resultE.getResult() : null;
	}

	/**
	 * Sends code 191 (sccGetVisitors) without payload and returns String/Date pairs.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getVisitors() {
		ServerConnectionCommand resultE = new ServerRequest((short) 191).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>)resultE.getResult() : null;
	}

	/**
	 * Sends the ID list under code 192 (sccGetVisitorsDetails); the replies are VisitMGE objects.
	 */
	@Override
	public List<VisitMGE> getVisitorsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 192, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<VisitMGE>)resultE.getResult() : null;
	}

	/**
	 * Sends code 194 (sccUpdatePersonPicture) with the person muid and a file data key; returns
	 * success.
	 */
	@Override
	public boolean updatePersonPicture(String personMUID, String fileDataKey) {
		ServerConnectionCommand resultE = new ServerRequest((short) 194, new sccUpdatePersonPictureParameters(personMUID, fileDataKey)).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}

	/**
	 * Sends the person under code 195 (sccAddPerson); on success the reply PersonMGE is wrapped in
	 * an AddPersonResult, otherwise null.
	 */
	@Override
	public AddPersonResult addPerson(PersonMGE person) {
		ServerConnectionCommand resultE = new ServerRequest((short) 195, person).execute(m_serverSyncTask, false);
		if (resultE.getSuccess()) {
			AddPersonResult addPersonResult = new AddPersonResult();
			addPersonResult.Person = (PersonMGE) resultE.getResult();
			return addPersonResult;
		}
		return null;
	}

	/**
	 * Sends the visit under code 196 (sccVisitorCheckIn) and wraps the returned VisitMGE in a
	 * VisitorCheckInResult, or returns null on failure.
	 */
	@Override
	public VisitorCheckInResult visitorCheckIn(VisitMGE visit) {
		ServerConnectionCommand resultE = new ServerRequest((short) 196, visit).execute(m_serverSyncTask, false);
		if (resultE.getSuccess()) {
			VisitorCheckInResult visitorCheckInResult = new VisitorCheckInResult();
			visitorCheckInResult.Visit = (VisitMGE) resultE.getResult();
			return visitorCheckInResult;
		}
		return null;
	}

	/**
	 * Sends the visit under code 197 (sccVisitorCheckOut); a successful request yields a result
	 * object whose Success reflects the reply.
	 */
	@Override
	public VisitorCheckOutResult visitorCheckOut(VisitMGE visit) {
		ServerConnectionCommand resultE = new ServerRequest((short) 197, visit).execute(m_serverSyncTask, false);
		if (resultE.getSuccess()) {
			VisitorCheckOutResult visitorCheckOutResult = new VisitorCheckOutResult();
			// A null reply is read as false, so a successful request whose handler gave no Boolean
			// still yields Success false.
			visitorCheckOutResult.Success = ((Boolean) resultE.getResult() == null) ? false : (Boolean) resultE.getResult();
			return visitorCheckOutResult;
		}
		return null;
	}

	/**
	 * Sends one ID under code 198 (sccGetEventOccurrenceDetail) and wraps the reply in a
	 * GetEventOccurrenceDetailResult, or returns null on failure.
	 */
	@Override
	public GetEventOccurrenceDetailResult getEventOccurrenceDetail(String eventOccurrenceID) {
		ServerConnectionCommand resultE = new ServerRequest((short) 198, eventOccurrenceID).execute(m_serverSyncTask, false);
		if (resultE.getSuccess()) {
			GetEventOccurrenceDetailResult getEventOccurrenceDetailResult = new GetEventOccurrenceDetailResult();
			getEventOccurrenceDetailResult.EventOccurrence = (EventOccurrenceMGE) resultE.getResult();
			return getEventOccurrenceDetailResult;
		}
		return null;
	}

	/**
	 * Sends the message string under code 201 (sccTrace); returns success.
	 */
	@Override
	public boolean trace(String message) {
		ServerConnectionCommand resultE = new ServerRequest((short) 201, message).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}

	/**
	 * Sends code 205 (sccStartUserTraining) with training ID ahead of muid, then the external
	 * reference and the start time converted by Tools.Dates.getPosix.
	 */
	@Override
	public boolean startUserTraining(String muid, String trainingId, String externalReference, Date startTime) {
		ServerConnectionCommand resultE = new ServerRequest((short) 205, new sccStartUserTrainingParameters(trainingId, muid, externalReference, Tools.Dates.getPosix(startTime))).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}

	/**
	 * Sends code 206 (sccEndUserTraining) with the muid and the end time converted by
	 * Tools.Dates.getPosix.
	 */
	@Override
	public boolean endUserTraining(String muid, Date endTime) {
		ServerConnectionCommand resultE = new ServerRequest((short) 206, new sccEndUserTrainingParameters(muid, Tools.Dates.getPosix(endTime))).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}

	/**
	 * Sends code 207 (sccHttpPost) with URL, header map, body and content type, and returns the
	 * handler's HttpPostResult.
	 */
	@Override
	public HttpPostResult httpPost(String url, Map<String, String> headerParameters, String content, String contentType) {
		ServerConnectionCommand resultE = new ServerRequest((short) 207, new sccHttpPostParameters(url, headerParameters, content, contentType)).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (HttpPostResult)resultE.getResult() : null;
	}

	/**
	 * Sends code 208 (sccChangePassword) with user name and current and new passwords; returns a
	 * ChangePasswordResult, or null on failure.
	 */
	@Override
	public ChangePasswordResult changePassword(String userName, String currentPassword, String newPassword) {
		ServerConnectionCommand resultE = new ServerRequest((short) 208, new sccChangePasswordParameters(userName, currentPassword, newPassword)).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (ChangePasswordResult)resultE.getResult() : null;
	}

	/**
	 * Sends code 210 (sccGetDutyStationRestrictionUsers) without payload and returns Long/Date
	 * pairs.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<Long, Date>> getDutyStationRestrictionUsers() {
		ServerConnectionCommand resultE = new ServerRequest((short) 210).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<Tools.Types.KeyValuePair<Long, Date>>)resultE.getResult() : null;
	}

	/**
	 * Sends the Long ID list under code 211 (sccGetDutyStationRestrictionUsersDetails) and returns
	 * DutyStationRestrictionUserMGE objects.
	 */
	@Override
	public List<DutyStationRestrictionUserMGE> getDutyStationRestrictionUsersDetails(List<Long> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 211, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<DutyStationRestrictionUserMGE>)resultE.getResult() : null;
	}

	/**
	 * Sends the Long ID list under code 212 (sccGetDutyStationRestrictionsDetails) and returns
	 * DutyStationRestrictionMGE objects.
	 */
	@Override
	public List<DutyStationRestrictionMGE> getDutyStationRestrictionsDetails(List<Long> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 212, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<DutyStationRestrictionMGE>)resultE.getResult() : null;
	}

	/**
	 * Sends code 213 (sccGetUserPttChannels) without payload and returns a
	 * GetUserPttChannelsResult.
	 */
	@Override
	public GetUserPttChannelsResult getUserPTTChannels() {
		ServerConnectionCommand resultE = new ServerRequest((short) 213).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (GetUserPttChannelsResult)resultE.getResult() : null;
	}

	/**
	 * Sends the channel muid under code 214 (sccGetPttAccessKey) and returns the reply string on
	 * success, else null.
	 */
	@Override
	public String getPTTAccessKey(String channelMUID) {
		ServerConnectionCommand resultE = new ServerRequest((short) 214, channelMUID).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (String)resultE.getResult() : null;
	}

	/**
	 * Sends code 215 (sccGetGuardroomMaterials) without payload and returns String/Date pairs.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getGuardroomMaterials() {
		ServerConnectionCommand resultE = new ServerRequest((short) 215).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>)resultE.getResult() : null;
	}

	/**
	 * Sends the ID list under code 216 (sccGetGuardroomMaterialsDetails) and returns
	 * GuardroomMaterialMGE objects.
	 */
	@Override
	public List<GuardroomMaterialMGE> getGuardroomMaterialsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 216, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<GuardroomMaterialMGE>)resultE.getResult() : null;
	}

	/**
	 * Sends the last sync time under code 217 (sccGetVisitorTags) and returns a
	 * SyncStrEntityDataMGE.
	 */
	@Override
	public SyncStrEntityDataMGE getVisitorTags(Date lastSyncTime) {
		ServerConnectionCommand resultE = new ServerRequest((short) 217, lastSyncTime).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (SyncStrEntityDataMGE)resultE.getResult() : null;
	}

	/**
	 * Sends the ID list under code 218 (sccGetVisitorTagsDetails); visitor tags come back as
	 * SiteTagMGE objects.
	 */
	@Override
	public List<SiteTagMGE> getVisitorTagsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 218, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<SiteTagMGE>)resultE.getResult() : null;
	}

	/**
	 * Sends the last sync time under code 223 (sccGetVisitPermissions) and returns a
	 * SyncStrEntityDataMGE.
	 */
	@Override
	public SyncStrEntityDataMGE getVisitPermissions(Date lastSyncTime) {
		ServerConnectionCommand resultE = new ServerRequest((short) 223, lastSyncTime).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (SyncStrEntityDataMGE)resultE.getResult() : null;
	}

	/**
	 * Converts the code 224 reply into VisitPermissionMGE objects; each period's ID becomes Guid,
	 * and person, visit type, start, end and state dates are copied.
	 */
	@Override
	public List<VisitPermissionMGE> getVisitPermissionsDetails(List<String> ids) {
		// Code 224 is handled by StringRecordListHandler, whose reply is a list of the app's DataStore.Period.
		ServerConnectionCommand resultE = new ServerRequest((short) 224, ids).execute(m_serverSyncTask, false);
		List<DataStore.Period> items = resultE.getSuccess() ? (List<DataStore.Period>) resultE.getResult() : null;
		if (items == null) {
			return null;
		}
		List<VisitPermissionMGE> out = new ArrayList<>(items.size());
		for (DataStore.Period item : items) {
			VisitPermissionMGE permission = new VisitPermissionMGE();
			permission.Guid = item.id;
			permission.PersonID = item.personId;
			permission.VisitTypeID = item.visitTypeId;
			permission.StartDate = item.startDate;
			permission.EndDate = item.endDate;
			permission.StateDate = item.stateDate;
			out.add(permission);
		}
		return out;
	}

	/**
	 * Sends code 226 (sccGetCurrentLWPTimer) without payload and returns a
	 * GetCurrentLWPTimerResult.
	 */
	@Override
	public GetCurrentLWPTimerResult getCurrentLWPTimer() {
		ServerConnectionCommand resultE = new ServerRequest((short) 226).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (GetCurrentLWPTimerResult)resultE.getResult() : null;
	}

	/**
	 * Sends code 227 (sccGetDeviceLWPSettings) without payload and returns the LWPSettingsMGE.
	 */
	@Override
	public LWPSettingsMGE getDeviceLWPSettings() {
		ServerConnectionCommand resultE = new ServerRequest((short) 227).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (LWPSettingsMGE)resultE.getResult() : null;
	}

	/**
	 * Sends code 228 (sccNotifyFeatureUse) with the time converted by Tools.Dates.getPosix and the
	 * feature name; returns success.
	 */
	@Override
	public boolean notifyFeatureUse(Date time, String featureName) {
		ServerConnectionCommand resultE = new ServerRequest((short) 228, new sccNotifyFeatureUseParameters(Tools.Dates.getPosix(time), featureName)).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}

    /**
     * Sends code 229 (sccRequestKey) with the wrapped key string and its signature and returns the
     * reply bytes on success, else null.
     */
    @Override
    public byte[] requestKey(String symetricKeyWrappedWithPublicKey, byte[] signature) {
        ServerConnectionCommand resultE = new ServerRequest((short) 229, new sccRequestKeyParameters(symetricKeyWrappedWithPublicKey, signature)).execute(m_serverSyncTask, false);
        return resultE.getSuccess() ? (byte[])resultE.getResult() : null;
    }

	/**
	 * Converts the code 230 reply into GdprPolicyMGE objects holding only language, region and the
	 * record stamp as StateDate.
	 */
	@Override
	public List<GdprPolicyMGE> getGdprPolicies() {
		// Code 230 is handled by SimpleRecordListHandler, whose reply is a list of the app's DataStore.Record.
		ServerConnectionCommand resultE = new ServerRequest((short) 230).execute(m_serverSyncTask, false);
		List<DataStore.Record> records = resultE.getSuccess() ? (List<DataStore.Record>)resultE.getResult() : null;
		if (records == null) {
			return null;
		}
		List<GdprPolicyMGE> policies = new ArrayList<>(records.size());
		for (DataStore.Record record : records) {
			GdprPolicyMGE policy = new GdprPolicyMGE();
			policy.Language = record.language;
			policy.Region = record.region;
			policy.StateDate = record.stamp;
			policies.add(policy);
		}
		return policies;
	}

	/**
	 * Sends code 231 (sccGetGdprPolicyDetail) with language and policy IDs and returns one
	 * GdprPolicyMGE.
	 */
	@Override
	public GdprPolicyMGE getGdprPolicyDetail(String languageID, String gdprPolicyID) {
		ServerConnectionCommand resultE = new ServerRequest((short) 231, new sccGetGdprPolicyDetailParameters(languageID, gdprPolicyID)).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (GdprPolicyMGE)resultE.getResult() : null;
	}
	/**
	 * Sends code 234 (sccNotifyGpsTrackingChange) with the active flag and the time converted by
	 * Tools.Dates.getPosix.
	 */
	@Override
	public boolean notifyGpsTrackingChange(boolean isActive, Date trackingTime) {
		ServerConnectionCommand resultE = new ServerRequest((short) 234, new sccNotifyGpsTrackingChangeParameters(isActive, Tools.Dates.getPosix(trackingTime))).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}
	/**
	 * Sends code 235 (sccNotifyTourProgressChange) with strip ID, completion flag and time
	 * converted by Tools.Dates.getPosix.
	 */
	@Override
	public boolean notifyTourProgressChange(String tourStripID, boolean completed, Date time) {
		ServerConnectionCommand resultE = new ServerRequest((short) 235, new sccNotifyTourProgressChangeParameters(tourStripID, completed, Tools.Dates.getPosix(time))).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}
	/**
	 * Sends code 236 (sccGetBunches) without payload and returns String/Date pairs.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getBunches() {
		ServerConnectionCommand resultE = new ServerRequest((short) 236).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>)resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 237 (sccGetBunchesDetails) and returns BunchMGE objects.
	 */
	@Override
	public List<BunchMGE> getBunchesDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 237, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<BunchMGE>)resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 238 (sccGetBunchesEvents) and returns BunchEventMGE objects.
	 */
	@Override
	public List<BunchEventMGE> getBunchesEvents(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 238, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<BunchEventMGE>)resultE.getResult() : null;
	}
	/**
	 * Sends the checkpoint under code 232 (sccSendTourCheckpoint); the reply string becomes
	 * StripCheckedID on success, and failure returns null.
	 */
	@Override
	public SendTourCheckpointResult sendTourCheckpoint(TourCheckpointMGE tourCheckpointMGE) {
		ServerConnectionCommand resultE = new ServerRequest((short) 232, tourCheckpointMGE).execute(m_serverSyncTask, false);
		if (resultE.getSuccess()) {
			SendTourCheckpointResult sendTourCheckpointResult = new SendTourCheckpointResult();
			sendTourCheckpointResult.StripCheckedID = (String) resultE.getResult();
			return sendTourCheckpointResult;
		}
		return null;
	}
	/**
	 * Sends code 233 (sccSendTourCheckpointReport) with the strip request ID and the report;
	 * returns success.
	 */
	@Override
	public boolean sendTourCheckpointReport(String stripRequestID, StripCheckedReportMGE tourCheckpointReport) {
		ServerConnectionCommand resultE = new ServerRequest((short) 233,  new sccSendTourCheckpointReportParameters(stripRequestID, tourCheckpointReport)).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}
	/**
	 * Sends code 242 (sccGetPreviousVisitData) with visitor ID and two-letter country code and
	 * returns a VisitMGE.
	 */
	@Override
	public VisitMGE getPreviousVisitData(String visitorID, String countryISO2) {
		ServerConnectionCommand resultE = new ServerRequest((short) 242,  new sccGetPreviousVisitDataParameters(visitorID, countryISO2)).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (VisitMGE) resultE.getResult() : null;
	}
	/**
	 * Sends code 243 (sccGetAuditMainRefData) without payload and returns the AuditMainRefDataMGE.
	 */
	@Override
	public AuditMainRefDataMGE getAuditMainRefData() {
		ServerConnectionCommand resultE = new ServerRequest((short) 243).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (AuditMainRefDataMGE) resultE.getResult() : null;
	}
	/**
	 * Converts the code 244 reply into CenterOfOperationMGE objects with Guid, Name, StateDate and
	 * Active copied from each share.
	 */
	@Override
	public List<CenterOfOperationMGE> getCenterOfOperationsDetails(List<String> ids) {
		// Code 244 is handled by OptionListCodec, whose reply is a list of the app's DataStore.Share.
		ServerConnectionCommand resultE = new ServerRequest((short) 244, ids).execute(m_serverSyncTask, false);
		List<DataStore.Share> shares = resultE.getSuccess() ? (List<DataStore.Share>) resultE.getResult() : null;
		if (shares == null) {
			return null;
		}
		List<CenterOfOperationMGE> centers = new ArrayList<>(shares.size());
		for (DataStore.Share share : shares) {
			CenterOfOperationMGE center = new CenterOfOperationMGE();
			center.Guid = share.id;
			center.Name = share.name;
			center.StateDate = share.stateDate;
			center.Active = share.active;
			centers.add(center);
		}
		return centers;
	}
	/**
	 * Converts the code 245 reply into DomainOfExpertiseMGE objects; besides ID, name, state date
	 * and active flag each carries the invite's report ID.
	 */
	@Override
	public List<DomainOfExpertiseMGE> getDomainOfExpertisesDetails(List<String> ids) {
		// Code 245 is handled by EntryListCodec, whose reply is a list of the app's DataStore.Invite.
		ServerConnectionCommand resultE = new ServerRequest((short) 245, ids).execute(m_serverSyncTask, false);
		List<DataStore.Invite> invites = resultE.getSuccess() ? (List<DataStore.Invite>) resultE.getResult() : null;
		if (invites == null) {
			return null;
		}
		List<DomainOfExpertiseMGE> domains = new ArrayList<>(invites.size());
		for (DataStore.Invite invite : invites) {
			DomainOfExpertiseMGE domain = new DomainOfExpertiseMGE();
			domain.Guid = invite.id;
			domain.Name = invite.name;
			domain.StateDate = invite.stateDate;
			domain.Active = invite.active;
			domain.ReportID = invite.reportId;
			domains.add(domain);
		}
		return domains;
	}
	/**
	 * Converts the code 246 reply into OperationCategoryMGE objects; the vote's category ID
	 * becomes Guid, along with name, state date and active flag.
	 */
	@Override
	public List<OperationCategoryMGE> getOperationCategoriesDetails(List<String> ids) {
		// Code 246 is handled by StringListCodec3, whose reply is a list of the app's DataStore.Vote.
		ServerConnectionCommand resultE = new ServerRequest((short) 246, ids).execute(m_serverSyncTask, false);
		List<DataStore.Vote> votes = resultE.getSuccess() ? (List<DataStore.Vote>) resultE.getResult() : null;
		if (votes == null) {
			return null;
		}
		List<OperationCategoryMGE> categories = new ArrayList<>(votes.size());
		for (DataStore.Vote vote : votes) {
			OperationCategoryMGE category = new OperationCategoryMGE();
			category.Guid = vote.categoryId;
			category.Name = vote.name;
			category.StateDate = vote.stateDate;
			category.Active = vote.active;
			categories.add(category);
		}
		return categories;
	}
	/**
	 * Sends the ID list under code 247 (sccGetPropertiesDetails) and returns PropertyMGE objects.
	 */
	@Override
	public List<PropertyMGE> getPropertiesDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 247, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<PropertyMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 248 (sccGetVendorsDetails) and returns VendorMGE objects.
	 */
	@Override
	public List<VendorMGE> getVendorsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 248, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<VendorMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends code 249 (sccGetAudits) without payload and returns String/Date pairs.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getAudits() {
		ServerConnectionCommand resultE = new ServerRequest((short) 249).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>) resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 250 (sccGetAuditsDetails) and returns AuditMGE objects.
	 */
	@Override
	public List<AuditMGE> getAuditsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 250, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<AuditMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends code 251 (sccGetAuditors) without payload and returns String/Date pairs.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getAuditors() {
		ServerConnectionCommand resultE = new ServerRequest((short) 251).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>) resultE.getResult() : null;
	}
	/**
	 * Converts the code 252 reply into AuditorMGE objects with ID, first and last names, state
	 * date and active flag.
	 */
	@Override
	public List<AuditorMGE> getAuditorsDetails(List<String> ids) {
		// Code 252 is handled by NamedRecordListHandler, whose reply is a list of the app's DataStore.Attempt.
		ServerConnectionCommand resultE = new ServerRequest((short) 252, ids).execute(m_serverSyncTask, false);
		List<DataStore.Attempt> items = resultE.getSuccess() ? (List<DataStore.Attempt>) resultE.getResult() : null;
		if (items == null) {
			return null;
		}
		List<AuditorMGE> result = new ArrayList<>(items.size());
		for (DataStore.Attempt item : items) {
			AuditorMGE out = new AuditorMGE();
			out.Id = item.id;
			out.Firstname = item.firstname;
			out.Lastname = item.lastname;
			out.StateDate = item.stateDate;
			out.Active = item.active;
			result.add(out);
		}
		return result;
	}
	/**
	 * Sends the ID list under code 253 (sccGetAuditChangeRecordsDetails) and returns
	 * AuditChangeRecordMGE objects.
	 */
	@Override
	public List<AuditChangeRecordMGE> getAuditChangeRecordsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 253, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<AuditChangeRecordMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 254 (sccGetAuditNonCompliancesDetails) and returns
	 * AuditNonComplianceMGE objects.
	 */
	@Override
	public List<AuditNonComplianceMGE> getAuditNonCompliancesDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 254, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<AuditNonComplianceMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends code 255 (sccGetAuditorsAssignments) without payload and returns the assignment list
	 * directly.
	 */
	@Override
	public List<AuditorAssignmentMGE> getAuditorsAssignments() {
		ServerConnectionCommand resultE = new ServerRequest((short) 255).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<AuditorAssignmentMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 256 (sccGetAuditNonComplianceActionsDetails) and returns the
	 * action objects.
	 */
	@Override
	public List<AuditNonComplianceActionMGE> getAuditNonComplianceActionsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 256, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<AuditNonComplianceActionMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends the new action object itself under code 257 (sccAddAuditNonComplianceAction); returns
	 * success.
	 */
	@Override
	public boolean addAuditNonComplianceAction(NewAuditNonComplianceActionMGE auditNonCompAction) {
		ServerConnectionCommand resultE = new ServerRequest((short) 257, auditNonCompAction).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}
	/**
	 * Sends code 258 (sccCloseAuditNonCompliance) with non-compliance ID, user ID and the action
	 * date converted by Tools.Dates.getPosix.
	 */
	@Override
	public boolean closeAuditNonCompliance(String auditNonComplianceID, String userID, Date noneCompliantActionDate) {
		ServerConnectionCommand resultE = new ServerRequest((short) 258, new sccCloseAuditNonComplianceParameters(auditNonComplianceID, userID, Tools.Dates.getPosix(noneCompliantActionDate))).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}
	/**
	 * Sends code 259 (sccGetActivityRefData) without payload and returns an ActivityRefDataMGE.
	 */
	@Override
	public ActivityRefDataMGE getActivityRefData() {
		ServerConnectionCommand resultE = new ServerRequest((short) 259).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (ActivityRefDataMGE) resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 260 (sccGetActivitiesDetails) and returns ActivityMGE objects.
	 */
	@Override
	public List<ActivityMGE> getActivitiesDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 260, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<ActivityMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 261 (sccGetActivityClientsDetails) and returns
	 * ActivityClientMGE objects.
	 */
	@Override
	public List<ActivityClientMGE> getActivityClientsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 261, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<ActivityClientMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 262 (sccGetActivityContractsDetails) and returns
	 * ActivityContractMGE objects.
	 */
	@Override
	public List<ActivityContractMGE> getActivityContractsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 262, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<ActivityContractMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends code 263 (sccStartUserActivity) with the user ID and start time; the reply string
	 * becomes ActivityLogID, which stopUserActivity takes back.
	 */
	@Override
	public StartUserActivityResult startUserActivity(String userID, Date startTime) {
		ServerConnectionCommand resultE = new ServerRequest((short) 263, new sccStartUserActivityParameters(userID, startTime)).execute(m_serverSyncTask, false);
		if (resultE.getSuccess()) {
			StartUserActivityResult startUserActivityResult = new StartUserActivityResult();
			startUserActivityResult.ActivityLogID = (String) resultE.getResult();
			return startUserActivityResult;
		}
		return null;
	}

	/**
	 * Sends code 264 (sccStopUserActivity) with the log ID from startUserActivity and the end
	 * time; returns success.
	 */
	@Override
	public boolean stopUserActivity(String activityLogID, Date endTime) {
		ServerConnectionCommand resultE = new ServerRequest((short) 264, new sccStopUserActivityParameters(activityLogID, endTime)).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}
	/**
	 * Sends code 265 (sccGetUserActionLogs) without payload and returns ActionLogMGE objects.
	 */
	@Override
	public List<ActionLogMGE> getUserActionLogs() {
		ServerConnectionCommand resultE = new ServerRequest((short) 265).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<ActionLogMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends code 267 (sccGetMaps) without payload and returns String/Date pairs.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getMaps() {
		ServerConnectionCommand resultE = new ServerRequest((short) 267).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>) resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 268 (sccGetMapsDetails) and returns MapMGE objects.
	 */
	@Override
	public List<MapMGE> getMapsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 268, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<MapMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends an ID list under code 269 (sccGetMapElements) and returns String/Date pairs, so this
	 * list call, unlike most, takes input IDs.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getMapElements(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 269, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>) resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 270 (sccGetMapElementsDetails) and returns MapElementMGE
	 * objects.
	 */
	@Override
	public List<MapElementMGE> getMapElementsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 270, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<MapElementMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends the last sync time under code 272 (sccGetLatestUserMessages) and returns the message
	 * IDs.
	 */
	@Override
	public List<String> getLatestUserMessageIDs(Date lastSyncTime) {
		ServerConnectionCommand resultE = new ServerRequest((short) 272, lastSyncTime).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<String>) resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 322, registered to sccGetUserMessagesDetails_2, and returns
	 * MailMessageMGE objects.
	 */
	@Override
	public List<MailMessageMGE> getUserMessagesDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 322, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<MailMessageMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 274 (sccGetMailableUsersDetails) and returns ApplicationUserMGE
	 * objects.
	 */
	@Override
	public List<ApplicationUserMGE> getMailableUsersDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 274, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<ApplicationUserMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends code 275 (sccMessageDeleted) with message ID, group definition ID and delete time;
	 * returns success.
	 */
	@Override
	public boolean messageDeleted(String messageID, String groupDefinitionID, Date deleteTime) {
		ServerConnectionCommand resultE = new ServerRequest((short) 275, new sccMessageDeletedParameters(messageID, groupDefinitionID, deleteTime)).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}
	/**
	 * Sends code 276 (sccMessageStarred) with message ID, group definition ID, starred flag and
	 * time; returns success.
	 */
	@Override
	public boolean messageStarred(String messageID, String groupDefinitionID, boolean starred, Date starredTime) {
		ServerConnectionCommand resultE = new ServerRequest((short) 276, new sccMessageStarredParameters(messageID, groupDefinitionID, starred, starredTime)).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}
	/**
	 * Converts the code 277 reply into ScheduleMGE entries; each session gives its schedule ID,
	 * function and guardroom names, and the scheduled and real start and end dates.
	 */
	@Override
	public List<ScheduleMGE> getUserSchedule() {
		// Code 277 is handled by ItemListCodec4, whose reply is a list of the app's DataStore.Session3.
		ServerConnectionCommand resultE = new ServerRequest((short) 277).execute(m_serverSyncTask, false);
		List<DataStore.Session3> sessions = resultE.getSuccess() ? (List<DataStore.Session3>) resultE.getResult() : null;
		if (sessions == null) {
			return null;
		}
		List<ScheduleMGE> schedule = new ArrayList<>(sessions.size());
		for (DataStore.Session3 session : sessions) {
			ScheduleMGE entry = new ScheduleMGE();
			entry.Id = session.scheduleId;
			entry.FunctionName = session.functionName;
			entry.GuardroomName = session.guardroomName;
			entry.ScheduledStartDate = session.scheduledStartDate;
			entry.ScheduledEndDate = session.scheduledEndDate;
			entry.RealStartDate = session.realStartDate;
			entry.RealEndDate = session.realEndDate;
			schedule.add(entry);
		}
		return schedule;
	}
	/**
	 * Sends code 278 (sccAddPendingRegistrationRequest) with device name and ID, contact email and
	 * phone, and a comment; true needs both success and a TRUE reply.
	 */
	@Override
	public boolean addPendingRegistrationRequest(String deviceName, String deviceID, String contactEmail, String contactPhone, String comment) {
		ServerConnectionCommand resultE = new ServerRequest((short) 278,  new sccAddPendingRegistrationRequestParameters(deviceName, deviceID, contactEmail, contactPhone, comment)).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? ((Boolean)resultE.getResult()).booleanValue() : false;
	}
	/**
	 * Sends the badge muid under code 279 (sccGetCustomerBadgeData) and returns a
	 * GetCustomerBadgeDataResult.
	 */
	@Override
	public GetCustomerBadgeDataResult getCustomerBadgeData(String badgeMUID) {
		ServerConnectionCommand resultE = new ServerRequest((short) 279, badgeMUID).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (GetCustomerBadgeDataResult)resultE.getResult() : null;
	}
	/**
	 * Sends code 280 (sccGetTransitDestinations) without payload and returns String/Date pairs.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getTransitDestinations() {
		ServerConnectionCommand resultE = new ServerRequest((short) 280).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>) resultE.getResult() : null;
	}

	/**
	 * Sends the ID list under code 281 (sccGetTransitDestinationsDetails) and returns
	 * TransitDestinationMGE objects.
	 */
	@Override
	public List<TransitDestinationMGE> getTransitDestinationsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 281, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<TransitDestinationMGE>) resultE.getResult() : null;
	}

	/**
	 * Sends code 282 (sccEndUserTransit) with the muid and the end time converted by
	 * Tools.Dates.getPosix.
	 */
	@Override
	public boolean endUserTransit(String muid, Date endTime) {
		ServerConnectionCommand resultE = new ServerRequest((short) 282, new sccEndUserTransitParameters(muid, Tools.Dates.getPosix(endTime))).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}
	/**
	 * Sends code 283 (sccGetTrainings) without payload and returns String/Date pairs.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getTrainings() {
		ServerConnectionCommand resultE = new ServerRequest((short) 283).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>) resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 284 (sccGetTrainingsDetails) and returns TrainingMGE objects.
	 */
	@Override
	public List<TrainingMGE> getTrainingsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 284, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<TrainingMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends code 285 (sccGetCampaignRefData) without payload and returns a CampaignRefDataMGE.
	 */
	@Override
	public CampaignRefDataMGE getCampaignRefData() {
		ServerConnectionCommand resultE = new ServerRequest((short) 285).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (CampaignRefDataMGE)resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 286 (sccGetCampaignCategoriesDetails) and returns
	 * CampaignCategoryMGE objects.
	 */
	@Override
	public List<CampaignCategoryMGE> getCampaignCategoriesDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 286, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<CampaignCategoryMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 287 (sccGetCampaignAttributesDetails) and returns
	 * CampaignAttributeMGE objects.
	 */
	@Override
	public List<CampaignAttributeMGE> getCampaignAttributesDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 287, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<CampaignAttributeMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 288, registered to sccGetCampaignIconDetails, and returns
	 * CampaignIconMGE objects.
	 */
	@Override
	public List<CampaignIconMGE> getCampaignIconsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 288, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<CampaignIconMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 293 (sccGetCampaignsDetails), a code above the element and
	 * occurrence calls, and returns CampaignMGE objects.
	 */
	@Override
	public List<CampaignMGE> getCampaignsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 293, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<CampaignMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends the last sync time under code 289 (sccGetCampaignElements) and returns a
	 * SyncStrEntityDataMGE.
	 */
	@Override
	public SyncStrEntityDataMGE getCampaignElements(Date lastSyncTime) {
		ServerConnectionCommand resultE = new ServerRequest((short) 289, lastSyncTime).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (SyncStrEntityDataMGE) resultE.getResult() : null;
	}
	/**
	 * Sends code 290 (sccGetCampaignElementsDetails) with the IDs and the include-codes flag in
	 * one parameters object.
	 */
	@Override
	public List<CampaignElementMGE> getCampaignElementsDetails(List<String> ids, boolean includeCodes) {
		ServerConnectionCommand resultE = new ServerRequest((short) 290, new sccGetCampaignElementsDetailsParameters(ids, includeCodes)).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<CampaignElementMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends code 291 (sccGetCampaignOccurrences) without payload and returns String/Date pairs.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getCampaignOccurrences() {
		ServerConnectionCommand resultE = new ServerRequest((short) 291).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>) resultE.getResult() : null;
	}
	/**
	 * Sends code 292 (sccGetCampaignOccurrencesDetails) with IDs and the include-codes flag;
	 * returns CampaignOccurrenceMGE objects.
	 */
	@Override
	public List<CampaignOccurrenceMGE> getCampaignOccurrencesDetails(List<String> ids, boolean includeCodes) {
		ServerConnectionCommand resultE = new ServerRequest((short) 292, new sccGetCampaignOccurrencesDetailsParameters(ids, includeCodes)).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<CampaignOccurrenceMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 294 (sccGetCampaignElementInspectionsDetails) and returns the
	 * inspection objects.
	 */
	@Override
	public List<CampaignElementInspectionMGE> getCampaignElementInspectionsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 294, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<CampaignElementInspectionMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends code 295 (sccGetHierarchyLevelsDetails) with IDs and the permission filter flag;
	 * returns HierarchyLevelMGE objects.
	 */
	@Override
	public List<HierarchyLevelMGE> getHierarchyLevelsDetails(List<String> ids, boolean filterByCheckPermission) {
		ServerConnectionCommand resultE = new ServerRequest((short) 295, new sccGetHierarchyLevelsDetailsParameters(ids, filterByCheckPermission)).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<HierarchyLevelMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends a level ID under code 296 (sccGetHierarchyNodes) and returns the node String/Date
	 * pairs for that level.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getHierarchyNodes(String hierarchyLevelID) {
		ServerConnectionCommand resultE = new ServerRequest((short) 296, hierarchyLevelID).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>) resultE.getResult() : null;
	}
	/**
	 * Sends code 297 (sccGetHierarchyNodesDetails) with level ID, node IDs and permission filter
	 * flag; returns HierarchyNodeMGE objects.
	 */
	@Override
	public List<HierarchyNodeMGE> getHierarchyNodesDetails(String hierarchyLevelID, List<String> ids, boolean filterByCheckPermission) {
		ServerConnectionCommand resultE = new ServerRequest((short) 297, new sccGetHierarchyNodesDetailsParameters(hierarchyLevelID, ids, filterByCheckPermission)).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<HierarchyNodeMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends the element itself under code 300 (sccSaveCampaignElement) and returns a
	 * SaveCampaignElementResult, or null on failure.
	 */
	@Override
	public SaveCampaignElementResult saveCampaignElement(CampaignElementMGE campaignElement) {
		ServerConnectionCommand resultE = new ServerRequest((short) 300, campaignElement).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (SaveCampaignElementResult)resultE.getResult() : null;
	}
	/**
	 * Sends code 301 (sccGetDueReportRules) without payload and returns DueReportRuleMGE objects.
	 */
	@Override
	public List<DueReportRuleMGE> getDueReportRules() {
		ServerConnectionCommand resultE = new ServerRequest((short) 301).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<DueReportRuleMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends code 303 (sccGetAffiliations) without payload and returns String/Date pairs.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getAffiliations() {
		ServerConnectionCommand resultE = new ServerRequest((short) 303).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>) resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 304 (sccGetAffiliationsDetails) and returns AffiliationMGE
	 * objects.
	 */
	@Override
	public List<AffiliationMGE> getAffiliationsDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 304, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<AffiliationMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends code 307 (sccGetRoles) without payload and returns String/Date pairs.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getRoles() {
		ServerConnectionCommand resultE = new ServerRequest((short) 307).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>) resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 308 (sccGetRolesDetails) and returns RoleMGE objects.
	 */
	@Override
	public List<RoleMGE> getRolesDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 308, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<RoleMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends the last sync time under code 305 (sccGetCompanyUsers) and returns a
	 * SyncStrEntityDataMGE.
	 */
	@Override
	public SyncStrEntityDataMGE getCompanyUsers(Date lastSyncTime) {
		ServerConnectionCommand resultE = new ServerRequest((short) 305, lastSyncTime).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (SyncStrEntityDataMGE) resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 306 (sccGetCompanyUsersDetails) and returns CompanyUserMGE
	 * objects.
	 */
	@Override
	public List<CompanyUserMGE> getCompanyUsersDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 306, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<CompanyUserMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends code 309 (sccGetMissionRefData) without payload and returns a MissionRefDataMGE.
	 */
	@Override
	public MissionRefDataMGE getMissionRefData() {
		ServerConnectionCommand resultE = new ServerRequest((short) 309).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (MissionRefDataMGE)resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 310 (sccGetMissionTemplatesDetails) and returns
	 * MissionTemplateMGE objects.
	 */
	@Override
	public List<MissionTemplateMGE> getMissionTemplatesDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 310, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<MissionTemplateMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 311 (sccGetMissionTaskTemplatesDetails) and returns
	 * MissionTaskTemplateMGE objects.
	 */
	@Override
	public List<MissionTaskTemplateMGE> getMissionTaskTemplatesDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 311, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<MissionTaskTemplateMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends code 312 (sccGetUserMissionOccurrences) without payload and returns String/Date pairs.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getUserMissionOccurrences() {
		ServerConnectionCommand resultE = new ServerRequest((short) 312).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>) resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 313 (sccGetMissionOccurrencesDetails) and returns
	 * MissionOccurrenceMGE objects.
	 */
	@Override
	public List<MissionOccurrenceMGE> getMissionOccurrencesDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 313, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<MissionOccurrenceMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 314 (sccGetMissionTaskOccurrencesDetails) and returns
	 * MissionTaskOccurrenceMGE objects.
	 */
	@Override
	public List<MissionTaskOccurrenceMGE> getMissionTaskOccurrencesDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 314, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<MissionTaskOccurrenceMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends code 315 (sccStartMission) with the occurrence ID and start time; returns success.
	 */
	@Override
	public boolean startMission(String missionOccurrenceID, Date startTime) {
		ServerConnectionCommand resultE = new ServerRequest((short) 315, new sccStartMissionParameters(missionOccurrenceID, startTime)).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}
	/**
	 * Sends code 316 (sccEndMission) with occurrence ID, user ID and end time; returns success.
	 */
	@Override
	public boolean endMission(String missionOccurrenceID, String userID, Date endTime) {
		ServerConnectionCommand resultE = new ServerRequest((short) 316, new sccEndMissionParameters(missionOccurrenceID, userID, endTime)).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}
	/**
	 * Sends code 317 (sccSkipMissionTask) with task occurrence ID, user ID and skip time; returns
	 * success.
	 */
	@Override
	public boolean skipMissionTask(String missionTaskOccurrenceID, String userID, Date skipTaskTime) {
		ServerConnectionCommand resultE = new ServerRequest((short) 317, new sccSkipMissionTaskParameters(missionTaskOccurrenceID, userID, skipTaskTime)).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}
	/**
	 * Sends code 318 (sccCompleteManualMissionTask) with task occurrence ID and finish time;
	 * returns success.
	 */
	@Override
	public boolean completeManualMissionTask(String missionTaskOccurrenceID, Date finishedTime) {
		ServerConnectionCommand resultE = new ServerRequest((short) 318, new sccCompleteManualMissionTaskParameters(missionTaskOccurrenceID, finishedTime)).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}
	/**
	 * Builds a UserTrainingDataMGE from the code 319 reply, converting the lane's reminders and
	 * its acknowledgement list with trainingReminders().
	 */
	@Override
	public UserTrainingDataMGE getUserTrainingData() {
		// Code 319 is handled by EntryListCodec4, whose reply is the app's DataStore.Lane.
		ServerConnectionCommand resultE = new ServerRequest((short) 319).execute(m_serverSyncTask, false);
		DataStore.Lane lane = resultE.getSuccess() ? (DataStore.Lane)resultE.getResult() : null;
		// Null on failure or null lane; afterwards both lane lists must be non-null, since
		// trainingReminders() iterates its input.
		if (lane == null) {
			return null;
		}
		UserTrainingDataMGE data = new UserTrainingDataMGE();
		data.TrainingReminders = trainingReminders(lane.reminders);
		data.ToAcknowledges = trainingReminders(lane.acks);
		return data;
	}

	/**
	 * Copies record ID as Guid, name, comment, location and date as ScheduledDate for each
	 * ruleset, in order; an empty input gives an empty list.
	 */
	private static List<TrainingReminderMGE> trainingReminders(List<DataStore.Ruleset> reminders) {
		List<TrainingReminderMGE> out = new ArrayList<>();
		for (DataStore.Ruleset reminder : reminders) {
			TrainingReminderMGE mge = new TrainingReminderMGE();
			mge.Guid = reminder.recordId;
			mge.Name = reminder.name;
			mge.Comment = reminder.comment;
			mge.Location = reminder.location;
			mge.ScheduledDate = reminder.date;
			out.add(mge);
		}
		return out;
	}
	/**
	 * Sends code 320 (sccAcknowledgeUserTrainings) with the user ID, the list of training IDs and
	 * the acknowledge date; returns success.
	 */
	@Override
	public boolean acknowledgeUserTrainings(String userID, List<String> userTrainingIDs, Date acknowledgeDate) {
		ServerConnectionCommand resultE = new ServerRequest((short) 320, new sccAcknowledgeUserTrainingsParameters(userID, userTrainingIDs, acknowledgeDate)).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}
	/**
	 * Sends code 323, registered to sccGetMailableUsers_2, without payload and returns only IDs,
	 * unlike getMailableUsers.
	 */
	@Override
	public List<String> getMailableUserIDs() {
		ServerConnectionCommand resultE = new ServerRequest((short) 323).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<String>) resultE.getResult() : null;
	}
	/**
	 * Builds a BreakRefDataMGE from the code 325 reply by converting its allowances, bucket
	 * templates and templates lists with keyValuePairs(), each of which must be non-null.
	 */
	@Override
	public BreakRefDataMGE getBreakRefData() {
		// Code 325 is handled by NestedListCodec, whose reply is the app's DataStore.Pool.
		ServerConnectionCommand resultE = new ServerRequest((short) 325).execute(m_serverSyncTask, false);
		DataStore.Pool pool = resultE.getSuccess() ? (DataStore.Pool)resultE.getResult() : null;
		if (pool == null) {
			return null;
		}
		BreakRefDataMGE refData = new BreakRefDataMGE();
		refData.BreakAllowances = keyValuePairs(pool.allowances);
		refData.BreakBucketTemplates = keyValuePairs(pool.buckets);
		refData.BreakTemplates = keyValuePairs(pool.templates);
		return refData;
	}
	/**
	 * Sends the ID list under code 326 (sccGetBreakBucketTemplatesDetails) and returns
	 * BreakBucketTemplateMGE objects.
	 */
	@Override
	public List<BreakBucketTemplateMGE> getBreakBucketTemplatesDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 326, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<BreakBucketTemplateMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends the ID list under code 327 (sccGetBreakAllowancesDetails) and returns
	 * BreakAllowanceMGE objects.
	 */
	@Override
	public List<BreakAllowanceMGE> getBreakAllowancesDetails(List<String> ids) {
		ServerConnectionCommand resultE = new ServerRequest((short) 327, ids).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<BreakAllowanceMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends code 328 (sccWaiveUserBreak) with allowance ID, user ID and waive time; returns
	 * success.
	 */
	@Override
	public boolean waiveUserBreak(String breakAllowanceID, String userID, Date waiveTime) {
		ServerConnectionCommand resultE = new ServerRequest((short) 328, new sccWaiveUserBreakParameters(breakAllowanceID, userID, waiveTime)).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}
	/**
	 * Sends code 331 (sccGetTagDetails) with a parameters object holding only the tag ID, and
	 * returns a list of TagDetailsMGE.
	 */
	@Override
	public List<TagDetailsMGE> GetTagDetails(String tagID) {
		ServerConnectionCommand resultE = new ServerRequest((short) 331, new sccGetTagDetailsParameters(tagID)).execute(m_serverSyncTask, false);
		return resultE.getSuccess() ? (List<TagDetailsMGE>) resultE.getResult() : null;
	}
	/**
	 * Sends code 332 (sccNotifyInstructionRead) with the instruction ID and read time; returns
	 * success.
	 */
	@Override
	public boolean notifyInstructionRead(String instructionID, Date readTime) {
		ServerConnectionCommand resultE = new ServerRequest((short) 332, new sccNotifyInstructionReadParameters(instructionID, readTime)).execute(m_serverSyncTask, false);
		return resultE.getSuccess();
	}

	/**
	 * Sends code 334 (sccGetBoundVehicleData) without payload; on success the reply is wrapped as
	 * BoundVehicleData, so a result object can hold null data, while failure returns null.
	 */
	@Override
	public GetBoundVehicleDataResult getBoundVehicleData() {
		ServerConnectionCommand result = new ServerRequest((short) 334).execute(m_serverSyncTask, false);
		if (result.getSuccess()) {
			GetBoundVehicleDataResult getBoundVehicleDataResult = new GetBoundVehicleDataResult();
			getBoundVehicleDataResult.BoundVehicleData = (BoundVehicleDataMGE)result.getResult();
			return getBoundVehicleDataResult;
		}
		return null;
	}
	/**
	 * Sends code 337 (sccGetLocks) without payload and returns String/Date pairs.
	 */
	@Override
	public List<Tools.Types.KeyValuePair<String, Date>> getLocks() {
		ServerConnectionCommand result = new ServerRequest((short) 337).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (List<Tools.Types.KeyValuePair<String, Date>>) result.getResult() : null;
	}
	/**
	 * Sends the ID list under code 338 (sccGetLocksDetails) and returns LockMGE objects.
	 */
	@Override
	public List<LockMGE> getLocksDetails(List<String> ids) {
		ServerConnectionCommand result = new ServerRequest((short) 338, ids).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (List<LockMGE>) result.getResult() : null;
	}
	/**
	 * Sends code 340 (sccLockInstall) with the user ID and the installation's start date, comment
	 * and five level values.
	 */
	@Override
	public boolean lockInstall(String userID, LockInstallationMGE lockInstallation) {
		// A null installation is rejected locally with false and no request, since its fields are
		// needed to build the parameters.
		if (lockInstallation == null) {
			return false;
		}
		ServerConnectionCommand result = new ServerRequest((short) 340, new sccLockInstallParameters(userID, lockInstallation.StartDate, lockInstallation.Comment, lockInstallation.Level1, lockInstallation.Level2, lockInstallation.Level3, lockInstallation.Level4, lockInstallation.Level5)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}
	/**
	 * Sends code 341 (sccLockRemove) with the user ID and removal time; returns success.
	 */
	@Override
	public boolean lockRemove(String userID, Date time) {
		ServerConnectionCommand result = new ServerRequest((short) 341, new sccLockRemoveParameters(userID, time)).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}
	/**
	 * Sends the checkout object under code 342, registered to sccBunchCheckOutMultiple_2, and
	 * returns the reply's string list, or null on failure.
	 */
	@Override
	public List<String> bunchesCheckout(BunchCheckoutMultipleMGE bunchCheckout) {
		ServerConnectionCommand result = new ServerRequest((short) 342, bunchCheckout).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (List<String>) result.getResult() : null;
	}
	/**
	 * Sends the return object under code 343, registered to sccBunchReturnMultiple_2; returns
	 * success.
	 */
	@Override
	public boolean bunchesReturn(BunchReturnMultipleMGE bunchReturn) {
		ServerConnectionCommand result = new ServerRequest((short) 343, bunchReturn).execute(m_serverSyncTask, false);
		return result.getSuccess();
	}
	/**
	 * Sends the channel ID under code 344 (sccGetPttChannelHistory) and returns PttRecordingMGE
	 * objects.
	 */
	@Override
	public List<PttRecordingMGE> getPttChannelHistory(String channelID) {
		ServerConnectionCommand result = new ServerRequest((short) 344, channelID).execute(m_serverSyncTask, false);
		return result.getSuccess() ? (List<PttRecordingMGE>) result.getResult() : null;
	}

	/**
	 * Hands the sync task everything it asks this manager for: the connection address, the server
	 * public key, whether commands are accepted, the command codes for identify, keep-alive and
	 * secure session, and the code-to-handler map. As an inner class it reads the manager's
	 * redirect and identified fields live.
	 */
	private class ServerSyncSettingProvider implements IServerSyncSettingProvider {

		/**
		 * Fills the caller's address object in place; a null object is ignored, so nothing is
		 * filled.
		 */
		@Override
		public void fillAddress(Context context, ConnectAddress address) {
			if (address == null) return;
			// The redirect wins when its host is non-empty: with a redirect host set and port 8443
			// stored, those two values are written regardless of configuration; after
			// onConnectionFailed() clears them, the configured host and port are used again.
			if (!Tools.Strings.isEmpty(m_redirectAddress)) {
				address.Host = m_redirectAddress;
				address.Port = m_redirectPort;
			} else {
				address.Host = Repository.getConfigurationManager().getString(context, CFG_SERVER_HOST);
				address.Port = Repository.getConfigurationManager().getInt(context, CFG_SERVER_PORT);
			}
		}

		/**
		 * Loads the server key from the raw PEM resource, strips the armor, Base64-decodes the
		 * body and builds the key with RsaBlockCipher; a null context or any exception gives null.
		 */
		@Override
		public PublicKey getServerPublicKey(Context context) {
			if (context != null) {
				InputStream inputStream = context.getResources().openRawResource(R.raw.mobileguardserver_publickey);
	
				try {
					// The buffer is sized from available() and filled with a single read before
					// the stream is closed.
					byte[] buffer = new byte[inputStream.available()];
					inputStream.read(buffer);
					inputStream.close();
					
					// Keep only the Base64 body of the PEM file: drop the BOM, line breaks and "-----" armor lines
					StringBuilder builder = new StringBuilder();
					// The text is trimmed, then split on BOM, LF and CR, so CRLF line ends yield
					// empty pieces that add nothing; for example "-----BEGIN X-----", "AAAA",
					// "BBBB", "-----END X-----" leave "AAAABBBB".
					for (String s : Tools.Strings.fromUTF8(buffer).trim().split("[\uFEFF\n\r]")) {
						if ((s != null) && !s.startsWith("-----")) {
							builder.append(s);
						}
					}
					
					// The Base64 body decodes to the key bytes that RsaBlockCipher.getPublicKey
					// turns into a PublicKey; a decoding or key error falls into the catch and
					// ends in null.
					return RsaBlockCipher.getPublicKey(Base64.decode(builder.toString(), Base64.DEFAULT));
				} catch (Exception e) {
				}
			}
			return null;
		}

		/**
		 * Gives the sync task the current identified flag as its permission to accept commands, so
		 * it follows setIdentified() and connection closes.
		 */
		@Override
		public boolean canAcceptCommands() {
			return m_identified;
		}
		
		/**
		 * Returns the owning manager as the tag attached to this provider.
		 */
		@Override
		public Object getTag() {
			return MobileGuardManager.this;
		}

		/**
		 * Code 0 is the identify command, and the map below registers sccIdentify under it.
		 */
		@Override
		public short getIdentifyCommandCode() {
			return 0;
		}

		/**
		 * Code 1 is the keep-alive command, the same code keepAlive() queues and that the map
		 * assigns to sccKeepAlive.
		 */
		@Override
		public short getKeepAliveCommandCode() {
			return 1;
		}

		/**
		 * Code 202 is reported as the start-secure-session command.
		 */
		@Override
		public short getStartSecureSessionCommandCode() {
			return 202;
		}

		/**
		 * Builds a fresh HashMap on each call tying every command code to its handler object; the
		 * request methods above send these same codes, and insertion order has no effect on the
		 * map.
		 */
		@Override
		public Map<Short, ? extends ServerConnectionCommandImplementation> getCommandImplementations() {
			Map<Short, ServerConnectionCommandImplementation> result = new HashMap<>();
			result.put((short) 0, sccIdentify.getInstance());
			result.put((short) 1, sccKeepAlive.getInstance());
			// No method in this class issues codes 2, 3 or 4; they are registered so the sync task
			// has a handler for them.
			result.put((short) 2, sccSetAssignment.getInstance());
			result.put((short) 3, sccReset.getInstance());
			result.put((short) 4, sccSetServerTime.getInstance());
			result.put((short) 7, sccAssignUser.getInstance());
			result.put((short) 8, sccUnassignUser.getInstance());
			result.put((short) 15, sccStartRound.getInstance());
			result.put((short) 16, sccEndRound.getInstance());
			result.put((short) 17, sccSendTag.getInstance());
			result.put((short) 19, sccSendExternalEvent.getInstance());
			result.put((short) 21, sccStartUserShift.getInstance());
			result.put((short) 23, sccSetGpsLocation.getInstance());
			result.put((short) 24, sccGetParameters.getInstance());
			result.put((short) 25, sccSetParameters.getInstance());
			result.put((short) 26, sccSendDeviceCommand.getInstance());
			result.put((short) 28, sccAddTag.getInstance());
			result.put((short) 36, sccTryStartRoundWithUser.getInstance());
			result.put((short) 37, sccNotifyRoundEnded.getInstance());
			result.put((short) 45, sccStartUserPost.getInstance());
			result.put((short) 46, sccEndUserPost.getInstance());
			result.put((short) 48, sccEndUserPause.getInstance());
			result.put((short) 49, sccStartUserRotate.getInstance());
			result.put((short) 50, sccEndUserShift_2.getInstance());
			// Code 51 is served by the ConfigCodec2 INSTANCE field rather than an scc
			// getInstance() call; getShiftInfo() maps its reply.
			result.put((short) 51, ConfigCodec2.INSTANCE);
			result.put((short) 52, sccTryUserTaskAssignment.getInstance());
			result.put((short) 53, sccSendTaskProposalResponse.getInstance());
			result.put((short) 54, sccCancelUserTaskProposal.getInstance());
			result.put((short) 55, sccStartTask.getInstance());
			result.put((short) 56, sccEndTask.getInstance());
			result.put((short) 57, sccStartTaskStep.getInstance());
			result.put((short) 58, sccEndTaskStep.getInstance());
			result.put((short) 59, sccDeclareRoundIncident_4.getInstance());
			result.put((short) 60, sccGetAWSToken.getInstance());
			result.put((short) 62, sccGetMaterialStrips.getInstance());
			result.put((short) 63, sccGetMaterialStripsDetails.getInstance());
			result.put((short) 64, sccStartMaterialUse.getInstance());
			result.put((short) 65, sccEndMaterialUse.getInstance());
			// Code 61 is inserted after 65 here; in a HashMap the position makes no difference to
			// lookup.
			result.put((short) 61, sccSendTagReport_2.getInstance());
			result.put((short) 66, sccNotifyNewMessage.getInstance());
			result.put((short) 67, sccSetValviRoStatus.getInstance());
			result.put((short) 68, sccLWAcknowlegment.getInstance());
			result.put((short) 69, sccStartLWPTest.getInstance());
			result.put((short) 70, sccEndLWPTest.getInstance());
			result.put((short) 71, sccRequestInfo.getInstance());
			result.put((short) 72, sccNotifyParametersUpdate.getInstance());
			result.put((short) 73, sccSetTimerProtectionState.getInstance());
			result.put((short) 74, sccCancelLWAlarm.getInstance());
			result.put((short) 75, sccRaiseLWAlarm.getInstance());
			// Code 76 uses the StringCodec2 instance whose tag list getAssignedGuardrooms()
			// converts.
			result.put((short) 76, StringCodec2.INSTANCE);
			result.put((short) 77, sccAssignToGuardroom.getInstance());
			result.put((short) 78, sccTryFieldCheckAssignment.getInstance());
			result.put((short) 79, sccGetNewPostOrders.getInstance());
			result.put((short) 81, sccGetUnreadMessages.getInstance());
			result.put((short) 83, sccGetUserRights.getInstance());
			result.put((short) 84, sccGetScheduledEvents.getInstance());
			result.put((short) 85, sccGetScheduledEventsDetails.getInstance());
			result.put((short) 86, sccStartMovingPost.getInstance());
			// Code 87 uses the HeaderCodec instance whose reply GetDeviceAssignment() copies into
			// its result.
			result.put((short) 87, HeaderCodec.INSTANCE);
			result.put((short) 88, sccGetUserByTagReference.getInstance());
			result.put((short) 90, sccGetCourses_2.getInstance());
			result.put((short) 91, sccGetRoundIncidents_2.getInstance());
			result.put((short) 92, sccGetCustomLists.getInstance());
			result.put((short) 93, sccGetEvents.getInstance());
			// Code 94 uses the EntryListCodec5 instance read by getInitialScheduledEvents(), and
			// code 95 below uses TableCodec for getStatistics().
			result.put((short) 94, EntryListCodec5.INSTANCE);
			result.put((short) 95, TableCodec.INSTANCE);
			result.put((short) 96, sccGetCourseDetail_2.getInstance());
			result.put((short) 97, sccGetCustomListDetail.getInstance());
			result.put((short) 98, sccGetRoundIncidentDetail.getInstance());
			result.put((short) 99, sccGetEventDetail.getInstance());
			result.put((short) 100, sccGetInstructions.getInstance());
			result.put((short) 101, sccGetInstructionDetail.getInstance());
			result.put((short) 102, sccGetAcknowledgedInstructions.getInstance());
			result.put((short) 103, sccGetInitialMessages.getInstance());
			result.put((short) 104, sccUploadFile.getInstance());
			result.put((short) 105, sccSaveEventOccurrence.getInstance());
			result.put((short) 106, sccGetMailableUsers.getInstance());
			result.put((short) 107, sccGetAssignableUsers.getInstance());
			result.put((short) 109, sccGetFieldCheckLists.getInstance());
			result.put((short) 110, sccGetFieldCheckListDetail.getInstance());
			result.put((short) 111, sccGetNonComplianceTopics.getInstance());
			result.put((short) 112, sccGetNonComplianceTopicDetail.getInstance());
			result.put((short) 113, sccGetScheduledFieldChecks.getInstance());
			result.put((short) 114, sccAddDeviceToGuardroom.getInstance());
			result.put((short) 115, sccAcknowledgeInstruction.getInstance());
			result.put((short) 116, sccMessageRead.getInstance());
			result.put((short) 118, sccProcessScheduledEvent.getInstance());
			result.put((short) 121, sccGetAeroStripsDetails_2.getInstance());
			result.put((short) 123, sccDispatchCertifiedMessage.getInstance());
			result.put((short) 124, sccCertifiedMessageDelivered.getInstance());
			result.put((short) 125, sccCertifiedMessageAnswer.getInstance());
			// Code 126 uses the EntryListCodec7 instance whose tickets getCertifiedMessages()
			// converts.
			result.put((short) 126, EntryListCodec7.INSTANCE);
			result.put((short) 127, sccGetLanguagesDetails.getInstance());
			result.put((short) 128, sccGetTranslationSets.getInstance());
			result.put((short) 129, sccGetTranslationSetDetail.getInstance());
			result.put((short) 130, sccNotifyTrainingSessionChanged.getInstance());
			result.put((short) 131, sccGetAdhocTrainingSessions.getInstance());
			result.put((short) 132, sccGetAdhocTrainingSessionDetail.getInstance());
			result.put((short) 133, sccTryAcceptTrainingSession.getInstance());
			result.put((short) 134, sccAbandonTrainingSession.getInstance());
			result.put((short) 135, sccEndTrainingSession.getInstance());
			result.put((short) 136, sccSaveCourseParticipation.getInstance());
			result.put((short) 137, sccStartTrainingSession.getInstance());
			result.put((short) 138, sccGetSiteTags.getInstance());
			result.put((short) 139, sccGetSiteTagsDetails.getInstance());
			result.put((short) 140, sccGetCoursesDetails.getInstance());
			result.put((short) 141, sccGetRoundIncidentsDetails_2.getInstance());
			result.put((short) 142, sccGetCustomListsDetails.getInstance());
			result.put((short) 143, sccGetEventsDetails.getInstance());
			result.put((short) 144, sccGetInstructionsDetails.getInstance());
			result.put((short) 145, sccGetFieldCheckListsDetails.getInstance());
			result.put((short) 146, sccGetNonComplianceTopicsDetails.getInstance());
			result.put((short) 147, sccGetUserSiteTags.getInstance());
			result.put((short) 148, sccGetBreakTemplates.getInstance());
			result.put((short) 149, sccGetBreakTemplatesDetails.getInstance());
			result.put((short) 150, sccStartUserPause_3.getInstance());
			result.put((short) 151, sccGetAeroStrips_2.getInstance());
			result.put((short) 152, sccGetVirtualCloseProtectionStatus.getInstance());
			result.put((short) 153, sccNotifyVirtualCloseProtectionChanged.getInstance());
			result.put((short) 154, sccSetVirtualCloseProtectionStatus.getInstance());
			result.put((short) 155, sccGetDeviceSettings.getInstance());
			result.put((short) 157, sccGetAssignedOpenEvents.getInstance());
			result.put((short) 158, sccNotifyAssignedOpenEventsChanged.getInstance());
			result.put((short) 159, sccGetVisitTypes.getInstance());
			result.put((short) 160, sccGetVisitTypesDetails.getInstance());
			result.put((short) 161, sccGetPlannedVisits.getInstance());
			result.put((short) 162, sccGetPlannedVisitsDetails.getInstance());
			result.put((short) 163, sccGetUserTrip.getInstance());
			result.put((short) 164, sccGetUserTripDetail.getInstance());
			result.put((short) 165, sccNotifyTripChanged.getInstance());
			result.put((short) 166, sccStartUserTrip.getInstance());
			result.put((short) 167, sccEndUserTrip.getInstance());
			result.put((short) 168, sccSetTripJobStatus.getInstance());
			result.put((short) 169, sccNotifyScheduledEventChange.getInstance());
			result.put((short) 170, sccGetFleetVehicles.getInstance());
			// Code 171 uses the IdListHandler instance whose items getFleetVehiclesDetails()
			// converts.
			result.put((short) 171, IdListHandler.INSTANCE);
			result.put((short) 172, sccSaveFleetVehicleReport.getInstance());
			result.put((short) 173, sccGetParkingRules.getInstance());
			result.put((short) 174, sccGetParkingViolationTypeGroupsDetails.getInstance());
			// Codes 175, 177 and 179 use RecordListHandler, IdListCodec2 and LongListCodec2, read
			// by the parking violation type, rule and vehicle detail methods.
			result.put((short) 175, RecordListHandler.INSTANCE);
			result.put((short) 176, sccGetParkingViolationSanctionsDetails.getInstance());
			result.put((short) 177, IdListCodec2.INSTANCE);
			result.put((short) 178, sccGetParkingVehicles.getInstance());
			result.put((short) 179, LongListCodec2.INSTANCE);
			result.put((short) 180, sccNotifyParkingVehicleChange.getInstance());
			result.put((short) 181, sccGetParkingViolations.getInstance());
			result.put((short) 182, sccGetParkingViolationsDetails.getInstance());
			result.put((short) 183, sccNotifyParkingViolationChange.getInstance());
			result.put((short) 184, sccAddParkingVehicle.getInstance());
			result.put((short) 185, sccAddParkingViolation.getInstance());
			result.put((short) 186, sccGetPersons.getInstance());
			result.put((short) 187, sccGetPersonsDetails.getInstance());
			result.put((short) 188, sccNotifyPersonChange.getInstance());
			result.put((short) 190, sccNotifyPlannedVisitChange.getInstance());
			result.put((short) 191, sccGetVisitors.getInstance());
			result.put((short) 192, sccGetVisitorsDetails.getInstance());
			result.put((short) 193, sccNotifyVisitorChange.getInstance());
			result.put((short) 194, sccUpdatePersonPicture.getInstance());
			result.put((short) 195, sccAddPerson.getInstance());
			result.put((short) 196, sccVisitorCheckIn.getInstance());
			result.put((short) 197, sccVisitorCheckOut.getInstance());
			result.put((short) 198, sccGetEventOccurrenceDetail.getInstance());
			result.put((short) 201, sccTrace.getInstance());
			result.put((short) 203, sccGetAssignableUsersDetails_2.getInstance());
			result.put((short) 204, sccAuthenticate_2.getInstance());
			result.put((short) 205, sccStartUserTraining.getInstance());
			result.put((short) 206, sccEndUserTraining.getInstance());
			result.put((short) 207, sccHttpPost.getInstance());
			result.put((short) 208, sccChangePassword.getInstance());
			result.put((short) 209, sccCreateCourse_2.getInstance());
			result.put((short) 210, sccGetDutyStationRestrictionUsers.getInstance());
			result.put((short) 211, sccGetDutyStationRestrictionUsersDetails.getInstance());
			result.put((short) 212, sccGetDutyStationRestrictionsDetails.getInstance());
			result.put((short) 213, sccGetUserPttChannels.getInstance());
			result.put((short) 214, sccGetPttAccessKey.getInstance());
			result.put((short) 215, sccGetGuardroomMaterials.getInstance());
			result.put((short) 216, sccGetGuardroomMaterialsDetails.getInstance());
			result.put((short) 217, sccGetVisitorTags.getInstance());
			result.put((short) 218, sccGetVisitorTagsDetails.getInstance());
			result.put((short) 219, sccNotifyVisitorTagChange.getInstance());
			result.put((short) 220, sccNotifyPostOrderChange.getInstance());
			result.put((short) 221, sccRedirect.getInstance());
			result.put((short) 222, sccGetUnreadMessagesDetails_2.getInstance());
			result.put((short) 223, sccGetVisitPermissions.getInstance());
			// Code 224 uses the StringRecordListHandler instance behind
			// getVisitPermissionsDetails().
			result.put((short) 224, StringRecordListHandler.INSTANCE);
			result.put((short) 225, sccNotifyVisitPermissionChange.getInstance());
			result.put((short) 226, sccGetCurrentLWPTimer.getInstance());
			result.put((short) 227, sccGetDeviceLWPSettings.getInstance());
			result.put((short) 228, sccNotifyFeatureUse.getInstance());
            result.put((short) 229, sccRequestKey.getInstance());
			// Code 230 uses the SimpleRecordListHandler instance behind getGdprPolicies().
			result.put((short) 230, SimpleRecordListHandler.INSTANCE);
			result.put((short) 231, sccGetGdprPolicyDetail.getInstance());
			result.put((short) 232, sccSendTourCheckpoint.getInstance());
			result.put((short) 233, sccSendTourCheckpointReport.getInstance());
			result.put((short) 234, sccNotifyGpsTrackingChange.getInstance());
			result.put((short) 235, sccNotifyTourProgressChange.getInstance());
			result.put((short) 236, sccGetBunches.getInstance());
			result.put((short) 237, sccGetBunchesDetails.getInstance());
			result.put((short) 238, sccGetBunchesEvents.getInstance());
			result.put((short) 239, sccNotifyBunchEventChange.getInstance());
			result.put((short) 242, sccGetPreviousVisitData.getInstance());
			result.put((short) 243, sccGetAuditMainRefData.getInstance());
			// Codes 244, 245 and 246 use OptionListCodec, EntryListCodec and StringListCodec3,
			// whose replies the center, domain and category detail methods convert.
			result.put((short) 244, OptionListCodec.INSTANCE);
			result.put((short) 245, EntryListCodec.INSTANCE);
			result.put((short) 246, StringListCodec3.INSTANCE);
			result.put((short) 247, sccGetPropertiesDetails.getInstance());
			result.put((short) 248, sccGetVendorsDetails.getInstance());
			result.put((short) 249, sccGetAudits.getInstance());
			result.put((short) 250, sccGetAuditsDetails.getInstance());
			result.put((short) 251, sccGetAuditors.getInstance());
			// Code 252 uses the NamedRecordListHandler instance behind getAuditorsDetails().
			result.put((short) 252, NamedRecordListHandler.INSTANCE);
			result.put((short) 253, sccGetAuditChangeRecordsDetails.getInstance());
			result.put((short) 254, sccGetAuditNonCompliancesDetails.getInstance());
			result.put((short) 255, sccGetAuditorsAssignments.getInstance());
			result.put((short) 256, sccGetAuditNonComplianceActionsDetails.getInstance());
			result.put((short) 257, sccAddAuditNonComplianceAction.getInstance());
			result.put((short) 258, sccCloseAuditNonCompliance.getInstance());
			result.put((short) 259, sccGetActivityRefData.getInstance());
			result.put((short) 260, sccGetActivitiesDetails.getInstance());
			result.put((short) 261, sccGetActivityClientsDetails.getInstance());
			result.put((short) 262, sccGetActivityContractsDetails.getInstance());
			result.put((short) 263, sccStartUserActivity.getInstance());
			result.put((short) 264, sccStopUserActivity.getInstance());
			result.put((short) 265, sccGetUserActionLogs.getInstance());
			result.put((short) 266, sccPttChannelSummon.getInstance());
			result.put((short) 267, sccGetMaps.getInstance());
			result.put((short) 268, sccGetMapsDetails.getInstance());
			result.put((short) 269, sccGetMapElements.getInstance());
			result.put((short) 270, sccGetMapElementsDetails.getInstance());
			result.put((short) 271, sccWriteMessage_2.getInstance());
			result.put((short) 272, sccGetLatestUserMessages.getInstance());
			result.put((short) 274, sccGetMailableUsersDetails.getInstance());
			result.put((short) 275, sccMessageDeleted.getInstance());
			result.put((short) 276, sccMessageStarred.getInstance());
			// Code 277 uses the ItemListCodec4 instance behind getUserSchedule().
			result.put((short) 277, ItemListCodec4.INSTANCE);
			result.put((short) 278, sccAddPendingRegistrationRequest.getInstance());
			result.put((short) 279, sccGetCustomerBadgeData.getInstance());
			result.put((short) 280, sccGetTransitDestinations.getInstance());
			result.put((short) 281, sccGetTransitDestinationsDetails.getInstance());
			result.put((short) 282, sccEndUserTransit.getInstance());
			result.put((short) 283, sccGetTrainings.getInstance());
			result.put((short) 284, sccGetTrainingsDetails.getInstance());
			result.put((short) 285, sccGetCampaignRefData.getInstance());
			result.put((short) 286, sccGetCampaignCategoriesDetails.getInstance());
			result.put((short) 287, sccGetCampaignAttributesDetails.getInstance());
			result.put((short) 288, sccGetCampaignIconDetails.getInstance());
			result.put((short) 289, sccGetCampaignElements.getInstance());
			result.put((short) 290, sccGetCampaignElementsDetails.getInstance());
			result.put((short) 291, sccGetCampaignOccurrences.getInstance());
			result.put((short) 292, sccGetCampaignOccurrencesDetails.getInstance());
			result.put((short) 293, sccGetCampaignsDetails.getInstance());
			result.put((short) 294, sccGetCampaignElementInspectionsDetails.getInstance());
			result.put((short) 295, sccGetHierarchyLevelsDetails.getInstance());
			result.put((short) 296, sccGetHierarchyNodes.getInstance());
			result.put((short) 297, sccGetHierarchyNodesDetails.getInstance());
			result.put((short) 298, sccNotifyCampaignOccurrenceChange.getInstance());
			result.put((short) 299, sccNotifyCampaignElementInspectionChange.getInstance());
			result.put((short) 300, sccSaveCampaignElement.getInstance());
			result.put((short) 301, sccGetDueReportRules.getInstance());
			result.put((short) 302, sccNotifyCampaignElementChange.getInstance());
			result.put((short) 303, sccGetAffiliations.getInstance());
			result.put((short) 304, sccGetAffiliationsDetails.getInstance());
			result.put((short) 305, sccGetCompanyUsers.getInstance());
			result.put((short) 306, sccGetCompanyUsersDetails.getInstance());
			result.put((short) 307, sccGetRoles.getInstance());
			result.put((short) 308, sccGetRolesDetails.getInstance());
			result.put((short) 309, sccGetMissionRefData.getInstance());
			result.put((short) 310, sccGetMissionTemplatesDetails.getInstance());
			result.put((short) 311, sccGetMissionTaskTemplatesDetails.getInstance());
			result.put((short) 312, sccGetUserMissionOccurrences.getInstance());
			result.put((short) 313, sccGetMissionOccurrencesDetails.getInstance());
			result.put((short) 314, sccGetMissionTaskOccurrencesDetails.getInstance());
			result.put((short) 315, sccStartMission.getInstance());
			result.put((short) 316, sccEndMission.getInstance());
			result.put((short) 317, sccSkipMissionTask.getInstance());
			result.put((short) 318, sccCompleteManualMissionTask.getInstance());
			// Code 319 uses the EntryListCodec4 instance behind getUserTrainingData().
			result.put((short) 319, EntryListCodec4.INSTANCE);
			result.put((short) 320, sccAcknowledgeUserTrainings.getInstance());
			result.put((short) 321, sccGetOpenEvents_2.getInstance());
			result.put((short) 322, sccGetUserMessagesDetails_2.getInstance());
			result.put((short) 323, sccGetMailableUsers_2.getInstance());
			result.put((short) 324, sccNotifyMissionChange.getInstance());
			// Code 325 uses the NestedListCodec instance behind getBreakRefData().
			result.put((short) 325, NestedListCodec.INSTANCE);
			result.put((short) 326, sccGetBreakBucketTemplatesDetails.getInstance());
			result.put((short) 327, sccGetBreakAllowancesDetails.getInstance());
			result.put((short) 328, sccWaiveUserBreak.getInstance());
			result.put((short) 331, sccGetTagDetails.getInstance());
			result.put((short) 332, sccNotifyInstructionRead.getInstance());
			result.put((short) 333, sccDispatchNearbyLwpAlert.getInstance());
			result.put((short) 334, sccGetBoundVehicleData.getInstance());
			result.put((short) 335, sccNotifyBoundVehicleDataChange.getInstance());
			result.put((short) 336, sccSetUrgentProofOfLifeTimer.getInstance());
			result.put((short) 337, sccGetLocks.getInstance());
			result.put((short) 338, sccGetLocksDetails.getInstance());
			result.put((short) 339, sccNotifyLockChange.getInstance());
			result.put((short) 340, sccLockInstall.getInstance());
			result.put((short) 341, sccLockRemove.getInstance());
			result.put((short) 342, sccBunchCheckOutMultiple_2.getInstance());
			result.put((short) 343, sccBunchReturnMultiple_2.getInstance());
			result.put((short) 344, sccGetPttChannelHistory.getInstance());
			return result;
		}
	}

	/**
	 * Receives connection events from the sync task and keeps the manager's redirect and
	 * identified state in step with them.
	 */
	private class ServerConnectionListener implements IConnectionListener  {

		/**
		 * Intentionally empty: no per-iteration work is needed here.
		 */
		@Override
		public void onConnectionLooperLoop() {
		}

		/**
		 * Dropping the redirect on failure makes the next fillAddress() fall back to the
		 * configured host and port.
		 */
		@Override
		public void onConnectionFailed() {
			m_redirectAddress = null;
			m_redirectPort = 0;
		}

		/**
		 * No action is taken on success; identification is reported separately through
		 * setIdentified().
		 */
		@Override
		public void onConnectionSucceed() {
		}

		/**
		 * Clearing the flag stops canAcceptCommands() from reporting true and broadcasts
		 * CONNECTION_CHANGED, but only if the manager was identified before.
		 */
		@Override
		public void onConnectionClosed(Context context) {
			setIdentified(context, false);
		}
	}

}
