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
        panel.paint(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB).createGraphics());
        // The data span +-0.001 (with 10% margin) fills the 200 pixel height
        assertEquals(200 / (2 * 1.1 * 0.001), panel.scale, 200);
    }
}
