package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

/**
 * Stand-in for the Tapjoy offers and points service, which is not rebuilt. It holds the points
 * balance and the virtual goods in memory; there is no network, so the offers wall and the
 * virtual goods store show nothing and no goods arrive.
 */
public class TapjoyConnect
{
	private static TapjoyConnect sm_instance = null;
	private int m_points = 0;
	private Hashtable<String, Integer> m_goods = new Hashtable<String, Integer>();

	public static void requestTapjoyConnect( Context context, String appID, String secretKey )
	{
		sm_instance = new TapjoyConnect();
	}

	public static TapjoyConnect getTapjoyConnectInstance()
	{
		return sm_instance;
	}

	public int getTapPoints()
	{
		return m_points;
	}

	/** Spends points; refused when the balance is short. */
	public boolean spendTapPoints( int amount )
	{
		if( amount > m_points ) return false;
		m_points -= amount;
		return true;
	}

	public void awardTapPoints( int amount )
	{
		m_points += amount;
	}

	public void showOffers()
	{
	}

	public void showVirtualGoods()
	{
	}

	/** The virtual goods bought and not yet used, by item id. */
	public Hashtable<String, Integer> getPurchasedItems()
	{
		return m_goods;
	}
}
