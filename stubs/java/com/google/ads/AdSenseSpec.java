/*
 * Keeps ad request settings in public fields; each setter stores its argument without checking it
 * and returns the same object, so calls can be chained.
 */
package com.google.ads;

/**
 * Stand-in for the ad SDK's ad request description, which no registry serves. It holds what
 * GluAds sets, for GoogleAdView's placeholder to show; nothing is requested from a network.
 */
public class AdSenseSpec
{
	public enum AdFormat { FORMAT_320x50, FORMAT_300x250 }

	public String m_clientId;
	public String m_companyName;
	public String m_appName;
	public AdFormat m_adFormat;
	public String m_channel;
	public String m_keywords;
	public boolean m_adTestEnabled;
	public String m_colorBorder;
	public String m_colorBackground;
	public String m_colorLink;
	public String m_colorText;
	public String m_colorUrl;

	public AdSenseSpec( String clientId ) { m_clientId = clientId; }

	public AdSenseSpec setCompanyName( String name ) { m_companyName = name; return this; }
	public AdSenseSpec setAppName( String name ) { m_appName = name; return this; }
	public AdSenseSpec setAdFormat( AdFormat format ) { m_adFormat = format; return this; }
	public AdSenseSpec setChannel( String channel ) { m_channel = channel; return this; }
	public AdSenseSpec setKeywords( String keywords ) { m_keywords = keywords; return this; }
	public AdSenseSpec setAdTestEnabled( boolean enabled ) { m_adTestEnabled = enabled; return this; }
	public AdSenseSpec setColorBorder( String color ) { m_colorBorder = color; return this; }
	public AdSenseSpec setColorBackground( String color ) { m_colorBackground = color; return this; }
	public AdSenseSpec setColorLink( String color ) { m_colorLink = color; return this; }
	public AdSenseSpec setColorText( String color ) { m_colorText = color; return this; }
	public AdSenseSpec setColorUrl( String color ) { m_colorUrl = color; return this; }
}
