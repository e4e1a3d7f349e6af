/*
 * Carries a course name and strip list for sccCreateCourse_2. The list is stored by reference, so
 * caller edits made before encoding appear in the payload.
 */
package com.nortedor.mobileguard.command.implementation;

import com.nortedor.shared.IMobileGuardManager;
import java.util.List;

/**
 * Parameters of sccCreateCourse_2, written in this order.
 */
public class sccCreateCourseParameters
{
    public final String name;
    public final List<IMobileGuardManager.CourseStripMGE> strips;

    public sccCreateCourseParameters(String name, List<IMobileGuardManager.CourseStripMGE> strips)
    {
        this.name = name;
        this.strips = strips;
    }
}
