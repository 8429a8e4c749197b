/*
 * Turns integer action codes and raw byte or char array arguments into calls on the app's
 * singletons, each reached through its static instance field: DeviceSound for sound, vibration and
 * MP3, GluAds, the two movie views, GameLet for Facebook and IAP dialogs, the global navigation
 * screen and its widgets, GluPush, GluTapjoy and GluOpenFeint. Most methods are long if-else
 * chains on the code. Queries answer 1 or 0, getters pass a value straight back, and unmatched
 * codes fall through to 0 or null. Shared fields such as GameLet.instance.m_facebookParam and
 * m_dmaVideoPending are written before the matching view or handler work starts. Some methods
 * check for a null singleton and log or return early, while the rest assume it exists.
 */
package com.nordanix.android;

import android.content.Intent;

/**
 * Java functions that are called from C++. This class is for event handlers and
 * does not contain custom native methods (that reside in GluJNI).
 */
public class GluJNICallback
{
	
	//movie event types
	public static final int MOVIE_EVENT_PLAY                = 1;
	public static final int MOVIE_EVENT_PAUSE               = 2;
	public static final int MOVIE_EVENT_RESUME              = 3;
	public static final int MOVIE_EVENT_STOP                = 4;
	public static final int MOVIE_EVENT_CHECKACTIVE         = 5;
	public static final int MOVIE_EVENT_SET_TOUCH_SKIPPABLE = 6;
	
	/**
	 * Forwards the three values unchanged; if DeviceSound.instance is null the request is only
	 * logged, and nothing here repeats it once the instance exists.
	 */
	public static void initAudioPlayback(int channels, int format, int sampleRate)
	{
		Debug.log("java initAudioPlayback()");
		if (DeviceSound.instance == null)
		{
			Debug.log("initAudioPlayback() called with DeviceSound instance null.");
		} else
		{
			DeviceSound.instance.initAudioPlayback(channels, format, sampleRate);
		}
	}
	
	/**
	 * Turns the int flag into a boolean with != 0, so any nonzero handling value, such as 2,
	 * counts as true; with no DeviceSound the call is logged and dropped.
	 */
	public static void vibrationEvent(int handling, int duration)
	{
		if (DeviceSound.instance == null)
		{
			Debug.log("vibrationEvent() called with DeviceSound instance null.");
		} else
		{
			DeviceSound.instance.vibrationEvent(handling != 0, duration);
		}
	}

	/**
	 * Reason codes: 1 pause, 2 resume, 3 stop, 4 set m_soundForcedByUser, 5 set volume to
	 * intToJava, 6 pass byteArrayToJava and intToJava to writeAudioData, 7 ask whether OEM audio
	 * is playing. Only reason 7 can return 1, and every other path returns 0, including a null
	 * DeviceSound.instance and unknown reasons.
	 */
	public static int soundEvent(int reason, int intToJava, byte[] byteArrayToJava)
	{
		if (DeviceSound.instance == null)
		{
			Debug.log("javaSoundEvent() called with DeviceSound instance null.");
		} else if (reason == 6)
		{
			if (DeviceSound.instance == null)
			{
				Debug.log("writeAudioData() called with DeviceSound instance null.");
			} else
			{
				DeviceSound.instance.writeAudioData(byteArrayToJava, intToJava);
			}
		} else if (reason == 1)
		{
			DeviceSound.instance.pause();
		} else if (reason == 2)
		{
			DeviceSound.instance.resume();
		} else if (reason == 3)
		{
			DeviceSound.instance.stop();
		} else if (reason == 4)
		{
			// Reason 4 changes state only while OEM audio is playing; otherwise the flag keeps its
			// previous value.
			if (DeviceSound.isOEMAudioPlaying())
			{
				DeviceSound.instance.m_soundForcedByUser = true;
			}
		} else if (reason == 5)
		{
			DeviceSound.instance.setVolume(intToJava);
		} else if (reason == 7)
		{
			// isOEMAudioPlaying is static, but this branch is reached only when
			// DeviceSound.instance is non-null, so with no instance reason 7 reports 0.
			if (DeviceSound.isOEMAudioPlaying())
			{
				return 1;
			} else
			{
				return 0;
			}
		}
		
		return 0;
	}

