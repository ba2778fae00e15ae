package com.privavik.eclipse.ws.tests;

import com.privavik.eclipse.core.librarymgmt.Module;
import com.privavik.eclipse.core.librarymgmt.ModuleManager;
import com.privavik.eclipse.core.portability.wizard.ComboDialogField;
import com.privavik.eclipse.core.portability.wizard.ListDialogField;
import com.privavik.eclipse.core.portability.wizard.StringDialogField;
import com.privavik.eclipse.j2eedt.core.J2EECore;
import com.privavik.eclipse.j2eedt.core.J2EEProjectUtil;
import com.privavik.eclipse.ws.WSCore;
import com.privavik.eclipse.ws.jaxrs.JAXRSJob;
import com.privavik.eclipse.ws.jaxws.WEBXMLFile;
import com.privavik.eclipse.ws.xfire.XFireProjectUtil;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.jupiter.api.AfterEach;

/**
 * Projects in the test workspace, and answers to the modal dialogs the jobs open.
 */
public abstract class TestSupport
{
    /** A user's answer to a window. */
    protected interface Answer<W>
    {
        void accept(W window) throws Exception;
    }

    /**
     * The first failure from any answer; later ones are dropped. JUnit creates a new instance per
     * test, so a failure never carries over.
     */
    private Throwable failure;

