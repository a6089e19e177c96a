/*
 * Shows a popup menu of four radio items that choose how the viewer's thumbnail appears:
 * auto-hide, hidden, floating or docked. A click reaches a setter through actionPerformed, and
 * setState reaches the same setters from a saved string. Each setter selects its own item and
 * clears the other three by hand, because the items share no ButtonGroup. It then shows or hides
 * the thumbnail and the docking icon, places the thumbnail, and calls viewer.saveThumbnailState.
 * The menu items' selection is the docking state that getState and the is-methods read back.
 */
package org.apache.batik.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/* Thumbnail docking behavior.
 */

public class JSVGDockingMgr extends JPopupMenu implements ActionListener{
	
	/**
	 * Every setter and the auto-hide queries dereference viewer.thumbnail and viewer.dockingIcon,
	 * so both must exist before any of them runs.
	 */
	JSVGViewer viewer = null;

	/**
	 * These action commands are also the saved state strings: getState returns them and setState
	 * matches them ignoring case.
	 */
	private static String AUTO_HIDE_ACTION = "AutoHide";
	private static String HIDDEN_ACTION = "Hidden";
	private static String FLOATING_ACTION = "Floating";
	private static String DOCKED_ACTION = "Docked";
	
	/**
	 * Only docked starts selected, so getState reports Docked until a setter runs.
	 */
	JRadioButtonMenuItem autoHide = new JRadioButtonMenuItem("Auto-Hide", false);
	JRadioButtonMenuItem floating = new JRadioButtonMenuItem("Floating", false);
	JRadioButtonMenuItem hidden = new JRadioButtonMenuItem("Hidden", false);
	JRadioButtonMenuItem docked = new JRadioButtonMenuItem("Docked", true);
	
	public JSVGDockingMgr (JSVGViewer in) {
		super ();
		viewer = in;
		
		autoHide.setActionCommand(AUTO_HIDE_ACTION);
		floating.setActionCommand(FLOATING_ACTION);
		hidden.setActionCommand(HIDDEN_ACTION);
		docked.setActionCommand(DOCKED_ACTION);
		 
		autoHide.addActionListener (this);
		floating.addActionListener (this);
		hidden.addActionListener (this);
		docked.addActionListener (this);
		 
		add(autoHide);
		add(hidden);
		add(floating);
		add(docked);
	}
	 
	 /**
	  * Dispatches on the action command; an Auto-Hide click goes to setAutoHideHide, which hides
	  * the thumbnail and shows the docking icon, and an unrecognised command does nothing.
	  */
	 public void actionPerformed(ActionEvent ev) {
	 	if (ev.getActionCommand().equals(AUTO_HIDE_ACTION)) {
			setAutoHideHide ();
		} else if (ev.getActionCommand().equals(HIDDEN_ACTION)) {
			setHidden ();
		} else if (ev.getActionCommand().equals(FLOATING_ACTION)) {
			setFloating ();
		} else if (ev.getActionCommand().equals(DOCKED_ACTION)) {
			setDocked ();
		}
	}
	 
    /**
     * getState: Returns the current state of the docking as a string
     *
     */
    public String getState () {
    	// Checks run in a fixed order, so if several items were selected at once auto-hide wins;
    	// Hidden is reached only when hidden is selected, since isDocked is false only then.
    	if (isAutoHide()) {
    		return AUTO_HIDE_ACTION;
    	} else if (isFloating()) {
    		return FLOATING_ACTION;
    	} else if (isDocked()) {
    		return DOCKED_ACTION;
    	}
    	return HIDDEN_ACTION;
    }
    
    /**
     * Any unmatched string, empty or misspelled, falls to setHidden; e.g. "docked" selects Docked
     * ignoring case, while "Dock" hides the thumbnail.
     */
    public void setState (String  state) {
	    if (state.equalsIgnoreCase (AUTO_HIDE_ACTION)) {
	    	setAutoHide ();
	    } else if (state.equalsIgnoreCase (FLOATING_ACTION)) {
	    	setFloating ();
	    } else if (state.equalsIgnoreCase (DOCKED_ACTION)) {
	    	setDocked ();
		} else {
			setHidden ();
		}
    }
    
    public boolean isAutoHide () {
    	return autoHide.isSelected();
    }
    
    /**
     * Auto-hide is split into two cases by whether the thumbnail is currently visible.
     */
    public boolean isAutoHideHide () {
    	return (autoHide.isSelected() && !viewer.thumbnail.isVisible());
    }
    
    public boolean isAutoHideShow () {
    	return (autoHide.isSelected() && viewer.thumbnail.isVisible());
    }
    public boolean isHidden () {
    	return hidden.isSelected();
    }
    public boolean isFloating () {
    	return floating.isSelected();
    }
    /**
     * Derived rather than read from the docked item: true whenever the other three items are all
     * cleared.
     */
    public boolean isDocked () {
    	return (!isAutoHide() && 
    			!isHidden() &&
    			!isFloating()); 
    }
    
    public void setAutoHideHide () {
    	autoHide.setSelected(true);
        hidden.setSelected(false);
        floating.setSelected(false);
        docked.setSelected(false);
    	
    	 viewer.thumbnail.setVisible (false);
         viewer.positionThumbnailDocked ();
         viewer.dockingIcon.setVisible (true);
        
	    // Save state
	    viewer.saveThumbnailState ();
    }
    
    public void setAutoHideShow () {
    	autoHide.setSelected(true);
        hidden.setSelected(false);
        floating.setSelected(false);
        docked.setSelected(false);
        
    	viewer.dockingIcon.setVisible (false);
        viewer.positionThumbnailDocked ();
        viewer.thumbnail.setVisible (true);
	
	    // Save state
	    viewer.saveThumbnailState ();
    }
    
    public void setAutoHide () {
        autoHide.setSelected(true);
        hidden.setSelected(false);
        floating.setSelected(false);
        docked.setSelected(false);
        
    	viewer.thumbnail.setVisible (false);
        viewer.positionThumbnailDocked ();
        viewer.dockingIcon.setVisible (true);
        
	    // Save state
	    viewer.saveThumbnailState ();
    }
    
    /**
     * Hides the docking icon as well as the thumbnail, so neither stays shown, unlike auto-hide.
     */
    public void setHidden () {
        autoHide.setSelected(false);
        hidden.setSelected(true);
        floating.setSelected(false);
        docked.setSelected(false);
        
    	viewer.thumbnail.setVisible (false);
        viewer.dockingIcon.setVisible (false);
        viewer.positionThumbnailDocked ();
        
	    // Save state
	    viewer.saveThumbnailState (); 
    }
    
    public void setFloating () {
        autoHide.setSelected(false);
        hidden.setSelected(false);
        floating.setSelected(true);
        docked.setSelected(false);
        
    	viewer.positionThumbnailFloating ();
        viewer.dockingIcon.setVisible (true);
        viewer.thumbnail.setVisible (true);
	
	    // Save state
	    viewer.saveThumbnailState ();
    }
    
    public void setDocked () {
        autoHide.setSelected(false);
        hidden.setSelected(false);
        floating.setSelected(false);
        docked.setSelected(true);
        
        viewer.dockingIcon.setVisible (false);
        viewer.positionThumbnailDocked ();
        viewer.thumbnail.setVisible (true);
	
	    // Save state
	    viewer.saveThumbnailState ();
    }
}
