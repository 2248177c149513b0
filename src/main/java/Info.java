/*
 * Holds the header properties of one spectrum scan and builds its two axes: time along the width
 * and frequency along the height. Values come either from a FITS header or from the size-based
 * constructor with defaults from initInfo. createAxes (linear from CRVAL/CDELT) and readAxes (from
 * a binary table row) both end in setAxes, which offsets every time by the seconds in timeObs and
 * stores frequencies in reverse order. timeObs must therefore hold an "HH:MM:SS" string before
 * axes are built. getTime, getFreq and getFlux read the finished axes and the DataBuffer supplied
 * through setDataBuffer.
 */
import java.awt.image.DataBuffer;

import nom.tam.fits.BinaryTable;
import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Header;

/**
 * Properties of a spectrum scan and its time and frequency axes.
 */
public class Info {

    /**
     * Number of time samples; createAxes sizes the time axis with it and setTimeEnd multiplies it
     * by cdelt1.
     */
    public int width;
    /**
     * Number of frequency channels; createAxes sizes the frequency axis with it.
     */
    public int height;

    public int bitsPerPixel;
    public int bitsPerImagePixel = 8;
    public String timeObs; // start of the scan
    public String timeEnd; // end of the scan
    public String ctype1; // coordinate properties
    public String ctype2; // coordinate properties
    /**
     * Copied from the header only; nothing in this class applies bzero or bscale to pixel values.
     */
    public double bzero; // scan to image conversion
    public double bscale; // scan to image conversion
    public String bunit; // scan property
    public double datamin; // scan property
    public double datamax; // scan property
    public String date; // scan property
    public String content; // scan property
    public String origin; // scan property
    public String telescop; // scan property
    public String instrume; // scan property

    public double crval1; // coordinate
    public double crval2; // coordinate
    public double crpix1; // coordinate
    public double crpix2; // coordinate
    public double cdelt1; // coordinate
    public double cdelt2; // coordinate

    public String axisTitle1;
    public String axisTitle2;
    public float[] axis1;
    public float[] axis2;
    public String axisUnit2;
    String mName;
    String mDate;
    String mCreator;
    DataBuffer dataBuffer;
    boolean convertFlux;

    /**
     * Starts from initInfo's defaults, then sets the size and derives cdelt1 from the height, so h
     * = 200 gives 0.0005 * 200 = 0.1.
     */
    public Info(int w, int h, int pixbits) {
        initInfo();
        setWidth(w);
        setHeight(h);
        setBitsPerPixel(pixbits);
        setCdelt1(0.0005 * h); // approximate time resolution
    }

    /**
     * Copies FITS keywords one for one: NAXIS1 becomes the width and NAXIS2 the height. The
     * frequency unit is always set to "MHz", whatever the header holds.
     */
    public Info(Header h) {
        this.width = h.getIntValue("NAXIS1");
        this.height = h.getIntValue("NAXIS2");
        this.bitsPerPixel = h.getIntValue("BITPIX");
        this.timeObs = h.getStringValue("TIME-OBS");
        this.timeEnd = h.getStringValue("TIME-END");
        this.ctype1 = h.getStringValue("CTYPE1");
        this.ctype2 = h.getStringValue("CTYPE2");
        this.bzero = h.getDoubleValue("BZERO");
        this.bscale = h.getDoubleValue("BSCALE");
        this.bunit = h.getStringValue("BUNIT");
        this.datamin = h.getDoubleValue("DATAMIN");
        this.datamax = h.getDoubleValue("DATAMAX");
        this.date = h.getStringValue("DATE");
        this.content = h.getStringValue("CONTENT");
        this.origin = h.getStringValue("ORIGIN");
        this.telescop = h.getStringValue("TELESCOP");
        this.instrume = h.getStringValue("INSTRUME");
        this.crval1 = h.getDoubleValue("CRVAL1");
        this.crval2 = h.getDoubleValue("CRVAL2");
        this.crpix1 = h.getDoubleValue("CRPIX1");
        this.crpix2 = h.getDoubleValue("CRPIX2");
        this.cdelt1 = h.getDoubleValue("CDELT1");
        this.cdelt2 = h.getDoubleValue("CDELT2");
        this.axisUnit2 = "MHz";

    }

    /**
     * "00:00:00" in timeObs lets timeStringToFloat parse it to 0, so setAxes shifts nothing. cdelt
     * of 1.0 makes createAxes count samples 0, 1, 2 and so on.
     */
    public void initInfo() {
        this.width = 0;
        this.height = 0;
        this.bitsPerPixel = 0;
        this.timeObs = "00:00:00";
        this.timeEnd = "00:00:00";

        this.ctype1 = "?String?";
        this.ctype2 = "?String?";
        this.bzero = 0.0;
        this.bscale = 0.0;
        this.bunit = "?String?";
        this.datamin = 0.0;
        this.datamax = 0.0;
        this.date = "?String?";
        this.content = "?String?";
        this.origin = "?String?";
        this.telescop = "?String?";
        this.instrume = "?String?";
        this.crval1 = 0.0;
        this.crval2 = 0.0;
        this.crpix1 = 0.0;
        this.crpix2 = 0.0;
        this.cdelt1 = 1.0;
        this.cdelt2 = 1.0;
        this.axisUnit2 = "?String?";

    }

