/*
 * Builds a Simple XML Persister whose Date values pass through a DateFormatTransformer using a
 * pattern with seconds and a numeric zone offset.
 */
package se.branenia.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;

public class PersistenceUtil {

    public static Persister createPersister() {

        // A fresh formatter on each call means persisters never share one SimpleDateFormat, which
        // is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");

        RegistryMatcher matcher = new RegistryMatcher();
        matcher.bind(Date.class, new DateFormatTransformer(sdf));
        return new Persister(matcher);

    }

}
