package com.nortedor.mpost.business.dom;

/**
 * Indicate type of a related object.
 */
public enum RelatedObjectType {
    StripChecked,
    EventFieldValue,
    RoundIncidentOccurrence,
    ReportTaskStep,
    NonCompliance,
    TrainingSessionContent
}
