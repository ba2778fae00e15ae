/*
 * Recognizes JAX-RS annotations by their fully qualified names and supplies the lists of parameter
 * kinds and HTTP methods shown in wizards. A name as written in source is first resolved against a
 * JDT type by getResolved, then matched against a constant or lookup set, and getSimpleName gives
 * the label returned. The static initializer fills each display list and its prefixed lookup set
 * together. PARAM_TYPES is a snapshot taken after that block, so its index order is what
 * getImportForParamType depends on.
 */
package com.privavik.eclipse.ws.jaxrs;

import com.privavik.eclipse.core.portability.wizard.ComboDialogField;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.text.edits.TextEditGroup;

public class RESTUtil {

  public static final String UNSPECIFIED       = "<unspecified>"; //$NON-NLS-1$

  public static final String JAVAX_WS_RS       = "javax.ws.rs.";  //$NON-NLS-1$

  public static final String PRODUCES          = JAVAX_WS_RS+"Produces"; //$NON-NLS-1$

  public static final String CONSUMES          = JAVAX_WS_RS+"Consumes"; //$NON-NLS-1$

  public static final String PATH              = JAVAX_WS_RS+"Path"; //$NON-NLS-1$

  public static final String DEFAULT_VALUE     = JAVAX_WS_RS+"DefaultValue"; //$NON-NLS-1$

  public static final String SINGLETON         = "com.sun.jersey.spi.resource.Singleton"; //$NON-NLS-1$

  /**
   * After the static block this reads Entity, Context, MatrixParam, QueryParam, PathParam,
   * FormParam, CookieParam, HeaderParam.
   */
  public static final List<String>           PARAM_TYPES_LIST = new ArrayList<>();

  /**
   * Holds fully qualified names: the six javax.ws.rs.*Param annotations plus
   * javax.ws.rs.core.Context, but no entry for Entity.
   */
  private static final HashSet<String>       PARAM_TYPES_SET  = new HashSet<>();

  private static final HashSet<String>       PRIMITIVE_SET    = new HashSet<>();



  /**
   * Ends as UNSPECIFIED followed by the five verbs, while HTTP_METHOD_SET holds only the five
   * verbs with the javax.ws.rs. prefix.
   */
  public static final List<String>           HTTP_METHOD_LIST = new ArrayList<>();

  private static final HashSet<String>       HTTP_METHOD_SET  = new HashSet<>();

  public static final TextEditGroup          EDIT_GROUP       = null;
  static {
    PARAM_TYPES_LIST.add("MatrixParam");  //$NON-NLS-1$
    PARAM_TYPES_LIST.add("QueryParam");   //$NON-NLS-1$
    PARAM_TYPES_LIST.add("PathParam");    //$NON-NLS-1$
    PARAM_TYPES_LIST.add("FormParam");    //$NON-NLS-1$
    PARAM_TYPES_LIST.add("CookieParam");  //$NON-NLS-1$
    PARAM_TYPES_LIST.add("HeaderParam");  //$NON-NLS-1$
    // The set is filled before Entity and Context are inserted at the front, so neither gets a
    // javax.ws.rs. prefixed entry; Context is added under its core package instead.
    populateSet(PARAM_TYPES_LIST, PARAM_TYPES_SET);
    PARAM_TYPES_SET.add("javax.ws.rs.core.Context");  //$NON-NLS-1$
    PARAM_TYPES_LIST.add(0, "Entity");                //$NON-NLS-1$
    PARAM_TYPES_LIST.add(1, "Context");               //$NON-NLS-1$
    
    HTTP_METHOD_LIST.add("GET");          //$NON-NLS-1$
    HTTP_METHOD_LIST.add("POST");         //$NON-NLS-1$
    HTTP_METHOD_LIST.add("PUT");          //$NON-NLS-1$
    HTTP_METHOD_LIST.add("DELETE");       //$NON-NLS-1$
    HTTP_METHOD_LIST.add("HEAD");         //$NON-NLS-1$
    populateSet(HTTP_METHOD_LIST, HTTP_METHOD_SET);
    // Inserted after the set is filled, so the placeholder is shown in the list but never matches
    // an annotation.
    HTTP_METHOD_LIST.add(0, UNSPECIFIED);
    
    PRIMITIVE_SET.add("byte");  //$NON-NLS-1$
    PRIMITIVE_SET.add("short"); //$NON-NLS-1$
    PRIMITIVE_SET.add("int");   //$NON-NLS-1$
    PRIMITIVE_SET.add("long");  //$NON-NLS-1$
    PRIMITIVE_SET.add("float"); //$NON-NLS-1$
    PRIMITIVE_SET.add("double");//$NON-NLS-1$
    PRIMITIVE_SET.add("boolean");//$NON-NLS-1$
    PRIMITIVE_SET.add("char");  //$NON-NLS-1$
  }
  
