/*
 * Shows a bundled HTML test page in an embedded Mozilla browser, with the page pointed at a WADL
 * document. createPartControl lays out a title bar, a WADL navigation bar, a separator and the
 * browser in one column, wires the actions and listeners, and then loads the input URL. goToURL
 * wraps a WADL URL as the test page URL plus a wadlURL query parameter, and sets browser
 * preferences that grant that page UniversalBrowserRead. MEBrowserListener maps each top-level
 * load back to its WADL URL for the navigation bar and the editor input. appURL and
 * browserPrefService are filled lazily on first use and reused afterwards.
 */
package com.privavik.eclipse.ws.editor;

import com.privavik.eclipse.core.ui.util.ProLicenseSafeModeComposite;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.ws.Messages;
import com.privavik.eclipse.ws.WSClasspathVariableInitializer;
import com.privavik.javascript.debug.ui.editor.ImprovedNavigationBar;
import com.privavik.javascript.debug.util.MozillaServicesUtil;

import java.net.MalformedURLException;

import org.eclipse.atf.mozilla.ide.ui.browser.MozBrowserEditor;
import org.eclipse.atf.mozilla.ide.ui.browser.MozBrowserEditorInput;
import org.eclipse.atf.mozilla.ide.ui.browser.toolbar.NavigationBar;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.StatusTextEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.mozilla.interfaces.nsIDOMEventTarget;
import org.mozilla.interfaces.nsIDOMWindow;
import org.mozilla.interfaces.nsIPrefBranch;
import org.mozilla.interfaces.nsIWebBrowser;
import org.mozilla.xpcom.XPCOMException;

public class RESTExplorerBrowserEditor extends MozBrowserEditor{
  /**
   * TestRESTWSActionDelegate opens this editor by this ID.
   */
  public static final String ID = "com.privavik.eclipse.ws.RESTExplorerEditor";
  /**
   * Fetched on the first relaxSecurity call and reused afterwards.
   */
  private nsIPrefBranch browserPrefService;
  private String appURL;

  /**
   * If the check throws anything, only the safe-mode composite is added, and browser and navBar
   * are never created.
   */
  public void createPartControl(Composite parent) {
    try {
        // license check before building any UI
        vU.AP__111164asdfae2342fa( true );
      } catch( Throwable e ) {
        new ProLicenseSafeModeComposite(parent, SWT.NONE );
        return;
      }
    
    Composite displayArea = new Composite(parent, SWT.NONE);
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = 1;
    gridLayout.marginWidth = 0;
    gridLayout.marginHeight = 0;
    gridLayout.verticalSpacing = 1;
    displayArea.setLayout(gridLayout);

    createTitleArea(displayArea);

    // navBar must exist before the actions are attached to it further down.
    navBar = createNavigationBar(displayArea);
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 1;
    navBar.setLayoutData(data);

    // Separator to divide upper controls from the browser
    Label upperBarSeparator = new Label(displayArea, SWT.SEPARATOR | SWT.HORIZONTAL);
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 1;
    upperBarSeparator.setLayoutData(data);
    
    // refreshAction, stopAction and goAction are read right after this call, so the order must
    // stay.
    createActions();
    navBar.setRefreshAction(refreshAction);
    navBar.setStopAction(stopAction);    
    navBar.setGoAction(goAction);

    // Browser
    browser = new Browser(displayArea, SWT.MOZILLA);

    data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.verticalAlignment = GridData.FILL;
    data.horizontalSpan = 1;
    data.grabExcessHorizontalSpace = true;
    data.grabExcessVerticalSpace = true;
    browser.setLayoutData(data);

    // Add listeners
    browserListener = new MEBrowserListener();
    browserListener.init();
    browser.addOpenWindowListener(openManager);
    browser.addCloseWindowListener(closeManager);
    getSite().getPage().addPartListener(closeManager);

    // The cast assumes every input is a MozBrowserEditorInput; any other input type throws here.
    MozBrowserEditorInput input = (MozBrowserEditorInput)getEditorInput();
    String inputURL = input.getURL();
    goToURL( inputURL );
    
    getSite().setSelectionProvider(this);
    getSite().getPage().addSelectionListener(this);
  }
  
