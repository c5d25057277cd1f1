/*
 * Represents an IPv4 address with a prefix mask, kept as the 32-bit value in a long plus the mask
 * both as a bit pattern and as a prefix length. The constructors either take the value directly or
 * assemble it from four octets. They derive the mask and clear the host bits, so a network address
 * is stored without its host part. Comparison, containment and range methods work on these longs,
 * and equality and ordering look only at the address, not the mask.
 */
package melrafen.util;

import java.io.Serializable;
import java.util.StringTokenizer;

public class Address implements Serializable 
{
	private long lAddress;
	private long lMask;
	private int iMask;
	private static final long serialVersionUID = 4049641170194019636L;

	public Address(Address a)
	{	
		lAddress = a.lAddress;
		lMask = a.lMask;
		iMask = a.iMask;
		
	}

	
	public Address(long address, int mask)	
	{
		lAddress= address;
	
		if (mask < 0 || mask >= 32)	
		{
			lMask = -1L;
			iMask = 32;
		}
		else	
		{
			long base = 4294967295L;
			long offset = (1L << (32 - mask)) - 1; 
			lMask = base - offset;
			iMask = mask;
		}
		lAddress &= lMask;
	}
		
	/**
	 * Octets are combined most significant first, so a1 ends up in bits 24 to 31.
	 */
	public Address(int a1, int a2, int a3, int a4, int mask)
	{
		lAddress = a1;
		lAddress <<= 8;
		lAddress += a2;
		lAddress <<= 8;
		lAddress += a3;
		lAddress <<= 8;
		lAddress += a4;
		
		if (mask < 0 || mask >= 32)
		{
			lMask = -1L;
			iMask = 32;
		}
		else
		{
			long base = 4294967295L;
			long offset = (1L << (32 - mask)) - 1; 
			lMask = base - offset;
			iMask = mask;
		}
		lAddress &= lMask;
	}
	
	public Address(int a1, int a2, int a3, int a4)
	{
		lAddress = a1;
		lAddress <<= 8;
		lAddress += a2;
		lAddress <<= 8;
		lAddress += a3;
		lAddress <<= 8;
		lAddress += a4;
		lMask = -1L;
		iMask = 32;
	}

	/**
	 * Accepts "a.b.c.d" or "a.b.c.d/n"; without exactly one slash the whole string is parsed as
	 * the address with a /32 mask.
	 */
	public Address(String s)
	{
		String address;
		String mask;
		boolean maskDefined;
		
		StringTokenizer st1 = new StringTokenizer(s, "/");
		
		maskDefined = st1.countTokens() == 2;
		if (!maskDefined)
		{
			address = s;
			mask = new String("32");
		}
		else
		{
			address = st1.nextToken();
			mask = st1.nextToken();
		}
		
		StringTokenizer st = new StringTokenizer(address, ".");
		
		lAddress = Short.parseShort(st.nextToken());
		lAddress <<= 8;
		lAddress += Short.parseShort(st.nextToken());
		lAddress <<= 8;
		lAddress += Short.parseShort(st.nextToken());
		lAddress <<= 8;
		lAddress += Short.parseShort(st.nextToken());

		if (maskDefined)
		{
			int m = Integer.parseInt(mask);
			if (m < 0 || m >= 32)
			{
				lMask = -1L;
				iMask = 32;
			}
			else
			{
				long base = 4294967295L;
				long offset = (1L << (32 - m)) - 1; 
				lMask = base - offset;
				iMask = m;
			}
		}
		else
		{
			lMask = -1L;
			iMask = 32;
		}
		lAddress &= lMask;
	}

	public boolean equals(Address a)
	{
		if (a.getAddressAsLong() == lAddress) 
			return true;
		else 
			return false;
	}
	
	public int compareTo(Address a)
	{
		return lAddress > a.lAddress ? 1 : lAddress < a.lAddress ? -1 : 0;
	}
	
	public boolean isInNetOf(Address a)
	{
		if ( (lAddress & a.lMask) == (a.lAddress & a.lMask) )
			return true;
		else
			return false;
	}
	
	/**
	 * Also requires differing masks, so a network is never in a subnet of itself.
	 */
	public boolean isInSubnetOf(Address a)
	{
		if ( (lAddress & a.lMask) == (a.lAddress & a.lMask) && lMask != a.lMask)
			return true;
		else
			return false;
	}
	
	public boolean isHostAddress()
	{
		if (iMask == 32)
			return true;
		else
			return false;
	}
	
	public boolean isZeroAddress()
	{
		if (lAddress == 0)  
			return true;
		else
			return false;
	}
	
	public Address lowestInRange()
	{
		return new Address(lAddress & lMask, 32);
	}
	
	public Address highestInRange()
	{
		long base = lAddress & lMask;
		long offset = (4294967295L & ~lMask);
		return new Address(base + offset, 32);
	}
	
	public long getAddressAsLong()
	{
		return lAddress;
	}
	
	public long getMaskAsLong()
	{
		return lMask;
	}
	
	public Address maskWith(int mask)
	{
		return new Address(lAddress, mask);
	}
	
	/**
	 * Index 0 holds the most significant octet, matching the order of the octet constructors.
	 */
	public short[] getSplittedAddress()
	{
		short[] s = new short[4];
		
		s[0] = (short) ((lAddress & 0xff000000) >> 24);
		s[1] = (short) ((lAddress & 0x00ff0000) >> 16);
		s[2] = (short) ((lAddress & 0x0000ff00) >> 8);
		s[3] = (short)  (lAddress & 0x000000ff);
		
		return s;
	
	}
	
	public String toString()
	{
		String s = new String();
		s += new Long((lAddress & 0xff000000) >> 24).toString();
		s += ".";
		s += new Long((lAddress & 0x00ff0000) >> 16).toString();
		s += ".";
		s += new Long((lAddress & 0x0000ff00) >> 8).toString();
		s += ".";
		s += new Long( lAddress & 0x000000ff).toString();
		s += "/";
		s += new Integer(iMask).toString();
		
		return s;
	} 
	
	public static void main(String[] args)
	{
		Address a = new Address(new Address("192.168.0.1"));
		
		System.out.println(a.toString());
		System.out.println(a.isInNetOf(new Address("192.168.0.1/32")));
	
		System.out.println(new Address(192,168,0,0,24).lowestInRange());
		System.out.println(new Address(192,168,0,0,24).highestInRange());
	}

}
