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
	// true when the method has neither exceptions nor a body, so the method itself is tracked
	private boolean endsWithMethod;
	
	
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
		// The list ends at the first thrown exception or, when there is none, at the body; a
		// method without a body, abstract or in an interface, ends at its closing semicolon.
		if (!exceptions.isEmpty()){
			node = (ASTNode)exceptions.get(0);
		} else {
			node = method.getBody();
		}
		
		endsWithMethod = node == null;
		endTracker = rewrite.track(endsWithMethod ? method : node);				
		
	}

	/**
	 * Returns the selection that identifies the position for the method parameter list 
	 * @return the selection between the method name and the thrown exceptions, body or semicolon
	 */
	public TextSelection getParameterSelection(){
		// Example: a name ending at 40 and a body starting at 55 give a selection of offset 40 and
		// length 15.
		int startIndex = nameTracker.getStartPosition() + nameTracker.getLength();
		int endIndex = endTracker.getStartPosition() + (endsWithMethod ? endTracker.getLength() - 1 : 0);
		return new TextSelection(startIndex,endIndex - startIndex);				
	}
}
