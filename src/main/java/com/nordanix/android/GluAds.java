/*
 * Shows and hides ads on two screens and moves them between numbered states (0 to 7). On the
 * initial menu it toggles the two GoogleAdView instances from the layout directly. In game,
 * visibility, size and position go through GluCanvasOverlayGroup. setAdState is the central
 * transition: it compares the request with m_currentAdState, changes the views for whichever
 * screen is active (chosen by whether GameLet.instance.gameView is set), then records the new
 * state. handledSetAdState posts a request through a Handler so that it runs later, on the
 * handler's thread. tick counts down the loading, delay, interpolation and rotation timers,
 * applies a deferred state and reloads ads on a fixed period. createAds and createGameViewAds must
 * run before the views or specs are used.
 */
package com.nordanix.android;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;

public class GluAds
{
    // Ad event codes
    public static final int AD_EVENT_SET_BANNER_XY = 1;
    public static final int AD_EVENT_SET_FULLSCREEN_XY = 2;
    public static final int AD_EVENT_GET_WIDTH = 3;

    public static final int AD_EVENT_INITIALIZE = 4;
    public static final int AD_EVENT_DESTROY = 5;
    public static final int AD_EVENT_GET_AD_STATE = 6;
    public static final int AD_EVENT_SET_AD_STATE = 7;
    public static final int AD_EVENT_TICK = 8;
    public static final int AD_EVENT_IS_INTERSTITIAL_FINISHED = 9;
    public static final int AD_EVENT_DID_INTERSTITIAL_DISPLAY_SUCCESSFULLY = 10;
    public static final int AD_EVENT_IS_AD_WEB_BROWSER_OPEN = 11;
    public static final int AD_EVENT_START_AD_LOADING_TIMER = 12;
    public static final int AD_EVENT_IS_LOADING_TIMER_FINISHED = 13;
    public static final int AD_EVENT_SET_ADS_DISABLED = 14;
    public static final int AD_EVENT_ARE_ADS_DISABLED = 15;
    public static final int AD_EVENT_GET_AD_BANNER_HEIGHT = 16;
    public static final int AD_EVENT_SET_AD_DELAY_TIMER = 17;
    public static final int AD_EVENT_SET_AD_INTERPOLATION_TIMER = 18;
    public static final int AD_EVENT_SET_AD_ANCHOR = 19;

    // Ad state codes
    public static final int AD_STATE_INIT = 0;
    /**
     * m_currentAdState starts at -1, outside 0..7, so the first setAdState call with any valid
     * state differs from it and goes through the switch.
     */
    public static final int AD_STATE_HIDE = 1;
    public static final int AD_STATE_FETCH_BANNER = 2;
    public static final int AD_STATE_SHOW_BANNER = 3;
    public static final int AD_STATE_FETCH_EXPANDABLE = 4;
    public static final int AD_STATE_SHOW_EXPANDABLE = 5;
    public static final int AD_STATE_FETCH_FULLSCREEN = 6;
    public static final int AD_STATE_SHOW_FULLSCREEN = 7;

    // Ad anchor codes
    public static final int AD_ANCHOR_BOTTOM = 1;
    /**
     * Stored by setAdAnchor in m_adAnchor, which defaults to bottom.
     */
    public static final int AD_ANCHOR_TOP = 2;

    // Ad constants
    private static final int LOADING_TIMER = 7000;
    /**
     * All in milliseconds. LOADING_TIMER is the fallback for startLoadingTimer. The two rotation
     * values set how often tick reloads the in-game banner and large ad. The RFDV value sets how
     * often the menu's large ad is hidden and shown again.
     */
    public static final int SMALL_AD_ROTATION_TIMER = 30000;
    public static final int LARGE_AD_ROTATION_TIMER = 45000;
    public static final int LARGE_AD_ROTATION_TIMER_RFDV = 25000;
    
