package com.nortedor.mview.business.objectmodel;

import com.nortedor.mview.remote.objectmodel.VisitorInfoRSE;

import java.util.Date;
import java.util.List;

/**
 * Représente les données nécessaires pour l'ajout d'une visite.
 */
public class VisitBSE {
    /**
     * Information sur un employé qui est impliqué avec les visiteurs.
     */
    public VisitorInfoRSE Employee;

    /**
     * Information des visiteurs qui composent la visite.
     */
    public List<VisitorInfoRSE> Visitors;

    /**
     * Type de la visite.
     */
    public String VisitType;

    /**
     * Direction de la visite (entrant, sortant).
     */
    public String Direction;

    /**
     * Titre du mémo de la visite.
     */
    public String MemoTitle;

    /**
     * Mémo de la visite.
     */
    public String Memo;

    /**
     * Poste associé au début de réception de la visite.
     */
    public String StartGuardroom;

    /**
     * Poste de sécurité associé à la fin de réception de la visite.
     */
    public String EndGuardroom;

    /**
     * Date de début de visite.
     */
    public Date StartDate;

    /**
     * Date de fin de visite.
     */
    public Date EndDate;
}
