/*
 * Root object of the associations JSON: Gson fills the list from its "associations" array.
 */
package net.elbenor.jeff.app.rollerparis.data.associations;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AssociationDatas
    {
    // members
    @SerializedName("associations")
    public ArrayList<AssociationData>  m_arrAssociationData;

    }// fin de la classe
