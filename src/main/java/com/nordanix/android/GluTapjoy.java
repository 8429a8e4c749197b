package com.nordanix.android;

import com.tapjoy.TapjoyConnect;

import java.util.Hashtable;

/**
 * Tapjoy offers, points and virtual goods for the native side (GluJNICallback.tapjoyEvent). The
 * first tick starts initialisation through GameLet's handler; until it is done only ticks count.
 */
public class GluTapjoy
{
	//app keys for Tapjoy, placeholders like the other services' keys
	public static final String TAPJOY_APP_ID		= "YOUR_TAPJOY_APP_ID";
	public static final String TAPJOY_SECRET_KEY	= "YOUR_TAPJOY_SECRET_KEY";
	
	public static GluTapjoy instance = null;
	
	public boolean m_init;
	public boolean m_initRequested;
	public boolean m_interfaceOpen;
	public int m_lastConsumed;
	
	public GluTapjoy()
	{
		instance = this;
	}
	
	public boolean isInit()
	{
		return m_init;
	}
	
	/**
	 * The game's tick: the first one asks GameLet to initialise the user data.
	 */
	public void tick( int milliseconds )
	{
		if( GameLet.TAPJOY_ENABLED && m_initRequested == false )
		{
			m_initRequested = true;
			GameLet.instance.handlerInitTapjoyUserData();
		}
	}
	
	/**
	 * Connects to Tapjoy with the app's keys.
	 */
	public void initUserData()
	{
		TapjoyConnect.requestTapjoyConnect( GameLet.instance, TAPJOY_APP_ID, TAPJOY_SECRET_KEY );
		m_init = true;
		Debug.log( "Tapjoy initialised" );
	}
	
	private TapjoyConnect connect()
	{
		return TapjoyConnect.getTapjoyConnectInstance();
	}
	
	public int getTJPoints()
	{
		return connect().getTapPoints();
	}
	
	/**
	 * Spends points, remembering the amount for getLastConsumed; false when the balance is short.
	 */
	public boolean consumeTJPoints( int amount )
	{
		if( connect().spendTapPoints( amount ) == false ) return false;
		m_lastConsumed = amount;
		return true;
	}
	
	public int getLastConsumed()
	{
		return m_lastConsumed;
	}
	
	public void debugGivePoints( int amount )
	{
		connect().awardTapPoints( amount );
	}
	
	public boolean canDisplayInterface()
	{
		return m_init && m_interfaceOpen == false;
	}
	
	public boolean isInterfaceOpen()
	{
		return m_interfaceOpen;
	}
	
	/**
	 * Opens the offers.
	 */
	public void displayInterface()
	{
		m_interfaceOpen = true;
		connect().showOffers();
	}
	
	/**
	 * Opens the virtual goods.
	 */
	public void showIAPInterface()
	{
		m_interfaceOpen = true;
		connect().showVirtualGoods();
	}
	
	public void closeInterface()
	{
		m_interfaceOpen = false;
	}
	
	/**
	 * The game resumes after an offers or goods interface: it is closed.
	 */
	public void handleResume( boolean fromInterface )
	{
		Debug.log( "Tapjoy resume, from interface: " + fromInterface );
		m_interfaceOpen = false;
	}
	
	public int getRemainingItemCount( String id )
	{
		Integer count = connect().getPurchasedItems().get( id );
		return count == null ? 0 : count;
	}
	
	/**
	 * Uses count of an item; false when fewer remain.
	 */
	public boolean consumeVirtualGood( String id, int count )
	{
		int remaining = getRemainingItemCount( id );
		if( count > remaining ) return false;
		connect().getPurchasedItems().put( id, remaining - count );
		return true;
	}
	
	public boolean areAllItemsClaimed()
	{
		Hashtable<String, Integer> items = connect().getPurchasedItems();
		for( Integer count : items.values() )
		{
			if( count > 0 ) return false;
		}
		return true;
	}
}
