package se.branenia.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.simpleframework.xml.transform.Transform;

/**
 * Reads and writes every Date in the XML database with the given format.
 */
public class DateFormatTransformer implements Transform<Date> {

    private final SimpleDateFormat dateFormat;

    public DateFormatTransformer(SimpleDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    @Override
    public Date read(String value) throws Exception {
        return dateFormat.parse(value);
    }

    @Override
    public String write(Date value) throws Exception {
        return dateFormat.format(value);
    }
}
