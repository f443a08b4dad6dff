/*
 * Orders SpotData objects for sorting, by one of two keys fixed when the comparator is built: zip
 * code as text, ignoring case, or the computed distance ascending.
 */
package net.elbenor.jeff.app.rollerparis.data.spot;

import java.util.Comparator;

public class ComparatorSpot implements Comparator<SpotData> {

    // -------------
    // PUBLIC ENUM
    // -------------
    public static enum EComparatorType {

        /**
         * Compares zip codes with compareToIgnoreCase, so both spots need a non-null m_strZipcode.
         */
        EComparatorZipCode,
        EComparatorDistance;
    }

    // --------
    // MEMBER
    // --------
    private EComparatorType m_EComparatorType;


    // --------------------
    // PUBLIC CONSTRUCTOR
    // --------------------
    public ComparatorSpot(final EComparatorType      EComparatorType) {

        m_EComparatorType = EComparatorType;
    }


    // ---------------------------
    // PUBLIC OVERRIDE TO CLASS
    // ---------------------------
    @Override
    public int compare(SpotData leftSpotData, SpotData rightSpotData) {

        // Starts at 1 so the empty "greater" branch of the distance case returns 1 as is. For
        // example, 5.0 against 2.0 gives 1, 2.0 against 5.0 gives -1, and equal values give 0. A
        // NaN distance fails both tests and counts as equal.
        int iResult = 1;
        switch (m_EComparatorType) {
            case EComparatorZipCode:

                iResult = leftSpotData.m_strZipcode.compareToIgnoreCase(rightSpotData.m_strZipcode);
                break;
            case EComparatorDistance:

                if (leftSpotData.m_fDistance > rightSpotData.m_fDistance) {
                } else if (leftSpotData.m_fDistance < rightSpotData.m_fDistance) {
                    iResult = -1;
                } else {
                    iResult = 0;
                }
                break;

            default:
                iResult = 0;
                break;
        }
        return iResult;
    }
}