  /**
   * A read-only, disabled StyledText whose text is white, in a bold 11-point font using the system
   * font's face, drawn over an orange gradient.
   */
  private void createTitleArea(Composite theDisplayArea) {
    final String text = Messages.RESTExplorerBrowserEditor_text_rest_ws_explorer;
    final Display display = theDisplayArea.getDisplay();
    final StyledText styledText = new StyledText(theDisplayArea, SWT.WRAP | SWT.READ_ONLY);
    styledText.setText( text );
    styledText.setEnabled( false );
    FontData data = display.getSystemFont().getFontData()[0];
    // This font is created here and belongs to the title, unlike the system colours used below.
    final Font font = new Font( display, data.getName(), 11, SWT.BOLD);
    styledText.setFont( font );
    // The font is released with the title.
    styledText.addListener(SWT.Dispose, new Listener() {
      public void handleEvent(Event event) {
        font.dispose();
      }
    });
    styledText.setForeground( display.getSystemColor( SWT.COLOR_WHITE ) );
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.verticalAlignment = GridData.VERTICAL_ALIGN_FILL;
    styledText.setLayoutData( gd );

    // repaint the gradient background whenever the title is resized
    styledText.addListener(SWT.Resize, new Listener() {
      private Image oldImage;

      public void handleEvent(Event event) {
        Rectangle rect = styledText.getClientArea();
        // The image is 1 pixel wide and as tall as the client area. Math.max keeps the height at 1
        // when the area collapses to zero; a 20-pixel area gives a 1x20 image.
        Image newImage = new Image(display, 1, Math.max(1, rect.height));
        GC gc = new GC(newImage);
        // Both colours are freed once the gradient has been drawn into the image.
        Color foreground = new Color(null, 0x9c, 0x41, 0x0f);
        Color background = new Color(null, 0xff, 0x6b, 0x1c);
        gc.setForeground(foreground);
        gc.setBackground(background);
        gc.fillGradientRectangle(rect.x, rect.y, 1, rect.height, true);
        gc.dispose();
        foreground.dispose();
        background.dispose();
        styledText.setBackgroundImage(newImage);
        // Draw the box for the test label
        gc = new GC(styledText);
        gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
        gc.setBackground(display.getSystemColor(SWT.COLOR_BLACK));
        gc.drawRectangle(rect.x, rect.y, rect.width - 2, rect.height - 2);
        gc.dispose();

        // The previous image is freed only after the new one has been installed as the background.
        if (oldImage != null) {
          oldImage.dispose();
        }
        oldImage = newImage;
      }
    });
  }

  /**
   * browser is null after the safe-mode path, so nothing is focused then; on Mac the navigation
   * bar also receives focus.
   */
  public void setFocus() {
    if (browser != null) {
      super.setFocus();
      if (PlatformUtil.isMacPlatform()) {
        navBar.setFocus();
      }
    }
  }

  public void goToURL(String url) {
    url = getWADLURL(url);
    if (url.endsWith(".wadl")) {
      ((ImprovedNavigationBar)navBar).addLocationToHistory(url);

      url = getTestAppURL(url);
      relaxSecurity(url);
    }
    
    try {
      browser.setUrl(url);
    } catch (XPCOMException e) {
      browser.setUrl("about:blank");
    }
  }
  
  /**
   * Every call overwrites the same p0 principal entry, so only the most recently loaded test page
   * URL holds the grant.
   */
  private void relaxSecurity(String url) {
    nsIPrefBranch prefs = getBrowserPrefService();
    prefs.setCharPref("capability.principal.codebase.p0.granted", "UniversalBrowserRead");
    prefs.setCharPref("capability.principal.codebase.p0.id", url);
    prefs.setCharPref("capability.principal.codebase.p0.subjectName", "");
  }
  
