/*
 * Finds the DOM declaration of a Java model type by parsing its compilation unit and walking
 * nested type declarations one name segment at a time.
 */
package com.privavik.eclipse.core.util;

import java.util.List;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class ASTUtil
{
    /**
     * Parses the type's compilation unit and returns the declaration of that type, or null.
     */
    @SuppressWarnings("deprecation")
    public static TypeDeclaration getTypeDeclarationFromType(IType type)
    {
        ASTParser parser = ASTParser.newParser(AST.JLS3);
        parser.setSource(type.getCompilationUnit());
        CompilationUnit unit = (CompilationUnit) parser.createAST(null);
        // Member types are joined by dots, so Outer.Inner splits into [Outer, Inner], and the
        // search starts among the top-level types at index 0.
        return find(unit.types(), type.getTypeQualifiedName('.').split("\\."), 0); //$NON-NLS-1$
    }

    private static TypeDeclaration find(List<?> declarations, String[] names, int index)
    {
        for (Object declaration : declarations) {
            if (declaration instanceof TypeDeclaration
                && ((TypeDeclaration) declaration).getName().getIdentifier().equals(names[index])) {
                TypeDeclaration type = (TypeDeclaration) declaration;
                // On the last segment the matching declaration is returned; otherwise the search
                // descends into this type's body. Any segment with no match gives null.
                return index == names.length - 1 ? type : find(type.bodyDeclarations(), names, index + 1);
            }
        }
        return null;
    }
}
