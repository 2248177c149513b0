/*
 * Turns a rectangular region of a spectrum image into sound: each column of the region becomes one
 * tone, and each row becomes a sine partial whose amplitude comes from the pixel value. The
 * window's sliders set tone length, attack, pitch mapping and gain. Play and Save build a
 * SynthThread that either streams 16-bit stereo PCM to a SourceDataLine or appends it to a WAVE
 * file. The thread reads columns through the JCSpectrum given to setSpectrum. For each column,
 * addSpectrum sums the partials, ramps amplitudes from the previous column and carries phases
 * forward so tones join without a jump.
 */
import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.RandomAccessFile;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//
//The synthesizer designer window.
//
public class Synth extends JFrame {
  /**
   * Holds the PCM bytes of one tone, nFramesPerTone frames of nFrameSize bytes; with the defaults
   * that is 2205 * 4 = 8820 bytes.
   */
  byte[] sound;
  /**
   * Per-partial angular step in radians per sample frame, rebuilt from the slider values before
   * every tone.
   */
  double[] omega;
  /**
   * Per-partial phase carried from one tone to the next.
   */
  double[] phi;
  double[] amp;
  /**
   * Amplitudes of the previous tone, the start point of the attack ramp; ampAttack is the
   * per-frame increment of that ramp.
   */
  double[] ampLast;
  double[] ampAttack;
  int nFramesPerTone;
  int nSampleFrequency = 22050;

  double fToneDuration = .1f;
  JSlider jToneDuration;

  double fAttackFraction = .1f;
  JSlider jAttackFraction;

  int nAChannel;
  JSlider jAChannel;

  int nBase;
  JSlider jBase;

  int nGain;
  JSlider jGain;

  String spectrumFileName;

  int nFramesAttack;
  int nSampleSizeBits = 16;
  int nChannels = 2;
  /**
   * Two channels of 16 bits each give the 4-byte frame used as the stride in addSpectrum.
   */
  int nFrameSize = 4;
  int nFrameRate = nSampleFrequency;
  /**
   * Left false, so samples go out low byte first, matching the byte order written in addSpectrum.
   */
  boolean bBigEndian;
  int nFreq;
  int nTones;
  int nMinAmp;
  int nMaxAmp;
  int nFrames;
  int nToneBuffer;
  /**
   * Written by the Stop button on the event thread and read by the synth loop between tones, hence
   * volatile.
   */
  volatile boolean playContinue;

  JCSpectrum spectrum;
  SynthThread synthThread;

  /**
   * Runs one pass over the region on its own thread; each constructor starts the thread itself, so
   * all setup must finish before thread.start().
   */
  public class SynthThread
         implements Runnable {
    Thread thread;
    SourceDataLine outLine;
    RandomAccessFile fileOut;
    AudioFormat format;
    Rectangle roi;
    DataLine.Info info;

    /**
     * Plays through the sound card; the playtime message is region width times tone duration, e.g.
     * 300 columns at 0.1 s prints 30s.
     */
    public SynthThread(Rectangle _roi, int _nMinAmp, int _nMaxAmp) {
      initSynthThread(_roi, _nMinAmp, _nMaxAmp);
      info = new DataLine.Info(SourceDataLine.class, format);
      initOutLine();
      System.out.println("Playtime: " + (int) (nTones * fToneDuration) + "s");
      thread.start();
    }

    /**
     * Writes to fileName instead of playing; the DataLine.Info built here is used to get a
     * TargetDataLine for laying down the WAVE header.
     */
    public SynthThread(Rectangle _roi,
                       int _nMinAmp,
                       int _nMaxAmp,
                       String fileName) {
      initSynthThread(_roi, _nMinAmp, _nMaxAmp);
      info = new DataLine.Info(TargetDataLine.class, format);
      initFileLine(fileName);
      System.out.println("Playtime: " + (int) (nTones * fToneDuration) + "s");
      thread.start();
    }

    /**
     * Copies the region size and colour range into the outer fields and derives per-tone sizes
     * from the slider values at this moment, so tone duration and attack changes take effect on
     * the next start. With 22050 Hz and 0.1 s, nFramesPerTone is 2205 and nFramesAttack is 220.
     */
    public void initSynthThread(Rectangle _roi, int _nMinAmp, int _nMaxAmp) {
      thread = new Thread(this, "SynthThread");
      roi = _roi;
      outLine = null;
      fileOut = null;
      nTones = roi.width;
      nFreq = roi.height;
      nMinAmp = _nMinAmp;
      nMaxAmp = _nMaxAmp;
      nFramesPerTone = (int) (nSampleFrequency * fToneDuration);
      nFramesAttack = (int) (nFramesPerTone * fAttackFraction);
      sound = new byte[nFramesPerTone * nFrameSize];
      format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                               nSampleFrequency, nSampleSizeBits,
                               nChannels, nFrameSize, nFrameRate,
                               bBigEndian);
      // These arrays are sized by nFreq, so they are built only after nFreq is set from
      // roi.height.
      initOmega();
      initPhi();
      initAmp();
    }

