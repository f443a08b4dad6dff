package net.elbenor.jeff.app.rollerparis.data.restrooms;

import java.util.Comparator;

/**
 * Orders restrooms by ascending distance or by ascending numeric arrondissement.
 */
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
	public int compare(RestroomsData userData1, RestroomsData userData2)
	{
		switch(m_EComparatorType)
		{
			case EComparatorDistance :
				if(userData1.m_fDistance > userData2.m_fDistance)
				{
					return 1;
				}
				else if(userData1.m_fDistance < userData2.m_fDistance)
				{
					return -1;
				}
				else
				{
					return 0;
				}

			case EComparatorZipCode :
				// A missing code sorts after every known one, so the order stays consistent.
				if(userData1.fields.m_strArrondissement == null || userData2.fields.m_strArrondissement == null)
					return Boolean.compare(userData1.fields.m_strArrondissement == null, userData2.fields.m_strArrondissement == null);

				// The code must parse as an integer, otherwise NumberFormatException is thrown
				// during the sort.
				if(Integer.parseInt(userData1.fields.m_strArrondissement) > Integer.parseInt(userData2.fields.m_strArrondissement))
				{
					return 1;
				}
				else if(Integer.parseInt(userData1.fields.m_strArrondissement) < Integer.parseInt(userData2.fields.m_strArrondissement))
				{
					return -1;
				}
				else
				{
					return 0;
				}

			default :
				return 0;
		}

	}
}