	/**
	 * Decodes the four arrays with the platform default charset and stores them in
	 * GluIAP.instance, passing the price through GluUtil.stripCurrency, then opens the dialog only
	 * after all four are set. A null array throws NullPointerException from the String constructor
	 * before the dialog opens, and any fields already assigned keep their new values.
	 */
	public static void iapRequest(byte[] urlStr, byte[] itemNameStr, byte[] itemDescriptionStr, byte[] itemPriceStr)
	{
		GluIAP.instance.m_url = new String(urlStr);
		GluIAP.instance.m_itemName = new String(itemNameStr);
		GluIAP.instance.m_itemDescription = new String(itemDescriptionStr);
		GluIAP.instance.m_itemPrice = GluUtil.stripCurrency(new String(itemPriceStr));
		
		GameLet.instance.openIAPDialog();
	}
	
	
	/**
	 * When ads are compiled out, AD_EVENT_ARE_ADS_DISABLED still answers 1 so the native side never
	 * waits on an interstitial; every other reason returns 0.
	 */
	public static int adEvent(int reason, int intToJava, byte[] byteArrayToJava)
	{
		if (!GluAds.ADS_ENABLED)
		{
			if (reason == GluAds.AD_EVENT_ARE_ADS_DISABLED)
			{
				return 1;
			} else
			{
				return 0;
			}
		}
		
		// From here on, GluAds.instance must be non-null. Setters return 0, while getAdWidth,
		// getAdState, tick and getAdBannerHeight pass their int result straight back, and boolean
		// queries map true to 1.
		if (reason == GluAds.AD_EVENT_SET_BANNER_XY)
		{
			GluAds.instance.setBannerXY(intToJava);
			return 0;
		} else if (reason == GluAds.AD_EVENT_SET_FULLSCREEN_XY)
		{
			GluAds.instance.setFullscreenXY(intToJava);
			return 0;
		} else if (reason == GluAds.AD_EVENT_GET_WIDTH)
		{
			return GluAds.instance.getAdWidth();
		} else if (reason == GluAds.AD_EVENT_INITIALIZE)
		{
			GluAds.instance.initialize();
			return 0;
		} else if (reason == GluAds.AD_EVENT_DESTROY)
		{
			GluAds.instance.destroy();
			return 0;
		} else if (reason == GluAds.AD_EVENT_GET_AD_STATE)
		{
			return GluAds.instance.getAdState(intToJava);
		} else if (reason == GluAds.AD_EVENT_SET_AD_STATE)
		{
			GluAds.instance.setAdState(intToJava);
			return 0;
		} else if (reason == GluAds.AD_EVENT_TICK)
		{
			return GluAds.instance.tick(intToJava);
		} else if (reason == GluAds.AD_EVENT_IS_INTERSTITIAL_FINISHED)
		{
			if (GluAds.instance.isInterstitialFinished())
			{
				return 1;
			} else
			{
				return 0;
			}
		} else if (reason == GluAds.AD_EVENT_DID_INTERSTITIAL_DISPLAY_SUCCESSFULLY)
		{
			if (GluAds.instance.didInterstitialDisplaySuccessfully())
			{
				return 1;
			} else
			{
				return 0;
			}
		} else if (reason == GluAds.AD_EVENT_IS_AD_WEB_BROWSER_OPEN)
		{
			if (GluAds.instance.adWebBrowserIsOpen())
			{
				return 1;
			} else
			{
				return 0;
			}
		} else if (reason == GluAds.AD_EVENT_START_AD_LOADING_TIMER)
		{
			GluAds.instance.startLoadingTimer(intToJava);
			return 0;
		} else if (reason == GluAds.AD_EVENT_IS_LOADING_TIMER_FINISHED)
		{
			if (GluAds.instance.isLoadingTimerFinished())
			{
				return 1;
			} else
			{
				return 0;
			}
		} else if (reason == GluAds.AD_EVENT_SET_ADS_DISABLED)
		{
			GluAds.instance.setAdsDisabled(intToJava);
			return 0;
		} else if (reason == GluAds.AD_EVENT_ARE_ADS_DISABLED)
		{
			// Same query as AD_EVENT_IS_INTERSTITIAL_FINISHED.
			if (GluAds.instance.isInterstitialFinished())
			{
				return 1;
			} else
			{
				return 0;
			}
		} else if (reason == GluAds.AD_EVENT_GET_AD_BANNER_HEIGHT)
		{
			return GluAds.instance.getAdBannerHeight();
		} else if (reason == GluAds.AD_EVENT_SET_AD_DELAY_TIMER)
		{
			GluAds.instance.setAdDelayTimer(intToJava);
			return 0;
		} else if (reason == GluAds.AD_EVENT_SET_AD_INTERPOLATION_TIMER)
		{
			GluAds.instance.setAdInterpolationTimer(intToJava);
			return 0;
		} else if (reason == GluAds.AD_EVENT_SET_AD_ANCHOR)
		{
			GluAds.instance.setAdAnchor(intToJava);
			return 0;
		} else
		{
			// Unknown reasons are ignored and answer 0, the same value a setter returns, so the
			// caller cannot tell the two apart.
			return 0;
		}
	}

