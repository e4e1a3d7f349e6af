/*
 * Names the kind of record that owns an attachment; Answer passes EventFieldValue and PhotoItem
 * passes ReportTaskStep to setEventType.
 */
package app.model2;

public enum ValueOwner {
    StripChecked,
    EventFieldValue,
    RoundIncidentOccurrence,
    ReportTaskStep,
    NonCompliance,
    TrainingSessionContent
}