  /**
   * Declared after the static block, so Java initializes it only once the list is complete, giving
   * index 0 Entity and index 1 Context.
   */
  public static final String[]               PARAM_TYPES      = PARAM_TYPES_LIST.toArray(new String[PARAM_TYPES_LIST.size()]);

  public static boolean isPrimitive (String name) {
    return PRIMITIVE_SET.contains(name);
  }
  
  private static void populateSet (List<String> list, Set<String> set) {
    Iterator<String> iterator = list.iterator();
    while (iterator.hasNext()) {
      String type = iterator.next();
      set.add(JAVAX_WS_RS+type);
    }
  }
  
  /**
   * Both "GET" (when it resolves) and "javax.ws.rs.GET" yield "GET"; a name outside the five verbs
   * yields null.
   */
  public static String getHTTPMethod (String input, IType type) {
    String fqn = getResolved(input, type);
    return HTTP_METHOD_SET.contains(fqn) ? getSimpleName(input) : null;
  }
  public static boolean isProduces (String input, IType type) {
    String fqn = getResolved(input, type);
    return PRODUCES.equals(fqn);
  }
  public static boolean isConsumes (String input, IType type) {
    String fqn = getResolved(input, type);
    return CONSUMES.equals(fqn);
  }
  public static boolean isPath (String input, IType type) {
    String fqn = getResolved(input, type);
    return PATH.equals(fqn);
  }
  public static boolean isDefaultValue (String input, IType type) {
    String fqn = getResolved(input, type);
    return DEFAULT_VALUE.equals(fqn);
  }
  
  public static String getParamType (String input, IType type) {
    String fqn = getResolved(input, type);
    return PARAM_TYPES_SET.contains(fqn) ? getSimpleName(input) : null;
  }
  
  public static boolean isSingleton (String input, IType type) {
    String fqn = getResolved(input, type);
    return SINGLETON.equals(fqn);
  }
  
  /**
   * A name containing a dot is taken as already qualified and returned unchanged; otherwise the
   * first match from resolveType is joined as package plus type, e.g. {"javax.ws.rs","Path"} gives
   * "javax.ws.rs.Path". With no match, a null result or a JavaModelException, the dotless input
   * comes back and so matches none of the qualified constants.
   */
  public static String getResolved (String input, IType type) {
    int idx = input.indexOf('.');
    if (idx != -1) {
      return input;
    }
    try {
      String[][] resolved = type.resolveType(input);
      if (resolved != null && resolved.length > 0) {
        // When resolveType reports several candidates, only the first is used.
        String[] fqn = resolved[0];
        return fqn[0] + "." + fqn[1]; //$NON-NLS-1$
      } else {
        return input;
      }
    } catch (JavaModelException e) {
      return input;
    }
  }

  public static String getSimpleName (String input) {
    int idx = input.lastIndexOf('.');
    return idx != -1 ? input.substring(idx+1) : input;
  }
  
  /**
   * Turns the placeholder combo entry back into an empty string and passes any other text through.
   */
  public static String getEmptyForUnspecified (ComboDialogField field) {
    String input = field.getText();
    return UNSPECIFIED.equals(input) ? "" : input; //$NON-NLS-1$
  }

  /**
   * paramType indexes PARAM_TYPES, and only index 1 (Context) gets the core subpackage: 1 gives
   * "javax.ws.rs.core.Context", 3 gives "javax.ws.rs.QueryParam". An index outside the array
   * throws ArrayIndexOutOfBoundsException.
   */
  public static String getImportForParamType (int paramType) {
    return "javax.ws.rs."+(paramType == 1 ? "core." : "")+PARAM_TYPES[paramType]; //$NON-NLS-1$ //$NON-NLS-1$

  }
}
