package com.nordanix.android;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.Vector;

/**
 * The settings widgets under GlobalNav's settings tab, one row each: selectors, sliders, buttons
 * and switches. A change by the user goes to the native side as GluJNI.gnsCallbackEvent( widget
 * index, new value ).
 */
public class GNSWidgetCollection
{
	public static final int SETTINGS_INSIDE_MARGIN = 8;
	
	public static final int TYPE_SELECTOR	= 0;
	public static final int TYPE_SLIDER		= 1;
	public static final int TYPE_BUTTON		= 2;
	public static final int TYPE_SWITCH		= 3;
	
	public static final int SLIDER_MAX = 100;
	
	public static GNSWidgetCollection instance = null;
	
	/**
	 * One widget: its type, title, value (option index, slider position, switch 0 or 1) and
	 * texts (a selector's options, a button's text).
	 */
	public static class Widget
	{
		public int m_type;
		public String m_title;
		public int m_value;
		public Vector<String> m_texts = new Vector<String>();
	}
	
	public Vector<Widget> m_widgets = new Vector<Widget>();
	public int m_width;
	public int m_topMargin;
	public int m_rowHeight;
	public int m_lastSelector = -1;
	public int m_pressed = -1;
	public Paint m_titlePaint = new Paint();
	public Paint m_controlPaint = new Paint();
	
	public GNSWidgetCollection( int width, int topMargin )
	{
		instance = this;
		m_width = width;
		m_topMargin = topMargin;
		m_rowHeight = GlobalNavMainView.FONT_SIZE * 3;
		m_titlePaint.setAntiAlias( true );
		m_titlePaint.setTextSize( GlobalNavMainView.FONT_SIZE );
		m_titlePaint.setColor( Color.BLACK );
		m_controlPaint.set( m_titlePaint );
		m_controlPaint.setTextAlign( Paint.Align.CENTER );
	}
	
	private int add( int type, String title, int value )
	{
		Widget w = new Widget();
		w.m_type = type;
		w.m_title = title;
		w.m_value = value;
		m_widgets.add( w );
		return m_widgets.size() - 1;
	}
	
	public int createSelectorWidget( String title )
	{
		m_lastSelector = add( TYPE_SELECTOR, title, 0 );
		return m_lastSelector;
	}
	
	public int createSliderWidget( String title, int value )
	{
		return add( TYPE_SLIDER, title, value );
	}
	
	public int createButtonWidget( String title )
	{
		return add( TYPE_BUTTON, title, 0 );
	}
	
	public int createSwitchWidget( String title, boolean on )
	{
		return add( TYPE_SWITCH, title, on ? 1 : 0 );
	}
	
	public void addSelectorOption( int widgetIndex, String option )
	{
		m_widgets.elementAt( widgetIndex ).m_texts.add( option );
	}
	
	/**
	 * Selects the option of the selector created last.
	 */
	public void setSelectorDefaultOption( int optionIndex )
	{
		m_widgets.elementAt( m_lastSelector ).m_value = optionIndex;
	}
	
	/**
	 * Sets the text on a button; the latest one shows.
	 */
	public void doButtonAddText( int widgetIndex, String text )
	{
		m_widgets.elementAt( widgetIndex ).m_texts.add( text );
	}
	
	public int calculateHeight()
	{
		return m_widgets.size() * m_rowHeight;
	}
	
	public void setCollectionWidth( int width )
	{
		m_width = width;
	}
	
	/**
	 * The control of a row: the right half of it.
	 */
	private Rect controlRect( int row )
	{
		int left = GlobalNavMainView.ROUND_RECT_PADDING;
		int top = m_topMargin + row * m_rowHeight + m_rowHeight / 6;
		return new Rect( left + m_width / 2, top, left + m_width - SETTINGS_INSIDE_MARGIN, top + m_rowHeight * 2 / 3 );
	}
	
	public void paint( Canvas canvas )
	{
		for( int i = 0; i < m_widgets.size(); i++ )
		{
			Widget w = m_widgets.elementAt( i );
			Rect control = controlRect( i );
			canvas.drawText( w.m_title, GlobalNavMainView.ROUND_RECT_PADDING + SETTINGS_INSIDE_MARGIN, control.bottom, m_titlePaint );
			int color = i == m_pressed ? GluUtil.CF_BUTTON_SELECTED : GluUtil.CF_BUTTON_DEFAULT;
			if( w.m_type == TYPE_SLIDER )
			{
				m_controlPaint.setColor( GluUtil.CF_BUTTON_DEFAULT );
				canvas.drawRect( control, m_controlPaint );
				m_controlPaint.setColor( GluUtil.CF_BUTTON_SELECTED );
				canvas.drawRect( control.left, control.top, control.left + control.width() * w.m_value / SLIDER_MAX, control.bottom, m_controlPaint );
				m_controlPaint.setColor( Color.BLACK );
			}
			else if( w.m_type == TYPE_SWITCH )
			{
				GluUtil.paintButton( canvas, control, w.m_value == 1 ? GluUtil.CF_BUTTON_SELECTED : GluUtil.CF_BUTTON_DEFAULT,
						GluUtil.getString( w.m_value == 1 ? R.string.IDS_ON : R.string.IDS_OFF ), m_controlPaint );
			}
			else
			{
				int text = w.m_type == TYPE_SELECTOR ? w.m_value : w.m_texts.size() - 1;
				GluUtil.paintButton( canvas, control, color, text >= 0 && text < w.m_texts.size() ? w.m_texts.elementAt( text ) : "", m_controlPaint );
			}
		}
	}
	
	/**
	 * A touch at content coordinates: a press on a control changes it on release (a switch
	 * toggles, a selector steps to its next option, a button is pressed) or, for a slider, sets
	 * it where it is let go. True when a widget took the touch.
	 */
	public boolean touchReceived( int action, int x, int y )
	{
		int row = y < m_topMargin ? -1 : ( y - m_topMargin ) / m_rowHeight;
		boolean onControl = row >= 0 && row < m_widgets.size() && GluUtil.isInRect( controlRect( row ), x, y );
		if( action == MotionEvent.ACTION_DOWN )
		{
			m_pressed = onControl ? row : -1;
			return onControl;
		}
		if( action != MotionEvent.ACTION_UP ) return m_pressed != -1;
		
		int pressed = m_pressed;
		m_pressed = -1;
		if( onControl == false || row != pressed ) return pressed != -1;
		
		Widget w = m_widgets.elementAt( row );
		if( w.m_type == TYPE_SWITCH )
		{
			w.m_value = 1 - w.m_value;
		}
		else if( w.m_type == TYPE_SELECTOR && w.m_texts.size() > 0 )
		{
			w.m_value = ( w.m_value + 1 ) % w.m_texts.size();
		}
		else if( w.m_type == TYPE_SLIDER )
		{
			Rect control = controlRect( row );
			w.m_value = Math.max( 0, Math.min( SLIDER_MAX, ( x - control.left ) * SLIDER_MAX / control.width() ) );
		}
		Debug.log( "GNS widget " + row + " = " + w.m_value );
		GluJNI.gnsCallbackEvent( row, w.m_value, null );
		return true;
	}
}
