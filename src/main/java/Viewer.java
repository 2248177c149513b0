/*
 * Builds a Swing window that loads a spectrum from a file or a URL into a JCSpectrum component and
 * routes menu commands to it. createUI builds the menus; each menu item is an AbstractAction
 * subclass that holds the Viewer and works on its shared fields: mJCSpectrum, mSynth,
 * currentDirectory, name and mPageFormat. A load empties the content pane, builds a new spectrum
 * and applies the selected palette. It then resets the zoom and hands the spectrum to mSynth.
 * Actions that work on a spectrum return early while none is loaded, and printing uses the page
 * format set by initPrinter or by page setup.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

public class Viewer extends JFrame
{private JCSpectrum mJCSpectrum;
 private Synth mSynth;
 /**
  * Path or URL handed to the JCSpectrum constructor; for files it is the dialog's directory
  * followed by the file name.
  */
 private String name;
 /**
  * Directory of the last file chosen, so the next file dialog opens there; null leaves the dialog
  * at its default.
  */
 private String currentDirectory = null;
 private final String viewerName = "RAPP Viewer v1.03delta";
 /**
  * Holds the palette radio items; the selected item's action command is the palette name applied
  * to each newly loaded spectrum.
  */
 ButtonGroup colorGroup;
 /**
  * When checked, a file load copies the previous spectrum's min and max color values onto the new
  * one; URL loads ignore this option.
  */
 JCheckBoxMenuItem oKeepColorscale = new JCheckBoxMenuItem("Keep Colorscale",false);
 /**
  * When checked, a file load runs background() on the new spectrum; URL loads ignore this option.
  */
 JCheckBoxMenuItem oBackground = new JCheckBoxMenuItem("Autom. Background Subtraction",false);

 public static void main(String[] args)
 {
  new Viewer();
 }

 public Viewer()
  {
   // createUI runs first so the menus exist before setVisible shows the frame.
   createUI();
   this.initPrinter();
   this.setVisible(true);
  }

/**
 * Shared by FilePrintAction and FilePageSetupAction; page setup replaces it with the dialog's
 * result.
 */
