package com.nordanix.android;

/**
 * PayPal's own payment API, which the game does not use while GameLet.IAP_PAYPAL_USES_PAYPAL_API
 * is false: PayPal payments then go through the payment address (GluIAP).
 */
public class GluPaypal
{
	public static GluPaypal instance = null;
}
