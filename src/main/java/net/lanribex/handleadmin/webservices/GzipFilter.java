/*
 * Picks a compression filter at construction by loading Jetty's GzipFilter through reflection.
 * init, destroy and doFilter forward to that instance when it exists, and otherwise do nothing
 * beyond passing the request along.
 */
package net.lanribex.handleadmin.webservices;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class GzipFilter implements Filter {

    /**
     * Null when the class is absent, so every lifecycle method checks it before forwarding.
     */
    private final Filter delegate;

    public GzipFilter() {
        try {
            Class<?> delegateClass;
            try {
                // Use Jetty's GzipFilter when it is on the classpath; otherwise requests pass through unchanged
                delegateClass = Class.forName("org.eclipse.jetty.servlets.GzipFilter");
            } catch (ClassNotFoundException e) {
                delegateClass = null;
            }
            if (delegateClass != null) {
                // Needs a public no-argument constructor.
                delegate = (Filter) delegateClass.getConstructor().newInstance();
            } else {
                delegate = null;
            }
        } catch (Exception e) {
            // A class that loads but cannot be built or cast fails construction rather than
            // silently dropping compression.
            throw new AssertionError(e);
        }
    }

    @Override
    public void init(FilterConfig config) throws ServletException {
        if (delegate != null) {
            delegate.init(config);
        }
    }

    @Override
    public void destroy() {
        if (delegate != null) {
            delegate.destroy();
        }
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
        if (delegate != null) {
            delegate.doFilter(req, resp, chain);
        } else {
            // Without a delegate the chain must still continue, or later filters and the servlet
            // would never run.
            chain.doFilter(req, resp);
        }
    }
}
