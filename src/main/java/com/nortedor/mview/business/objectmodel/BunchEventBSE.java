package com.nortedor.mview.business.objectmodel;

import com.nortedor.mview.remote.objectmodel.VisitorInfoRSE;

import java.util.Date;

/**
 * Plain data holder with no checks. MaxOutTimeMinutes and AccompaniementRequired are boxed, so
 * null means unset and is distinct from 0 or false.
 */
public class BunchEventBSE {
    /// <summary>
    /// Nom de l'événement de rassemblement (regroupement).
    /// </summary>
    public String Name;

    /// <summary>
    /// La personne qui prend l'élément.
    /// </summary>
    public VisitorInfoRSE Taker;

    /// <summary>
    /// La personne qui retourne l'élément.
    /// </summary>
    public VisitorInfoRSE Returner;

    /// <summary>
    /// Date et heure de début d'occurrence.
    /// </summary>
    public Date StartDate;

    /// <summary>
    /// Date et heure de fin d'occurrence.
    /// </summary>
    public Date EndDate;

    /// <summary>
    /// Durée maximale de prise d'un élément déclenche un traitement particulier.
    /// </summary>
    public Integer MaxOutTimeMinutes;

    /// <summary>
    /// Détermine si une escorte est requise.
    /// </summary>
    public Boolean AccompaniementRequired;
}
