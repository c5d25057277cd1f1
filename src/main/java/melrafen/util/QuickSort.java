/*
 * Sorts arrays of long values in place with a recursive quicksort and prints them; main fills a
 * thirteen-element array from dotted-quad Address strings via getAddressAsLong, prints it
 * unsorted, sorts it and prints it on one line. quicksort calls splitpoint to place one pivot,
 * then recurses on each side of it.
 */
package melrafen.util;

/**
 * QuickSort class test method
 */
public class QuickSort 
{
	/**
	 * Quick test method to test QuickSort correctness
	 * 
	 */
	public static void main(String[] args)
	{
		long list[] = new long[13];

		
		Address a1 = new Address("1.2.3.0");
		Address a2 = new Address("12.2.3.5");
		Address a3 = new Address("13.2.3.56");
		Address a4 = new Address("123.2.3.2");
		Address a5 = new Address("145.2.3.14");
		Address a6 = new Address("178.2.3.67");
		Address a7 = new Address("21.2.3.211");
		Address a8 = new Address("11.2.3.2");
		Address a9 = new Address("18.2.3.7");
		Address a10 = new Address("200.2.3.9");
		Address a11 = new Address("201.2.3.23");
		Address a12 = new Address("215.2.3.111");
		Address a13 = new Address("221.2.3.2");
	
		list[0] = a1.getAddressAsLong();
		list[1] = a2.getAddressAsLong();
		list[2] = a3.getAddressAsLong();
		list[3] = a4.getAddressAsLong();
		list[4] = a5.getAddressAsLong();
		list[5] = a6.getAddressAsLong();
		list[6] = a7.getAddressAsLong();
		list[7] = a8.getAddressAsLong();
		list[8] = a9.getAddressAsLong();
		list[9] = a10.getAddressAsLong();
		list[10] = a11.getAddressAsLong();
		list[11] = a12.getAddressAsLong();
		list[12] = a13.getAddressAsLong();
		
		for (int i=0; i< list.length; i++)
			System.out.println(list[i]);
		
		quicksort(list, 0, list.length-1);
		
		displayList(list);
	}

	/**
	 * recursive quick sort method
	 * 
	 * @param list to sort
	 * @param first
	 * @param last
	 */
	public static void quicksort(long [] list, int first, int last)
	{
		int pivot;
		// Ranges of zero or one element end the recursion; first and last are inclusive, so a
		// whole array is 0 to length-1.
		if (first < last)
		{
			// The pivot index is left out of both recursive calls because splitpoint puts it at
			// its final sorted position.
			pivot = splitpoint(list, first, last);
			quicksort(list, first, pivot-1);
			quicksort(list, pivot+1, last);
		}
	}
	
	/**
	 * Splitpoint method for the quick sort method
	 * 
	 * @param list to sort
	 * @param first
	 * @param last
	 * @return int
	 */
	public static int splitpoint(long [] list, int first, int last) 
	{
		// The pivot stays at first while scanning, and it is not greater than itself, so the right
		// scan stops at first at the latest.
		long pivotValue = list[first];
		int leftPointer = first;
		int rightPointer = last;
		
		while (leftPointer < rightPointer)
		{
			// The leftPointer < last bound keeps the scan inside the range when every value is <=
			// pivot.
			while (list[leftPointer] <= pivotValue && leftPointer < last)
				leftPointer++;
			
			while (list[rightPointer] > pivotValue)
				rightPointer--;
			
			if (leftPointer < rightPointer)
			{
				long temp = list[leftPointer];
				list[leftPointer] = list[rightPointer];
				list[rightPointer] = temp;
			}
		}
		
		// Moving the pivot to rightPointer leaves values <= pivot on its left and larger ones on
		// its right; e.g. [3,5,1] becomes [1,3,5] and 1 is returned.
		list[first] = list[rightPointer];
		list[rightPointer] = pivotValue;
		return rightPointer;
	}
	
	public static void displayList(long [] list)
	{
		for (int i=0; i<list.length; i++)
			System.out.print(list[i]+" ");
		System.out.println();
	}
	
	/**
	 * Prints -- for positions outside first..last and puts < right after the pivot value.
	 */
	public static void displayPivotList(long [] list, int first, int pivot, int last)
	{
		for (int i=0; i<first; i++)
			System.out.print("-- ");

		for (int i=first; i<pivot; i++)
			System.out.print(list[i]+" ");
		System.out.print(list[pivot]+"<");
		for (int i=pivot+1; i<=last; i++)
			System.out.print(list[i]+" ");

		for (int i=last+1; i<list.length; i++)
			System.out.print("-- ");
		System.out.println();
	}
}
