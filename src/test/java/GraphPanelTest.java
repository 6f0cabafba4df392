import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import org.junit.Test;

public class GraphPanelTest {

    @Test
    public void dataRangeSetsTheScaleWithoutAxialSpeed() {
        GraphPanel panel = new GraphPanel(400, 200, Color.yellow);
        double[][] data = new double[12][2001];
        for (int i = 0; i < 100; i++) data[1][i] = 10.0 + 0.001 * Math.sin(i / 5.0);
        double[] references = new double[12];
        references[1] = 10.0;
        panel.setYData(data);
        panel.setReference(references, 0);
        panel.setYVIndex(100);
        panel.setVScale(0); // Data (median centred)
        panel.setActive();
        BufferedImage screen = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        panel.update(screen.createGraphics()); // As AWT repaints the panel
        // The data span +-0.001 (with 10% margin) fills the 200 pixel height
        assertEquals(200 / (2 * 1.1 * 0.001), panel.scale, 200);
        assertEquals(Color.white.getRGB(), screen.getRGB(200, 5));
    }

    @Test
    public void deltaTimeToleranceLinesLieAroundZero() {
        GraphPanel panel = new GraphPanel(400, 200, Color.yellow);
        panel.setDeltaTime();
        panel.setYData(new double[12][2001]);
        panel.setSData(new double[5][2001]);
        panel.setReference(new double[12], 0);
        panel.setSeismometerOffset(1000); // Mean mount loop time
        panel.setSeismometerRange(2000);
        panel.setToleranceSeismometer(10);
        panel.setActive();
        BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
        panel.paint(image.createGraphics());
        panel.paint(image.createGraphics()); // The second drawing has the first one's scale
        // +-10% of 2000 ms is 200 ms, 10 pixels either side of the middle
        assertEquals(new Color(0, 153, 0).getRGB(), image.getRGB(390, 90));
        assertEquals(new Color(0, 153, 0).getRGB(), image.getRGB(390, 110));
    }

    @Test
    public void formatHMSGivesHoursMinutesAndSeconds() {
        GraphPanel panel = new GraphPanel(400, 200, Color.yellow);
        assertEquals("01:30:00.00", panel.formatHMS(1.5));
        assertEquals("-12:55:42.00", panel.formatHMS(-(12 + 55 / 60.0 + 42 / 3600.0)));
        assertEquals("02:00:00.00", panel.formatHMS(2 + 1e-12)); // A minute part too small for plain text
    }
}
