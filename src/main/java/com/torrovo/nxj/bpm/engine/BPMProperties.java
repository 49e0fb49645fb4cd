package com.torrovo.nxj.bpm.engine;

import com.torrovo.nxj.bpm.i18n.EngineMsg;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*-----

Class:      BPMProperties

Description:
    Loads the engine's properties files from the classpath.  Each file is
    read once and the same Properties are handed to every caller.

----- */


public class BPMProperties {
    /* ----- Logging ----- */
    private static Log log =
        LogFactory.getLog(BPMProperties.class);

    private static Map loaded = new HashMap();


    /*-----
        Return the properties of the named file, or null when it can't be read.
    ----- */
    public static synchronized Properties getProperties(String fileName) {
        Properties props = (Properties) loaded.get(fileName);
        if (props != null) {
            return props;
        }
        InputStream in = BPMProperties.class.getClassLoader().getResourceAsStream(fileName);
        if (in == null) {
            log.error(EngineMsg.getMessage("error_propertiesNotFound_fmt", new Object[] { fileName }));
            return null;
        }
        props = new Properties();
        try {
            props.load(in);
            in.close();
        } catch (IOException e) {
            log.error(EngineMsg.getMessage("error_propertiesNotFound_fmt", new Object[] { fileName }), e);
            return null;
        }
        loaded.put(fileName, props);
        return props;
    }
}