    // Ad parameters
    private static final String[] ADS_GOOGLE_KEYWORDS = GameLet.ADS_GAME_SPECIFIC_KEYWORDS;
    private static final String ADS_GOOGLE_CHANNEL = "YOUR_ADSENSE_CHANNEL_ID";
    private static final String ADS_GOOGLE_CLIENT_ID = "YOUR_ADSENSE_CLIENT_ID";
    private static final String ADS_GOOGLE_COMPANY = "Example Studio";
    private static final String ADS_GOOGLE_APP = "Deer Hunter: African Safari";
    private static final boolean ADS_GOOGLE_TESTING = true;
    private static String[] sm_gameSpecificKeywords = null;

    /**
     * Six-digit hex RGB strings passed to the AdSenseSpec colour setters. The small palette goes
     * with the 320x50 format and the large one with the 300x250 format.
     */
    private static final String ADS_GOOGLE_COLOR_SMALL_BACKGROUND = "ddbb55";
    private static final String ADS_GOOGLE_COLOR_SMALL_BORDER = "ddbb55";
    private static final String ADS_GOOGLE_COLOR_SMALL_LINK = "000000";
    private static final String ADS_GOOGLE_COLOR_SMALL_TEXT = "333333";
    private static final String ADS_GOOGLE_COLOR_SMALL_URL = "666666";

    private static final String ADS_GOOGLE_COLOR_LARGE_BACKGROUND = "000000";
    private static final String ADS_GOOGLE_COLOR_LARGE_BORDER = "cccccc";
    private static final String ADS_GOOGLE_COLOR_LARGE_LINK = "ffffff";
    private static final String ADS_GOOGLE_COLOR_LARGE_TEXT = "ece284";
    private static final String ADS_GOOGLE_COLOR_LARGE_URL = "999999";

    /**
     * Starts false, so createAds builds nothing until something sets it. setAdsDisabled writes it,
     * and setAdState reads it on every call.
     */
    public static boolean ADS_ENABLED = false;

    // Singleton
    public static GluAds instance = null;

    // Ad attributes
    public int m_smallAdRotationTimer = 0;
    public int m_largeAdRotationTimer = 0;
    public int m_largeAdRotationTimerRFDV = 0;

    /**
     * Updated only after a transition is applied, not when one is deferred into m_pendingAdState.
     */
    public int m_currentAdState = -1;

    // Height of the ad currently shown on the initial menu
    public int m_adHeight = 0;
    /**
     * Set by startLoadingTimer; only the in-game branch of tick counts it down.
     */
    private int m_loadingTimer = 0;

    // Stats info
    private int m_tickCount = 0;
    /**
     * Accumulated only in the in-game branch of tick.
     */
    private int m_totalTickMS = 0;

    /**
     * While it is positive, in-game setAdState calls are stored in m_pendingAdState instead of
     * applied. 0 in m_pendingAdState is the cleared value.
     */
    private int m_delayTimer = 0;
    private int m_pendingAdState = 0;

    /**
     * Set by setAdInterpolationTimer and counted down in the in-game branch of tick.
     */
    private int m_interpolationTimer = 0;

    private int m_adAnchor = AD_ANCHOR_BOTTOM;

    // Initial menu ad views
    public AdSenseSpec m_adSmall = null;
    public AdSenseSpec m_adLarge = null;
    public GoogleAdView m_adViewSmall = null;
    public GoogleAdView m_adViewLarge = null;

    // In-game ad views
    public GoogleAdView m_gameAdViewSmall = null;
    public GoogleAdView m_gameAdViewLarge = null;

    // -----------------------------------------------------------------------------------------------------
    private void initializeGameSpecificKeywords()
    {
        // Copy the game specific keywords from ADS_GAME_SPECIFIC_KEYWORDS.
        sm_gameSpecificKeywords = new String[ADS_GOOGLE_KEYWORDS.length];
        // An empty source gives an empty array, which createAdSpec then indexes.
        for (int i = 0; i < ADS_GOOGLE_KEYWORDS.length; i++)
        {
           sm_gameSpecificKeywords[i] = ADS_GOOGLE_KEYWORDS[i];
        }
    }

