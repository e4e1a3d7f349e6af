package com.nortedor.mpost.ui2.mission.constants;

/**
 * Contains Constants for Types of MisionTasks
 */
public class MissionTaskType {
    // Type to use in a ListItem to represent an Begin Mission Task (doesn't actually represent an instance of MissionTaskOccurrence in DB)
    public static final String TYPE_BEGIN = "begin";

    // Type to use in a ListItem to represent an End Mission Task (doesn't actually represent an instance of MissionTaskOccurrence in DB)
    public static final String TYPE_END = "end";
}
