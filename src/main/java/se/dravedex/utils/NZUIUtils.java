/*
 * Parses colour strings from the app definition into ARGB ints, with 0 for anything unreadable.
 */
package se.dravedex.utils;

public class NZUIUtils
{
	/**
	 * "#RRGGBB" (opaque) or "#AARRGGBB"; null, empty or anything else gives 0, read as unset.
	 */
	public static int convertNZStringColortoColor(String colorString)
	{
		if(colorString == null || !colorString.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})"))
			return 0;
		
		// Parsed as a long because eight hex digits can exceed int range; "#FF8000" gives
		// 0xFF8000, and the opaque alpha then makes 0xFFFF8000.
		long color = Long.parseLong(colorString.substring(1), 16);
		if(colorString.length() == 7)
			color |= 0xFF000000L;
		// Eight digits with a high alpha, such as "#80FF0000", become a negative int; "#00000000"
		// gives 0 and so reads as unset.
		return (int)color;
	}
}
