package com.torrovo.nxj.bpm.engine.scheduling;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*-----

Class:      SchedulingServlet

Description:
    SchedulingServlet is used to start up the timer manager when
    the servlet is initialized by the container.

----- */


public class SchedulingServlet extends HttpServlet {
    private static final Log log =
        LogFactory.getLog(SchedulingServlet.class);


    /**
     * Static, so one manager is shared by every instance of this servlet in the class loader. It
     * is assigned only inside init while holding threadManagerLock.
     */
    private static  SchedulingThreadManager threadManager = null;

    private static final Object threadManagerLock = new Object();


    /* --- Getters: Public --- */
    public static SchedulingThreadManager getThreadManager() {
        return threadManager;
    }


    /* --- Getters: End of Public --- */


    /*--------------------------------------------------
    init()

    Parameters:
    Description:
           Initialize the time manager thread.

    Return value:
           void
    --------------------------------------------------*/
    public void init(ServletConfig config) throws ServletException {
        // The lock makes a second init reuse the running manager instead of starting another one.
        synchronized (threadManagerLock ) {
            if ( threadManager != null ) {
                log.info("SchedulingThreadManager has already been started.");
                return;
             }

            SchedulingFactory factory = new SchedulingFactory() ;
            threadManager = factory.createThreadManager();
            log.info("Creating a new scheduling thread manager().....") ;
            // Null means SchedulingFactory could not load its module; the reason was logged there.
            if (threadManager == null) {
                throw new ServletException("Couldn't create thread manager");
            }
            threadManager.init();
            // A manager whose init failed is cleared before throwing. doPost then reports the
            // error, and a later init can try again.
            if (threadManager.failed()) {
                ServletException ex = new ServletException();
                ex.initCause(threadManager.getException());
                threadManager = null;
                throw ex;
            }
        }
    }

    /**
     * Destroys the shared manager, so other servlet instances lose it too.
     */
    public void destroy() {
        if ( threadManager != null ) {
            threadManager.destroy();
            threadManager = null ;
        }
    }

    /*--------------------------------------------------
    doGet()
    doPost()

    Parameters: (the same for both methods)
        request - Servlet request object, including information sent from
        the client
        response - Servlet Response object, including where to send the form.

    Description:
        Implementation of the "get" or "post" HTTP methods.  We don't
        do anything here since this servlet is not applicable for such
        methods.  We send a message indicating whether or not
        the thread manager was started.

    Return value:
        void
    --------------------------------------------------*/
    public void doGet (HttpServletRequest request,
                HttpServletResponse response)
    throws IOException, ServletException {
            doPost(request, response);
    }

    /**
     * Only reports whether a manager exists. GET requests are answered the same way.
     */
    public void doPost (HttpServletRequest request,
                HttpServletResponse response)
         throws IOException, ServletException {
            PrintWriter out = response.getWriter();
            response.setContentType("text/plain");
            if ( threadManager != null ) {
                 out.println("SchedulingThreadManager has been started in this servlet.");
            }
            else
                 out.println("There was an error starting SchedulingThreadManager.");
      }




}