    // -----------------------------------------------------------------------------------------------------
    public GluAds()
    {
        // Each construction overwrites the static instance.
        instance = this;
    }

    // -----------------------------------------------------------------------------------------------------
    private String adStateToString(int newAdState)
    {
        // Any other value, including the initial -1, maps to "UNKNOWN".
        switch (newAdState)
        {
        case AD_STATE_INIT:
            return "AD_STATE_INIT";
        case AD_STATE_HIDE:
            return "AD_STATE_HIDE";
        case AD_STATE_FETCH_BANNER:
            return "AD_STATE_FETCH_BANNER";
        case AD_STATE_SHOW_BANNER:
            return "AD_STATE_SHOW_BANNER";
        case AD_STATE_FETCH_EXPANDABLE:
            return "AD_STATE_FETCH_EXPANDABLE";
        case AD_STATE_SHOW_EXPANDABLE:
            return "AD_STATE_SHOW_EXPANDABLE";
        case AD_STATE_FETCH_FULLSCREEN:
            return "AD_STATE_FETCH_FULLSCREEN";
        case AD_STATE_SHOW_FULLSCREEN:
            return "AD_STATE_SHOW_FULLSCREEN";
        }

        return "UNKNOWN";
    }

    // -----------------------------------------------------------------------------------------------------
    public void createAds()
    {
        // With ads disabled the menu views and specs stay null. setAdState's menu branch then does
        // nothing, because it needs both views.
        if (ADS_ENABLED)
        {
            Debug.log("~~ createAds()");
            // Must come before the createAdSpec calls below, which index sm_gameSpecificKeywords.
            initializeGameSpecificKeywords();

            // Load and, if needed, adjust the small ad view
            m_adViewSmall = GameLet.instance.findViewById(R.id.adviewSmall);

            // In landscape the view gets a left padding of half the width-minus-height difference,
            // which centres a screen-height-wide area. For example, 800x480 gives (800 - 480) / 2
            // = 160 pixels.
            if (GluUtil.getScreenWidth() > GluUtil.getScreenHeight())
            {
                int centerX = (GluUtil.getScreenWidth() - GluUtil.getScreenHeight()) / 2;
                m_adViewSmall.setPadding(centerX, 0, 0, 0);
            }

            // Load and, if needed, adjust the large ad view
            m_adViewLarge = GameLet.instance.findViewById(R.id.adviewLarge);

            // Same centring as the small view: 800x480 again gives a left padding of 160.
            if (GluUtil.getScreenWidth() > GluUtil.getScreenHeight())
            {
                int centerX = (GluUtil.getScreenWidth() - GluUtil.getScreenHeight()) / 2;
                m_adViewLarge.setPadding(centerX, 0, 0, 0);
            }

            // Create the small ad spec
            m_adSmall = createAdSpec(AdSenseSpec.AdFormat.FORMAT_320x50, ADS_GOOGLE_COLOR_SMALL_BORDER, ADS_GOOGLE_COLOR_SMALL_BACKGROUND,
                    ADS_GOOGLE_COLOR_SMALL_TEXT, ADS_GOOGLE_COLOR_SMALL_LINK, ADS_GOOGLE_COLOR_SMALL_URL);

            // Create the large ad spec
            m_adLarge = createAdSpec(AdSenseSpec.AdFormat.FORMAT_300x250, ADS_GOOGLE_COLOR_LARGE_BORDER, ADS_GOOGLE_COLOR_LARGE_BACKGROUND,
                    ADS_GOOGLE_COLOR_LARGE_TEXT, ADS_GOOGLE_COLOR_LARGE_LINK, ADS_GOOGLE_COLOR_LARGE_URL);
        }
    }

