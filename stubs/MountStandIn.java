// Stand-in for the telescope mount (a 10Micron-type LX200 mount on TCP/IP), which this machine
// lacks. Run: java stubs/MountStandIn.java [port]   (3492 by default; listens on 127.0.0.1)
// It answers the LX200 commands of MountMonitor's m_MountCommandSet from its own state and the
// clock. A number typed on its standard input sets the status that :Gstat# answers
// (0 tracking, 5 parked, 6 slewing, ...).

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.time.OffsetDateTime;

public class MountStandIn {
    static volatile int status = 0;
    static int trackingRecord = 0;
    static final double RA = 5.5, DEC = 22.0; // Target: 05:30:00, +22:00:00
    static final String[] TRACKING_RECORDS = {
        "Follow object,bool,,0,0,Off,On",
        "Tracking correction,float,%,0.000,0.000",
        "Tracking speed,int,,0,0,Sidereal,Lunar,Solar" };

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3492;
        ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
        System.out.println("Mount stand-in listening on 127.0.0.1:" + port);
        Thread listener = new Thread(() -> {
            while (true) {
                try (Socket client = server.accept()) {
                    serve(client);
                } catch (Exception e) {
                    System.out.println("Connection ended: " + e.getMessage());
                }
            }
        });
        listener.setDaemon(true);
        listener.start();
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null) {
            try {
                status = Integer.parseInt(line.trim());
                System.out.println("Status set to " + status);
            } catch (NumberFormatException e) {
                System.out.println("Type a status number, e.g. 0 tracking, 5 parked, 6 slewing");
            }
        }
        Thread.sleep(Long.MAX_VALUE); // Standard input closed: keep serving
    }

    static void serve(Socket client) throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
        OutputStream out = client.getOutputStream();
        String line;
        while ((line = in.readLine()) != null) {
            String command = line.trim();
            if (command.startsWith("#")) command = command.substring(1);
            String answer = answer(command);
            if (answer != null) {
                out.write(answer.getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
        }
    }

    /** The answer as the mount sends it: text ending in '#', one character, or null for none. */
    static String answer(String command) {
        double t = System.currentTimeMillis() / 1000.0;
        switch (command) {
            case ":Gstat#": return status + "#";
            case ":GL#": return sexagesimal(LocalTime.now().toNanoOfDay() / 3.6e12, false) + "#";
            case ":GG#": { // Hours to add to local time to get UTC
                int minutes = -OffsetDateTime.now().getOffset().getTotalSeconds() / 60;
                return String.format("%s%02d:%02d#", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
            }
            // RA and Dec wobble on the clock around fixed coordinates and never follow a slew or
            // the typed status, whereas a real mount reports where it points.
            case ":GR#": return sexagesimal(RA + 0.5 / 3600.0 * Math.sin(t / 10.0), false) + "#";
            case ":GD#": return sexagesimal(DEC + 3.0 / 3600.0 * Math.sin(t / 7.0), true) + "#";
            case ":Gr#": return sexagesimal(RA, false) + "#";
            case ":Gd#": return sexagesimal(DEC, true) + "#";
            case ":GaXa#": return String.format("%+.4f#", 82.5 + 0.002 * Math.sin(t / 10.0)).replace(',', '.');
            case ":GaXb#": return String.format("%+.4f#", 68.0 + 0.001 * Math.sin(t / 7.0)).replace(',', '.');
            case ":getain#": return "0.0000,0.0000,0.0,0.0000,0.0000,0.0000,0.0000,00,0.0#";
            case ":GVP#": return "10micron GM1000HPS#";
            case ":GVN#": return "3.1.2#";
            case ":GETID#": return "MOUNTSTANDIN0001#";
            // Altitude, azimuth, pier side, site and temperature answers are fixed, whatever the
            // position above, unlike a real mount, which reports its current values.
            case ":GZ#": return "135:00:00.0#";
            case ":GA#": return "+45:00:00.0#";
            case ":pS#": return "East#";
            case ":Gt#": return "+52:00:00.0#";
            case ":Gg#": return "-005:00:00.0#";
            case ":Gev#": return "10.0#";
            case ":GREF#": return "1";  // Refraction correction enabled
            case ":WSG#": return "2#";  // Refraction continuously updating
            case ":gtg#": return "1#";  // GPS clock synchronising
            case ":Gdat#": return "0";  // Dual tracking disabled
            case ":GT#": return "60.1643#";
            case ":PRclr#": trackingRecord = 0; return null;
            case ":PRlist#": return (trackingRecord < TRACKING_RECORDS.length ? TRACKING_RECORDS[trackingRecord++] : "c") + "#";
            case ":U2#": return null;
            default: return "#";
        }
    }

    /** HH:MM:SS.SS, or sDD:MM:SS.SS with a sign. */
    static String sexagesimal(double value, boolean signed) {
        double a = Math.abs(value);
        int whole = (int) a;
        int minutes = (int) ((a - whole) * 60);
        double seconds = ((a - whole) * 60 - minutes) * 60;
        String text = String.format("%02d:%02d:%05.2f", whole, minutes, seconds).replace(',', '.');
        return signed ? (value < 0 ? "-" : "+") + text : text;
    }
}
