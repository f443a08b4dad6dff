package net.elbenor.jeff.app.rollerparis.data.spot;

import java.util.Comparator;

/**
 * Orders spots by the comparison mode chosen at construction; the mode never changes after that.
 */
public class ComparatorSpot implements Comparator<SpotData> {

    // -------------
    // PUBLIC ENUM
    // -------------
    public static enum EComparatorType {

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
    public int compare(SpotData arg0, SpotData arg1) {

        // Starts at 1 so a greater distance falls through the empty branch and still returns 1.
        int iResult = 1;
        switch (m_EComparatorType) {
            case EComparatorZipCode:

                // Case-insensitive string order, so "75001" sorts before "75010"; a null zipcode
                // on either spot throws.
                iResult = arg0.m_strZipcode.compareToIgnoreCase(arg1.m_strZipcode);
                break;
            case EComparatorDistance:

                // Left empty on purpose: iResult already holds 1 for the greater case.
                if (arg0.m_fDistance > arg1.m_fDistance) {
                } else if (arg0.m_fDistance < arg1.m_fDistance) {
                    iResult = -1;
                } else {
                    // Equal distances, including two untouched 0.0F defaults, compare as 0.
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
