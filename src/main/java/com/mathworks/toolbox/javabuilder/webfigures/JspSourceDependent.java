/*
 * Declares an empty, package-private marker interface with no members.
 */
package com.mathworks.toolbox.javabuilder.webfigures;

interface JspSourceDependent {
}
