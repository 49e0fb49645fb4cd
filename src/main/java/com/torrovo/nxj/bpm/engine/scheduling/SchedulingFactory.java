/*
 * Loads the scheduling module class named by the "scheduling.module" property in
 * TimerService.properties through reflection, then hands out the thread manager and request
 * handler that module creates. The constructor logs the reason and leaves the module unset if the
 * property is absent, the class cannot be found or it cannot be instantiated. When the module is
 * unset, createThreadManager returns null, and callers treat that as a startup failure.
 */
package com.torrovo.nxj.bpm.engine.scheduling;

import com.torrovo.nxj.bpm.engine.BPMProperties;
import com.torrovo.nxj.bpm.i18n.EngineMsg;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SchedulingFactory {
    /* ----- Logging ----- */
    private static Log log =
        LogFactory.getLog(SchedulingFactory.class);

    /**
     * Stays null when any step of the constructor fails. Otherwise it holds an instance of the
     * configured class, created through its no-argument constructor and cast to SchedulingModule.
     */
    protected SchedulingModule module;

    public SchedulingFactory() {
        Properties props =
            BPMProperties.getProperties("TimerService.properties");
        String moduleName = props.getProperty("scheduling.module");
        if (moduleName == null) {
            log.error(EngineMsg.getMessage("error_schedulingModuleConfig_txt"));
            return;
        }
        Class objClass = null;
        Object obj = null;
        try {
            // The name must be fully qualified, because Class.forName resolves it with this
            // class's loader.
            objClass = Class.forName(moduleName);
        } catch (ClassNotFoundException e) {
            log.error(EngineMsg.getMessage("error_missingSchedulingModule_fmt", new Object[] { moduleName }));
            return;
        }
        try {
            obj = objClass.newInstance();
        } catch (IllegalAccessException e) {
            log.error(EngineMsg.getMessage("error_schedulingModule_missingConstructor_fmt", new Object[] { moduleName }), e);
            return;
        } catch (InstantiationException e) {
            log.error(EngineMsg.getMessage("error_schedulingModule_failedConstructor_fmt", new Object[] { moduleName }), e);
            return;
        }
        if (obj == null) {
            log.error(EngineMsg.getMessage("error_schedulingModule_nullFromConstructor_fmt",
                    new Object[] { moduleName }));
            return;
        }
        module = (SchedulingModule) obj;
    }

    public SchedulingThreadManager createThreadManager() {
        if (module == null) {
            return null;  // the constructor has logged why
        }
        // Each call delegates to the module, so every call yields whatever instance the module's
        // factory method returns.
        return module.createThreadManager();
    }

    public SchedulingRequestHandler createRequestHandler() {
        return module.createRequestHandler();
    }
}
