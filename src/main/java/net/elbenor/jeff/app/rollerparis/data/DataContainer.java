/*
 * Pairs a growable list of items of any type with an integer icon id.
 */
package net.elbenor.jeff.app.rollerparis.data;

import java.util.ArrayList;

public class DataContainer<TypeData> {
    public ArrayList<TypeData> m_arrListData = new ArrayList<>();
    public int  m_iIconId;
}