private PageFormat mPageFormat;

 /**
  * Starts from the printer job's default page and asks for landscape; if that is refused, the
  * error is only printed and the default orientation stays.
  */
 public void initPrinter()
 {
  /* get a default page size so page setup dialog
     starts with a default page format */
  mPageFormat = PrinterJob.getPrinterJob().defaultPage();
  /* try to set orientation to landscape */
  try
  {
   mPageFormat.setOrientation(mPageFormat.LANDSCAPE);
  }
  catch (IllegalArgumentException err)
  {
   System.out.println(err);
  }
 } // initPrinter

 protected void createUI()
  {
   setSize(640,400);
   setTitle(viewerName);

   // center reads getSize, so setSize must run before it.
   center();

   getContentPane().setLayout(new BorderLayout());

   JMenuBar menubar = new JMenuBar();

   {
    JMenu menu = new JMenu("File", true);
    menu.add(new FileOpenFileAction(this)).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Event.CTRL_MASK));
    menu.add(new FileOpenURLAction(this));
    menu.addSeparator();
    menu.add(new FilePrintAction(this)).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Event.CTRL_MASK));
    menu.add(new FilePageSetupAction(this)).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Event.CTRL_MASK | Event.SHIFT_MASK));
    menu.addSeparator();
    menu.add(new FileQuitAction(this)).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, Event.CTRL_MASK));
    menubar.add(menu);
   }

   {
    JMenu menu = new JMenu("Action", true);
    menu.add(new ActionZoomAction(this)).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Event.CTRL_MASK));
    menu.add(new ActionUnzoomAction(this)).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, Event.CTRL_MASK));
    menu.add(new ActionUnzoomAllAction(this));
    menu.addSeparator();
    menu.add(new ActionBackgroundAction(this)).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, Event.CTRL_MASK));
    menu.add(new ActionShiftAction(this)).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Event.CTRL_MASK));
    menu.add(new ActionIntegrateAction(this)).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, Event.CTRL_MASK));
    menu.addSeparator();
    menu.add(new ActionPlayAction(this)).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Event.CTRL_MASK));
    menubar.add(menu);
   }

   {
    JMenu menu = new JMenu("Color", true);
    menu.add(new ColorRescaleAction(this));
    menu.addSeparator();
    colorGroup = new ButtonGroup();
    // One listener serves every palette item; it tells them apart by their action command, which
    // is set to the palette name.
    ColorRadioListener crl = new ColorRadioListener();

    {
      String[] paletteNames = Palette.getNames();
      for (int i = 0; i < paletteNames.length; i++) {
        JRadioButtonMenuItem mi = new JRadioButtonMenuItem(paletteNames[i]);
        colorGroup.add(mi); mi.addActionListener(crl); mi.setActionCommand(paletteNames[i]);
        // Selecting the first palette means colorGroup.getSelection() is not null when a load
        // reads it, as long as Palette.getNames() returns at least one name.
        mi.setSelected(i == 0);
        menu.add(mi);
      }
    }

    menubar.add(menu);
   }

   {
    JMenu menu = new JMenu("Options", true);
    menu.add(oKeepColorscale);
    menu.add(oBackground);
    menubar.add(menu);
   }

   // Created once, before any spectrum exists; each load passes the new spectrum to it, and Play
   // shows or hides it.
   mSynth = new Synth();
        
   setJMenuBar(menubar);

		getContentPane().setLayout(new BorderLayout());

  // Closing the window disposes the frame, and the resulting windowClosed event ends the JVM.
  addWindowListener(new WindowAdapter()
   {
    public void windowClosing(WindowEvent ev)
    {
     dispose();
    }

    public void windowClosed(WindowEvent ev)
    {
     System.exit(0);
    }
   });
  }

 /**
  * Changes the palette of the spectrum on display; with nothing loaded the choice lives only in
  * colorGroup and is applied at the next load.
  */
 public class ColorRadioListener implements ActionListener
 {
   public void actionPerformed( ActionEvent e ) {
     if (mJCSpectrum == null) return;
     mJCSpectrum.setPaletteName(e.getActionCommand());
   }
 }

  /**
   * Places the frame in the middle of the screen, e.g. a 1920x1080 screen and a 640x400 frame give
   * x = (1920-640)/2 = 640 and y = (1080-400)/2 = 340.
   */
  protected void center()
   {
    Dimension d1 = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension d2 = getSize();
    int x = (d1.width - d2.width) / 2;
    int y = (d1.height - d2.height) / 2;
    setLocation(x, y);
   }

  // ==================================================================
  //
  // FILE actions
  //
  // ==================================================================

  public static class FileOpenFileAction extends AbstractAction
   {
    private final Viewer viewer;

    public FileOpenFileAction(Viewer viewer)
     {
      super("Open File...");
      this.viewer = viewer;
     }

    public void actionPerformed(ActionEvent ev)
     {
      FileDialog d = new FileDialog(viewer, "Open File ...", FileDialog.LOAD);

      if (viewer.currentDirectory != null)
      {
       d.setDirectory(viewer.currentDirectory);
      }

      // The dialog is modal, so show blocks until the user picks a file or cancels; getFile
      // returns null on cancel.
      d.show();
      d.dispose();

      if (d.getFile() == null)
      {
       return;
      }

      viewer.repaint();

      Cursor savedCursor = viewer.getCursor();

      try
      {
       viewer.setCursor(new Cursor(Cursor.WAIT_CURSOR));
       // The old spectrum component is removed first, so the pane is left empty if the new load
       // throws.
       viewer.getContentPane().removeAll();

       viewer.currentDirectory = d.getDirectory();
       String f = d.getFile();
       viewer.name = viewer.currentDirectory + f;
       viewer.setTitle(viewer.viewerName + " : " + f);

       // These defaults matter only when Keep Colorscale is on; with no earlier spectrum, 0 and
       // 255 are applied to the new one.
       int max=255, min=0;
       if (viewer.oKeepColorscale.getState() && (viewer.mJCSpectrum != null)) {
         max = viewer.mJCSpectrum.getMaxColorValue();
         min = viewer.mJCSpectrum.getMinColorValue();
       }
       // The old spectrum is dropped and a collection is requested before the new one is built, so
       // its memory can be reclaimed first.
       viewer.mJCSpectrum = null;
       Runtime.getRuntime().gc();

       viewer.mJCSpectrum = new JCSpectrum(viewer.name);

       viewer.getContentPane().add(viewer.mJCSpectrum);

       // Lays out the newly added component before the palette and zoom calls act on it.
       viewer.validate();

       viewer.mJCSpectrum.setPaletteName(viewer.colorGroup.getSelection().getActionCommand());
 
       viewer.mJCSpectrum.unzoomAll();
       if (viewer.oBackground.getState())
        viewer.mJCSpectrum.background();
       // Applied last, after unzoomAll and background, so the saved min and max are what the new
       // spectrum keeps.
       if (viewer.oKeepColorscale.getState()) {
        viewer.mJCSpectrum.setColorValues(min, max);
       }

       viewer.mSynth.setSpectrum(viewer.mJCSpectrum);
      }
      catch (Exception e)
      {
       // Any exception from the load, including one from the JCSpectrum constructor, is reported
       // here; the pane stays empty.
       JOptionPane.showMessageDialog(viewer, e.getMessage(), viewer.viewerName, JOptionPane.ERROR_MESSAGE);
      }

      // Runs after both the success path and the catch, because the catch does not return.
      viewer.setCursor(savedCursor);
     }
   }

  /**
   * Modal dialog (the true passed to super), so the caller's show blocks until actionPerformed
   * disposes it.
   */
  public static class URLDialog extends Dialog implements ActionListener
   {
    /**
     * Stays null unless Enter is pressed in the text field.
     */
    String myURL;
    private final Viewer viewer;

    URLDialog(Viewer viewer, Frame parent, String title)
     {
      super(parent, title, true);
      this.viewer = viewer;

      setLayout(new FlowLayout());
      setSize(200,200);
      add(new Label("URL"));
      TextField field;
      add(field = new TextField(20));
      field.addActionListener(this);

      Button cancel;
      add(cancel = new Button("Cancel"));
      cancel.addActionListener(this);
     }
     public void actionPerformed(ActionEvent ev)
      {
       // Enter in the text field takes its text as the URL; Cancel leaves myURL null.
       if (ev.getSource() instanceof TextField) myURL = ev.getActionCommand();
       dispose();
      }
   public String getURL()
    {return myURL;}
   };

  public static class FileOpenURLAction extends AbstractAction
   {
    private final Viewer viewer;

    public FileOpenURLAction(Viewer viewer)
     {
      super("Open URL...");
      this.viewer = viewer;
     }

    public void actionPerformed(ActionEvent ev)
     {
      URLDialog d = new URLDialog(viewer, viewer, "Open URL ...");
      d.show();
      // name is overwritten even on cancel, so it is null after a cancelled URL dialog.
      viewer.name = d.getURL();

      if (viewer.name == null)
      {
       return;
      }

      viewer.repaint();

      Cursor savedCursor = viewer.getCursor();

      viewer.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      viewer.getContentPane().removeAll();

      viewer.setTitle(viewer.viewerName + " : " + viewer.name);

      // The old spectrum is dropped before construction, so a failed URL load leaves no spectrum
      // and an emptied pane.
      viewer.mJCSpectrum = null;
      try
      {
       viewer.mJCSpectrum = new JCSpectrum(viewer.name);
      }
      catch (Exception e)
      {
       // The cursor is restored here because this path returns before the final restore.
       viewer.setCursor(savedCursor);
       JOptionPane.showMessageDialog(viewer, e.getMessage(), viewer.viewerName, JOptionPane.ERROR_MESSAGE);
       return;
      }

      // Unlike a file load, this path applies neither Keep Colorscale nor automatic background.
      viewer.getContentPane().add(viewer.mJCSpectrum);

      viewer.validate();
      viewer.mJCSpectrum.setPaletteName(viewer.colorGroup.getSelection().getActionCommand());
      viewer.mJCSpectrum.unzoomAll();
      viewer.mSynth.setSpectrum(viewer.mJCSpectrum);

      viewer.setCursor(savedCursor);
     }
   }

  public static class FilePrintAction extends AbstractAction
   {
    private final Viewer viewer;
    public FilePrintAction(Viewer viewer)
     {
      super("Print");
      this.viewer = viewer;
     }
    public void actionPerformed(ActionEvent ev)
     {
      PrinterJob printJob = PrinterJob.getPrinterJob ();
      // Prints the whole content pane through ComponentPrintable, using the stored page format.
      printJob.setPrintable(new ComponentPrintable(viewer.getContentPane ()), viewer.mPageFormat);
      // Printing runs only if the user confirms the print dialog; a PrinterException is only
      // printed to standard output.
      if (printJob.printDialog())
       {
        try
        {
         printJob.print();
        }
        catch (PrinterException pe)
        {
         System.out.println(pe);
        }
       }
     }
   }

  public static class FilePageSetupAction extends AbstractAction
   {
    private final Viewer viewer;
    public FilePageSetupAction(Viewer viewer)
     {
      super("Page setup...");
      this.viewer = viewer;
     }
    public void actionPerformed(ActionEvent ev)
     {
      PrinterJob printJob = PrinterJob.getPrinterJob ();
      // pageDialog returns the page format it was given if the user cancels, so the stored format
      // is then unchanged.
      viewer.mPageFormat = printJob.pageDialog(viewer.mPageFormat);
     }
   }

  public static class FileQuitAction extends AbstractAction
   {
    private final Viewer viewer;

    public FileQuitAction(Viewer viewer)
     {
      super("Quit");
      this.viewer = viewer;
     }

    public void actionPerformed(ActionEvent ev)
     {
      // Ends the JVM at once, without going through the window-closing listener.
      System.exit(0);
     }
   }

  // ==================================================================
  //
  // ACTION actions
  //
  // ==================================================================

  public static class ActionZoomAction extends AbstractAction
   {
    private final Viewer viewer;

    public ActionZoomAction(Viewer viewer)
     {
      super("Zoom");
      this.viewer = viewer;
     }

    public void actionPerformed(ActionEvent ev)
     {
      if (viewer.mJCSpectrum == null) return;
      viewer.mJCSpectrum.zoom();
      // Lays out the frame again after the zoom changes.
      viewer.validate();
     }
   }

  public static class ActionUnzoomAction extends AbstractAction
   {
    private final Viewer viewer;

    public ActionUnzoomAction(Viewer viewer)
     {
      super("Unzoom");
      this.viewer = viewer;
     }

    public void actionPerformed(ActionEvent ev)
     {
      if (viewer.mJCSpectrum == null) return;
      viewer.mJCSpectrum.unzoom();
      viewer.validate();
     }
   }

  public static class ActionUnzoomAllAction extends AbstractAction
   {
    private final Viewer viewer;

    public ActionUnzoomAllAction(Viewer viewer)
     {
      super("Unzoom All");
      this.viewer = viewer;
     }

    public void actionPerformed(ActionEvent ev)
     {
      if (viewer.mJCSpectrum == null) return;
      viewer.mJCSpectrum.unzoomAll();
      viewer.validate();
     }
   }

  public static class ActionBackgroundAction extends AbstractAction
   {
    private final Viewer viewer;

    public ActionBackgroundAction(Viewer viewer)
     {
      super("Background");
      this.viewer = viewer;
     }

    public void actionPerformed(ActionEvent ev)
     {
      if (viewer.mJCSpectrum == null) return;
      // The wait cursor is shown only while background() runs.
      Cursor savedCursor = viewer.getCursor();
      viewer.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      viewer.mJCSpectrum.background();
      viewer.setCursor(savedCursor);
     }
   }

  public static class ColorRescaleAction extends AbstractAction
   {
    private final Viewer viewer;

    public ColorRescaleAction(Viewer viewer)
     {
      super("Color Rescale");
      this.viewer = viewer;
     }

    public void actionPerformed(ActionEvent ev)
     {
      if (viewer.mJCSpectrum == null) return;
      // Does nothing until a spectrum is loaded.
      viewer.mJCSpectrum.rescaleColor();
     }
   }

  public static class ActionShiftAction extends AbstractAction {
    private final Viewer viewer;
    public ActionShiftAction(Viewer viewer) {
      super("Shift Channel");
      this.viewer = viewer;
    }

    public void actionPerformed(ActionEvent ev)
    {
      if (viewer.mJCSpectrum == null) return;
      // Does nothing until a spectrum is loaded.
      viewer.mJCSpectrum.shiftChannel();
    }
  }

  public static class ActionIntegrateAction extends AbstractAction
   {
    private final Viewer viewer;

    public ActionIntegrateAction(Viewer viewer)
     {
      super("Integrate");
      this.viewer = viewer;
     }

    public void actionPerformed(ActionEvent ev)
     {
      // The wait cursor is set before the null check, so the early return must restore it too.
      Cursor savedCursor = viewer.getCursor();
      viewer.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      if (viewer.mJCSpectrum == null)
      {
       viewer.setCursor(savedCursor);
       return;
      }
      viewer.mJCSpectrum.integrate();
      viewer.setCursor(savedCursor);
     }
   }

  public static class ActionPlayAction extends AbstractAction {
    private final Viewer viewer;

    public ActionPlayAction(Viewer viewer) {
      super("Play");
      this.viewer = viewer;
    }

    public void actionPerformed(ActionEvent ev) {
      // Toggles the synth window whether or not a spectrum is loaded; the synth gets a spectrum
      // only from the open actions.
      viewer.mSynth.setVisible(!viewer.mSynth.isVisible());
    }
  }
 }
