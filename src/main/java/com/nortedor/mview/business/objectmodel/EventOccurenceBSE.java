package com.nortedor.mview.business.objectmodel;

import com.nortedor.mview.remote.objectmodel.EventSubFormInfoRSE;

import java.util.Date;
import java.util.List;

/**
 * Plain data holder with no checks. MaxDuration and CanStandby are primitives, so an unset value
 * reads as 0 or false and cannot be told from an explicit one. Priority, Category and Nature are
 * free strings, and SubForms may be null.
 */
public class EventOccurenceBSE {
    /// <summary>
    /// Nom de l'occurence.
    /// </summary>
    public String Name;

    /// <summary>
    /// Date et heure de début d'occurrence.
    /// </summary>
    public Date StartDate;

    /// <summary>
    /// Date et heure de fin d'occurrence.
    /// </summary>
    public Date EndDate;

    /// <summary>
    /// Durée maximale de l'occurrence.
    /// </summary>
    public int MaxDuration;

    /// <summary>
    /// Indique si l'occurrence peut être mise en attente.
    /// </summary>
    public boolean CanStandby;

    /// <summary>
    /// Nom d'utilisateur responsable du déclenchement de la phase.
    /// </summary>
    public String StartUsername;

    /// <summary>
    /// Nom d'utilisateur responsable de l'arrêt de la phase.
    /// </summary>
    public String EndUsername;

    /// <summary>
    /// Numéro de référence de l'occurence.
    /// </summary>
    public String Reference;

    /// <summary>
    /// Priorité de l'occurence.
    /// </summary>
    public String Priority;

    /// <summary>
    /// Nom de la catégorie de l'occurence.
    /// </summary>
    public String Category;

    /// <summary>
    /// Nature de l'occurence.
    /// </summary>
    public String Nature;

    /// <summary>
    /// Sous-formulaires associés.
    /// </summary>
    public List<EventSubFormInfoRSE> SubForms;
}
