package com.nortedor.mview.business.objectmodel;

import com.nortedor.mview.remote.objectmodel.RoundEntryInfoRSE;

import java.util.Date;
import java.util.List;

/**
 * Plain data holder. No rule ties the counts together here; for example, CourseStripReaded plus
 * CourseStripMissed is not checked against CourseStripCount. The duration and timeout are boxed,
 * so null means unset, while the int counts default to 0.
 */
public class RoundBSE {
    /// <summary>
    /// Nom du parcours.
    /// </summary>
    public String CourseName;

    /// <summary>
    /// Date et heure de début.
    /// </summary>
    public Date StartDate;

    /// <summary>
    /// Date et heure de fin.
    /// </summary>
    public Date EndDate;

    /// <summary>
    /// Indique si la ronde est justifiée.
    /// </summary>
    public boolean IsJustified;

    /// <summary>
    /// Pas accompli justifié en raison de "..."
    /// </summary>
    public String JustifyReason;


    /// <summary>
    /// Nombre de puces du parcours.
    /// </summary>
    public int CourseStripCount;

    /// <summary>
    /// Lecture minimale requise pour accomplir le parcours.
    /// </summary>
    public int CourseMinStripNumber;

    /// <summary>
    /// Nombre de lectures réussies.
    /// </summary>
    public int CourseStripReaded;

    /// <summary>
    /// Nombre de puces manquées.
    /// </summary>
    public int CourseStripMissed;

    /// <summary>
    /// Durée du parcours en minutes.
    /// </summary>
    public Integer CourseDurationMinutes;

    /// <summary>
    /// Délai d'expiration du parcours en minutes.
    /// </summary>
    public Integer CourseTimeoutMinutes;

    /// <summary>
    /// Commentaire de début.
    /// </summary>
    public String StartComment;

    /// <summary>
    /// Commentaire de fin.
    /// </summary>
    public String EndComment;

    /// <summary>
    /// Entrées de la ronde.
    /// </summary>
    public List<RoundEntryInfoRSE> Entries;
}