	/**
	 * The path is chosen by GluUtil.shouldUseDeviceMovieActivity(): either DeviceMovieActivity
	 * with GameLet's pending flag, or the GluVideoView singleton. PLAY returns 1 only when
	 * setActiveMovie reports a start, after the view switch, and CHECKACTIVE returns 1 while
	 * playback is active or pending; every other case returns 0.
	 */
	public static int movieEvent(int handling, int speed, byte[] requestedMovieNameArray)
	{
		// Stays null when no name array is passed, and that null is what setActiveMovie receives
		// on PLAY.
		String requestedMovie = null;
		
		if (requestedMovieNameArray != null)
		{
			requestedMovie = new String(requestedMovieNameArray);
			// pare the sdcard / real file name out of the request
			requestedMovie = GluUtil.getRelativeFilename(requestedMovie);
		}
		
		if (GluUtil.shouldUseDeviceMovieActivity())
		{
			if (handling == MOVIE_EVENT_PLAY)
			{
				boolean startedVideo = DeviceMovieActivity.setActiveMovie(requestedMovie);
				
				if (startedVideo)
				{
					// This method only ever sets m_dmaVideoPending to true, before the view
					// switch, and CHECKACTIVE on this path reads it back as 1 or 0.
					GameLet.instance.m_dmaVideoPending = true;
					GameLet.instance.switchToMovieView();
				}
				if (startedVideo)
				{
					return 1;
				} else
				{
					return 0;
				}
			} else if (handling == MOVIE_EVENT_CHECKACTIVE)
			{
				if (GameLet.instance.m_dmaVideoPending)
				{
					return 1;
				} else
				{
					return 0;
				}
			} else if (handling == MOVIE_EVENT_PAUSE)
			{
				// nothing to do
			} else if (handling == MOVIE_EVENT_RESUME)
			{
				// nothing to do
			} else if (handling == MOVIE_EVENT_STOP)
			{
				GameLet.instance.endMovieView();
			}
		} else
		{
			// PLAY without the view falls through to the null check below.
			if (handling == MOVIE_EVENT_PLAY && GluVideoView.instance != null)
			{
				boolean startedVideo = GluVideoView.instance.setActiveMovie(requestedMovie);
				
				if (startedVideo)
				{
					GameLet.instance.switchToMovieView();
				}
				if (startedVideo)
				{
					return 1;
				} else
				{
					return 0;
				}
			} else if (GluVideoView.instance == null)
			{
				return 0;
			}
			
			if (handling == MOVIE_EVENT_PAUSE)
			{
				GluVideoView.instance.pauseVideo();
			} else if (handling == MOVIE_EVENT_RESUME)
			{
				GluVideoView.instance.resumeVideo();
			} else if (handling == MOVIE_EVENT_STOP)
			{
				GameLet.instance.endMovieView();
			} else if (handling == MOVIE_EVENT_CHECKACTIVE)
			{
				if (GluVideoView.instance.videoPlaybackActiveOrPending())
				{
					return 1;
				} else
				{
					return 0;
				}
			} else if (handling == MOVIE_EVENT_SET_TOUCH_SKIPPABLE)
			{
				// The speed argument doubles as the flag here: only exactly 1 makes the video
				// skippable by touch, so 0 and 2 both turn it off.
				GluVideoView.instance.m_touchSkippable = speed == 1;
			}
		}
		return 0;
	}
	