    // -----------------------------------------------------------------------------------------------------
    public void createGameViewAds()
    {
        // Both branches look up the same two in-game views. Only the disabled branch also sets
        // them to GONE, so with ads off they take no layout space.
        if (!ADS_ENABLED)
        {
            // Load small ad view
            m_gameAdViewSmall = GameLet.instance.findViewById(R.id.gameAdviewSmall);

            // Load large ad view
            m_gameAdViewLarge = GameLet.instance.findViewById(R.id.gameAdviewLarge);

            m_gameAdViewSmall.setVisibility(View.GONE);
            m_gameAdViewLarge.setVisibility(View.GONE);
        }
        else
        {
            // Load small ad view
            m_gameAdViewSmall = GameLet.instance.findViewById(R.id.gameAdviewSmall);

            // Load large ad view
            m_gameAdViewLarge = GameLet.instance.findViewById(R.id.gameAdviewLarge);
        }
    }

    // -----------------------------------------------------------------------------------------------------
    private AdSenseSpec createAdSpec(AdSenseSpec.AdFormat format,
                                     String colorBorderStr, String colorBackgroundStr, String colorTextStr, String colorLinkStr, String colorUrlStr)
    {
        // The keyword is a single random element of sm_gameSpecificKeywords, so the small and
        // large specs can end up with different keywords. Building a spec makes no request;
        // showAds on a view does.
        AdSenseSpec adSpec = new AdSenseSpec(ADS_GOOGLE_CLIENT_ID)
                .setCompanyName(ADS_GOOGLE_COMPANY)
                .setAppName(ADS_GOOGLE_APP)
                .setAdFormat(format)
                .setChannel(ADS_GOOGLE_CHANNEL)
                .setKeywords(sm_gameSpecificKeywords[GluUtil.getRandomInt(sm_gameSpecificKeywords.length)])
                .setAdTestEnabled(false);

        // A null colour leaves that setter uncalled, so the spec keeps its own default. Every
        // current caller passes non-null constants.
        if (colorBorderStr != null) adSpec.setColorBorder(colorBorderStr);
        if (colorBackgroundStr != null) adSpec.setColorBackground(colorBackgroundStr);
        if (colorLinkStr != null) adSpec.setColorLink(colorLinkStr);
        if (colorTextStr != null) adSpec.setColorText(colorTextStr);
        if (colorUrlStr != null) adSpec.setColorUrl(colorUrlStr);

        return adSpec;
    }

    // -----------------------------------------------------------------------------------------------------
    public void handledShowSmallAd()
    {
        // Needs m_gameAdViewSmall from createGameViewAds; it loads m_adSmall, which createAds
        // builds.
        Debug.log("Showing small ad...");
        m_gameAdViewSmall.showAds(m_adSmall);
    }

    // -----------------------------------------------------------------------------------------------------
    public void handledShowLargeAd()
    {
        // Needs m_gameAdViewLarge from createGameViewAds and loads m_adLarge.
        Debug.log("Showing large ad...");
        m_gameAdViewLarge.showAds(m_adLarge);
    }

    // -----------------------------------------------------------------------------------------------------
    public void setBannerXY(int packedXY)
    {
        // packedXY holds x in the upper 16 bits and y in the lower 16. For example,
        // (100 << 16) | 40 = 6553640 gives x = 100 and y = 40. The shift is arithmetic, so x keeps
        // its sign, while y is always in 0..65535.
        int x = packedXY >> 16;
        int y = packedXY & 0xFFFF;
        GluCanvasOverlayGroup.instance.setViewXY(GluCanvasOverlayGroup.VIEW_SMALL_GOOGLE_AD, x, y);
    }

    // -----------------------------------------------------------------------------------------------------
    public void setFullscreenXY(int packedXY)
    {
        // Same packing as setBannerXY, applied to the large ad, the view that the fullscreen case
        // sizes.
        int x = packedXY >> 16;
        int y = packedXY & 0xFFFF;
        GluCanvasOverlayGroup.instance.setViewXY(GluCanvasOverlayGroup.VIEW_LARGE_GOOGLE_AD, x, y);
    }

