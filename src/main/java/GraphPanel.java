/*
 * Renders a time-series graph into an off-screen image and copies that image onto an AWT panel.
 * Callers push arrays and settings through the setter methods, call setActive to leave the empty
 * state, and then repaint. paint hands the image's graphics to drawGraph, which clears the image
 * and draws a centred title. Once the panel is active, drawGraph also draws one of three layouts
 * chosen by the flags: a seismometer trace, a set of delta-time lines, or a coordinate trace with
 * min/max, tolerance and running standard deviation lines and an optional mount axis speed
 * overlay. The data arrays are read up to the shared sample counts yIndex and sIndex, so those
 * counts must stay inside the arrays' lengths. The scale and average fields are recomputed on each
 * draw and read by the convert methods.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

//******************************************************************************
//  GraphPanel
//
//  Just the graph drawing portion of the view
//******************************************************************************
class GraphPanel extends Panel {

    /**
     * Number of data rows per two-dimensional array; the constructor sets 12 and sizes the row
     * arrays and per-set arrays with it.
     */
    public int arraySize;
    /**
     * Main samples: row DS is the plotted coordinate and row TD holds sample times, which are
     * formatted with formatHMS for the vertical grid labels. Columns run up to yIndex inclusive,
     * so each row needs yIndex+1 entries.
     */
    public double [][] YV;
    /**
     * Secondary samples: in seismic mode row 0 holds times compared against YV[TD] and row 1 holds
     * values; in delta-time mode rows 1 to 4 are the plotted lines.
     */
    public double [][] SV;
    /**
     * Running standard deviation per data set, multiplied by 3600 and drawn in blue against the
     * scale derived from MSD.
     */
    public double [][] mountStatData;
    /**
     * Axis rows addressed relative to axialSpeedDataSet: the row itself, the row two above as
     * instantaneous speed and, for displacement, the row four below as time steps.
     */
    public double [][] mountAxisSpeedData;
    public double [][] mountAxisData; // [0] - instantaneous axial speed, [1] - running average speed, [2] - axial speed or axial displacement
    /**
     * Seismometer standard deviation, drawn in blue from the bottom edge and magnified ten times.
     */
    public double [] SStD;
    /**
     * Per-set maximum of the running standard deviation; it fixes the full height of the standard
     * deviation scale and draws the dashed maximum line.
     */
    public double [] MSD;
    /**
     * Per-set extreme values; they draw the dashed min/max lines, and vScale 3 uses them for the
     * vertical range.
     */
    public double [] MaxYV;
    public double [] MinYV;
    public int PF; // Poll frequency
    /**
     * Also printed as the average loop time in delta-time mode, where rows 2 and 3 are centred on
     * it.
     */
    public int SO; // Offset
    public int SR; // Range
    /**
     * Row of YV (and index into MSD, MaxYV, MinYV, theReferences) that is plotted.
     */
    public int DS;
    /**
     * Row of YV holding the sample times; defaults to 8.
     */
    public int TD;
    public double DTS; // Slope in milliseconds per hour
    public double PCTS; // Slope in milliseconds per hour
    /**
     * When non-zero in delta-time mode, SR is lowered to this value before drawing.
     */
    public int STSL; // Seismometer and time scale limit
    public boolean SNTS; // Show NIST time server data
    public boolean showMountAxisSpeed; // Show RA or Dec speed
    public int axialSpeedDataSet;
    public int mountAxisSpeedDataStartIdx; // First index of the axis data to draw
    public boolean showAxialSpeedAsDisplacement; // Convert speed into displacement
    /**
     * Horizontal pixels per sample; x of sample i is i*hScale.
     */
    public int hScale ;
    /**
     * Vertical range rule: 1 fits the tolerance band, 2 the union of data and tolerance, 3 the
     * stored MaxYV/MinYV; any other value keeps the data span.
     */
    public int vScale ;
    /**
     * Pixels per unit for the seismometer and delta-time converters, set to height/(2*SR) when
     * those traces are drawn.
     */
    public double seismicScale;
    /**
     * Tolerance in seconds as drawn, derived from toleranceRDorg at each draw.
     */
    public double toleranceRD ;
    public double toleranceRDorg ;
    /**
     * Tolerance as a percentage of SR for the seismometer and delta-time bands.
     */
    public double toleranceS ;
    /**
     * Set by setModeText when the title contains "ASCENSION"; switches units to seconds of time
     * and the trace colour to magenta.
     */
    public boolean isRAMode;
    public boolean useAsHATolerance;
    /**
     * Declination in degrees, used to widen RA tolerances and to give the SPH value of the axial
     * displacement.
     */
    public double decValueForConversion;
    public int RRL; // Running range length
    /**
     * Length used to shift the running-average speed curve left by half of it; fixed at 6 by the
     * constructor.
     */
    public int RRRL; // Running running range length
    public boolean adjustGraphsForRunningRangeLength;
    /**
     * Reference value per data set; the entry for DS becomes the vertical centre of the main
     * trace.
     */
    public double [] theReferences;
    /**
     * Zero labels lines relative to a median; any other value labels them against a target shown
     * as HMS.
     */
    public  int theReferenceType;
    /**
     * Upper-cased title text drawn centred behind the graph.
     */
    public String modeText;
    public double instrumentHeight;

    /**
     * Count of main samples; several loops run to it inclusively, others exclusively.
     */
    public int yIndex = 0 ;
    /**
     * Count of seismometer samples read from SV and SStD.
     */
    public int sIndex = 0 ;
    public String port = "000.000.000.000:0000" ;

    /**
     * Drawing size used by every coordinate calculation, kept separate from the panel's own size.
     */
    public int width = this.getSize().width ;
    public int height = this.getSize().height ;

    /**
     * Pixels per data unit for the main trace, so the chosen range max1..max2 fills the height.
     */
    double scale;
    /**
     * Pixels per unit for the axial displacement/speed curve and for the raw and running speed
     * curves.
     */
    double MASDscale, RMASDscale;
    /**
     * Centres for the main trace and the two speed overlays.
     */
    double average, MASDaverage, RMASDaverage;

    public boolean isActive = false;
    /**
     * While true, drawGraph paints only the background, border and title.
     */
    public boolean stayEmpty = true;
    public boolean isSeismic = false;
    public boolean isDeltaTime = false;
    /**
     * Pixel offset that puts a label below its line near the top edge and above it elsewhere.
     */
    double yCorrection;

    /**
     * Off-screen image that drawGraph renders into and paint copies to the screen.
     */
    public BufferedImage myimg = null;
    public Graphics2D g2d = null ;
    public Font currentFont;
    public Font newFont;
    public int currentFontSize;
    public int newFontSize;
    /**
     * Colour of the main trace, or of the current delta-time line.
     */
    public Color graphColor;
    /**
     * Title font size relative to width: a 12-point base font on a 670-pixel width gives
     * 12*2*3/670*670 = 72 points.
     */
    public double titleRatio = 3.0 / 670.0;
    /**
     * Recomputed from RRL as its digit count before each active draw.
     */
    public int significance = 2; // Fraction digits for the axial speed labels
    /**
     * Number of samples a derived curve is shifted left to line up with the raw data.
     */
    public int xOffsetForRunningRangeLength;


    /**
     * Returns the current main sample count.
     */
    public int getIdx () {
        return yIndex;
    }

    /**
     * Returns a new blank RGB image of the drawing size, not the image held in myimg.
     */
    public BufferedImage getImage () {
        return new BufferedImage ( width, height, BufferedImage.TYPE_INT_RGB ) ;
    }
    /**
     * Reports a fixed 10x10 preferred size; the drawing size comes from width and height instead.
     */
    public Dimension getPreferredSize () { return new Dimension (10 , 10) ;}

    /**
     * Enables data drawing from the next paint on.
     */
    public void setActive () {
        stayEmpty = false ;
        isActive = true ;
    }
    public void setAdjustGraphsForRunningRangeLength(boolean adjustGraphsForRunningRangeLength) {
        this.adjustGraphsForRunningRangeLength = adjustGraphsForRunningRangeLength;
    }
    /**
     * Degrees; read at each draw for the RA tolerance conversion and SPH labels.
     */
    public void setDeclination ( double a ) {
        decValueForConversion = a ;
    }

    public void setDeltaTime () {
        isDeltaTime = true ;
    }
    public void setDeltaTimeSlope ( double a ) {
        DTS = a ;
    }

    /**
     * Clamps both sides to at least one pixel. The panel size and myimg are left unchanged, so the
     * graph can be drawn larger or smaller than the image that holds it.
     */
    public void setDimension (Dimension d ) {
        width = Math.max(1, d.width);
        height = Math.max(1, d.height);
    }
    public void setHScale (int hs) { hScale = hs; }

    /**
     * The cast throws ClassCastException for images that are not BufferedImage; the repaint then
     * draws into the new image.
     */
    public void setImage (Image imgI) {
        myimg = (BufferedImage)imgI ;
        repaint();
    }
    public void setMaxStatData (double [] d ) {
        MSD = d ;
    }
    public void setMaxYData (double [] d ) {
        MaxYV = d ;
    }
    public void setMinYData (double [] d ) {
        MinYV = d ;
    }
    /**
     * Upper-cases the text for the title and switches RA mode on or off from it; a null argument
     * throws NullPointerException.
     */
    public void setModeText (String a) {
        modeText = a.toUpperCase();
        isRAMode = modeText.indexOf("ASCENSION") != -1;
    }
    /**
     * Allocates three derived rows as long as row 0 of the new data, replacing earlier derived
     * values; drawGraph fills them up to yIndex-1.
     */
    public void setMountAxisSpeedData (double[][] mountAxisSpeedData) {
        this.mountAxisSpeedData = mountAxisSpeedData;
        this.mountAxisData = new double[3][this.mountAxisSpeedData[0].length];
    }
    public void setMountAxisSpeedDataStartIdx(int mountAxisSpeedDataStartIdx) {
        this.mountAxisSpeedDataStartIdx = mountAxisSpeedDataStartIdx;
    }
    public void setMountStatData (double [][] d) {
        mountStatData = d ;
    }
    public void setPCTimeSlope ( double a ) {
        PCTS = a ;
    }
    public void setPollFrequency ( int a ) {
        PF = a;
    }
    public void setPort (String p) {
        port = p ;
    }
    /**
     * Stores the reference array together with the label style that theReferenceType selects.
     */
    public void setReference (double[] a, int t) {
        theReferences = a;
        theReferenceType = t;
    }
    public void setRunningRangeLength (int runningRangeLength) {
        RRL = runningRangeLength;
    }
    public void setSData (double [][] d ) {
        SV = d ;
    }
    public void setSeismic () {
        isSeismic = true ;
    }

    public void setSeismometerOffset ( int a ) {
        SO = a;
    }

    public void setSeismometerRange ( int a ) {
        SR = a;

    }

    public void setSeismometerStatData ( double [] d ) {
        SStD = d ;
    }

    public void setSVIndex ( int a ) {
        sIndex = a;
    }

    public void setTimeData ( int a ) {
        TD = a ;
    }
    public void setTimeScaleLimit (int a) {
        STSL = a;
    }

    /**
     * Stores the tolerance as given; drawGraph derives toleranceRD from it on each draw.
     */
    public void setToleranceRaDec ( double a ) {
        this.toleranceRDorg = a ;
    }
    public void setToleranceSeismometer ( double a ) {
        this.toleranceS = a ;
    }
    public void setUseAsHATolerance ( boolean a ) {
        useAsHATolerance = a ;
    }

    public void setVScale (int vs) { vScale = vs; }

    public void setYData (double [][] d ) {
        YV = d ;
    }
    public void setYDataSetShown ( int a ) {
        DS = a ;
    }
    public void setYVIndex ( int a ) {
        yIndex = a;
    }

    public boolean isActive () {
        return (isActive);
    }
    /**
     * axialSpeedType must leave room for the row two above it, and for the row four below it when
     * displacement is shown.
     */
    public void showMountAxisSpeedData (boolean showMountAxisSpeed, int axialSpeedType, boolean showAxialSpeedAsDisplacement) {
        this.showMountAxisSpeed = showMountAxisSpeed;
        axialSpeedDataSet = axialSpeedType;
        this.showAxialSpeedAsDisplacement = showAxialSpeedAsDisplacement;
    }
    public void showNistTimeServer (boolean b) {
        SNTS = b ;
    }


    /**
     * Calls paint directly and skips the default background clear, because paint covers the whole
     * area with the buffered image.
     */
    public void update (Graphics g) {
        paint(g);
    }


    /**
     * Sets every field to its starting value, sizes the panel to w by h and allocates the
     * off-screen image from the resulting panel size.
     */
    public GraphPanel ( int w, int h, Color c ){
        super () ;
        arraySize = 12;
        YV = new double [arraySize][2001];
        SV = new double [arraySize][2001];
        mountStatData = new double [arraySize][2001];
        mountAxisSpeedData = new double[arraySize][2001];
        mountAxisData = new double [3][10];
        SStD = new double [2001];
        MSD = new double [arraySize];
        MaxYV =  new double [arraySize];
        MinYV =  new double [arraySize];

        PF = 1;
        SO = 300;
        SR = 2000;
        DS = 1;
        TD = 8;
        DTS = 0;
        PCTS = 0;
        STSL = 0;
        SNTS = false;
        showMountAxisSpeed = false;
        axialSpeedDataSet = 0;
        mountAxisSpeedDataStartIdx = 0;
        showAxialSpeedAsDisplacement = false;
        hScale = 1;
        vScale = 1;
        seismicScale = 0;
        toleranceRD = 0;
        toleranceRDorg = 0;
        toleranceS = 0;
        isRAMode = false;
        useAsHATolerance = false;
        decValueForConversion = 0;
        RRL = 60;
        RRRL = 6;
        adjustGraphsForRunningRangeLength = false;
        theReferences = new double[arraySize];
        theReferenceType = 0;
        modeText = "";
        instrumentHeight = 0;

        yIndex = 0;
        sIndex = 0;
        port = "000.000.000.000:0000";

        width = this.getSize().width;
        height = this.getSize().height;

        isActive = false;
        stayEmpty = true;
        isSeismic = false;
        isDeltaTime = false;
        myimg = null;
        g2d = null;
        titleRatio = 3.0 / 670.0;
        significance = 2; // Fraction digits for the axial speed labels
        xOffsetForRunningRangeLength = 0;
        setLayout(null);
        setSize(w, h);
        setForeground(c);
        setBackground(Color.gray);
        width = Math.max(1, w);
        height = Math.max(1, h);
        myimg = new BufferedImage (this.getWidth(), this.getHeight(), BufferedImage.TYPE_INT_RGB);
    }


    /**
     * Converts decimal hours or degrees into a signed "HH:MM:SS.ss" string. Example: 1.5 gives
     * hours "01", minutes "30" and seconds "00.00", so "01:30:00.00"; -1.5 gives "-01:30:00.00".
     */
    public String formatHMS (Double hms) {
        int sign = 1;
        // The sign is kept apart and the rest of the work uses the absolute value.
        if (hms < 0) sign = -1;
        // Rounded to hundredths of a second first, so a value just below a whole hour gives the
        // next hour.
        Double hms1 = Math.round(Math.abs(hms) * 360000) / 360000.0;

        // %.12f avoids scientific notation; replacing commas keeps locales with a decimal comma
        // working, and cutting at the point truncates to whole hours.
        String tempStr = String.format("%.12f", hms1).replace(",", ".");
        // Appending "." makes indexOf succeed even when the text has no decimal point.
        tempStr = tempStr.substring (0, ( tempStr + "." ).indexOf( "." )) ;
        Double hms2 = Double.parseDouble( tempStr );
        // Pads single-digit hours to two digits; 100 or more keeps three.
        if ( hms2 < 10 ) tempStr =  "0" + tempStr ;
        // Minutes are the fractional hours times 60, truncated the same way.
        String minute = String.format("%.12f", (hms1 - hms2) * 60).replace(",", ".");
        minute = minute.substring ( 0, (minute + ".").indexOf("."));
        Double minut1 = Double.parseDouble( minute );
        if ( minut1 < 10 ) minute = "0" + minute ;
        // Seconds are what remains after the whole minutes, times 60.
        String secondStr = ((hms1 - hms2) * 60 - minut1) * 60 + "" ;
        // Rounds to hundredths, e.g. 5.4567 becomes 5.46.
        double second = Math.round( Double.parseDouble( secondStr ) * 100 ) / 100.0 ;
        // A whole minute that floating error left just below itself gives 60 seconds: carried.
        if ( second >= 60 ) { second -= 60 ; minut1++ ; minute = (minut1 < 10 ? "0" : "") + minut1.intValue() ; }

        // Seconds below ten get a leading zero further down.
        String secondStr2 = second + "" ;
        // Trailing zeros ensure two digits exist after the point before cutting: "5.5" becomes
        // "5.5000" and then "5.50".
        if ( secondStr2.indexOf(".") == -1 ) {
            secondStr2 = secondStr2 + ".00";
        } else {
            secondStr2 = secondStr2 + "000";
        }

        // Keeps exactly two fraction digits.
        secondStr = secondStr2.substring( 0, secondStr2.indexOf(".") + 3 );
        Double sec = Double.valueOf( secondStr );

        if (sec < 10) {secondStr = "0" +  secondStr;}

        String sform = "";
        if (sign < 0) { sform = "-" ;  }

        sform = sform + tempStr + ":" + minute+ ":" + secondStr;

        return sform ;
    }

    //**************************************************************************
    // Center a horizontal string
    //**************************************************************************
    public void centreString(Graphics g, String s, Font font)  {
        // Centres within the drawing size rather than the graphics clip.
        try {
            Rectangle r = new Rectangle (width, height);
            FontRenderContext context = new FontRenderContext(null, true, true);
            // Bounds are measured with antialiasing and fractional metrics on.
            Rectangle2D bounds = font.getStringBounds(s, context);
            int xWidth = (int)Math.round(bounds.getWidth());
            int yHeight = (int)Math.round(bounds.getHeight());
            int xx = (int)Math.round(bounds.getX());
            int yy = (int)Math.round(bounds.getY());
            // Subtracting the bounds' x and y (y is negative, the ascent) turns the box centre
            // into a baseline: with height 300, text height 80 and y -60, the baseline lands at
            // 150-40+60 = 170.
            int  x = (r.width / 2) - (xWidth / 2) - xx;
            int  y = (r.height / 2) - (yHeight / 2) - yy;
            g.setFont(font);
            // Any exception leaves the title undrawn.
            g.drawString(s, r.x + x, r.y + y);
        } catch (Exception e) {}
    }

    //**************************************************************************
    // Convert data point to graph characteristics
    //**************************************************************************
    public double convertRaDecToGraphY (double yData, double avg, double amplifier) {
        // Puts avg at mid-height, with larger values higher. Example: height 400, avg 10, yData
        // 10.001, amplifier 100000 gives 400-(100+200) = 100.
        double y = height - ((yData - avg) * amplifier + height/2.0);
        return (y);
    }
    //**************************************************************************
    // Convert data point to a seismometer graph characteristics
    //**************************************************************************
    public double convertSeismometerToGraphY (double yData) {
        // A value of -SO maps to mid-height; values above it rise by seismicScale pixels per unit.
        double y = height - ((yData + SO) * seismicScale + height/2.0);
        return (y);
    }
    //**************************************************************************
    // Convert data point to a time graph characteristics
    //**************************************************************************
    public double convertTimeToGraphY (double yData) {
        double offset = 0.0;
        // offset is zero, so the SO term drops out and a value of 0 maps to mid-height.
        double y = height - ((yData + SO*offset) * seismicScale + height/2.0);
        return (y);
    }


    //**************************************************************************
    // Draw graph to an image buffer or a real GUI image
    //**************************************************************************
    public void drawGraph (Graphics2D gr) {

        // A negative area ends the draw before anything is painted.
        if (width * height < 0 ) return ;
        // Copy used for dashed and dotted strokes so those strokes do not carry over to gr; it is
        // disposed at the end.
        Graphics2D gm = (Graphics2D)gr.create();
        // Sentinels that any real sample replaces; when no sample qualifies they stay and span a
        // huge range.
        double maxYValue = -9000000000000L;
        double minYValue = 9000000000000L;
        double MaxMountAxialSpeedV = -9000000000000L;
        double MinMountAxialSpeedV = 9000000000000L;
        double MaxAxialDisplacementV = -9000000000000L;
        double MinAxialDisplacementV = 9000000000000L;
        String ioText = "";
        double ioValue = 0.0;
        int ioN = 0;
        double meanDisplacement = 0, meanSpeed = 0;
        double displacementSum = 0, speedSum = 0;
        double scalingFactor = 0.0;
        Color gridColor = new Color ( 100, 100, 100 ) ;

        // Clears to white and draws the border before any content.
        gr.setColor( Color.white ) ;
        gr.fillRect( 0, 0, width, height ) ;
        gr.setColor( Color.black ) ;
        gr.drawRect( 0, 0, width, height ) ;
        currentFont = gr.getFont();
        currentFontSize = currentFont.getSize();
        //Deriving new font from old
        newFont = currentFont.deriveFont((int)(currentFontSize*6.0f));
        //Setting new font to graphics
        gr.setFont(newFont);
        // Title font: same family, semibold weight, size scaled with the width through titleRatio.
        Map attributes = new HashMap();
        attributes.put(TextAttribute.FAMILY, currentFont.getFamily());
        attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_SEMIBOLD);
        attributes.put(TextAttribute.SIZE, (int)((currentFont.getSize()/1.0)*2*titleRatio*width));
        newFont = Font.getFont(attributes);
        newFontSize = newFont.getSize();
        //Setting new font to graphics
        gr.setFont(newFont);
        // Very light grey, so the data drawn later shows over the title.
        gr.setColor( new Color (240,240,240)) ;
        this.centreString(gr, modeText, newFont); // Title

        // Labels after the title use the original font.
        gr.setFont(currentFont);
        // Nothing more is drawn until setActive has been called.
        if( !stayEmpty ) {
            // RA tolerance arrives in arcseconds and becomes seconds of time: divided by 15 and by
            // cos(declination). Example: 30'' at 60 degrees gives 30/15/0.5 = 4 s. At exactly 90
            // degrees the previous toleranceRD is kept.
            if (isRAMode && !useAsHATolerance && yIndex > 0) // toleranceRDorg: tolerance as defined, toleranceRD: tolerance shown on the graph [in seconds]
            {
                // Convert the tolerance into RA seconds at the given declination
                if (decValueForConversion != 90)
                    toleranceRD = toleranceRDorg / 15.0 / Math.cos(Math.toRadians(decValueForConversion));
            } else {
                // Dec mode, HA tolerance or no samples: the tolerance is shown as given.
                toleranceRD = toleranceRDorg;
            }
            // Number of digits in RRL: 60 gives floor(1.78)+1 = 2.
            significance = (int) (Math.floor(Math.log(RRL) / Math.log(10)) + 1);
            // Fills the three derived rows for samples 0 to yIndex-1 and sums them for the means.
            if (showMountAxisSpeed) { // Speed range
                for (int i = 0; i < yIndex; i++) {
                    // Row axialSpeedDataSet+2 supplies the instantaneous speed.
                    mountAxisData[0][i] = (mountAxisSpeedData[axialSpeedDataSet + 2][i]); // instantaneous speed
                    if (i > 0) {
                        // Exponential running average weighting the old value 4/5 and the new 1/5:
                        // previous 10 and new 15 give (40+15)/5 = 11.
                        mountAxisData[1][i] = (mountAxisData[1][i - 1] * 4.0 + mountAxisData[0][i]) * 1.0 / 5.0; // Running average speed
                    } else {
                        mountAxisData[1][i] = mountAxisData[0][i];
                    }
                    speedSum += mountAxisData[0][i]; // To find meanSpeed
                    if (showAxialSpeedAsDisplacement) {
                        // Displacement is integrated from two samples past the start index on:
                        // each step adds (step of row set-4 times 3600) times (value minus
                        // reference). A step of 1/3600 with value 10.5 and reference 10 adds 0.5.
                        // Earlier entries stay at zero.
                        if (i > this.mountAxisSpeedDataStartIdx + 1) {
                            scalingFactor = (mountAxisSpeedData[axialSpeedDataSet - 4][i] - mountAxisSpeedData[axialSpeedDataSet - 4][i - 1]) * 3600.0; // Scaling factor
                            ioValue = (mountAxisSpeedData[axialSpeedDataSet][i] - theReferences[axialSpeedDataSet])*1.0;
                            // Depends on entry i-1 from the same pass, so the order of i matters.
                            mountAxisData[2][i] = (mountAxisData[2][i-1] + scalingFactor * ioValue);
                        } else {
                            mountAxisData[2][i] = 0;
                        }
                    } else { // Axial speed
                        mountAxisData[2][i] = (mountAxisSpeedData[axialSpeedDataSet][i] - meanDisplacement)*1.0;
                    }
                    displacementSum += mountAxisData[2][i]; // To find meanDisplacement
                }
                // Means over the first yIndex samples, used to centre the overlay curves.
                meanSpeed = speedSum / yIndex;

                meanDisplacement = displacementSum / yIndex; // To locate the mean position within graphics area
            }
                // Finds the extremes of the plotted row; the speed extremes only count samples
                // past the start index.
                for (int i = 0; i < yIndex; i++) {
                    if (YV[DS][i] > maxYValue) maxYValue = YV[DS][i];
                    if (YV[DS][i] < minYValue) minYValue = YV[DS][i];
                    if(showMountAxisSpeed && i > this.mountAxisSpeedDataStartIdx) {
                        if (mountAxisData[0][i] > MaxMountAxialSpeedV) MaxMountAxialSpeedV = mountAxisData[0][i];
                        if (mountAxisData[0][i] < MinMountAxialSpeedV) MinMountAxialSpeedV = mountAxisData[0][i];
                        if (mountAxisData[2][i] > MaxAxialDisplacementV) MaxAxialDisplacementV = mountAxisData[2][i];
                        if (mountAxisData[2][i] < MinAxialDisplacementV) MinAxialDisplacementV = mountAxisData[2][i];
                    }
                }

            // This clears the field itself, so the overlay stays off on later draws until
            // showMountAxisSpeedData is called again.
            if (yIndex < 30) showMountAxisSpeed = false;

            // The reference of the shown set is the vertical centre.
            average = theReferences[DS];
            // Symmetric range around the centre with a 10% margin: average 10, max 10.002 and min
            // 9.999 give 10.0022 and 9.9978.
            double max = Math.max(maxYValue-average, average-minYValue);
            double max1 = average + max*1.1;
            double max2 = average - max*1.1;
            double max3 = Math.max(MaxAxialDisplacementV-meanDisplacement, meanDisplacement-MinAxialDisplacementV);
            // The largest displacement deviation maps to height/2.4 pixels from the centre.
            MASDscale = height/ (max3 * 2.0 * 1.2);
            double max4 = Math.max(MaxMountAxialSpeedV-meanSpeed, meanSpeed-MinMountAxialSpeedV);
            // The largest speed deviation maps to a quarter of the height from the centre.
            RMASDscale = height/ (max4 * 2.0 * 2.0);

            // Tolerances are in seconds, so dividing by 3600 brings them to the data's units.
            switch (vScale) {
                case 1: max1 = average + (toleranceRD/3600.0)*1.1;
                    max2 = average - (toleranceRD/3600.0)*1.1;
                    break;
                case 2: max1 = Math.max(max1, (average + (toleranceRD/3600.0)*1.1));
                    max2 = Math.min(max2, (average - (toleranceRD/3600.0)*1.1));
                    break;
                case 3: max = Math.max(MaxYV[DS]-average, average-MinYV[DS])*1.1;
                    max1 = average + max;
                    max2 = average - max;
            }

            int exponent = 0;
            double min;
            double max6;
            // Keeps the logarithm argument positive when the range is inverted.
            double coordinateShift = (max1 - max2 < 0.0) ? -1.0 : 1.0;
            // For spans under one second, the grid step is a power of ten one below the span's
            // magnitude, with the exponent clamped at -8 and the start rounded to that step.
            if (Math.abs(max1-max2)*3600 < 1.0) {
                exponent = Math.round((float)(Math.log(coordinateShift*(max1-max2)*2.0)/Math.log(10)));
                if (exponent < -8) {exponent = -8;}
                min = (int)Math.round(max2 / (Math.pow(10.0, exponent-1)))*(Math.pow(10.0, exponent-1));
                max6 = (Math.pow(10.0, exponent-1)) * coordinateShift;
            } else {
                // Otherwise the step is 1.5 times a power of ten in seconds. Example: a span of
                // 0.01 (36 s) gives exponent 2 and a step of 10/2400 (15 s), starting 150 s below
                // the average rounded to the second, so 21 lines cover 300 s.
                exponent = Math.round((float)(Math.log(coordinateShift*(max1-max2)*3600.0)/Math.log(10)));
                max6 = (Math.pow(10.0, exponent-1)) * coordinateShift / 2400.0;
                min = Math.round(average*3600) / 3600.0 - (10.0 * max6);
            }
            // A zero span makes this infinite.
            scale = height / (max1 - max2);

            // Seismic and delta-time modes share a centre line labelled with zero and +/-SR
            // limits.
            if(isSeismic || isDeltaTime) { // Seismometer or delta time
                if (isDeltaTime) {
                    // Lowers the stored SR itself, not only for this draw.
                    if (STSL != 0) SR = Math.min(STSL, SR);
                    gr.setColor( gridColor ) ;
                    gr.drawLine( 0, (int) (height/2.0), width, (int) (height/2.0));
                    gr.drawString("0ms", 0, (int) (height/2.0));
                    gr.drawString("+" + SR + "ms", 0, 12);
                    gr.drawString("-" + SR + "ms", 0, height - 6);
                    // Band at plus and minus toleranceS percent of SR; labels use two decimals
                    // under 2%, otherwise none.
                    if ( (toleranceS > 0) ) { // Upper tolerance
                        gr.setColor( new Color(0, 153, 0) ) ;
                        String toleranceSstr;
                        if (toleranceS < 2.0) {
                            toleranceSstr = (String.format("%.2f", toleranceS ).replace(",", ".")) + "%";
                        } else {
                            toleranceSstr = (String.format("%.0f", toleranceS ).replace(",", ".")) + "%";
                        }
                        double y = convertTimeToGraphY (SR * (toleranceS)/100);
                        gr.drawLine( 0, (int) y, width, (int) y);
                        String toleranceLabel = "Upper tolerance = +" + toleranceSstr;
                        // Assumes about 6 pixels per character to roughly centre the label.
                        gr.drawString(toleranceLabel, width/2 - toleranceLabel.length() * 3, (int) (y + 11));
                        double y1 = convertTimeToGraphY (-SR * (toleranceS)/100);
                        gr.drawLine( 0, (int) y1, width, (int) y1);
                        // Builds the lower label by swapping the sign and word of the upper one.
                        toleranceLabel = toleranceLabel.replace("+", "-").replace("Upper", "Lower");
                        gr.drawString(toleranceLabel, width/2 - toleranceLabel.length() * 3, (int) (y1 - 1));
                    }
                } else {
                    gr.setColor( gridColor ) ;
                    gr.drawLine( 0, (int) (height/2.0), width, (int) (height/2.0));
                    gr.drawString("0", 0, (int) (height/2.0));
                    gr.drawString("+"+SR, 0, 12);
                    gr.drawString("-"+SR, 0, height - 6);
                    if ( (toleranceS > 0) ) { // Upper tolerance
                        gr.setColor( new Color(0, 153, 0) ) ;
                        String toleranceSstr;
                        if (toleranceS < 2.0) {
                            toleranceSstr = (String.format("%.2f", toleranceS ).replace(",", ".")) + "%";
                        } else {
                            toleranceSstr = (String.format("%.0f", toleranceS ).replace(",", ".")) + "%";
                        }
                        // SO is subtracted because the converter adds it back, so the band sits
                        // symmetric around the centre.
                        double y = convertSeismometerToGraphY (SR*(toleranceS)/100 - SO);
                        gr.drawLine( 0, (int) y, width, (int) y);
                        String toleranceLabel = "Upper tolerance = +" + toleranceSstr;
                        gr.drawString(toleranceLabel, width/2 - toleranceLabel.length() * 3, (int) (y + 11));
                        double y1 = convertSeismometerToGraphY (-SR*(toleranceS)/100 - SO);
                        gr.drawLine( 0, (int) y1, width, (int) y1);
                        toleranceLabel = toleranceLabel.replace("+", "-").replace("Upper", "Lower");
                        gr.drawString(toleranceLabel, width/2 - toleranceLabel.length() * 3, (int) (y1 - 1));
                    }
                }
            } else {
                // 21 horizontal lines from min in steps of max6, each labelled in HMS once samples
                // exist.
                for( int i = 0; i <= 20; i++ ) { // General grid
                    double y = min + max6*i;
                    y = convertRaDecToGraphY (y, average, scale);
                    gr.setColor( gridColor ) ;
                    gr.drawLine( 0, (int) y, width, (int) y);
                    String s = "" + formatHMS(Double.valueOf(min + max6*i));
                    gr.setColor( gridColor ) ;
                    if (yIndex > 0) gr.drawString(s ,  0, (int) (y - 1));
                }
            }


            // Vertical grid
            if (yIndex > 1) {
                // Grid lines fall where the sample time crosses into a new 30-second block, with
                // labels written upward along each line.
                gr.setColor( gridColor ) ;
                AffineTransform ft = new AffineTransform();
                AffineTransform oldT = gr.getTransform();
                gr.setColor( gridColor ) ;
                // After rotating by -90 degrees, drawing at (-height+1, x-1) puts the text start
                // at the bottom of the line at x, running upward.
                ft.rotate(-Math.PI/2);

                double currentGridH, prevGridH;

                prevGridH = 999.0;
                for( int i = 0; i < yIndex; i++ ) {
                    // Fraction of the current 30-second block; it drops when a new block starts.
                    // Example: 10:00:29 gives 0.967 and 10:00:31 gives 0.033, so a line is drawn.
                    currentGridH = (YV[TD][i]*60.0*60.0 / 30.0) - Math.floor((YV[TD][i]*60.0*60.0 / 30.0));
                    if (currentGridH < prevGridH) {
                        // Lines are skipped within 80 pixels of the left edge and 40 of the right.
                        if (i*hScale > 80 && i*hScale < width - 40) { // No vertical line near the graph edges
                            int x = i * hScale;
                            String s = formatHMS(YV[TD][i]);
                            gr.setTransform(ft);
                            // Label is the HMS time cut at the decimal point.
                            gr.drawString(s.substring(0, Math.min(s.length(), s.indexOf("."))), -height + 1, x - 1);
                            // Restores the transform so the grid line uses normal coordinates.
                            gr.setTransform(oldT);
                            gr.drawLine( x, 0, x, height ) ;
                        }
                    }
                    prevGridH = currentGridH;
                }
            }

            // Data lines
            double y, y1, y2;
            // Previous-point trackers for the segment-by-segment traces below.
            int preSIndex = 0;
            int preYIndex = 0;
            int cc = 0;
            int cc1 = 0;
            double sc = 0.0;
            // Number of delta-time lines; the NIST line makes it 4.
            int nNIST =  3;
            if (isSeismic) {
                gr.setColor( Color.black ) ;
                // The full +/-SR range fills the height.
                seismicScale = height/ (SR * 2.0);
                y = convertSeismometerToGraphY (SV[1][0]);
                int preSY = (int)y;
                // Standard deviation is drawn from the bottom edge, magnified ten times.
                int preStdY = (int)(height - (SStD[0] * seismicScale * 10.0));

                double scX = 0.0;
                double stdYValue = 0.0;
                int yX = 1;
                for (int i = 1; i < sIndex; i++) { // Seismometer
                    // Once a seismometer time passes the current main sample time, the next main
                    // interval starts and the fractional position resets.
                    if (SV[0][i] > YV[TD][yX]) {
                        if (yX <= yIndex) yX ++;
                        scX = 0.0;
                    }
                    // Fraction of the main interval covered so far, capped at 1, so seismometer
                    // points line up with main sample x positions. Main samples at 10 and 11 and
                    // readings at 10.25 and 10.5 give fractions 0.25 and 0.5.
                    scX = Math.min(1.0, scX + (SV[0][i] - SV[0][i-1])/(YV[TD][yX] - YV[TD][yX-1]));
                    // Readings with no time advance are not drawn.
                    if (scX > 0) {
                        y = convertSeismometerToGraphY (SV[1][i]);
                        gr.setColor( Color.black ) ;
                        gr.drawLine(preSIndex, preSY, (int)((yX - 1 + scX) * hScale), (int)y);
                        preSIndex = (int) ((yX - 1 + scX) * hScale);
                        preSY = (int)y;
                        y2 = (height - (SStD[i] * seismicScale * 10.0));
                        gr.setColor( Color.blue ) ;
                        gr.drawLine(cc, preStdY, (int)((yX - 1 + scX) * hScale), (int)y2);
                        cc = (int) ((yX - 1 + scX) * hScale);
                        preStdY = (int)y2;
                    }
                }

            } else if(isDeltaTime) { // NIST server and deltaT
                // Lines are drawn from the highest row down to row 1.
                cc = 0; cc1 = 0;
                seismicScale = height/ (SR * 2.0);
                if (SNTS) nNIST =  4;
                for (int slopeRec = nNIST; slopeRec >= 1; slopeRec--) { // show available lines

                    String deltaTTxt = "";
                    switch (slopeRec) {
                        case 1: graphColor = Color.black;
                            // The legend shows the newest value, at index yIndex, so rows need
                            // yIndex+1 entries; a negative value reads as the PC being slow.
                            if (SV[slopeRec][yIndex] < 0)
                                deltaTTxt = "PC - Mount difference [msec], PC is slow by = "
                                        + Math.abs((int)SV[slopeRec][yIndex]) + "ms, drifting by " + (int)DTS + "ms/hour";
                            else
                                deltaTTxt = "PC - Mount difference [msec], PC is fast by = "
                                        + Math.abs((int)SV[slopeRec][yIndex]) + "ms, drifting by " + (int)DTS + "ms/hour";
                            break;
                        case 2: graphColor = new Color(0, 153, 0);
                            deltaTTxt = "PC loop time [msec], average = " + SO + "ms";
                            break;
                        case 3: graphColor = Color.red;
                            deltaTTxt = "Mount loop time [msec], average = " + SO + "ms";
                            break;
                        case 4: graphColor = Color.blue;
                            // For the NIST row a negative value reads as the PC being fast.
                            if (SV[slopeRec][yIndex] < 0)
                                deltaTTxt = "Difference PC - NIST server time [msec], PC is fast by "
                                        + Math.abs((int)SV[slopeRec][yIndex]) + "ms, drifting by " + (int)PCTS + "ms/hour";
                            else
                                deltaTTxt = "Difference PC - NIST server time [msec], PC is slow by "
                                        + Math.abs((int)SV[slopeRec][yIndex]) + "ms, drifting by " + (int)PCTS + "ms/hour";
                            break;
                    }
                    gr.setColor( graphColor ) ;

                    // Loop-time rows get their own axis labels around SO, at x 50 and 100.
                    if (slopeRec == 2 || slopeRec == 3) {
                        gr.drawString(SO-SR + "ms", slopeRec * 50 - 50,  height - 6);
                        gr.drawString(SO + "ms", slopeRec * 50 - 50,  height/2);
                        gr.drawString(SO+SR + "ms", slopeRec * 50 - 50,  12);
                    }
                    // Legend
                    gr.drawLine( 40, 20+(slopeRec-1)*15, 100, 20+(slopeRec-1)*15);
                    // Legend rows are stacked 15 pixels apart from y 20.
                    gr.drawString(deltaTTxt,110,  24+(slopeRec-1)*15);

                    sc = 0.0;
                    // Loop-time rows are shifted by SO so their average sits at mid-height;
                    // difference rows stay centred on zero.
                    int shiftIndicator = (slopeRec == 1 || slopeRec == 4) ? 0 : SO;
                    preYIndex = (int) convertTimeToGraphY(SV[slopeRec][0] - shiftIndicator);
                    preSIndex = 0;
                    // Inclusive loop, so samples 0 to yIndex are drawn.
                    for (int i = 0; i <=  yIndex; i++) {
                        y = convertTimeToGraphY(SV[slopeRec][i] - shiftIndicator);
                        gr.drawLine(preSIndex, preYIndex, (i) * hScale, (int)y);
                        preSIndex = (int)((i) * hScale);
                        preYIndex = (int)y;
                    }
                }
            } else {
                if ( isRAMode ) { // Critical RA or Dec
                    graphColor = Color.magenta;
                } else {
                    graphColor = Color.red;
                }

                // Dash of 9 pixels on and 9 off for min/max lines.
                BasicStroke dash = new BasicStroke(1, BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_BEVEL, 0, new float[] { 9 }, 0);

                // The overlay is drawn only when the displacement span is under 1000.
                if(showMountAxisSpeed && Math.abs(MaxAxialDisplacementV - MinAxialDisplacementV) < 1000) { // Speed range
                    int preRSpeedIndex = mountAxisSpeedDataStartIdx;
                    cc = 0;
                    ioN = 0;
                    gr.setColor( gridColor ) ; // instantaneous speed

                    // The first segment starts at x equal to the start index and at the height of
                    // entry 0.
                    int preRSpeedYIndex = (int) convertRaDecToGraphY(mountAxisData[0][0], meanSpeed, RMASDscale);
                    for (int i = mountAxisSpeedDataStartIdx; i < yIndex; i++) {
                        y = convertRaDecToGraphY(mountAxisData[0][i], meanSpeed, RMASDscale);
                        gr.drawLine(preRSpeedIndex, preRSpeedYIndex, (i) * hScale, (int) y);
                        preRSpeedIndex = (i) * hScale;
                        preRSpeedYIndex = (int) y;
                    }

                    // The running average lags behind, so it is shifted left by RRRL/2, i.e. 3
                    // samples.
                    if (adjustGraphsForRunningRangeLength) {
                        xOffsetForRunningRangeLength = (int) (RRRL / 2.0);
                    } else {
                        xOffsetForRunningRangeLength = 0;
                    }
                    preRSpeedIndex = mountAxisSpeedDataStartIdx - xOffsetForRunningRangeLength; // Shift left to compensate the running average delay
                    cc = 0;
                    ioN = 0;
                    gr.setColor(Color.black); // Running range adjusted speed
                    gr.setStroke(new BasicStroke(2));

                    preRSpeedYIndex = (int) convertRaDecToGraphY(mountAxisData[0][0], meanSpeed, RMASDscale);
                    for (int i = mountAxisSpeedDataStartIdx; i < yIndex; i++) {
                        y = convertRaDecToGraphY(mountAxisData[1][i], meanSpeed, RMASDscale);
                        gr.drawLine(preRSpeedIndex, preRSpeedYIndex, (i - xOffsetForRunningRangeLength) * hScale, (int) y);
                        preRSpeedIndex = (i - xOffsetForRunningRangeLength) * hScale;
                        preRSpeedYIndex = (int) y;
                    }

                    if (adjustGraphsForRunningRangeLength) {
                        // Displacement is shifted by the full RRL and speed by half: RRL 60 gives
                        // 60 or 30 samples.
                        xOffsetForRunningRangeLength = showAxialSpeedAsDisplacement ? RRL : (int) (RRL / 2.0);
                    }
                    else {
                        xOffsetForRunningRangeLength = 0;
                    }
                    preRSpeedIndex = mountAxisSpeedDataStartIdx - xOffsetForRunningRangeLength;
                    cc = 0;
                    gr.setColor( Color.black ) ; // Median axial speed or axial displacement
                    gr.setStroke(new BasicStroke(3));
                    preRSpeedYIndex =
                            (int) convertRaDecToGraphY(mountAxisData[2][0], meanDisplacement, MASDscale);
                    for( int i = mountAxisSpeedDataStartIdx; i < yIndex; i++) {
                        y = convertRaDecToGraphY (mountAxisData[2][i], meanDisplacement, MASDscale);
                        gr.drawLine( preRSpeedIndex, preRSpeedYIndex, (i - xOffsetForRunningRangeLength) * hScale, (int) y ) ;
                        preRSpeedIndex = (i - xOffsetForRunningRangeLength) * hScale; // Shift left to compensate the running range delay
                        preRSpeedYIndex = (int) y;
                    }
                    // Restores the thin stroke for the lines that follow.
                    gr.setStroke(new BasicStroke(1));

                    gm.setColor( Color.black );
                    gm.setStroke( dash );
                    gm.drawLine(0, (int) convertRaDecToGraphY(MaxAxialDisplacementV, meanDisplacement, MASDscale), width, (int) convertRaDecToGraphY(MaxAxialDisplacementV, meanDisplacement, MASDscale));
                    // Deviations use significance decimals; the SPH versions multiply by
                    // cos(declination), so at 60 degrees 2.00 becomes 1.00.
                    String max3s = String.format("%." + significance + "f", MaxAxialDisplacementV - meanDisplacement).replace(",", ".");
                    String min3s = String.format("%." + significance + "f", MinAxialDisplacementV - meanDisplacement).replace(",", ".");
                    String max3sph = String.format("%." + significance + "f", (MaxAxialDisplacementV - meanDisplacement)*Math.cos(Math.toRadians(decValueForConversion))).replace(",", ".");
                    String min3sph = String.format("%." + significance + "f", (MinAxialDisplacementV - meanDisplacement)*Math.cos(Math.toRadians(decValueForConversion))).replace(",", ".");
                    String doublePrime = "''";
                    String unit = doublePrime;
                    // Positive values get an explicit plus sign.
                    if (max3s.indexOf("-") == -1) max3s = "+" + max3s;
                    if (min3s.indexOf("-") == -1) min3s = "+" + min3s;
                    String min3stmp = (showAxialSpeedAsDisplacement) ? "Axial displacement = " : "Axial speed = ";
                    min3stmp += String.format("%." + significance + "f", MaxAxialDisplacementV).replace(",", ".") + unit;
                    min3stmp += (showAxialSpeedAsDisplacement) ? " = average (" : "/s = median (";
                    min3stmp += String.format("%." + significance + "f", meanDisplacement).replace(",", ".") + unit;
                    min3stmp += (showAxialSpeedAsDisplacement) ? ") " : "/s) ";
                    min3stmp += max3s + unit;
                    String min3stmp1 = (showAxialSpeedAsDisplacement) ? min3stmp + " = " + max3sph + unit + "SPH" : min3stmp + "/s";
                    // Near the top edge the label goes below the line, otherwise above it.
                    yCorrection = convertRaDecToGraphY(MaxAxialDisplacementV, meanDisplacement, MASDscale) < 12.0 ? 11 : -3;
                    gm.drawString(min3stmp1 , 255, (int) (convertRaDecToGraphY(MaxAxialDisplacementV, meanDisplacement, MASDscale) + yCorrection));

                    gm.drawLine(0, (int) convertRaDecToGraphY(MinAxialDisplacementV, meanDisplacement, MASDscale), width, (int) convertRaDecToGraphY(MinAxialDisplacementV, meanDisplacement, MASDscale));
                    min3stmp = (showAxialSpeedAsDisplacement) ? "Axial displacement = " : "Axial speed = ";
                    min3stmp += String.format("%." + significance + "f", MinAxialDisplacementV).replace(",", ".") + unit;
                    min3stmp += (showAxialSpeedAsDisplacement) ? " = average (" : "/s = median (";
                    min3stmp += String.format("%." + significance + "f", meanDisplacement).replace(",", ".") + unit;
                    min3stmp += (showAxialSpeedAsDisplacement) ? ") " : "/s) ";
                    min3stmp += min3s + unit;
                    min3stmp1 = (showAxialSpeedAsDisplacement) ? min3stmp + " = " + min3sph + unit + "SPH" : min3stmp + "/s";
                    // The lower label goes below its line unless that is within 10 pixels of the
                    // bottom.
                    yCorrection = convertRaDecToGraphY(MinAxialDisplacementV, meanDisplacement, MASDscale) < height - 10.0 ? 11 : -3;
                    gr.drawString(min3stmp1 , 255, (int) (convertRaDecToGraphY(MinAxialDisplacementV, meanDisplacement, MASDscale) + yCorrection));

                }
                // Main trace over samples 0 to yIndex inclusive.
                preYIndex = 0;
                gr.setColor( graphColor ) ; // Main Dec or RA line

                cc = (int) convertRaDecToGraphY(YV[DS][0], average, scale);
                for( int i = 0; i <= yIndex; i++) {
                    y = convertRaDecToGraphY (YV[DS][i], average, scale);
                    gr.drawLine( preYIndex, cc, (i) * hScale, (int) y);
                    preYIndex = (i) * hScale;
                    cc = (int) y;
                }
                gm.setColor( graphColor ) ;
                gm.setStroke( dash );
                // Dashed lines at the stored extremes, labelled with their deviation from the
                // centre in seconds or arcseconds.
                gm.drawLine(0, (int) convertRaDecToGraphY(MaxYV[DS], average, scale), width, (int) convertRaDecToGraphY(MaxYV[DS], average, scale));
                String max3s = String.format("%.2f", (MaxYV[DS] - average) * 3600.0).replace(",", ".");
                String min3s = String.format("%.2f", (MinYV[DS] - average) * 3600.0).replace(",", ".");

                String doublePrime = "''";
                String unit = (isRAMode)?"s":doublePrime;
                if (max3s.indexOf("-") == -1) max3s = "+" + max3s;
                if (min3s.indexOf("-") == -1) min3s = "+" + min3s;
                // Reference type 0 labels relative to the median; otherwise the target value is
                // shown in HMS.
                String min3stmp = (theReferenceType == 0) ? "" + formatHMS(Double.valueOf(MaxYV[DS])) + " = median " + max3s + unit : "" + formatHMS(Double.valueOf(MaxYV[DS])) + " = target (" + formatHMS(Double.valueOf(theReferences[DS])) + ") " + max3s + unit;
                yCorrection = convertRaDecToGraphY(MaxYV[DS], average, scale) < 12.0 ? 11 : -1;
                gm.drawString(min3stmp , 75, (int) ( convertRaDecToGraphY(MaxYV[DS], average, scale) + yCorrection));

                gm.drawLine(0, (int) convertRaDecToGraphY(MinYV[DS], average, scale), width, (int) convertRaDecToGraphY(MinYV[DS], average, scale));
                min3stmp = (theReferenceType == 0) ? "" + formatHMS(Double.valueOf(MinYV[DS])) + " = median " + min3s + unit : "" + formatHMS(Double.valueOf(MinYV[DS])) + " = target (" + formatHMS(Double.valueOf(theReferences[DS])) + ") " + min3s + unit;
                yCorrection = convertRaDecToGraphY(MinYV[DS], average, scale) < height - 12.0 ? 11 : -1;
                gr.drawString(min3stmp , 75, (int) ( convertRaDecToGraphY(MinYV[DS], average, scale) + yCorrection));

                // Tolerance band around the centre.
                if (toleranceRD > 0) { // Upper tolerance
                    gr.setColor( new Color(0, 153, 0) ) ;
                    String tolerance = "", toleranceRDstr, toleranceRDorgstr;
                    if (isRAMode) {
                        // With HA tolerance the value is already in seconds; otherwise both the
                        // converted seconds and the original arcseconds are shown.
                        if (useAsHATolerance) {
                            tolerance = (toleranceRDorg < 2.0)
                                    ? "" + (String.format("%.2f", toleranceRDorg).replace(",", "." )) + "s"
                                    : "" + (String.format("%.0f", toleranceRDorg).replace(",", ".") + "s");
                        } else {
                            toleranceRDstr = (toleranceRD < 2.0)
                                    ? (String.format("%.2f", toleranceRD).replace(",", ".")) + "s"
                                    : (String.format("%.0f", toleranceRD).replace(",", ".")) + "s";
                            toleranceRDorgstr = (toleranceRDorg < 2.0)
                                    ? (String.format("%.2f", toleranceRDorg).replace(",", ".") + doublePrime)
                                    : (String.format("%.0f", toleranceRDorg).replace(",", ".") + doublePrime);
                            tolerance = toleranceRDstr + " = " + toleranceRDorgstr;
                        }
                    } else {
                        tolerance = (toleranceRD < 2.0)
                                ? (String.format("%.2f", toleranceRD).replace(",", ".") + doublePrime)
                                : (String.format("%.0f", toleranceRD).replace(",", ".") + doublePrime);
                    }
                    // Lines at the centre plus and minus toleranceRD converted from seconds.
                    y = convertRaDecToGraphY (average + (toleranceRD/3600.0), average, scale);
                    gr.drawLine( 0, (int) y, width, (int) y);
                    String toleranceLabel = (theReferenceType == 0)
                            ? "Upper tolerance = " + "median +" + tolerance
                            : "Upper tolerance = " + formatHMS(Double.valueOf(theReferences[DS] + (toleranceRD / 3600.0)));
                    gr.drawString( toleranceLabel, width/2 - toleranceLabel.length() * 3, (int) (y + 11));
                    y1 = convertRaDecToGraphY (average - (toleranceRD/3600.0), average, scale);
                    gr.drawLine( 0, (int) y1, width, (int) y1);
                    // Replacing "s = " negates the second part too: "4s = 30''" becomes "median
                    // -4s = -30''".
                    min3stmp = (theReferenceType == 0)
                            ? "Lower tolerance = " + "median -" + tolerance.replace("s = ", "s = -")
                            : "Lower tolerance = " + formatHMS(Double.valueOf(theReferences[DS] - (toleranceRD / 3600.0)));
                    gr.drawString(min3stmp, width/2 - min3stmp.length() * 3, (int) (y1 - 1));
                }

                // Standard deviation scale: the exponent is round(log10(MSD*3600*3.3)), at least
                // -3, and 10^exponent fills the height. Example: 0.5 gives log10(1.65), rounded to
                // 0, so full height is 1 with ticks every 0.2.
                exponent = Math.round((float)(Math.log(MSD[DS]*3600.0*3.3)/Math.log(10)));
                double min5 = 0;
                if (exponent < -3) {exponent = -3;}
                max6 = Math.pow(10.0, exponent);
                double exponent1 = Math.pow(10.0, (exponent-1)) * 2; // Tick step of the standard deviation scale
                // One decimal per power of ten below the tick step's unit.
                int floatingPoints = Math.max(-(exponent-1), 0);
                BasicStroke dot = new BasicStroke(1, BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_BEVEL, 0, new float[] { 4, 8 }, 0);
                gr.setColor(Color.blue);gm.setColor(Color.blue);
                gm.setStroke( dot );
                String unitS = isRAMode ? "s" : doublePrime;
                for( double i = min5; i <= max6; i += exponent1 ) {
                    // Zero at the bottom edge and max6 at the top.
                    y = height - (i / max6 * height);
                    // Tick marks occupy the rightmost 5% of the width.
                    gm.drawLine((int)(width*0.95), (int)y, width, (int)y);
                    String s = "" + String.format("%."+floatingPoints+"f", i).replace(",", ".") + unitS;
                    yCorrection = y < height/2.0 ? 11 : -1;
                    // Labels move left 6 pixels per decimal so they fit.
                    if( yIndex > 0 ) gr.drawString(s ,  width - 25 - 6*floatingPoints, (int) (y + yCorrection));
                }

                // The running deviation lags behind, so it is shifted left by half of RRL.
                if (adjustGraphsForRunningRangeLength) {
                    xOffsetForRunningRangeLength = (int) (RRL / 2.0);
                }
                else {
                    xOffsetForRunningRangeLength = 0;
                }
                int i;

                gr.setColor( Color.blue ) ;
                preYIndex = 0 - xOffsetForRunningRangeLength; // Shift left to compensate the running range delay
                // Curve over samples 0 to yIndex inclusive.
                cc = (int)(height - ((mountStatData[DS][0]*3600.0 / max6) * height));
                for( i = 0; i <= yIndex; i++) {
                    y = height - ((mountStatData[DS][i]*3600.0 / max6) * height);
                    gr.drawLine( preYIndex, cc, (i - xOffsetForRunningRangeLength) * hScale, (int) y ) ;
                    preYIndex = (i - xOffsetForRunningRangeLength) * hScale;
                    cc = (int) y;
                }
                // After the loop i is yIndex+1; this makes it the last drawn index.
                i -= 1;
                if (i > 0) {
                    String doublePrime1 = "''";
                    String unit1 = (isRAMode) ? "s" : doublePrime1;
                    // The value is cut to two decimals, and the label is pulled up to 30 pixels
                    // left in proportion to how far right it sits.
                    String statStr = "" + (mountStatData[DS][i]) * 3600.0;
                    gr.drawString(statStr.substring(0, Math.min(statStr.length(), statStr.indexOf(".") + 3)) + unit1,
                            (int) ((i) * hScale - 30 * (((double)(i) * hScale) / width) - xOffsetForRunningRangeLength), (int) (height - (mountStatData[DS][i]*3600.0 / max6) * height - 1));
                }

                if (i > 0) {
                    doublePrime = "''";
                    unit = (isRAMode) ? "s" : doublePrime;
                    BasicStroke dash1 = new BasicStroke(1, BasicStroke.CAP_BUTT,
                            BasicStroke.JOIN_BEVEL, 0, new float[]{9}, 0);
                    gm.setColor(Color.blue);
                    gm.setStroke(dash1);
                    // Dashed line and label for the maximum running deviation.
                    double nOfStatData = MSD[DS];
                    gm.drawLine(0, (int) (height - ((nOfStatData * 3600.0 / max6) * height)), width, (int) (height - ((nOfStatData * 3600.0 / max6) * height)));
                    String statStr = "" + (nOfStatData * 3600.0);
                    min3stmp = statStr.substring(0, Math.min(statStr.length(), statStr.indexOf(".") + 3)) + unit;
                    String min3stmp2 = "Maximum of " + RRL + " seconds running STDEV: " + min3stmp;
                    yCorrection = ((height - ((nOfStatData * 3600.0 / max6) * height)) < height / 2.0) ? 11 : -1;
                    gr.drawString(min3stmp2, width / 2 - min3stmp2.length() * 3, (int) ((height - ((nOfStatData * 3600.0 / max6) * height)) + yCorrection));
                }
            }

        }
        // Releases the copy made at the start.
        gm.dispose();
    }


    //**************************************************************************
    // Display on the screen
    //**************************************************************************
    public void paint ( Graphics gr ) {
        // Without an image nothing is painted. The image keeps its own size, so drawing beyond it
        // is clipped.
        if(  myimg != null  ) {
            Graphics2D gi = (Graphics2D)myimg.getGraphics();
            drawGraph ( gi ) ;
            gi.dispose();
            gr.drawImage(myimg ,  0 , 0 , this) ;
        }
    }


}  // End of class GraphPanel