    @AfterEach
    public void cleanUp() throws CoreException
    {
        // Passing false discards unsaved edits without prompting, which would otherwise block the
        // test.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
        // Projects are deleted with their contents, so each test starts with an empty workspace
        // and can reuse names such as "hello".
        for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects())
            project.delete(true, true, null);
    }

    protected static IJavaProject webProject(String name, boolean javaEE6) throws CoreException
    {
        return J2EEProjectUtil.createWebProject(name, javaEE6, null);
    }

    /**
     * A Java EE 5 web project with the Jersey servlet, the Jersey 1.4 libraries and the REST
     * nature.
     */
    protected static IJavaProject restProject(String name) throws CoreException
    {
        IJavaProject project = webProject(name, false);
        WEBXMLFile webXML = new WEBXMLFile(webXML(project));
        webXML.addJerseyServlet("JAX-RS REST Servlet", "/services/*");
        webXML.save();
        XFireProjectUtil.installLibraryContainers(project, Arrays.asList(ModuleManager.getModules(WSCore.getDefault(), "1.4")), null);
        J2EEProjectUtil.addNatures(new String[] { WSCore.REST_NATURE_ID }, project.getProject(), null);
        return project;
    }

    protected static Module module(String category, String id)
    {
        // get() throws NoSuchElementException if no module of the category has this id.
        return Arrays.stream(ModuleManager.getModules(WSCore.getDefault(), category)).filter(m -> m.getId().equals(id)).findFirst().get();
    }

    protected static IFile webXML(IJavaProject project)
    {
        return J2EECore.getDefault().getWebProject(project.getProject()).getDeploymentDescriptorFile();
    }

    protected static ICompilationUnit javaFile(IJavaProject project, String pkg, String name, String source) throws CoreException
    {
        // Assumes the source folder is "src". The package is created if it is missing.
        return project.getPackageFragmentRoot(project.getProject().getFolder("src")).createPackageFragment(pkg, true, null)
            .createCompilationUnit(name + ".java", source, true, null);
    }

    protected static String read(IFile file) throws Exception
    {
        // Refreshes first, because getContents fails on a file that is out of sync with the disk.
        file.refreshLocal(IResource.DEPTH_ZERO, null);
        try (var in = file.getContents()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static void write(IFile file, String text) throws CoreException
    {
        file.setContents(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, false, null);
    }

    /**
     * The source of a Java file as the Java editor holds it when it is open (the jobs leave their
     * edits there for the user to save), with runs of white space made one blank.
     */
    protected static String source(IFile file) throws CoreException
    {
        return flat(JavaCore.createCompilationUnitFrom(file).getSource());
    }

    /** Text with runs of white space made one blank. */
    protected static String flat(String text)
    {
        return text.replaceAll("\\s+", " ");
    }

    /**
     * Answers the next window that matches, as a user would: the answer runs once it is open,
     * and the window is closed afterwards if the answer left it open. A failure in the answer is
     * thrown by rethrow().
     */
    protected <W extends Window> void when(Class<W> type, Predicate<W> which, Answer<W> answer)
    {
        // Must run on the UI thread: elsewhere Display.getCurrent() is null.
        Display display = Display.getCurrent();
        Runnable[] poll = new Runnable[1];
        // Polls every 50 ms from the display's timers, which still run while open() blocks the
        // test in the dialog's loop. The poll stops after answering one window, so each when()
        // answers exactly one.
        poll[0] = () -> {
            for (Shell shell : display.getShells()) {
                // JFace sets a Window as its shell's data. The visibility check keeps a created
                // but unopened shell from being answered early.
                if (type.isInstance(shell.getData()) && shell.isVisible() && which.test(type.cast(shell.getData()))) {
                    W window = type.cast(shell.getData());
                    try {
                        answer.accept(window);
                    } catch (Throwable t) {
                        if (failure == null)
                            failure = t;
                    }
                    // The answer may already have closed the window, for example by pressing
                    // Finish.
                    if (!shell.isDisposed())
                        window.close();
                    return;
                }
            }
            // There is no time limit: the poll keeps re-arming until a matching window appears.
            display.timerExec(50, poll[0]);
        };
        display.timerExec(50, poll[0]);
    }

    protected <W extends Window> void when(Class<W> type, Answer<W> answer)
    {
        when(type, w -> true, answer);
    }

    protected void rethrow() throws Throwable
    {
        if (failure != null)
            throw failure;
    }

    protected static Object get(Object target, String name) throws Exception
    {
        // Walks up the superclasses, because a private field of a base page is not declared on the
        // subclass. The most derived match wins.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    protected static void set(Object target, String name, Object value) throws Exception
    {
        // Unlike get, this searches only the target's own class.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Calls a declared method of the target's classes whose name and argument count match. */
    protected static Object call(Object target, String name, Object... args) throws Exception
    {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                // Matched on name and argument count only. If several overloads share that count,
                // the first in getDeclaredMethods order is taken, and that order is unspecified.
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Sets fields of the parameter row, then lets the method page react as to an edit. */
    protected static void param(Object page, int row, Object... fieldsAndValues) throws Exception
    {
        ListDialogField list = (ListDialogField) get(page, "parameterListDF");
        // A row is added only when the index is exactly one past the last row. A larger index
        // fails in get(row). cancelEditing ends any cell edit the add started.
        if (row == list.getElements().size()) {
            call(page, "dialogFieldCustomButtonPressed", list, 0);
            list.getTableViewer().cancelEditing();
        }
        Object param = list.getElements().get(row);
        for (int i = 0; i < fieldsAndValues.length; i += 2)
            set(param, (String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        // Wrapped so the null goes in as one argument. A bare null would make the varargs array
        // itself null, and args.length would throw.
        call(page, "dialogFieldChanged", new Object[] { null });
    }

    /** Sets the text of the page's string or combo field. */
    protected static void text(Object page, String field, String text) throws Exception
    {
        Object df = get(page, field);
        // Any other field type throws ClassCastException.
        if (df instanceof ComboDialogField)
            ((ComboDialogField) df).setText(text);
        else
            ((StringDialogField) df).setText(text);
    }

    /** Runs a command of the workbench on the element, selected in the Package Explorer. */
    protected static void runCommand(String commandId, IJavaElement element) throws Exception
    {
        // Shows the Package Explorer, so the command's handler sees its selection.
        IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(JavaUI.ID_PACKAGES);
        ((ISetSelectionTarget) view).selectReveal(new StructuredSelection(element));
        view.getSite().getService(IHandlerService.class).executeCommand(commandId, null);
    }

    /** Runs the event loop until no REST job is left. */
    protected static void waitForJobs() throws InterruptedException
    {
        Display display = Display.getCurrent();
        // Only JAXRSJob instances are waited for. UI events keep being dispatched, so the dialogs
        // these jobs open can be shown and answered.
        while (Arrays.stream(Job.getJobManager().find(null)).anyMatch(j -> j instanceof JAXRSJob)) {
            if (!display.readAndDispatch())
                Thread.sleep(20);
        }
        // Drains the events the finished jobs have posted before the caller reads results.
        while (display.readAndDispatch()) {
            // drain
        }
    }
}