	/**
	 * Returns null rather than throwing when DeviceSound.instance is missing, so the caller gets
	 * no array at all instead of an empty one.
	 */
	public static byte[] getAudioDataArray(int requestedBytes)
	{
		if (DeviceSound.instance == null)
		{
			Debug.log("getAudioDataArray(" + requestedBytes + ") called with DeviceSound instance null.");
			return null;
		}
		return DeviceSound.instance.getAudioDataArray(requestedBytes);
	}

	/**
	 * Each type posts the matching HANDLER_MESSAGE_FACEBOOK_ message. REQUEST, SENDFEED and
	 * SENDINVITE store the cookie first so the handler can read it. Other types are ignored.
	 */
	public static void facebookEvent(int type, byte [] cookie)
	{
		if(type == GluFBConnect.FB_LOGIN)
		{
			GameLet.instance.m_viewManipulationHandler.sendEmptyMessage(GameLet.HANDLER_MESSAGE_FACEBOOK_LOGIN);
		} 
		else if(type == GluFBConnect.FB_LOGOUT)
		{
			GameLet.instance.m_viewManipulationHandler.sendEmptyMessage(GameLet.HANDLER_MESSAGE_FACEBOOK_LOGOUT);
		}
		else if(type == GluFBConnect.FB_REQUEST)
		{
			// The cookie goes into a shared field before the message is posted. The message
			// carries no data of its own, so the handler reads whatever m_facebookParam holds when
			// it runs.
			GameLet.instance.m_facebookParam = GluUtil.nativeBAToString(cookie);
			GameLet.instance.m_viewManipulationHandler.sendEmptyMessage(GameLet.HANDLER_MESSAGE_FACEBOOK_REQUEST);
		}
		else if(type == GluFBConnect.FB_SENDFEED)
		{
			GameLet.instance.m_facebookParam = GluUtil.nativeBAToString(cookie);
			GameLet.instance.m_viewManipulationHandler.sendEmptyMessage(GameLet.HANDLER_MESSAGE_FACEBOOK_SENDFEED);
		}
		else if(type == GluFBConnect.FB_SENDINVITE)
		{
			GameLet.instance.m_facebookParam = GluUtil.nativeBAToString(cookie);
			GameLet.instance.m_viewManipulationHandler.sendEmptyMessage(GameLet.HANDLER_MESSAGE_FACEBOOK_SENDINVITE);
		}
	}
	