    public void setConvertFlux(boolean convertFlux) {
        this.convertFlux = convertFlux;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setBitsPerPixel(int bitsPerPixel) {
        this.bitsPerPixel = bitsPerPixel;
    }

    public void setCdelt1(double cdelt) {
        this.cdelt1 = cdelt;
    }

    public void setCdelt2(double cdelt) {
        this.cdelt2 = cdelt;
    }

    /**
     * Maps a numeric station code to a content label. Codes 2 to 9 give "IRASEB Station n"; any
     * code with no matching branch, such as 0 or 12, gives "Observatory n".
     */
    public void setContent(int icont) {
        if (icont == 1) {
            this.content = "Apraxos RAW Data ";
        } else if (icont == 10) {
            this.content = "AOS RAW Data ";
        } else if (icont == 11) {
            this.content = "Argos RAW Data ";
        } else if (icont == 44) {
            this.content = "Phoenix-2 RAW Data";
        } else if (icont > 1 && icont < 10) {
            this.content = "IRASEB Station " + icont + " ";
        } else {
            this.content = "Observatory " + icont + " ";
        }

    }

    public void setTimeObs(int h, int m, int s) {
        this.timeObs = timeToString(h, m, s, 0);
    }

    /**
     * The end time is the given start plus width * cdelt1 seconds. For example, 12:00:00 with
     * width 3600 and cdelt1 0.25 gives 43200 + 900 = 44100 s, which is "12:15:00.000".
     */
    public void setTimeEnd(int h, int m, int s) {
        float tsecs = (float) (h * 3600.0 + m * 60.0 + s + width * cdelt1);
        this.timeEnd = getTimeString(tsecs);
    }

    /**
     * Fields are not zero-padded, so month 3 appears as "3" rather than "03".
     */
    public void setDate(int y, int m, int d) {
        this.date = Integer.toString(y) + "-" + Integer.toString(m) + "-"
                + Integer.toString(d);
    }

    public void setAxisUnit2(String axisunit) {
        this.axisUnit2 = axisunit;
    }

    public void setDataBuffer(DataBuffer dataBuffer) {
        this.dataBuffer = dataBuffer;
    }

    /**
     * Samples are i * cdelt + crval for each index. setAxes then adds the start time to the time
     * values and reverses the frequencies, so axis2[0] ends up holding the value for index height
     * - 1.
     */
    public void createAxes() {
        float[] time, freq;
        String atitle1, atitle2;
        atitle1 = "Time";
        atitle2 = "Frequency";
        time = new float[this.width];
        freq = new float[this.height];

        for (int i = 0; i < this.width; i++) {
            time[i] = (float) (i * this.cdelt1 + this.crval1);
        }
        for (int i = 0; i < this.height; i++) {
            freq[i] = (float) (i * this.cdelt2 + this.crval2);
        }
        setAxes(atitle1, time, atitle2, freq);

    }

    /**
     * Takes both axes from the first table row, column 0 for time and column 1 for frequency,
     * scaled as raw * TSCAL + TZERO. If that row can't be read, createAxes builds them instead.
     */
    public void readAxes(BinaryTableHDU lutHDU) {

        Header alutHDU = lutHDU.getHeader();
        // Read parameters describing the header unit axes
        float tscal1 = alutHDU.getFloatValue("TSCAL1");
        float tzero1 = alutHDU.getFloatValue("TZERO1");
        float tscal2 = alutHDU.getFloatValue("TSCAL2");
        float tzero2 = alutHDU.getFloatValue("TZERO2");
        String atitle1 = alutHDU.getStringValue("TTYPE1");
        String atitle2 = alutHDU.getStringValue("TTYPE2");

        // The columns are cast to int[] below, so a column holding another type throws. The catch
        // block then falls back to createAxes.
        BinaryTable binaryTable = (BinaryTable) lutHDU.getData();

        try {
            // Read axis data
            int[] rawTime = (int[]) binaryTable.getElement(0, 0);
            int[] rawFreq = (int[]) binaryTable.getElement(0, 1);

            // Set axis data
            float[] atime = new float[rawTime.length];
            float[] afreq = new float[rawFreq.length];

            for (int i = 0; i < rawTime.length; i++) {
                atime[i] = rawTime[i] * tscal1 + tzero1;
            }

            for (int i = 0; i < rawFreq.length; i++) {
                afreq[i] = rawFreq[i] * tscal2 + tzero2;
            }

            this.setAxes(atitle1, atime, atitle2, afreq);

        } catch (Exception e) {
            System.out.println("Problem in Info.readAxes: " + e);
            this.createAxes();
        }

    }

    /**
     * Reads fixed character positions: 0-1 are hours, 3-4 minutes, and 6 onward seconds, which may
     * be fractional. "01:02:03.5" gives 3600 + 120 + 3.5 = 3723.5. A shorter or differently
     * laid-out string throws.
     */
    public float timeStringToFloat(String ts) {
        float h, m, s;
        h = Float.parseFloat(ts.substring(0, 2));
        m = Float.parseFloat(ts.substring(3, 5));
        s = Float.parseFloat(ts.substring(6));
        return h * 3600f + m * 60f + s;
    }

    /**
     * The time array is kept as given and shifted in place, so the caller's array changes too. The
     * frequency array is copied in reverse, leaving the caller's copy unchanged.
     */
    public void setAxes(String atitle1, float[] axis1, String atitle2,
            float[] axis2_) {
        this.axisTitle1 = atitle1;
        this.axis1 = axis1;
        float ts = timeStringToFloat(this.timeObs);

        for (int i = 0; i < this.axis1.length; i++) {
            this.axis1[i] += ts;
        }

        this.axisTitle2 = atitle2;
        this.axis2 = new float[axis2_.length];
        // Reverse order
        for (int i = 0; i < axis2_.length; i++) {
            this.axis2[i] = axis2_[axis2_.length - i - 1];
        }

    }

    /**
     * Clamps the index to the range 0 to length - 1, so axis labels past either end repeat the
     * first or last time.
     */
    public float getTime(int i) {
        if (i > this.axis1.length - 1) {
            i = this.axis1.length - 1;
        }
        if (i < 0) {
            i = 0;
        }
        return this.axis1[i];
    }

    public float getFreq(int i) {
        if (i > this.axis2.length - 1) {
            i = this.axis2.length - 1;
        }
        if (i < 0) {
            i = 0;
        }
        return this.axis2[i];
    }

    /**
     * Banks are read in reverse order to match the reversed frequency axis. With 200 banks, iy = 0
     * reads bank 199; any result below zero is clamped to bank 0.
     */
    public float getFlux(int ix, int iy) {

        if (dataBuffer == null) {
            return 0f;
        }

        int iy2 = dataBuffer.getNumBanks() - iy - 1;

        if (iy2 <= 0) {
            iy2 = 0;
        }

        double fl = dataBuffer.getElemDouble(iy2, ix);

        // With conversion on, the stored value is mapped as 10^(fl/45) - 10. For example, fl = 90
        // gives 100 - 10 = 90 and fl = 45 gives 0.
        if (convertFlux) {
            return (float) Math.pow(10., fl / 45.) - 10f;
        } else {
            return (float) fl;
        }

    }

    /**
     * Moves the channel at ichan to the end and shifts the later ones down by one, so [a, b, c, d]
     * with ichan 1 becomes [a, c, d, b].
     */
    public void shiftChannel(int ichan) {
        float ft = this.axis2[ichan];
        for (int i = ichan + 1; i < this.axis2.length; i++) {
            this.axis2[i - 1] = this.axis2[i];
        }
        this.axis2[this.axis2.length - 1] = ft;
    }

    /**
     * Pads hours, minutes and seconds to two digits and milliseconds to three. (9, 5, 30, 42)
     * gives "09:05:30.042"; hours above 99 simply print wider.
     */
    public String timeToString(int h, int m, int s, int ms) {
        String thh, tmm, tss;
        String tms = "";
        if (h < 10) {
            thh = "0";
        } else {
            thh = "";
        }
        thh += Integer.toString(h);
        if (m < 10) {
            tmm = "0";
        } else {
            tmm = "";
        }
        tmm += Integer.toString(m);
        if (s < 10) {
            tss = "0";
        } else {
            tss = "";
        }
        tss += Integer.toString(s);
        if (ms < 10) {
            tms += "00";
        } else if (ms < 100) {
            tms += "0";
        } else {
            tms = "";
        }
        tms += Integer.toString(ms);

        return thh + ':' + tmm + ':' + tss + '.' + tms;
    }

    /**
     * Splits the seconds by flooring at each step: 3723.5 gives 1 h, then 123.5 s left for 2 min,
     * then 3.5 s for 3 s, then 0.5 for 500 ms, which is "01:02:03.500".
     */
    public String getTimeString(float time) {
        int ms;

        // Split into hours, minutes, seconds and milliseconds
        int it = (int) Math.floor(time / 3600f);
        time -= it * 3600f;
        int im = (int) Math.floor(time / 60f);
        time -= im * 60f;
        int is = (int) Math.floor(time);
        time -= is;
        ms = (int) Math.floor(time * 1000);

        return timeToString(it, im, is, ms);
    }

}
