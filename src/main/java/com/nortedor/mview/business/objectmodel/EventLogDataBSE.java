package com.nortedor.mview.business.objectmodel;

/**
 * Objet de l'api pour ajouter un journal d'évènement lors de l'association l'une donnée du même device.
 */
public class EventLogDataBSE {
    /**
     * Identifiant unique de l'objet source de l'évènement.
     */
    public String ObjectId;

    /**
     * Type spécifique d'évènement.
     */
    public String TrueEventType;

    /**
     * Données des évènements dépendants de l'objet.
     */
    public Object DependencyData;
}
