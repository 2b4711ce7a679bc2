package com.mathworks.toolbox.javabuilder.remoting;
