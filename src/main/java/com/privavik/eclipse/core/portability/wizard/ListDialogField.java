/*
 * Wraps JDT's internal list field so that this project's adapter and subclasses can stand in for
 * JDT's. A private Delegate subclass of the JDT field forwards its three overridable hooks to the
 * owning wrapper. The wrapper's default hooks call back into the Delegate's bridge methods, which
 * reach the JDT behaviour. A subclass of ListDialogField can therefore override the hooks as if it
 * extended the JDT class. The adapter bridge turns every JDT callback into a call that passes the
 * wrapper rather than the JDT field.
 */
package com.privavik.eclipse.core.portability.wizard;

import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A list (or table) with a button box. Remove, Up and Down at the configured indexes are handled
 * in managedButtonPressed; any press it does not handle goes to the adapter's custom-button
 * callback. The work is handed on to JDT's list field.
 */
@SuppressWarnings({ "restriction", "rawtypes", "unchecked" })
public class ListDialogField extends DialogField
{
    // Wraps JDT's column description; setTableColumns hands the wrapped object on.
    public static class ColumnsDescription
    {
        final org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField.ColumnsDescription description;

        public ColumnsDescription(ColumnLayoutData[] columns, String[] headers, boolean drawLines)
        {
            description = new org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField.ColumnsDescription(columns, headers, drawLines);
        }
    }

    private static class Delegate extends org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField
    {
        /**
         * The wrapper that hook calls and adapter callbacks are routed to. The wrapper's
         * constructor sets it right after this object is created.
         */
        ListDialogField owner;

        Delegate(org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter adapter, String[] buttonLabels, ILabelProvider lp)
        {
            super(adapter, buttonLabels, lp);
        }

        /**
         * Sending the call to the owner lets a ListDialogField subclass change how managed button
         * presses are handled.
         */
        protected boolean managedButtonPressed(int index)
        {
            return owner.managedButtonPressed(index);
        }

        protected int getListStyle()
        {
            return owner.getListStyle();
        }

        protected boolean getManagedButtonState(ISelection sel, int index)
        {
            return owner.getManagedButtonState(sel, index);
        }

        /**
         * These bridges expose the JDT implementations, which the owner cannot call directly: they
         * are protected members of a class in another package that the owner does not extend.
         */
        boolean superManagedButtonPressed(int index)
        {
            return super.managedButtonPressed(index);
        }

        int superGetListStyle()
        {
            return super.getListStyle();
        }

        boolean superGetManagedButtonState(ISelection sel, int index)
        {
            return super.getManagedButtonState(sel, index);
        }
    }

    public ListDialogField(final IListAdapter adapter, String[] buttonLabels, ILabelProvider lp)
    {
        super(new Delegate(new org.eclipse.jdt.internal.ui.wizards.dialogfields.IListAdapter() {
            public void customButtonPressed(org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField f, int index)
            {
                // The cast holds because this adapter is given only to a Delegate, so the
                // project's adapter receives the wrapper it knows.
                adapter.customButtonPressed(((Delegate) f).owner, index);
            }

            public void selectionChanged(org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField f)
            {
                adapter.selectionChanged(((Delegate) f).owner);
            }

            public void doubleClicked(org.eclipse.jdt.internal.ui.wizards.dialogfields.ListDialogField f)
            {
                adapter.doubleClicked(((Delegate) f).owner);
            }
        }, buttonLabels, lp));
        // Assigned after super returns, since the Delegate has to exist before it can point back
        // at this wrapper.
        list().owner = this;
    }

    private Delegate list()
    {
        return (Delegate) field;
    }

    protected boolean managedButtonPressed(int index)
    {
        // Subclasses override this to change handling; by default it returns JDT's own result
        // through the bridge.
        return list().superManagedButtonPressed(index);
    }

    protected int getListStyle()
    {
        return list().superGetListStyle();
    }

    protected boolean getManagedButtonState(ISelection sel, int index)
    {
        return list().superGetManagedButtonState(sel, index);
    }

    public void setTableColumns(ColumnsDescription columns)
    {
        list().setTableColumns(columns.description);
    }

    public TableViewer getTableViewer()
    {
        return list().getTableViewer();
    }

    public void setRemoveButtonIndex(int index)
    {
        list().setRemoveButtonIndex(index);
    }

    public void setUpButtonIndex(int index)
    {
        list().setUpButtonIndex(index);
    }

    public void setDownButtonIndex(int index)
    {
        list().setDownButtonIndex(index);
    }

    public Control getListControl(Composite parent)
    {
        return list().getListControl(parent);
    }

    public Control getButtonBox(Composite parent)
    {
        return list().getButtonBox(parent);
    }

    public void addElement(Object element)
    {
        list().addElement(element);
    }

    public void setElements(Collection elements)
    {
        list().setElements(elements);
    }

    public void selectFirstElement()
    {
        list().selectFirstElement();
    }

    public List getElements()
    {
        return list().getElements();
    }

    public List getSelectedElements()
    {
        return list().getSelectedElements();
    }

    public void enableButton(int index, boolean enable)
    {
        list().enableButton(index, enable);
    }

    public void replaceElement(Object oldElement, Object newElement)
    {
        list().replaceElement(oldElement, newElement);
    }

    public int getIndexOfElement(Object element)
    {
        return list().getIndexOfElement(element);
    }

    public Object getElement(int index)
    {
        return list().getElement(index);
    }
}
