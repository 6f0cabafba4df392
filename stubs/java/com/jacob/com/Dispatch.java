// Stand-in for JACOB's com.jacob.com.Dispatch and, behind it, the ASCOM platform on Windows:
// ASCOM.Utilities.Util, ASCOM.Utilities.Chooser and one telescope driver, ASCOM.StandIn.Telescope,
// that answers from its own state and the clock. Unknown ProgIDs and properties throw
// ComFailException, as COM would.
package com.jacob.com;

import java.util.HashMap;
import java.util.Map;

public class Dispatch {
    public static final String TELESCOPE = "ASCOM.StandIn.Telescope";

    protected final String progId;
    protected final Map<String, Object> properties = new HashMap<>();

    public Dispatch(String progId) {
        this.progId = progId;
        if (progId.equals("ASCOM.Utilities.Util")) {
            properties.put("PlatformVersion", "6.6");
        } else if (progId.equals("ASCOM.Utilities.Chooser")) {
            properties.put("DeviceType", "");
        } else if (progId.equals(TELESCOPE)) {
            Object[] initial = { "Connected", false, "Tracking", true, "Slewing", false, "AtPark", false,
                    "Name", "ASCOM stand-in telescope", "DriverVersion", "1.0", "SiteLatitude", 52.0,
                    "SiteLongitude", 5.0, "SiteElevation", 10.0, "TargetRightAscension", 5.5,
                    "TargetDeclination", 22.0, "SideOfPier", 0, "DoesRefraction", false, "RightAscensionRate", 0.0,
                    "UTCDate", null, "RightAscension", null, "Declination", null, "Altitude", null, "Azimuth", null };
            for (int i = 0; i < initial.length; i += 2) properties.put((String) initial[i], initial[i + 1]);
        } else {
            throw new ComFailException("Can't get object clsid from progid " + progId);
        }
    }

    public static Variant call(Dispatch dispatch, String name, Object... arguments) {
        // Choose returns the telescope ProgID at once, while ASCOM's Chooser opens a dialog for
        // the user to pick a driver.
        if (name.equals("Choose") && dispatch.progId.equals("ASCOM.Utilities.Chooser")) {
            return new Variant(TELESCOPE);
        }
        if (!dispatch.properties.containsKey(name) || (dispatch.progId.equals(TELESCOPE)
                && !name.equals("Connected") && !Boolean.TRUE.equals(dispatch.properties.get("Connected")))) {
            throw new ComFailException("Invoke of: " + name + " failed");
        }
        double seconds = System.currentTimeMillis() / 1000.0;
        switch (name) {
            case "UTCDate":
                return new Variant(seconds / 86400.0 + 25569.0, Variant.VariantDate);
            // Position properties come from the clock with a fixed wobble and ignore Tracking, the
            // target and any slew, unlike a real driver.
            case "RightAscension": // Tracked position 05:30:00, +22:00:00 with a small wobble
                return new Variant(5.5 + 0.0002 * Math.sin(seconds / 10.0));
            case "Declination":
                return new Variant(22.0 + 0.0008 * Math.sin(seconds / 7.0));
            case "Altitude":
                return new Variant(45.0 + 0.01 * Math.sin(seconds / 10.0));
            case "Azimuth":
                return new Variant(180.0 + 0.01 * Math.sin(seconds / 10.0));
            default:
                return new Variant(dispatch.properties.get(name));
        }
    }

    public static void put(Dispatch dispatch, String name, Object value) {
        if (!dispatch.properties.containsKey(name)) throw new ComFailException("Invoke of: " + name + " failed");
        dispatch.properties.put(name, value);
    }
}
