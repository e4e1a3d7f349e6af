/*
 * Gathers one airport officer's profile in public fields with no logic. It covers identity and
 * employment details, the current shift and post, X-ray operator and break timing, and training
 * compliance. Compliance is split into non-imaging, imaging and equipment groups, each with a
 * score, a target, a completed amount and a list of AirportOfficerTrainingRSE entries. It also
 * nests lists of AirportOfficerLongLeaveRSE, AirportRequiredModuleRSE and
 * AirportOfficerActivityEventRSE objects.
 */
package com.nortedor.mpost.remote.rest.objectmodel;

import java.util.Date;
import java.util.List;

public class AirportOfficerProfileRSE
{
    public String BadgeNumber;
    public String Qualification;
    public String PictureUrl;
    public int TIPScore;
    public String AgencyName;
    public String ContractName;
    public String MarketName;
    public Date HireDate;
    public Date BirthDate;
    public Date CurrentShiftStartUtc; 
    public Date CurrentShiftRealStartUtc;
    public Date CurrentShiftEndUtc; 
    public String CurrentPostID;
    public String CurrentPostName;

    public boolean HasWorkedLastYear;
    /**
     * Integer rather than int, so this field, like MinutesAsXRayOperator and
     * MinutesSinceLastBreak, can be null, while the int scores and minutes read 0 when unset.
     */
    public Integer LastYear;
    public List<AirportOfficerLongLeaveRSE> LongLeaves;
    public boolean IsSupervisor;      
    public Date SupervisorCertificationDateUtc;
    
    public String InitialTypologyName;
    public String UsedTypologyName;
    public Integer MinutesAsXRayOperator;
    public boolean IsTooMuchAsXRayOperator;
    public Integer MinutesSinceLastBreak;
    public boolean IsLateToNextBreak;
    
    public List<AirportOfficerTrainingRSE> AdHocCompletedTrainings;
    
    public int NonImagingScore;
    public int NonImagingTargetMinutes;
    public int NonImagingCompletedMinutes;
    public List<AirportOfficerTrainingRSE> NonImagingCompletedTrainings;
    public List<AirportRequiredModuleRSE> NonImagingRequiredModules;
    public boolean isNonImagingCompliant;
    
    /**
     * As a Boolean wrapper this can be null as well as true or false. isNonImagingCompliant and
     * isImagingCompliant are primitives and read false when unset.
     */
    public Boolean IsSemesterCompliant;
    
    public int ImagingScore;
    public int ImagingTargetMinutes;
    public int ImagingCompletedMinutes;
    public List<AirportOfficerTrainingRSE> ImagingCompletedTrainings;
    public boolean isImagingCompliant;

    public int EquipmentScore;
    public int EquipmentTargetNumber;
    public int EquipmentCompletedNumber;
    public List<AirportOfficerTrainingRSE> EquipmentRequiredTrainings;  
    
    public Boolean isTIPCompliant;              
    public Boolean isEquipmentCompliant;
    
    public List<AirportOfficerActivityEventRSE> ShiftActivityEvents;
}