    /**
     * Interrupts and closes the outputs at once, then drops the outer reference so a later Play or
     * Save creates a new thread.
     */
    public void stop() {
      thread.interrupt();
      close();
      System.out.println("In stop");
      synthThread = null;
    }
    public boolean isAlive() {
      return thread.isAlive();
    }

    /**
     * Only clears the flag; run finishes the current tone, leaves its loop and closes the outputs
     * itself.
     */
    public void interrupt() {
      playContinue = false;
    }

    public void initOutLine() {
      if(!AudioSystem.isLineSupported(info)) {
        System.out.println("Line Error");
      }
      try {
        outLine = (SourceDataLine)AudioSystem.getLine(info);
        // The buffer holds nToneBuffer tones; with the defaults that is 8820 * 20 = 176400 bytes.
        outLine.open(format, nFramesPerTone*nFrameSize*nToneBuffer);
        outLine.start();
      } catch (LineUnavailableException ex) {
        System.out.println("Line not available");
      }
    }

    public void initFileLine(String fileName) {
      if(!AudioSystem.isLineSupported(info)) {
        System.out.println("Line Error");
      }
      try {
        TargetDataLine targetDataLine =
            (TargetDataLine) AudioSystem.getLine(info);
        targetDataLine.open(format);
        // AudioSystem.write lays down a WAVE file with its header; the file is then reopened and
        // positioned at byte 44, past the standard header, so raw samples from addSpectrum are
        // appended after it.
        AudioInputStream audioInputStream = 
            new AudioInputStream(targetDataLine);
        File file = new File(fileName);
        AudioSystem.write(audioInputStream, AudioFileFormat.Type.WAVE, file);
        targetDataLine.close();

        fileOut = new RandomAccessFile(fileName, "rw");
        fileOut.seek(44);
      } catch(Exception ex) {
        System.out.println("Troubles opening write line" + ex);
        ex.printStackTrace();
      }
    }

    /**
     * Renders one column: spec holds one unsigned byte per partial. fGain spreads nGain over the
     * colour range and the partial count, e.g. gain 15000, range 200 and 100 partials give 0.75.
     */
    public void addSpectrum(byte[] spec) {
      int ds, s, nFrame, nOffSet, j, k;
      double fGain;
      fGain = (double)nGain/((double)(nMaxAmp-nMinAmp)*nFreq);
      initOmega();

      for(k=0;k<nFreq;k++) {
        // Values are clamped at nMaxAmp and shifted by nMinAmp, and anything at or below nMinAmp
        // is silent. With fGain 0.75, nMinAmp 50 and a byte of 150, the amplitude is 100 * 0.75 =
        // 75.
        ds = spec[k] & 255;
        if((ds) > nMaxAmp) {
          ds = nMaxAmp;
        }
        ds = ds - nMinAmp;
        if(ds > 0) {
          amp[k] = (ds)*fGain;
        } else {
          amp[k] = 0.f;
        }
      }
      for(k=0;k<nFreq;k++) {
        // Linear ramp from the previous tone's amplitude to the new one over nFramesAttack frames,
        // so amplitude changes between columns are spread out instead of jumping.
        ampAttack[k] = (amp[k]-ampLast[k])/nFramesAttack;
      }
      for(nFrame=0,nOffSet=0;nFrame < nFramesPerTone;nFrame++) {
        double d=0;
        if(nFrame < nFramesAttack) {
          for(j=0;j<nFreq;j++) {
            d = d + (ampLast[j]+ampAttack[j]*nFrame)*
                    Math.sin(omega[j]*nFrame + phi[j]);
          }
        } else {
          for(j=0;j<nFreq;j++) {
            d = d + amp[j]*Math.sin(omega[j]*nFrame + phi[j]);
          }
        }
        // Only the low 16 bits of the summed value are kept; the same sample goes to both
        // channels, low byte first.
        s = (int)d;
        sound[0 + nOffSet] = (byte)((s) & 255);
        sound[1 + nOffSet] = (byte)((s >>> 8) & 255);
        sound[2 + nOffSet] = (byte)((s) & 255);
        sound[3 + nOffSet] = (byte)((s >>> 8) & 255);
        nOffSet += nFrameSize;
      }
      if(outLine != null) {
        outLine.write(sound, 0, nOffSet);
      }
      if(fileOut != null) {
        try {
          fileOut.write(sound, 0, nOffSet);
        } catch(Exception ex) {
          ex.printStackTrace();
        }
      }
      for(j=0;j<nFreq;j++) {
        // Advancing each phase by the tone's length keeps every sine continuous into the next
        // call, whose frame count starts again at zero.
        phi[j] = omega[j]*nFramesPerTone + phi[j];
      }
      for(j=0;j<nFreq;j++) {
        ampLast[j] = amp[j];
      }
    }

