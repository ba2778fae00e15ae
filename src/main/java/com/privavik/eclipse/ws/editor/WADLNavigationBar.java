/*
 * Navigation bar for the REST explorer: a labelled location field followed by two flat toolbars,
 * with wrapped test-page URLs shown as their WADL part only. setLocationURL cuts off everything up
 * to "wadlURL=" before passing the URL to the parent class. getHistory returns a static list, so
 * every instance shares the same history for as long as the class is loaded. On Mac, setFocus
 * briefly shrinks the bar and restores it so that the layout runs again.
 */
package com.privavik.eclipse.ws.editor;

import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.ws.Messages;
import com.privavik.javascript.debug.ui.editor.ImprovedNavigationBar;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

public class WADLNavigationBar extends ImprovedNavigationBar {
  /**
   * Static and shared by every instance, so entries added from one editor appear in the others.
   */
  private static List wadlHistory  = new ArrayList();
  
  public WADLNavigationBar(Composite theParent, int theStyle) {
    super(theParent, theStyle);
  }
  
  public void setLocationURL(String url) {
    if (url.contains("wadlURL=")) {
      String[] parts = url.split("wadlURL=", -1);
      url = parts[1];
    }
    
    super.setLocationURL(url);
  }
  
  protected List getHistory(){
    return wadlHistory;  
  }
  
  protected void createUI() {
    GridLayout gridLayout;

    // Layout of top pane
    gridLayout = new GridLayout();
    gridLayout.numColumns = 5;
    gridLayout.marginHeight = 0;
    gridLayout.marginWidth = 0;
    gridLayout.horizontalSpacing = 2;
    setLayout(gridLayout);

    Label labelAddress = new Label(this, SWT.SHADOW_IN);
    labelAddress.setText(Messages.WADLNavigationBar_label_wadl_url);
    
    location = createLocationControl(this);

    // Create ToolBar Managers with extensible ToolBars
    extensibleTBManager = new ToolBarManager(SWT.FLAT) {
      // When the number of items changes, the parent is laid out again so the grid can give the
      // toolbar its new width; otherwise the default relayout runs.
      protected void relayout(ToolBar layoutBar, int oldCount, int newCount) {
        if (oldCount != newCount)
          layoutBar.getParent().layout();
        else
          super.relayout(layoutBar, oldCount, newCount);
      }
    };
    // The named group markers are insertion points, so actions appended to a group later keep a
    // fixed position.
    extensibleTBManager.add(new GroupMarker("GO")); //$NON-NLS-1$
    extensibleTBManager.add(new Separator("EXTENSION")); //$NON-NLS-1$
    extensibleTBManager.createControl(this);

    //Non extensible toolbar.  Remains on the right.
    navigationTBManager = new ToolBarManager(SWT.FLAT);
    navigationTBManager.add(new GroupMarker("REFRESH"));
    navigationTBManager.add(new GroupMarker("STOP"));
    navigationTBManager.createControl(this);
        
    // History is loaded last, after the location control has been created.
    populateHistory();
  }
  
  public boolean setFocus() {
    boolean retVal = super.setFocus();
    if (PlatformUtil.isMacPlatform()) {
      // on Mac, shrink and restore the bounds to force a relayout
      Rectangle bounds = this.getBounds();
      // For example, bounds of 300x30 are set to 299x29 and then back to 300x30, which forces the
      // relayout.
      Rectangle newBounds = new Rectangle(bounds.x, bounds.y, bounds.width-1, bounds.height-1);
      this.setBounds(newBounds);
      this.setBounds(bounds);
    }

    return retVal;
  }
}
