/*
 * Runs simmount with the RA/DEC tolerance preference set to 9 and waits up to a minute for two RA
 * returns into tolerance. It then walks the log's RA exceed and return messages in order, checking
 * that they alternate and start with an exceed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

public class ToleranceTest {

    @Test
    public void excursionsBeyondTheToleranceAreLoggedOnceAndTheirReturn() throws Exception {
        Running r = Running.start("[Tolerance RA/DEC mode]\n9\n", "simmount"); // 10''
        try {
            Running.waitFor(60000, () -> Running.count(Running.logs(".log"), "Right ascension VALUE back within tolerance level.") >= 2);
        } finally {
            r.stop();
        }
        // Each excursion of the RA wobble (1.25 s) beyond 10'' is logged once, then its return
        Matcher m = Pattern.compile("VALUE EXCEEDED (upper|lower) tolerance level: Right ascension|Right ascension VALUE back within").matcher(Running.logs(".log"));
        boolean exceeded = false;
        int excursions = 0;
        while (m.find()) {
            // Each message must be the opposite of the one before; exceed, back, exceed, back
            // gives excursions 2.
            assertEquals(!exceeded, m.group().startsWith("VALUE EXCEEDED"));
            exceeded = !exceeded;
            if (exceeded) excursions++;
        }
        assertTrue(excursions >= 2);
    }
}