    public void outLineClose() {
      outLine.drain();
      outLine.stop();
      outLine.close();
      outLine = null;
    }

    /**
     * Patches the RIFF chunk size at offset 4 (file length minus 8) and the data chunk size at
     * offset 40 (length minus the 44-byte header) now that all samples are written.
     */
    public void fileLineClose() {
      try {
        long fileSize = fileOut.length();
        long dataSize = fileSize - 44;
        fileOut.seek(4);
        writeLSBInt(fileOut, (int) fileSize - 8);
        fileOut.seek(40);
        writeLSBInt(fileOut, (int) dataSize);
        fileOut.close();
        fileOut = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Either output may be null, depending on which constructor ran or whether opening it failed.
     */
    public void close() {
      if (fileOut != null) {
        fileLineClose();
      }
      if (outLine != null) {
        outLineClose();
      }
    }

    public void run() {
      System.out.println("start run");
      int m;
      playContinue = true;
      // One column of the region per tone, from roi.x rightwards; the flag is checked only between
      // tones.
      for(m=0;m<roi.width && playContinue;m++) {
        addSpectrum(spectrum.getSpectrum(roi.x + m, roi.y, roi.height));
      }
      close();
      System.out.println("End of start");
    }

    /**
     * Writes v as four bytes, least significant first, the byte order WAVE headers use.
     */
    public void writeLSBInt(RandomAccessFile file, int v) {
      byte b0;
      byte b1;
      byte b2;
      byte b3;
      b3 = (byte) ((v >> 24) & 0xFF);
      b2 = (byte) ((v >> 16) & 0xFF);
      b1 = (byte) ((v >> 8) & 0xFF);
      b0 = (byte) (v & 0xFF);
      try {
        file.writeByte(b0);
        file.writeByte(b1);
        file.writeByte(b2);
        file.writeByte(b3);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Builds the control window hidden; openDialog shows it.
   */
  public Synth() {
    nGain = 15000;
    nToneBuffer = 20;
    nBase = 7;
    nAChannel = 0;
    setTitle("Controls");
    setSize(250, 150);
    setLocation(250, 250);
    validate();

    this.getContentPane().setLayout(new BorderLayout());

    jToneDuration = new JSlider(JSlider.HORIZONTAL, 1, 1000, (int)(1000.f*
        fToneDuration));
    // Tone duration slider is in milliseconds, 1 to 1000.
    jToneDuration.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        fToneDuration = (double) jToneDuration.getValue() / 1000.f;
      }
    });
    JLabel jlabel0 = new JLabel("Tone Duration");

    jAttackFraction = new JSlider(JSlider.HORIZONTAL, 1, 100, (int)(100*
        fAttackFraction));
    // Attack fraction slider is in percent of the tone, 1 to 100.
    jAttackFraction.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        fAttackFraction = (double) jAttackFraction.getValue() / 100.f;
      }
    });
    JLabel jlabel1 = new JLabel("Attack Fraction");
    jAChannel = new JSlider(JSlider.HORIZONTAL, -20, 20, nAChannel);
    // nAChannel, nBase and nGain are read in addSpectrum for every tone, so these three sliders
    // change a sound that is already playing.
    jAChannel.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        nAChannel = jAChannel.getValue();
      }
    });
    JLabel jlabel2 = new JLabel("A Channel");

    jBase = new JSlider(JSlider.HORIZONTAL, 1, 15, nBase);
    jBase.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        nBase = jBase.getValue();
      }
    });
    JLabel jlabel3 = new JLabel("Frequency Base");

    jGain = new JSlider(JSlider.HORIZONTAL, 0, 30000, nGain);
    jGain.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        nGain = jGain.getValue();
      }
    });
    JLabel jlabel4 = new JLabel("Gain");

    JButton playButton = new JButton("Play");
    playButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Play and Save do nothing without a spectrum or while a previous thread is still running.
        if(spectrum == null) {
          return;
        }
        if(synthThread != null && synthThread.isAlive()) {
          return;
        }
        play();
      }
    });

    JButton saveButton = new JButton("Save");
    saveButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if(spectrum == null) {
          return;
        }
        if(synthThread != null && synthThread.isAlive()) {
          return;
        }

        FileDialog fd = new FileDialog(Synth.this, "Save Audio File ...",
                                       FileDialog.SAVE);
        fd.show();
        fd.dispose();
        if (fd.getFile() == null) {
          return;
        }
        String fileName = new File(fd.getDirectory(), fd.getFile()).getPath();
        save(fileName);
        spectrumFileName = fileName;
      }
    });

    JButton stopButton = new JButton("Stop");
    stopButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (spectrum == null) {
          return;
        }
        // Clears the play flag and waits until the thread has left its loop and closed its
        // outputs.
        if (synthThread != null) {
          synthThread.interrupt();
          while (synthThread.isAlive()) {;
          }
        }
      }
    });

    jToneDuration.setPreferredSize(null);
    jAttackFraction.setPreferredSize(null);
    jAChannel.setPreferredSize(null);
    jBase.setPreferredSize(null);
    jGain.setPreferredSize(null);
    Panel panel = new Panel(new GridLayout(5, 2));
    Panel panel1 = new Panel(new GridLayout(1, 3));
    panel.add(jToneDuration);
    panel.add(jlabel0);
    panel.add(jAttackFraction);
    panel.add(jlabel1);
    panel.add(jAChannel);
    panel.add(jlabel2);
    panel.add(jBase);
    panel.add(jlabel3);
    panel.add(jGain);
    panel.add(jlabel4);

    panel1.add(playButton);
    panel1.add(saveButton);
    panel1.add(stopButton);

    getContentPane().add(panel, "Center");
    getContentPane().add(panel1, "South");
    validate();
    setVisible(false);
    // Closing the window only hides it, so the settings remain when openDialog shows it again.
    addWindowListener(new WindowAdapter() {
  	  public void windowClosing(WindowEvent e) {
    		setVisible(false);
  	  }
    });
  }

  public void setSpectrum(JCSpectrum _spectrum) {
    spectrum = _spectrum;
  }

  public void openDialog() {
    setVisible(true);
  }

  public double[] initFreq() {
    double[] freq = new double[nFreq];
    for(int j = 0; j < nFreq; j++){
      // Each row is 1/nBase of an octave from 440 Hz, which sits at row nAChannel: with nBase 7
      // and nAChannel 0, row 7 gives 880 Hz and row 14 gives 1760 Hz.
      freq[j] = 440.f * Math.exp(Math.log(2.f) * (j - nAChannel) / nBase);
    }
    return freq;
  }

  public void initPhi() {
    int k;
    phi = new double[nFreq];
    for(k = 0; k < nFreq; k++) {
      // Row k starts at k radians, so the partials do not all begin at the same point of their
      // sine.
      phi[k]=k;
    }
  }

  public void initAmp() {
    int k;
    amp = new double[nFreq];
    ampLast = new double[nFreq];
    ampAttack = new double[nFreq];
    for(k = 0; k < nFreq; k++) {
      amp[k] = 0.0;
    }
    for(k = 0; k < nFreq; k++) {
      ampLast[k] = 0.0;
    }
    for(k = 0; k < nFreq; k++) {
      ampAttack[k] = 0.0;
    }
  }

  public void initOmega() {
    int j;
    omega = initFreq();
    for(j = 0; j < nFreq; j++) {
      // Converts hertz to radians per frame: 440 Hz at 22050 Hz gives about 0.1254.
      omega[j] = omega[j] * 2.0 * Math.PI / nSampleFrequency;
    }
  }

  /**
   * Works like play but sends the samples to _fileName; the spectrum's colour range becomes
   * nMinAmp and nMaxAmp for the amplitude mapping.
   */
  public void save(String _fileName) {
    if(spectrum == null) {
      return;
    }
    Rectangle roi = spectrum.getRoi();
    if (roi.y < 0) {
      return;
    }
    int nMinColorValue = spectrum.getMinColorValue();
    int nMaxColorValue = spectrum.getMaxColorValue();
    synthThread = new SynthThread(roi, nMinColorValue, nMaxColorValue,
                                  _fileName);
  }

  /**
   * Starts playback of the current region; the new SynthThread starts itself, so nothing else
   * needs calling.
   */
  public void play() {
    if(spectrum == null) {
      return;
    }
    Rectangle roi = spectrum.getRoi();
    if(roi.y < 0) {
      return;
    }
    int nMinColorValue = spectrum.getMinColorValue();
    int nMaxColorValue = spectrum.getMaxColorValue();
    synthThread = new SynthThread(roi, nMinColorValue, nMaxColorValue);
  }
}
