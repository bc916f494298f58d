package mm.android;

import java.util.Comparator;

import mm.android.logic.MapAreaInfo;

// Sortowanie wpisow mapy wedlug ich kolejnosci (getOrder)
public class MapAreaListOrder implements Comparator<MapAreaInfo>
{
	/**
	 * Sorts ascending by getOrder().
	 */
	public int compare( MapAreaInfo m1, MapAreaInfo m2 )
	{
		return m1.getOrder() - m2.getOrder();
	}
}
