package com.nortedor.mview.business.objectmodel;

import com.nortedor.mview.remote.objectmodel.MaterialStateInfoRSE;

import java.util.Date;
import java.util.List;

/**
 * Planned and real dates are separate fields. Nothing here checks their order or keeps the real
 * dates inside the planned window. MaterialStates and UpdatedMaterials are distinct lists and
 * either may be null.
 */
public class ShiftBSE {
    /// <summary>
    /// Date et heure prévue de début de quart.
    /// </summary>
    public Date PlannedStartDate;

    /// <summary>
    /// Date et heure prévue de fin de quart.
    /// </summary>
    public Date PlannedEndDate;

    /// <summary>
    /// Date et heure réelle de début de quart.
    /// </summary>
    public Date RealStartDate;

    /// <summary>
    /// Date et heure réelle de fin de quart.
    /// </summary>
    public Date RealEndDate;

    /// <summary>
    /// Commentaire relié au début du quart.
    /// </summary>
    public String StartComment;

    /// <summary>
    /// Commentaire relié à la fin du quart.
    /// </summary>
    public String EndComment;

    /// <summary>
    /// Liste des matériels assignés au quart.
    /// </summary>
    public List<MaterialStateInfoRSE> MaterialStates;

    /// <summary>
    /// Liste des matériels dont l'état change au début du quart.
    /// </summary>
    public List<MaterialStateInfoRSE> UpdatedMaterials;
}
