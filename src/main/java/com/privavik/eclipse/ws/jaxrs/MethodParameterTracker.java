package com.privavik.eclipse.ws.jaxrs;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.rewrite.ASTRewrite;
import org.eclipse.jdt.core.dom.rewrite.ITrackedNodePosition;
import org.eclipse.jface.text.TextSelection;

/**
 * Tracks where a rewritten method's parameter list lies, so it can be selected after the edit is
 * applied.
 */
public class MethodParameterTracker {
	
	// method that is being tracked
	private MethodDeclaration method;
	private ASTRewrite rewrite;
	private ITrackedNodePosition nameTracker;
	private ITrackedNodePosition endTracker;
	
	
	/**
	 * Constructor that sets the method being tracked
	 * @param methodDecl
	 * @param rewrite
	 */
	public MethodParameterTracker(MethodDeclaration methodDecl, ASTRewrite rewrite){
		super();
		this.method = methodDecl;
		this.rewrite = rewrite;
		startTrack();
	}
	
	
	/**
	 * Starts tracking of the method that was previously set
	 */
	private void startTrack() {	
		// The parameter list starts right after the method name.
		nameTracker = rewrite.track(method.getName());		
		List exceptions = (List) method.getStructuralProperty(MethodDeclaration.THROWN_EXCEPTIONS_PROPERTY);
		
		ASTNode node;		
		// The list ends at the first thrown exception or, when there is none, at the body.
		if (!exceptions.isEmpty()){
			node = (ASTNode)exceptions.get(0);
		} else {
			node = method.getBody();
		}
		
		endTracker = rewrite.track(node);				
		
	}

	/**
	 * Returns the selection that identifies the position for the method parameter list 
	 * @return the selection between the method name and the thrown exceptions or body
	 */
	public TextSelection getParameterSelection(){
		// Example: a name ending at 40 and a body starting at 55 give a selection of offset 40 and
		// length 15.
		int startIndex = nameTracker.getStartPosition() + nameTracker.getLength();
		return new TextSelection(startIndex,endTracker.getStartPosition() - startIndex);				
	}
}