    // -----------------------------------------------------------------------------------------------------
    public int getAdWidth()
    {
        // 320 is the banner width scaled by GluUtil.scaleRelativeToG1. setAdState uses this width
        // for both overlay slots, the large one included.
        return GluUtil.scaleRelativeToG1(320);
    }

    // -----------------------------------------------------------------------------------------------------
    public void initialize()
    {

    }

    // -----------------------------------------------------------------------------------------------------
    public void destroy()
    {
        // Only references are cleared. ADS_ENABLED, the timers and m_currentAdState keep their
        // values, and callers reaching this class through instance find null afterwards.
        m_adSmall = null;
        m_adLarge = null;
        m_adViewSmall = null;
        m_adViewLarge = null;
        m_gameAdViewSmall = null;
        m_gameAdViewLarge = null;
        instance = null;
    }

    // -----------------------------------------------------------------------------------------------------
    public int getAdState(int p)
    {
        // Returns the last applied state, or -1 before any was applied. A request deferred by the
        // delay timer shows up only after tick applies it.
        return m_currentAdState;
    }

    // -----------------------------------------------------------------------------------------------------
    public void setAdState(int newAdState)
    {
        // With ads off, the state is forced to HIDE and the height to 0 before the comparison
        // below. A HIDE request then counts as no change and touches no view.
        if (ADS_ENABLED == false)
        {
            m_currentAdState = AD_STATE_HIDE;
            m_adHeight = 0;
        }

        // Logs only real changes; an identical request falls through to the screen branches, which
        // also skip it.
        if (m_currentAdState != newAdState)
        {
            Debug.log("Changing ad state from " + adStateToString(m_currentAdState) + " to " + adStateToString(newAdState));
        }

        // A non-null gameView selects the in-game path, which works through the overlay group;
        // otherwise the menu views are changed directly.
        if (GameLet.instance.gameView != null)
        {
            // While m_delayTimer is positive the request is kept in m_pendingAdState, which only
            // tick applies, once the delay runs out. While either in-game view is missing it is
            // dropped. Either way m_currentAdState keeps its old value for now.
            if (m_delayTimer <= 0 && m_gameAdViewSmall != null && m_gameAdViewLarge != null)
            {
                // A request equal to the current state is dropped, so the ad is not reloaded and
                // the rotation timer is not restarted.
                if (m_currentAdState != newAdState)
                {
                    //
                    // In-game ads are shown through the canvas overlay group rather
                    // than by toggling the ad views directly.
                    //

                    switch (newAdState)
                    {
                        // Zeroing both rotation timers stops tick from reloading ads while hidden.
                        case AD_STATE_HIDE:
                            GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_SMALL_GOOGLE_AD, false);
                            GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_LARGE_AD_BACKGROUND, false);
                            GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_LARGE_AD_CLOSE_BUTTON, false);
                            GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_LARGE_GOOGLE_AD, false);

                            m_smallAdRotationTimer = 0;
                            m_largeAdRotationTimer = 0;
                            break;

                        // Hides the three large-ad overlay parts first, so going from fullscreen
                        // to banner leaves no background or close button behind.
                        case AD_STATE_SHOW_BANNER:
                            GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_LARGE_AD_BACKGROUND, false);
                            GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_LARGE_AD_CLOSE_BUTTON, false);
                            GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_LARGE_GOOGLE_AD, false);
                            // The small ad is the banner slot. Its size and position come from
                            // setViewWH and setBannerXY.
                            GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_SMALL_GOOGLE_AD, true);

                            GluCanvasOverlayGroup.instance.setViewWH(GluCanvasOverlayGroup.VIEW_SMALL_GOOGLE_AD, getAdWidth(), getAdBannerHeight());
                            GluCanvasOverlayGroup.instance.handlerShowSmallAd();

                            // tick reloads the banner once this 30000 ms has counted down while
                            // SHOW_BANNER is current.
                            m_smallAdRotationTimer = SMALL_AD_ROTATION_TIMER;
                            break;

                        case AD_STATE_FETCH_EXPANDABLE:
                            Debug.log("Expandable not implemented yet.");
                            break;
                        case AD_STATE_SHOW_EXPANDABLE:
                            Debug.log("Expandable not implemented yet.");
                            break;

                        // Does nothing to the views, but the state is still recorded below, so a
                        // later SHOW_FULLSCREEN counts as a change.
                        case AD_STATE_FETCH_FULLSCREEN:
                            break;
                        case AD_STATE_SHOW_FULLSCREEN:
                            // The large ad comes with its background and close-button overlays;
                            // the banner is hidden.
                            GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_SMALL_GOOGLE_AD, false);
                            GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_LARGE_AD_BACKGROUND, true);
                            GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_LARGE_AD_CLOSE_BUTTON, true);
                            GluCanvasOverlayGroup.instance.setViewVisibility(GluCanvasOverlayGroup.VIEW_LARGE_GOOGLE_AD, true);

                            // Height 250 scaled matches the 300x250 format and the menu's
                            // m_adHeight for this state.
                            GluCanvasOverlayGroup.instance.setViewWH(GluCanvasOverlayGroup.VIEW_LARGE_GOOGLE_AD, getAdWidth(), GluUtil.scaleRelativeToG1(250));
                            GluCanvasOverlayGroup.instance.handlerShowLargeAd();

                            // tick reloads the large ad after 45000 ms.
                            m_largeAdRotationTimer = LARGE_AD_ROTATION_TIMER;
                            break;
                    }

                    // Recorded for every request, including the expandable cases and values
                    // outside 0..7, which match no case.
                    m_currentAdState = newAdState;
                }
            }
            else if (m_delayTimer > 0)
            {
                // A later request during the same delay replaces an earlier one, so only the last
                // is applied when the delay runs out.
                m_pendingAdState = newAdState;
            }
        }
        else
        {
            //
            // Initial menu state... the small and large ad views are shown or
            // hidden (GONE) directly.
            //

            if (m_adViewSmall != null && m_adViewLarge != null)
            {
                // Unlike the in-game path, an unchanged state here skips both the view changes and
                // the forceLayout below.
                if (m_currentAdState != newAdState)
                {
                    switch (newAdState)
                    {
                        // The only state that shows and loads both menu ads at once; it leaves
                        // m_adHeight at 0.
                        case AD_STATE_INIT:
                            m_adViewLarge.setVisibility(View.VISIBLE);
                            m_adViewSmall.setVisibility(View.VISIBLE);

                            m_adViewLarge.showAds(m_adLarge);
                            m_adViewSmall.showAds(m_adSmall);

                            m_adHeight = 0;
                            break;

                        case AD_STATE_HIDE:
                            m_adViewSmall.setVisibility(View.GONE);
                            m_adViewLarge.setVisibility(View.GONE);
                            m_adHeight = 0;
                            break;

                        // Height 50 scaled, the same value getAdBannerHeight returns.
                        case AD_STATE_SHOW_BANNER:
                            m_adViewLarge.setVisibility(View.GONE);
                            m_adViewSmall.setVisibility(View.VISIBLE);
                            m_adViewSmall.showAds(m_adSmall);

                            m_adHeight = GluUtil.scaleRelativeToG1(50);
                            break;

                        case AD_STATE_FETCH_EXPANDABLE:
                            Debug.log("Expandable not implemented yet.");
                            break;

                        case AD_STATE_SHOW_EXPANDABLE:
                            Debug.log("Expandable not implemented yet.");
                            break;

                        case AD_STATE_FETCH_FULLSCREEN:
                            break;

                        // Starts the menu-only 25000 ms RFDV timer that tick uses to reload this
                        // ad.
                        case AD_STATE_SHOW_FULLSCREEN:
                            m_adViewSmall.setVisibility(View.GONE);
                            m_adViewLarge.setVisibility(View.VISIBLE);
                            m_adViewLarge.showAds(m_adLarge);

                            m_adHeight = GluUtil.scaleRelativeToG1(250);

                            m_largeAdRotationTimerRFDV = LARGE_AD_ROTATION_TIMER_RFDV;
                            break;
                    }

                    // forceLayout marks the menu view so that its next layout pass runs and picks
                    // up the visibility changes above.
                    m_currentAdState = newAdState;
                    GameLet.instance.initialMenuView.forceLayout();
                }
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------
    public void handledSetAdState(int newAdState)
    {
        // The state travels as msg.what and is applied later on the handler's thread. Two posts in
        // a row are applied in the order sent.
        m_setAdStateHandler.sendEmptyMessage(newAdState);
    }

    // -----------------------------------------------------------------------------------------------------
    public Handler m_setAdStateHandler = new Handler()
    {
        // Handler() with no Looper argument binds to the Looper of the thread that constructs this
        // object, which must have one.
        @Override
        public void handleMessage(Message msg)
        {
            setAdState(msg.what);
        }
    };

    // -----------------------------------------------------------------------------------------------------
    public int tick(int milliseconds)
    {
        // A null gameView means the menu is showing, and only the RFDV timer runs; all other
        // timers are frozen until the game view exists.
        if (GameLet.instance.gameView == null)
        {
            //
            // Initial menu tick logic... when the large ad's timer runs out,
            // hide it and show it again.
            //

            if (m_largeAdRotationTimerRFDV > 0 && m_currentAdState == AD_STATE_SHOW_FULLSCREEN)
            {
                // With 16 ms ticks, 25000 reaches 0 or less on tick 1563 (1562 x 16 = 24992, 1563
                // x 16 = 25008).
                m_largeAdRotationTimerRFDV -= milliseconds;
                if (m_largeAdRotationTimerRFDV <= 0)
                {
                    // HIDE must come first so that the following SHOW_FULLSCREEN differs from the
                    // current state and reloads the ad. That reload also resets the RFDV timer,
                    // which stays at 0 or below, and so stops counting, until the posted messages
                    // run.
                    handledSetAdState(AD_STATE_HIDE);
                    handledSetAdState(AD_STATE_SHOW_FULLSCREEN);
                }
            }
        }
        else
        {
            //
            // In-game tick logic... counts down the loading, delay and interpolation
            // timers, applies the pending state and rotates the shown ads.
            //

            m_tickCount++;
            m_totalTickMS += milliseconds;

            // Can go negative; isLoadingTimerFinished only checks for 0 or below.
            if (m_loadingTimer > 0)
            {
                m_loadingTimer -= milliseconds;
            }

            // Runs before the rotation checks. A SHOW_BANNER applied here sets the rotation timer
            // to 30000, and it is decremented in this same tick.
            if (m_delayTimer > 0)
            {
                m_delayTimer -= milliseconds;
                if (m_delayTimer <= 0)
                {
                    // 0 is the cleared value of m_pendingAdState, so getting here with 0 means the
                    // delay ran out with no request recorded. The log flags this, and 0 (INIT) is
                    // still passed to setAdState.
                    if (m_pendingAdState == 0)
                    {
                        Debug.log("===========================================================================\n"
                                      + "AD STATE FLOW PROBLEM, MUST SET TIMERS AND ATTRIBUTES BEFORE CHANGING STATE\n"
                                      + "===========================================================================");
                    }
                    // m_delayTimer is now 0 or below, so setAdState applies the request at once
                    // instead of deferring it again.
                    setAdState(m_pendingAdState);
                    m_pendingAdState = 0;
                }
            }

            // Counts down to 0 or below and stays there until set again.
            if (m_interpolationTimer > 0)
            {
                m_interpolationTimer -= milliseconds;
            }

            // Any overshoot is dropped: a timer at 10 hit by a 16 ms tick goes to -6 and is reset
            // to 30000, not 29994.
            if (m_smallAdRotationTimer > 0 && m_currentAdState == AD_STATE_SHOW_BANNER)
            {
                m_smallAdRotationTimer -= milliseconds;
                if (m_smallAdRotationTimer <= 0)
                {
                    GluCanvasOverlayGroup.instance.handlerShowSmallAd();
                    m_smallAdRotationTimer = SMALL_AD_ROTATION_TIMER;
                }
            }

            // Same reload pattern as the banner, with a 45000 ms period while SHOW_FULLSCREEN is
            // current.
            if (m_largeAdRotationTimer > 0 && m_currentAdState == AD_STATE_SHOW_FULLSCREEN)
            {
                m_largeAdRotationTimer -= milliseconds;
                if (m_largeAdRotationTimer <= 0)
                {
                    GluCanvasOverlayGroup.instance.handlerShowLargeAd();
                    m_largeAdRotationTimer = LARGE_AD_ROTATION_TIMER;
                }
            }
        }

        // Returns 1 on both branches.
        return 1;
    }

    // -----------------------------------------------------------------------------------------------------
    public boolean isInterstitialFinished()
    {
        // True in every state except SHOW_FULLSCREEN, including -1 and while a fullscreen request
        // is still waiting in m_pendingAdState.
        return m_currentAdState != AD_STATE_SHOW_FULLSCREEN;
    }

    // -----------------------------------------------------------------------------------------------------
    public boolean didInterstitialDisplaySuccessfully()
    {
        return true;
    }

    // -----------------------------------------------------------------------------------------------------
    public boolean adWebBrowserIsOpen()
    {
        return false;
    }

    // -----------------------------------------------------------------------------------------------------
    public void startLoadingTimer(int milliseconds)
    {
        // A non-positive request falls back to 7000: 0 gives 7000 and 3000 stays 3000.
        m_loadingTimer = milliseconds > 0 ? milliseconds : LOADING_TIMER;
    }

    // -----------------------------------------------------------------------------------------------------
    public boolean isLoadingTimerFinished()
    {
        // True before any start, since the field begins at 0. On the menu the timer never counts
        // down, so a started timer stays unfinished there.
        return m_loadingTimer <= 0;
    }

    // -----------------------------------------------------------------------------------------------------
    public void setAdsDisabled(int disabled)
    {
        // Only 1 disables; 0, 2 or any other value enables. Clearing the delay first makes the
        // HIDE below apply at once instead of being deferred.
        GluAds.ADS_ENABLED = disabled != 1;
        m_delayTimer = 0;
        setAdState(AD_STATE_HIDE);
    }

    // -----------------------------------------------------------------------------------------------------
    public boolean areAdsDisabled()
    {
        // Reads the static flag, so the answer is the same for every instance.
        return !GluAds.ADS_ENABLED;
    }

    // -----------------------------------------------------------------------------------------------------
    public int getAdBannerHeight()
    {
        // Used as the in-game banner overlay height and equal to the menu's m_adHeight for
        // SHOW_BANNER.
        return GluUtil.scaleRelativeToG1(50);
    }

    // -----------------------------------------------------------------------------------------------------
    public void setAdDelayTimer(int milliseconds)
    {
        // Must be set before the setAdState call it should defer, as tick's log message states. A
        // value of 0 or below defers nothing.
        m_delayTimer = milliseconds;
    }

    // -----------------------------------------------------------------------------------------------------
    public void setAdInterpolationTimer(int milliseconds)
    {
        // Counted down in the in-game branch of tick.
        m_interpolationTimer = milliseconds;
    }

    // -----------------------------------------------------------------------------------------------------
    public void setAdAnchor(int anchor)
    {
        // Any int is accepted and stored as given.
        m_adAnchor = anchor;
    }
}
