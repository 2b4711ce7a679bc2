/*
 * Declares a service host that maps WebFigureDescriptor to WebFigurePeer, with no added members.
 */
package com.mathworks.toolbox.javabuilder.webfigures;

import com.mathworks.toolbox.javabuilder.services.ServiceHost;

public interface WebFigureRenderer extends ServiceHost<WebFigureDescriptor, WebFigurePeer> {
}