	/**
	 * Actions 1 and 2 open and close the dialog, 3 sets the valid tabs, 4 picks a tab, 5 and 6 set
	 * the about text and app ID, and 8 asks whether GlobalNav is showing. Actions 9 to 12 create
	 * selector, slider, button and switch widgets and return what the collection returns, and 13
	 * to 15 edit a widget chosen by handlerIndex. Codes with no branch, such as 7, return 0.
	 */
	public static int gnsEvent(int action, int handlerIndex, byte[] cookieAsUtf8, char[] cookieAsUtf16)
	{
		// Before GlobalNavActivity exists, every event goes to GlobalNavActivity.queueEvent. Only
		// action 1 also launches the activity, with request code 1, and returns 0; other actions
		// return sm_widgetCount - 1, for example 2 when the count is 3.
		if(GlobalNavActivity.instance == null)
		{
			GlobalNavActivity.queueEvent(action, handlerIndex, cookieAsUtf8, cookieAsUtf16);
			if(action != 1)
			{
				return GlobalNavActivity.sm_widgetCount - 1;
			}
			
			Intent gnsIntent = new Intent(GameLet.instance, GlobalNavActivity.class);
			GameLet.instance.startActivityForResult(gnsIntent, 1);
			return 0;
		}
		
		if (action == 1)
		{
			GlobalNavActivity.instance.openGNSDialog();
		}
		else if(action == 2)
		{
			GlobalNavActivity.instance.closeGNSDialog();
		}
		else if(action == 3)
		{
			// Overwrites the fourth byte of the caller's array with 0 before conversion, so the
			// array must hold at least four bytes or this throws ArrayIndexOutOfBoundsException.
			cookieAsUtf8[3] = 0;
			GlobalNav.instance.setValidTabs(GluUtil.byteArrayToBooleanArray(cookieAsUtf8));
			
		}
		else if(action == 4)
		{
			int index = handlerIndex;
			// Handler index 3 selects the settings tab.
			if(handlerIndex == 3)
			{
				index = GlobalNav.TAB_SETTINGS;
			}
			
			GlobalNav.instance.setTab(index);
		}
		else if(action == 5)
		{
			String aboutText = new String(cookieAsUtf16);
			GlobalNav.instance.setAboutText(aboutText);
		}
		else if(action == 6)
		{
			// The app ID is decoded from the UTF-8 cookie with the platform default charset, while
			// text for the other actions is built directly from the UTF-16 char array.
			String appID = new String(cookieAsUtf8);
			GlobalNav.instance.setAppID(appID);
		}
		else if(action == 8)
		{
			if(GlobalNav.instance.isShowing())
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
		else if(action == 9)
		{
			String title = new String(cookieAsUtf16);
			return GNSWidgetCollection.instance.createSelectorWidget(title);
		}
		else if(action == 10)
		{
			String title = new String(cookieAsUtf16);
			return GNSWidgetCollection.instance.createSliderWidget(title, handlerIndex);
		}
		else if(action == 11)
		{
			String title = new String(cookieAsUtf16);
			return GNSWidgetCollection.instance.createButtonWidget(title);
		}
		else if(action == 12)
		{
			String title = new String(cookieAsUtf16);
			// The switch starts on only when handlerIndex is exactly 1.
			return GNSWidgetCollection.instance.createSwitchWidget(title, handlerIndex == 1);
		}
		else if(action == 13)
		{
			String newOption = new String(cookieAsUtf16);
			GNSWidgetCollection.instance.addSelectorOption(handlerIndex, newOption);
		}
		else if(action == 14)
		{
			GNSWidgetCollection.instance.setSelectorDefaultOption(handlerIndex);
		}
		else if(action == 15)
		{
			String text = new String(cookieAsUtf16);
			GNSWidgetCollection.instance.doButtonAddText(handlerIndex, text);
		}
		return 0;
	}
	
	/**
	 * There is no null check here: codes 1 to 11, 15 and 16 need DeviceSound.instance to exist,
	 * and codes 12 to 14 need GluDownloadResMgr.instance. Only 14 and 16 are queries, returning 1
	 * or 0, and every other code, known or not, returns 0.
	 */
	public static int mp3Event(int action, int intParam, byte[] byteArrayParam)
	{
		if(action == 1)
		{
			// Any nonzero intParam lets the MP3 play over OEM audio, and the file name is decoded
			// with GluUtil.nativeBAToString.
			boolean playOverOEMAudio = intParam != 0;
			String fileName = GluUtil.nativeBAToString(byteArrayParam);
			DeviceSound.instance.playMP3(fileName, playOverOEMAudio);
		}
		else if(action == 2)
		{
			DeviceSound.instance.pauseMP3();
		}
		else if(action == 3)
		{
			DeviceSound.instance.resumeMP3();
		}
		else if(action == 4)
		{
			DeviceSound.instance.seekToMP3(intParam);
		}
		else if(action == 5)
		{
			DeviceSound.instance.stopAndDestroyMP3();
		}
		else if(action == 6)
		{
			DeviceSound.instance.disableMP3();
		}
		else if(action == 7)
		{
			DeviceSound.instance.enableMP3();
		}
		else if(action == 8)
		{
			DeviceSound.instance.volumeUpMP3(intParam);
		}
		else if(action == 9)
		{
			DeviceSound.instance.volumeDownMP3(intParam);
		}
		else if(action == 10)
		{
			DeviceSound.instance.volumeMinMP3(intParam);
		}
		else if(action == 11)
		{
			DeviceSound.instance.volumeMaxMP3(intParam);
		}
		else if(action == 12)
		{
			GluDownloadResMgr.instance.promptDeleteMediaDialog();
		}
		else if(action == 13)
		{
			GluDownloadResMgr.instance.promptEnableMediaDialog();
		}
		else if(action == 14)
		{
			if(GluDownloadResMgr.instance.areAnyFilesDeclined())
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
		else if(action == 15)
		{
			DeviceSound.instance.volumeSetMP3(intParam);
		}
		else if(action == 16)
		{
			if(DeviceSound.instance.isMP3Playing())
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
		
		return 0;
	}
	
	/**
	 * Dispatches the NATIVE_SYSTEM_EVENT_ codes to GameLet, GameRenderer and GluUtil; only
	 * IS_RESOURCE_FILE and GET_TIME_SECONDS can return something other than 0.
	 */
	public static int systemEvent(int action, int intParam, byte[] byteArrayParam)
	{
		if (action == GluJNI.NATIVE_SYSTEM_EVENT_NOTIFY_DESTROYED)
		{
			GameLet.instance.onNativeDestroyed();
		}
		else if(action == GluJNI.NATIVE_SYSTEM_EVENT_QUEUE_DESTROY)
		{
			GameLet.instance.queueDestroy();
		}
		else if (action == GluJNI.NATIVE_SYSTEM_EVENT_DISABLE_WAKE_LOCK)
		{
			GameLet.instance.gameDisabledWakeLock();
		}
		else if (action == GluJNI.NATIVE_SYSTEM_EVENT_ENABLE_WAKE_LOCK)
		{
			GameLet.instance.gameEnabledWakeLock();
		}
		else if (action == GluJNI.NATIVE_SYSTEM_EVENT_FORCE_UPDATE_TIME)
		{
			GameRenderer.instance.updateTime(intParam);
		}
		else if (action == GluJNI.NATIVE_SYSTEM_EVENT_SHOW_VIRTUAL_KEYBOARD)
		{
			// Only an intParam equal to 1 passes true; 0, 2 or any other value passes false.
			GluUtil.showKeyboard(intParam == 1);
		}
		else if (action == GluJNI.NATIVE_SYSTEM_EVENT_HIDE_VIRTUAL_KEYBOARD)
		{
			GluUtil.hideKeyboard();
		}
		else if (action == GluJNI.NATIVE_SYSTEM_EVENT_IS_RESOURCE_FILE)
		{
			if(GluUtil.isResourceFile(new String(byteArrayParam)))
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
		else if (action == GluJNI.NATIVE_SYSTEM_EVENT_OPEN_QUIT_PROMPT)
		{
			GluUtil.promptUserQuit();
		}
		else if (action == GluJNI.NATIVE_SYSTEM_EVENT_UPGRADE)
		{
			GameLet.instance.upgradeLaunch();
		}
		else if(action == GluJNI.NATIVE_SYSTEM_EVENT_MORE_GAMES)
		{
			GameLet.instance.moreGamesLaunch();
		}
		else if(action == GluJNI.NATIVE_SYSTEM_EVENT_OPEN_URL)
		{
			GameLet.instance.platformRequest(new String(byteArrayParam), false);
		}
		else if(action == GluJNI.NATIVE_SYSTEM_EVENT_GET_TIME_SECONDS)
		{
			// Milliseconds since the epoch are divided by 1000 and cast to int, so the fraction is
			// dropped; for example, 5,999 ms gives 5.
			long t = System.currentTimeMillis();
			
			return (int)(t / 1000);
		}
		return 0;
	}
	
	/**
	 * Answers with byte arrays and uses null for no result. Action 1 returns the push menu text
	 * from resources, 2 and 4 return a one-byte array holding a nonzero status or null when it is
	 * 0, 5 and 6 return the current alert and payload, and 3 and 7 perform an action and return
	 * null. Each code has its own if, but since action is a single value, at most one branch runs.
	 */
	public static byte[] pushEvent(int action, int intParam, byte[] byteArrayParam)
	{
		if(action == 1)
		{
			char[] charArray = GluUtil.getString(R.string.IDS_PUSH_MENU_OPTION).toCharArray();
			return GluUtil.charArrayToByteArray(charArray, true);
		}
		
		if(action == 2)
		{
			int resValue = GluPush.instance.wasPushRefused();
			
			if(resValue == 0)
			{
				return null;
			}
			
			// The cast keeps only the low 8 bits, so a status of 300 arrives as 44, and a status
			// of 256 arrives as 0 even though null was not returned.
			byte[] resArray = {(byte) resValue};
			return resArray;
		}
		
		if(action == 3)
		{
			GameLet.instance.handlerRequestAirmail();
		}
		
		if(action == 4)
		{
			int resValue = GluPush.instance.isPushPending();
			
			if(resValue == 0)
			{
				return null;
			}
			
			byte[] resArray = {(byte) resValue};
			return resArray;
		}
		
		if(action == 5)
		{
			return GluPush.instance.getCurrentAlert();
		}
		
		if(action == 6)
		{
			return GluPush.instance.getCurrentPayload();
			
		}
		
		if(action == 7)
		{
			GluPush.instance.consumeEvent();
		}
		
		return null;
	}
	
	/**
	 * Codes: -1 gives debug points, 1 and 10 show interfaces through GameLet, 2 closes the
	 * interface, 3 returns points, 4 and 12 consume and return 1 on success, and 5 ticks. Codes 6,
	 * 7 and 13 are yes/no queries, 8 returns getLastConsumed(), 9 resumes with a nonzero flag
	 * taken as true, and 11 returns a remaining item count for an id read from charArrayParam.
	 */
	public static int tapjoyEvent(int action, int intParam, byte[] byteArrayParam, char[] charArrayParam)
	{
		// only the tick event is handled before Tapjoy is initialized
		if(!GluTapjoy.instance.isInit() && action != 5)
		{
			return 0;
		}
		if(action == -1)
		{
			GluTapjoy.instance.debugGivePoints(intParam);
		}
		else if(action == 1)
		{
			GameLet.instance.handlerDisplayTapjoyInterface();
		}
		else if(action == 2)
		{
			GluTapjoy.instance.closeInterface();
		}
		else if(action == 3)
		{
			return GluTapjoy.instance.getTJPoints();
		}
		else if(action == 4)
		{
			if(GluTapjoy.instance.consumeTJPoints(intParam))
			{
				return 1;
			}
			
			return 0;
		}
		else if(action == 5)
		{
			GluTapjoy.instance.tick(intParam);
		}
		else if(action == 6)
		{
			if(GluTapjoy.instance.canDisplayInterface())
			{
				return 1;
			}
			
			return 0;
		}
		else if(action == 7)
		{
			if(GluTapjoy.instance.isInterfaceOpen())
			{
				return 1;
			}
			
			return 0;
		}
		else if(action == 8)
		{
			return GluTapjoy.instance.getLastConsumed();
		}
		else if(action == 9)
		{
			GluTapjoy.instance.handleResume(intParam == 0 ? false : true);
		}
		else if(action == 10)
		{
			GameLet.instance.handlerShowTapjoyIAPInterface();
		}
		else if(action == 11)
		{
			String id = new String(charArrayParam);
			return GluTapjoy.instance.getRemainingItemCount(id);
		}
		else if(action == 12)
		{
			String id = new String(charArrayParam);
			if(GluTapjoy.instance.consumeVirtualGood(id, intParam))
			{
				return 1;
			}
			return 0;
		}
		else if(action == 13)
		{
			if(GluTapjoy.instance.areAllItemsClaimed())
			{
				return 1;
			}
			return 0;
		}
		else if(action == 14)
		{
			// Any call that reaches this branch has passed the guard with isInit() true, since 14
			// is not 5, so this branch returns 1; an uninitialised GluTapjoy answers 0 from the
			// guard instead.
			if(GluTapjoy.instance.isInit())
			{
				return 1;
			}
			return 0;
		}
		return 0;
	}
	
	/**
	 * Passes both ints unchanged to GluOpenFeint.handleEvent, whose body is empty, so no game
	 * center action takes place.
	 */
	public static void gameCenterEvent(int action, int param)
	{
		GluOpenFeint.handleEvent(action, param);
	}
}