  private nsIPrefBranch getBrowserPrefService() {
    if (browserPrefService == null) {
      browserPrefService = MozillaServicesUtil.getNsIPrefService();
    }
    return browserPrefService;
  }

  protected NavigationBar createNavigationBar(Composite theDisplayArea) {
    return new WADLNavigationBar(theDisplayArea, SWT.NONE);
  }
  
  private String getWADLURL( String url) {
    if (url.contains("?wadlURL=")) {
      return url.split("\\?wadlURL=", -1)[1];
    }
    return url;
  }
  
  private String getTestAppURL(String wadlPath) {
    // If the page URL could not be built, String.valueOf turns the null into the text "null" as
    // the prefix.
    return new StringBuilder(String.valueOf(getTestAppURL())).append("?wadlURL=").append(wadlPath).toString();
  }

  /**
   * Lazily builds the file URL of the bundled test page; on MalformedURLException, appURL stays
   * null and the next call retries.
   */
  private String getTestAppURL() {
    if( appURL == null) {
      IPath path = WSClasspathVariableInitializer.computeWSPluginPath().append("/rest-test/test-resbeans.html");
      try {
        appURL = path.toFile().toURL().toString();
      } catch (MalformedURLException e) {
      }
    }
    return appURL;
  }

  class MEBrowserListener extends MozillaBrowserListener{
    MEBrowserListener() {
      super(RESTExplorerBrowserEditor.this);
    }

    /**
     * Only the location listener is permanent; the progress listener is added on each top-level
     * location change and removed when that load completes.
     */
    public void init() {
      getMozillaBrowser().addLocationListener(this);
    }
    
    public void changed(LocationEvent event) {
      String url = event.location;
      // Ignores blank pages, such as the about:blank fallback in goToURL.
      if ("about:blank".equals(url)) return;
      
      // Frame navigations are skipped; only a top-level load rewires listeners and updates the UI.
      if (event.top) {
        nsIWebBrowser wb = (nsIWebBrowser)browser.getWebBrowser();
        nsIDOMWindow window = wb.getContentDOMWindow();
        nsIDOMEventTarget window_evt_target_frame = (nsIDOMEventTarget) window.queryInterface(nsIDOMEventTarget.NS_IDOMEVENTTARGET_IID);

        getMozillaBrowser().addProgressListener(this);

        // The final true registers these DOM listeners in the capture phase on the content window.
        window_evt_target_frame.addEventListener("pageshow", this, true);
        window_evt_target_frame.addEventListener("DOMContentLoaded", this, true);
        window_evt_target_frame.addEventListener("pagehide", this, true);
        window_evt_target_frame.addEventListener("unload", this, true);

        String currentUrl = browser.getUrl();
        setTitleToolTip(currentUrl);

        // WADLNavigationBar strips the wrapper, so the field shows only the WADL URL.
        navBar.setLocationURL(getMozillaBrowser().getUrl());
        stopAction.setEnabled(true);
        
        MozBrowserEditorInput input = (MozBrowserEditorInput)getEditorInput();
        // The input keeps the unwrapped WADL URL, which is the form goToURL accepts and wraps
        // again.
        input.setURL(getWADLURL(event.location));
        changeSelection(null);
      }
    }

    public void changed(ProgressEvent event) {
    }

    /**
     * Ends the load cycle that the location change started: progress listening stops, back and
     * forward follow the browser history, stop is disabled, and clear cache is enabled.
     */
    public void completed(ProgressEvent event) {
      Object source = event.widget;
      if (source instanceof Browser) { 
        getMozillaBrowser().removeProgressListener(this);
        backAction.setEnabled(browser.isBackEnabled());
        forwardAction.setEnabled(browser.isForwardEnabled());
        stopAction.setEnabled(false);
        setFocus();

        clearCacheAction.setEnabled(true);
      }
    }

    public void changed(StatusTextEvent event) {
    }
    
  }
  
}
