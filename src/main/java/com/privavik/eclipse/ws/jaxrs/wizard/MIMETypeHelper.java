/*
 * Drives the Consumes or Produces MIME combo in the JAX-RS wizard pages and turns a chosen MIME
 * string into annotation source text or a JDT AST value. Entry 0 of the fixed list,
 * "<unspecified>", means no annotation. The static helpers do the rest: getAnnotation builds
 * source text, init reads an existing annotation value back into a string and a RESTMethod, and
 * rewrite removes, inserts or replaces the annotation through a ListRewrite. When an existing
 * value is a Name rather than a string, the method is flagged as a type, the combo is disabled,
 * and rewrite leaves that annotation alone.
 */
package com.privavik.eclipse.ws.jaxrs.wizard;

import com.privavik.eclipse.core.portability.wizard.ComboDialogField;
import com.privavik.eclipse.core.portability.wizard.IDialogFieldListener;
import com.privavik.eclipse.core.ui.wizard.DialogFieldUtil;
import com.privavik.eclipse.core.util.ImportsStructure;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.ws.Messages;
import com.privavik.eclipse.ws.jaxrs.RESTUtil;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ArrayInitializer;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.SingleMemberAnnotation;
import org.eclipse.jdt.core.dom.StringLiteral;
import org.eclipse.jdt.core.dom.rewrite.ListRewrite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class MIMETypeHelper
{
    /**
     * Entry 0 is the no-annotation sentinel. The entry holding two types separated by a comma is
     * split into an array value by getAnnotationValue and getAnnotationValueExpression.
     */
    private static final String[] mimeTypes = { "<unspecified>", "text/plain",
        "text/html", "application/xml", "application/json", "application/xml, application/json",
        "application/x-www-form-urlencoded", "application/atom+xml" };

    private boolean consumes;
    private ComboDialogField mimeTypeDF;
    private IDialogFieldListener listener;

    public MIMETypeHelper(boolean consumes, IDialogFieldListener listener) {
        this.consumes = consumes;
        this.listener = listener;
    }

    /**
     * Creates the combo with item 0 selected and the given listener. With stretch set, the combo
     * gets a 200-pixel width hint. The instance methods setIsType and isType need this call first,
     * since mimeTypeDF is null until then.
     */
    public ComboDialogField doFillIntoGrid(Composite parent, boolean stretch) {
        mimeTypeDF = DialogFieldUtil.createCombo(parent, listener, 
            consumes ? Messages.MIMETypeHelper_label_consumes : Messages.MIMETypeHelper_label_produces,
            mimeTypes, 0, false);
        GridData gd = new GridData();
        if (stretch) {
            gd.widthHint = 200;
        }
        mimeTypeDF.getComboControl(parent).setLayoutData(gd);
        return mimeTypeDF;
    }

    /**
     * Returns false for the sentinel and for any value Util.isNullOrEmpty accepts, so no
     * annotation is generated for them.
     */
    public static boolean shouldGenerate(String selection) {
        if (Util.isNullOrEmpty(selection) || "<unspecified>".equals(selection)) //$NON-NLS-1$
            return false;
        return true;
    }

    /**
     * Returns null when shouldGenerate is false. Otherwise it returns "@", the name that addType
     * gives for the annotation's qualified name, and the value in parentheses. For example,
     * "application/xml, application/json" as a non-type Produces value yields that name followed
     * by ({"application/xml","application/json"}).
     */
    public static String getAnnotation(String selection, boolean consumes, boolean isType, ImportsStructure importsStructure) {
        if (shouldGenerate(selection)) {
            String annot = JAXRSMethodWizardPage.addType(consumes ? "javax.ws.rs.Consumes"
                : "javax.ws.rs.Produces", importsStructure);
            
            StringBuffer annotation = new StringBuffer("@").append(annot).append("("); //$NON-NLS-1$
            annotation.append(getAnnotationValue(selection, isType));
            annotation.append(")"); //$NON-NLS-1$
            return annotation.toString();
        }
        return null;
    }

    /**
     * A type value is copied unquoted. A value with no comma becomes one quoted, trimmed string,
     * so " text/plain" gives "text/plain". More parts become a brace list of quoted, trimmed parts
     * joined by commas with no space.
     */
    private static StringBuffer getAnnotationValue(String selection,
        boolean isType) {
        if (isType) {
            return new StringBuffer(selection);
        }
        StringBuffer annotation = new StringBuffer();
        String [] parts = selection.split(",");
        if (parts.length == 1) {
            annotation.append("\"").append(selection.trim()).append("\""); //$NON-NLS-1$
        } else {
            annotation.append("{"); //$NON-NLS-1$
            for (int i = 0; i < parts.length; i++) {
                annotation.append("\""); //$NON-NLS-1$
                annotation.append(parts[i].trim());
                annotation.append("\""); //$NON-NLS-1$
                if (i < parts.length - 1) {
                    annotation.append(","); //$NON-NLS-1$
                }
            }
            annotation.append("}"); //$NON-NLS-1$
        }
        return annotation;
    }

    /**
     * Builds the same value shape as getAnnotationValue for non-type values, but as AST nodes: one
     * StringLiteral, or an ArrayInitializer holding one literal per trimmed part.
     */
    public static Expression getAnnotationValueExpression(String selection, AST ast) {
        String [] parts = selection.split(",");
        if (parts.length == 1) {
            StringLiteral literal = ast.newStringLiteral();
            literal.setLiteralValue(selection.trim());
            return literal;
        } else {
            ArrayInitializer arrayInit = ast.newArrayInitializer();
            for (int i = 0; i < parts.length; i++) {
                StringLiteral literal = ast.newStringLiteral();
                literal.setLiteralValue(parts[i].trim());
                arrayInit.expressions().add(literal);
            }
            return arrayInit;
        }
    }

    /**
     * Handles a string literal, a Name, or an array initializer. Array literals are joined with ",
     * ", so {"a","b"} reads back as "a, b". At the first Name element, the text becomes the
     * initializer's toString form and the method is marked as a type. The result is also written
     * to restMethod's consumes or produces field when restMethod is not null.
     */
    public static String init(final Expression value,
        JAXRSMethodWizardPage.RESTMethod restMethod,
        boolean consumes, ComboDialogField mimeTypeDF) {
        String mimeType;
        if (value instanceof StringLiteral) {
            //inline text
            mimeType = ((StringLiteral) value).getLiteralValue();
        } else if (value instanceof Name){
            mimeType = ((Name)value).getFullyQualifiedName();
            setIsType(restMethod, consumes, mimeTypeDF);
        } else {
            final List expressions = ((ArrayInitializer)value).expressions();
            StringBuffer types = new StringBuffer();
            for(Iterator iterator = expressions.iterator(); iterator.hasNext(); ) {
                Object expression = iterator.next();
                if (expression instanceof StringLiteral) {
                    types.append(((StringLiteral)expression).getLiteralValue());
                } else if (expression instanceof Name) {
                    types.append(((Name)expression).getFullyQualifiedName());
                    types = new StringBuffer(value.toString());
                    setIsType(restMethod, consumes, mimeTypeDF);
                    break;
                }
                if (iterator.hasNext()) {
                    types.append(", "); //$NON-NLS-1$
                }
            }
            mimeType = types.toString();
        }
        if (restMethod != null) {
            if (consumes) {
                restMethod.consumes = mimeType;
            } else {
                restMethod.produces = mimeType;
            }
        }
        return mimeType;
    }

    /**
     * Sets the matching type flag on restMethod and disables the combo. Each step is skipped when
     * its target is null.
     */
    private static void setIsType(JAXRSMethodWizardPage.RESTMethod restMethod,
        boolean consumes, ComboDialogField mimeTypeDF) {
        if (restMethod != null) {
            if (consumes) {
                restMethod.consumesIsType = true;
            } else {
                restMethod.producesIsType = true;
            }
        }
        if (mimeTypeDF != null) {
            mimeTypeDF.setEnabled(false);
        }
    }

    /**
     * The combo's enabled state is the only place this instance keeps the type flag, and isType
     * reads it back.
     */
    public void setIsType(boolean isType) {
        mimeTypeDF.setEnabled(!isType);
    }

    public boolean isType() {
        return !mimeTypeDF.isEnabled();
    }

    /**
     * Leaves the annotation alone when the original was a type. An empty new value counts as the
     * sentinel, and equal old and new values change nothing. A new sentinel removes the old node;
     * otherwise a new annotation is built, imported through importStructure, and either inserted
     * or used to replace the old node. The old value must not be null.
     */
    @SuppressWarnings("unchecked")
    public static void rewrite(boolean consumes,
        JAXRSMethodWizardPage.RESTMethod restMethod, JAXRSMethodWizardPage.RESTMethod oRestMethod, ListRewrite modRewrite, ImportsStructure importStructure) {
        String oldValue;
        String newValue;
        ASTNode oldNode;
        if (consumes) {
            if (oRestMethod.consumesIsType) {
                //never edit
                return;
            }
            oldValue = oRestMethod.consumes;
            newValue = restMethod.consumes;
            oldNode = oRestMethod.nodeMap.get(JAXRSMethodWizardPage.MethodProperties.CONSUMES);
        } else {
            if (oRestMethod.producesIsType) {
                return;
            }
            oldValue = oRestMethod.produces;
            newValue = restMethod.produces;
            oldNode = oRestMethod.nodeMap.get(JAXRSMethodWizardPage.MethodProperties.PRODUCES);
        }
        if (Util.isNullOrEmpty(newValue)) {
            newValue = "<unspecified>"; //$NON-NLS-1$
        }
        if (!oldValue.equals(newValue)) {
            if (newValue.equals("<unspecified>")) { //$NON-NLS-1$
                modRewrite.remove(oldNode, RESTUtil.EDIT_GROUP);
            } else {
                AST ast = modRewrite.getParent().getAST();
                SingleMemberAnnotation newMime = ast
                    .newSingleMemberAnnotation();
                newMime.setTypeName(ast.newName(importStructure.addImport(consumes ? "javax.ws.rs.Consumes"
                    : "javax.ws.rs.Produces")));
                Expression expr = getAnnotationValueExpression(newValue, ast);
                newMime.setValue(expr);
                // An old sentinel means there is no node to replace, so the annotation goes first
                // in the modifier list. For example, old "<unspecified>" and new "text/html"
                // insert a new Produces annotation with value "text/html".
                if (oldValue.equals("<unspecified>")) {
                    modRewrite.insertFirst(newMime, RESTUtil.EDIT_GROUP);
                } else {
                    modRewrite.replace(oldNode, newMime, RESTUtil.EDIT_GROUP);
                }
            }
        }
    }
}
