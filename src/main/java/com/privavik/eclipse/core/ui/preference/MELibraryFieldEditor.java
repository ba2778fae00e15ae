/*
 * Holds a module's jar list as a list of strings and mirrors it into an SWT list with Add and
 * Remove buttons beside it. The preference stores the list as one string joined by the container
 * manager's separator, the format the classpath container initializer parses. There, VARIABLE/path
 * entries are resolved through the classpath variable.
 */
package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.core.librarymgmt.MEClasspathContainerManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Edits the jar list of one library module: entries under the classpath variable are kept
 * relative to it (VARIABLE/path), others absolute. The list is held apart from the widgets, so
 * store() may run on any thread.
 */
public class MELibraryFieldEditor extends FieldEditor
{
    private final String classpathVariableName;

    /**
     * Kept only so getParentComposite can return it.
     */
    private final Composite parent;

    private final List<String> entries = new ArrayList<String>();

    private org.eclipse.swt.widgets.List list;

    public MELibraryFieldEditor(String libraryId, String classpathVariableName, String preferenceKey, String labelText,
        Composite parent)
    {
        super(preferenceKey, labelText, parent);
        this.classpathVariableName = classpathVariableName;
        this.parent = parent;
    }

    public Control getParentComposite()
    {
        return parent;
    }

    /**
     * The list spans all columns but the last, which holds the button box.
     */
    protected void adjustForNumColumns(int numColumns)
    {
        ((GridData) list.getLayoutData()).horizontalSpan = numColumns - 1;
    }

    protected void doFillIntoGrid(Composite composite, int numColumns)
    {
        list = new org.eclipse.swt.widgets.List(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = numColumns - 1;
        list.setLayoutData(gd);
        Composite buttons = new Composite(composite, SWT.NONE);
        buttons.setLayout(new GridLayout());
        buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
        Button add = new Button(buttons, SWT.PUSH);
        add.setText("Add JARs..."); //$NON-NLS-1$
        add.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        add.addListener(SWT.Selection, e -> addJars());
        Button remove = new Button(buttons, SWT.PUSH);
        remove.setText("Remove"); //$NON-NLS-1$
        remove.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Removes the selected strings from the model and then redraws the list from it.
        remove.addListener(SWT.Selection, e -> {
            for (String entry : list.getSelection())
                entries.remove(entry);
            refresh();
        });
    }

    private void addJars()
    {
        FileDialog dialog = new FileDialog(list.getShell(), SWT.OPEN | SWT.MULTI);
        dialog.setFilterExtensions(new String[] { "*.jar;*.zip" }); //$NON-NLS-1$
        // A cancelled dialog returns null; otherwise each chosen name is joined to the dialog's
        // folder.
        if (dialog.open() == null)
            return;
        for (String name : dialog.getFileNames())
            addEntry(new Path(dialog.getFilterPath()).append(name));
    }

    /**
     * Adds a jar; one under the classpath variable is kept relative to it.
     */
    public void addEntry(IPath jar)
    {
        IPath home = JavaCore.getClasspathVariable(classpathVariableName);
        // Example: with VAR bound to /opt/lib, /opt/lib/x/a.jar becomes VAR/x/a.jar, while
        // /tmp/b.jar stays absolute. The device is cleared so a drive letter is not carried into
        // the relative part.
        String entry = home != null && home.isPrefixOf(jar)
            ? new Path(classpathVariableName).append(jar.removeFirstSegments(home.segmentCount()).setDevice(null)).toString()
            : jar.toString();
        // Duplicates are ignored. refresh needs the list widget, so this may be called only after
        // doFillIntoGrid.
        if (!entries.contains(entry))
            entries.add(entry);
        refresh();
    }

    private void refresh()
    {
        list.setItems(entries.toArray(new String[entries.size()]));
    }

    private void read(String value)
    {
        entries.clear();
        // Empty pieces are skipped, so an empty value gives an empty list.
        for (String entry : value.split(MEClasspathContainerManager.ENTRY_SEPARATOR)) {
            if (entry.length() > 0)
                entries.add(entry);
        }
        refresh();
    }

    protected void doLoad()
    {
        read(getPreferenceStore().getString(getPreferenceName()));
    }

    protected void doLoadDefault()
    {
        read(getPreferenceStore().getDefaultString(getPreferenceName()));
    }

    protected void doStore()
    {
        // An empty list is stored as the empty string.
        getPreferenceStore().setValue(getPreferenceName(), String.join(MEClasspathContainerManager.ENTRY_SEPARATOR, entries));
    }

    public int getNumberOfControls()
    {
        // The list and the button box.
        return 2;
    }
}
