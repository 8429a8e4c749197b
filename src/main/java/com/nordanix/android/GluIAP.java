package com.nordanix.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * In-app purchase: a dialog naming the item offers the payment ways that GameLet's IAP flags
 * allow; a choice opens the payment address in the browser, and GameLet.onActivityResult tells
 * the native side on return. Nothing here ever answers that an item is paid.
 */
public class GluIAP implements DialogInterface.OnClickListener
{
	public static final String PAYMENT_PAYPAL			= "paypal";
	public static final String PAYMENT_GOOGLE_CHECKOUT	= "googlecheckout";
	
	/** Request code of the payment page, which onActivityResult answers. */
	public static final int REQUEST_PAYMENT = 2;
	
	public static GluIAP instance = null;
	
	public String m_url;
	public String m_itemName;
	public String m_itemDescription;
	public String m_itemPrice;
	public AlertDialog m_dialog;
	
	public GluIAP()
	{
		instance = this;
	}
	
	/**
	 * Clears any earlier item before the native game starts.
	 */
	public void init()
	{
		Debug.log( "~~ GluIAP.init()" );
		m_url = null;
		m_itemName = null;
		m_itemDescription = null;
		m_itemPrice = null;
	}
	
	/**
	 * Shows the item with its description and price and the payment ways.
	 */
	public void showPaymentSelectionDialog()
	{
		dismissDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder( GameLet.instance );
		builder.setTitle( m_itemName );
		builder.setMessage( GameLet.instance.getString( R.string.IDS_IAP_PRICE, m_itemDescription, m_itemPrice ) );
		if( GameLet.IAP_PAYPAL_SUPPORTED ) builder.setPositiveButton( R.string.IDS_IAP_PAYPAL, this );
		if( GameLet.IAP_GOOGLE_CHECKOUT_SUPPORTED ) builder.setNeutralButton( R.string.IDS_IAP_GOOGLE_CHECKOUT, this );
		builder.setNegativeButton( R.string.IDS_CANCEL, this );
		m_dialog = builder.show();
	}
	
	public void dismissDialog()
	{
		if( m_dialog != null && m_dialog.isShowing() ) m_dialog.dismiss();
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		if( which == DialogInterface.BUTTON_POSITIVE ) openPayment( PAYMENT_PAYPAL );
		else if( which == DialogInterface.BUTTON_NEUTRAL ) openPayment( PAYMENT_GOOGLE_CHECKOUT );
		GameLet.instance.closeIAPDialog();
	}
	
	/**
	 * Opens the payment address, with the way of payment, in the browser.
	 */
	private void openPayment( String way )
	{
		String url = m_url + ( m_url.contains( "?" ) ? "&" : "?" ) + "payment=" + way;
		Debug.log( "Opening payment: " + url );
		try
		{
			GameLet.instance.startActivityForResult( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ), REQUEST_PAYMENT );
		}
		catch( Exception e )
		{
			Debug.log( "No browser for the payment.", e );
		}
	}
}
