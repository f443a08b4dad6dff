/*
 * Orders restrooms either by their computed distance or by their postal code read as an integer;
 * the mode is fixed when the comparator is built.
 */
package net.elbenor.jeff.app.rollerparis.data.restrooms;

import java.util.Comparator;

public class ComparatorRestrooms implements Comparator<RestroomsData>
{
	public enum EComparatorType
	{
		EComparatorZipCode,
		EComparatorDistance
	}

	private EComparatorType m_EComparatorType;

	public ComparatorRestrooms(EComparatorType p_EComparatorType)
	{
		m_EComparatorType = p_EComparatorType;
	}

	@Override
	public int compare(RestroomsData leftRestroom, RestroomsData rightRestroom)
	{
		switch(m_EComparatorType)
		{
			case EComparatorDistance :
				// Distances are compared rather than subtracted, so for non-NaN values the result
				// is only -1, 0 or 1.
				if(leftRestroom.m_fDistance > rightRestroom.m_fDistance)
				{
					return 1;
				}
				else if(leftRestroom.m_fDistance < rightRestroom.m_fDistance)
				{
					return -1;
				}
				else
				{
					return 0;
				}

			case EComparatorZipCode :
				// A missing code sorts after every known one, so the order stays consistent.
				if(leftRestroom.fields.m_strArrondissement == null || rightRestroom.fields.m_strArrondissement == null)
					return Boolean.compare(leftRestroom.fields.m_strArrondissement == null, rightRestroom.fields.m_strArrondissement == null);

				// Codes are compared as numbers, so 75009 sorts before 75010; parseInt needs every
				// non-null code to be all digits.
				if(Integer.parseInt(leftRestroom.fields.m_strArrondissement) > Integer.parseInt(rightRestroom.fields.m_strArrondissement))
				{
					return 1;
				}
				else if(Integer.parseInt(leftRestroom.fields.m_strArrondissement) < Integer.parseInt(rightRestroom.fields.m_strArrondissement))
				{
					return -1;
				}
				else
				{
					return 0;
				}

			// Reached only by an enum constant that has no case of its own.
			default :
				return 0;
		}

	}
}
