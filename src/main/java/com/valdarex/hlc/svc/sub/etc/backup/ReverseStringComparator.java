package com.valdarex.hlc.svc.sub.etc.backup;

import java.util.Comparator;

/**
 * 문자열 역정렬을 위한 문자열 comparator.
 *
 */
final class ReverseStringComparator implements Comparator
{	
	/**
	 * 문자열 역정렬. null 은 뒤로 보낸다.
	 */
	public int compareReversed(String string1, String string2)
	{	
		int result = 0;
		
		// Non-null strings sort in descending order, and null sorts after every non-null string;
		// two nulls compare equal.
		if (string1 != null)
		{
			if (string2 != null)
				result = string1.compareTo(string2) * -1;
			else
				result = -1;
		}
		else
		{	
			if (string2 != null)
				result = 1;
		}
		
		return result;
	}	
	
	/**
	 * 문자열 역정렬 비교.
	 */
	@Override
	public int compare(Object o1, Object o2)
	{
		// A non-String argument makes this cast throw ClassCastException.
		return compareReversed((String)o1, (String)o2);
	}
}
