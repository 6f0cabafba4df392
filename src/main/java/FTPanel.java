/*
 * Draws amplitude spectra of the mount's RA and DEC rows and of the seismometer row as coloured
 * curves on a white image buffer, which paint then copies to the screen. Callers supply the sample
 * arrays, the index of the newest sample and the sample rates through the setters. Each drawGraph
 * call takes the newest power-of-two run of samples per series and transforms it with spectrum. It
 * then fits the x window from hZoom and hShift, scales y to the visible bins, plots each curve and
 * finds its local maxima. The peaks field is rebuilt on every draw and holds, per series, peak
 * positions in Hz or seconds, strongest first.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

//******************************************************************************
//  FTPanel
//
//  The Fourier spectrum of the RA, DEC and seismometer data
//******************************************************************************
class FTPanel extends Panel {

    /**
     * Seismometer rows; only row 1 is transformed, and only when the array has at least two rows.
     */
    public double [][] SV;
    /**
     * Mount rows picked by raIndex and decIndex; drawGraph scales RA as hours and DEC as degrees
     * into arcseconds.
     */
    public double [][] MV;
    /**
     * Index of the newest valid sample in SV[1], as mIndex is for the MV rows; spectrum reads up
     * to and including it.
     */
    public int sIndex = 0;
    public int mIndex = 0;
    public int raIndex = 2;
    public int decIndex = 3;
    public double SF = 1.0; // Seismometer samples per second
    public double MF = 1.0; // Mount samples per second
    public boolean isFrequency = true; // true: x axis in Hz, false: x axis in seconds
    public double hZoom = 1.0;
    public double hShift = 0.0; // Start of the shown part, as a fraction of the whole range
    public String modeText = "";
    public boolean isActive = false;
    public String [] seriesNames = { "RA", "DEC", "Seismic" };
    public Color [] seriesColors = { Color.red, Color.blue, new Color(0, 153, 0) };
    public double [][] peaks = new double [3][]; // Per series the x values of its peaks, strongest first

    /**
     * Drawing size in pixels, at least 1 each; drawGraph uses these, not the size of myimg.
     */
    public int width;
    public int height;
    /**
     * Buffer that paint draws into before copying it to the screen; paint does nothing while it is
     * null.
     */
    public BufferedImage myimg = null;

    public FTPanel ( int w, int h, Color c ) {
        super () ;
        setLayout(null);
        setSize(w, h);
        setForeground(c);
        setBackground(Color.gray);
        width = Math.max(1, w);
        height = Math.max(1, h);
        myimg = new BufferedImage (width, height, BufferedImage.TYPE_INT_RGB);
    }

    /**
     * Returns a fresh black image of the panel's size, not myimg, so drawing on it leaves the
     * panel's buffer untouched.
     */
    public BufferedImage getImage () {
        return new BufferedImage ( width, height, BufferedImage.TYPE_INT_RGB ) ;
    }
    public void setActive () { isActive = true ; }
    public void setInActive () { isActive = false ; }
    public boolean isActive () { return (isActive); }
    /**
     * Only width and height change; myimg keeps its size until setImage supplies another buffer.
     */
    public void setDimension (Dimension d ) {
        width = Math.max(1, d.width);
        height = Math.max(1, d.height);
    }
    /**
     * The image must be a BufferedImage, or the cast throws ClassCastException.
     */
    public void setImage (Image imgI) {
        myimg = (BufferedImage)imgI ;
        repaint();
    }
    /**
     * Stored upper-cased and drawn as a large pale title behind the curves.
     */
    public void setModeText (String a) { modeText = a.toUpperCase(); }
    public void setSData (double [][] d ) { SV = d ; }
    public void setSVIndex ( int a ) { sIndex = a; }
    public void setMData (double [][] d ) { MV = d ; }
    public void setMVIndex ( int a ) { mIndex = a; }
    public void setRAIndex ( int a ) { raIndex = a; }
    public void setDECIndex ( int a ) { decIndex = a; }
    public void setSeismometerFrequency ( double a ) { SF = a; }
    public void setMountFrequency ( double a ) { MF = a; }
    public void setType ( boolean frequency ) { isFrequency = frequency; }

    /**
     * +1 zooms in, -1 zooms out, 0 shows the whole range again.
     */
    public void adjustHScale ( double a ) {
        if (a == 0) {
            hZoom = 1.0;
            hShift = 0.0;
        } else {
            // Each step doubles or halves the zoom, never below 1. The shiftHScale(0) call then
            // clamps hShift to the new limit: zooming out from 4x to 2x with hShift 0.75 brings it
            // down to 0.5.
            hZoom = Math.max(1.0, a > 0 ? hZoom * 2.0 : hZoom / 2.0);
        }
        shiftHScale(0.0);
    }
    /**
     * Moves the shown part by half its width: -1 to the left, +1 to the right.
     */
    public void shiftHScale ( double a ) {
        // hShift stays between 0 and 1 - 1/hZoom, so the window never runs past the end of the
        // range; one step moves it by half a window, at 4x by 0.125.
        hShift = Math.max(0.0, Math.min(1.0 - 1.0 / hZoom, hShift + a * 0.5 / hZoom));
    }

    /**
     * Amplitude spectrum of the newest power-of-two samples of data[0..index], mean removed and
     * multiplied by factor. Element k is the amplitude at k * rate / N Hz; null for too few samples.
     */
    public double [] spectrum (double [] data, int index, double factor) {
        if (data == null) return null;
        // Usable samples: at most index + 1, capped by the array length.
        int count = Math.min(index + 1, data.length);
        if (count < 8) return null;
        // Largest power of two not above count, as the FFT needs; with 600 samples n is 512 and
        // samples 88 to 599 are used.
        int n = Integer.highestOneBit(count);
        double [] values = new double [n];
        double mean = 0;
        for (int i = 0; i < n; i++) {
            values[i] = data[count - n + i] * factor;
            // The mean is removed so the zero-frequency bin does not swamp the curve; amplitude[0]
            // stays 0 and drawGraph starts at bin 1.
            mean += values[i] / n;
        }
        for (int i = 0; i < n; i++) values[i] -= mean;
        Complex [] transformed = new FastFourierTransformer(DftNormalization.STANDARD).transform(values, TransformType.FORWARD);
        double [] amplitude = new double [n / 2 + 1];
        // Twice the magnitude over n gives the sine amplitude, so a sine of amplitude 11.25 lying
        // exactly on a bin reads about 11.25.
        for (int k = 1; k <= n / 2; k++) amplitude[k] = 2.0 * transformed[k].abs() / n;
        return amplitude;
    }

    /**
     * x value of bin k of an n-bin (n = N/2 + 1) spectrum at the given rate: Hz or seconds.
     */
    public double xValue (int k, int n, double rate) {
        // n - 1 equals N/2, so 2(n - 1) recovers the transform length N; with N 512 at 4 samples
        // per second, bin 1 is 1/128 Hz, a 128 s period. Bin 0 would give an infinite period, so
        // callers start at 1.
        double f = k * rate / (2.0 * (n - 1));
        return isFrequency ? f : 1.0 / f;
    }

    //**************************************************************************
    // Draw graph to an image buffer or a real GUI image
    //**************************************************************************
    public void drawGraph (Graphics2D gr) {
        gr.setColor( Color.white ) ;
        gr.fillRect( 0, 0, width, height ) ;
        gr.setColor( Color.black ) ;
        gr.drawRect( 0, 0, width - 1, height - 1 ) ;
        Font currentFont = gr.getFont();
        // The title scales with the panel height, at least 12 points, and is centred from its
        // string bounds, whose getY is negative above the baseline.
        Font titleFont = currentFont.deriveFont(Font.BOLD, Math.max(12.0f, height / 4.0f));
        Rectangle2D bounds = titleFont.getStringBounds(modeText, gr.getFontRenderContext());
        gr.setFont(titleFont);
        gr.setColor( new Color (240,240,240)) ;
        gr.drawString(modeText, (int) ((width - bounds.getWidth()) / 2), (int) ((height - bounds.getHeight()) / 2 - bounds.getY()));
        gr.setFont(currentFont);

        double [][] spectra = new double [3][];
        // Reset on every draw, so a series without enough samples keeps a null entry, and a draw
        // that returns early leaves all three null.
        peaks = new double [3][];
        double [] rates = { MF, MF, SF };
        if (MV != null) {
            spectra[0] = spectrum(MV[raIndex], mIndex, 15.0 * 3600.0); // RA hours to arcseconds
            spectra[1] = spectrum(MV[decIndex], mIndex, 3600.0);       // DEC degrees to arcseconds
        }
        if (SV != null && SV.length > 1) spectra[2] = spectrum(SV[1], sIndex, 1.0);

        // The whole x range covers every bin of every series, then zoom and shift select a part
        double xMax = 0;
        for (int s = 0; s < 3; s++) {
            if (spectra[s] == null) continue;
            int n = spectra[s].length;
            // In Hz the top of the range is the highest bin, half the rate; in seconds it is bin
            // 1, the longest period. At 4 samples per second with N 512 that is 2 Hz or 128 s.
            xMax = Math.max(xMax, isFrequency ? xValue(n - 1, n, rates[s]) : xValue(1, n, rates[s]));
        }
        // Nothing to show: axes, curves and legends are all skipped.
        if (xMax <= 0) return;
        double xFrom = xMax * hShift;
        // At zoom 4 and hShift 0.25 on a 128 s range, the window runs from 32 s to 64 s.
        double xTo = xFrom + xMax / hZoom;
        // The lowest 16 pixels hold the tick labels, and the top 16 stay free above the tallest
        // point.
        int bottom = height - 16;
        double yMax = 0;
        for (int s = 0; s < 3; s++) {
            if (spectra[s] == null) continue;
            for (int k = 1; k < spectra[s].length; k++) {
                double x = xValue(k, spectra[s].length, rates[s]);
                if (x >= xFrom && x <= xTo) yMax = Math.max(yMax, spectra[s][k]);
            }
        }
        // With no visible bin above zero the scale falls back to 1, avoiding a division by zero.
        if (yMax <= 0) yMax = 1;

        // Axis labels
        gr.setColor( new Color ( 100, 100, 100 ) ) ;
        String unit = isFrequency ? " Hz" : " s";
        for (int i = 0; i <= 4; i++) {
            int x = (int) (i * (width - 1) / 4.0);
            gr.drawLine(x, bottom, x, bottom + 3);
            // Five evenly spaced ticks; commas become points for locales with a decimal comma, and
            // only the last label carries the unit.
            String label = String.format("%.3f", xFrom + i * (xTo - xFrom) / 4.0).replace(",", ".") + (i == 4 ? unit : "");
            int w = gr.getFontMetrics().stringWidth(label);
            // Labels are clamped to stay 2 pixels inside both edges.
            gr.drawString(label, Math.max(2, Math.min(width - w - 2, x - w / 2)), height - 3);
        }
        gr.drawLine(0, bottom, width, bottom);
        gr.drawString(String.format("%.3f''", yMax).replace(",", "."), 2, 12);

        // Spectra and legend
        int legendY = 12;
        for (int s = 0; s < 3; s++) {
            if (spectra[s] == null) continue;
            double [] a = spectra[s];
            int n = a.length;
            gr.setColor(seriesColors[s]);
            int lastX = -1, lastY = -1;
            for (int k = 1; k < n; k++) {
                double x = xValue(k, n, rates[s]);
                // Leaving the window breaks the polyline, so no segment joins points across the
                // gap.
                if (x < xFrom || x > xTo) { lastX = -1; continue; }
                int px = (int) ((x - xFrom) / (xTo - xFrom) * (width - 1));
                // yMax maps to y = 16 and zero to bottom.
                int py = (int) (bottom - a[k] / yMax * (bottom - 16));
                if (lastX >= 0) gr.drawLine(lastX, lastY, px, py);
                else gr.drawLine(px, py, px, py);
                lastX = px;
                lastY = py;
            }
            // Peaks: local maxima, strongest first
            Integer [] bins = new Integer [n];
            int found = 0;
            for (int k = 1; k < n; k++) {
                // A peak is strictly above its left neighbour and not below its right one, so a
                // flat top counts once, at its first bin, and the last bin only needs to rise. Bin
                // 1 is compared with the zeroed bin 0. Peaks come from the whole spectrum, not
                // just the visible window.
                if (a[k] > a[k - 1] && (k == n - 1 || a[k] >= a[k + 1])) bins[found++] = k;
            }
            // Boxed Integers allow a comparator; sorting the first found bins by falling amplitude
            // puts the strongest peak first.
            Arrays.sort(bins, 0, found, (p, q) -> Double.compare(a[q], a[p]));
            peaks[s] = new double [found];
            for (int i = 0; i < found; i++) peaks[s][i] = xValue(bins[i], n, rates[s]);
            // The legend quotes the strongest peak's position and amplitude; RA and DEC amplitudes
            // get the arcsecond mark, the seismic one does not.
            String legend = seriesNames[s] + (found > 0 ? ": peak " + String.format("%.3f", peaks[s][0]).replace(",", ".") + unit
                    + " (" + String.format("%.3f", a[bins[0]]).replace(",", ".") + (s < 2 ? "'')" : ")") : "");
            gr.drawString(legend, width - gr.getFontMetrics().stringWidth(legend) - 4, legendY);
            // Legends stack 13 pixels apart at the top right.
            legendY += 13;
        }
    }

    //**************************************************************************
    // Display on the screen
    //**************************************************************************
    public void paint ( Graphics gr ) {
        if(  myimg != null  ) {
            // Drawing goes into myimg before the copy, so a null Graphics still refreshes the
            // buffer and peaks.
            Graphics2D gi = (Graphics2D)myimg.getGraphics();
            drawGraph ( gi ) ;
            gi.dispose();
            if ( gr != null ) gr.drawImage(myimg ,  0 , 0 , this) ;
        }
    }

    /**
     * Replaces the AWT default, which clears the background first, with a direct paint from the
     * buffer.
     */
    public void update (Graphics g) {
        paint(g);
    }
}  // End of class FTPanel
