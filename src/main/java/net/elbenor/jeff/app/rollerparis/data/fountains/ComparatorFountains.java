/*
 * Orders fountains ascending by zip code or by distance, with the mode fixed when the comparator
 * is constructed.
 */
package net.elbenor.jeff.app.rollerparis.data.fountains;

import java.util.Comparator;

public class ComparatorFountains implements Comparator<FountainData>
{
    // Type
    public enum EComparatorType
    {
        EComparatorZipCode, EComparatorDistance,
    }

    // data member
    private EComparatorType m_EComparatorType;


    public ComparatorFountains( EComparatorType eComparatorType )
    {
        m_EComparatorType = eComparatorType;
    }

    @Override
    public int compare( FountainData leftFountainData , FountainData rightFountainData )
    {
        // Equal keys fall through to 0, so a stable sort such as Collections.sort keeps their
        // earlier order. With zip codes 75015 and 75001, the second sorts first.
        switch ( m_EComparatorType )
        {

        case EComparatorZipCode:
            if ( leftFountainData.fields.m_iZipCode > rightFountainData.fields.m_iZipCode )
            {
                return 1;
            }
            else if ( leftFountainData.fields.m_iZipCode < rightFountainData.fields.m_iZipCode )
            {
                return -1;
            }
            break;

        case EComparatorDistance:
            // Compares float distances directly. m_fDistance defaults to 0, so an element whose
            // distance was never set sorts ahead of the others.
            if ( leftFountainData.m_fDistance > rightFountainData.m_fDistance )
            {
                return 1;
            }
            else if ( leftFountainData.m_fDistance < rightFountainData.m_fDistance )
            {
                return -1;
            }
            break;
        }
        return 0;
    }

}
