/*
 * Prints image files on a PJ-series printer through the library's Printer class, and needs bind
 * before commit, as UsbConnector.submit does. bind takes the PJPrinter from the connector's
 * IPJPrinter interface and makes the library Printer, so both fields are set only after a
 * successful bind. commit checks the parameters, renders every file before sending any, moves the
 * settings onto the library's PrinterInfo and sends the files in order. The first printer error
 * stops the job with a mapped PrintState, and the cache folder is cleared on every way out once it
 * exists.
 */
package com.obvovan.sdk.usb;

import android.content.Context;
import android.graphics.Bitmap;

import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintCollate;
import com.obvovan.sdk.common.device.printer.PrintFeedMode;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintScale;
import com.obvovan.sdk.common.device.printer.PrinterCase;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.esprint.ESPrintUtil;
import com.obvovan.sdk.esprint.IPJPrinter;
import com.obvovan.sdk.esprint.PJPrintParameters;
import com.obvovan.sdk.esprint.PJPrinter;
import com.obvovan.sdk.print.PrintJob;
import com.obvovan.sdk.print.PrintParameters;
import com.obvovan.sdk.print.pdl.PrintImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Print job for PJ-series printers attached over USB, the twin of USBTDSeriesPrintJob. Each input
 * file becomes a PNG of the printable area in a cache folder, the PJ print parameters are copied
 * onto the library's PrinterInfo, and the files are sent one at a time over the USB port.
 */
public class USBPJSeriesPrintJob extends PrintJob {
  /**
   * Passed to Bitmap.compress with PNG, which ignores the quality setting because PNG is lossless.
   */
  private static final int JPG_QUALITY = 100;
  private static final String FILE_PRE = "temp";
  private static final String FILE_TYPE = ".png";
  /**
   * The input files as given to the constructor; commit renders them in list order.
   */
  private List<File> mData;
  private Context mContext;
  /**
   * commit calls onNotifyProcessAlive after each rendered file and around each file it sends.
   */
  private ProgressInterpolator mProgressInterpolator;
  private PJPrintParameters mParameters;
  /**
   * Both are null until bind succeeds, and commit uses them from its first step.
   */
  private PJPrinter mPrinter = null;
  private Printer mMyPrinter = null;

  public USBPJSeriesPrintJob(PJPrintParameters parameters, Context context, List<File>
      filepaths, Callback callback)
      throws InvalidJobParametersException {
    super(parameters, context, filepaths, callback);
    this.mContext = context;
    this.mParameters = parameters;
    this.mData = filepaths;

    // Progress reporting goes through the interpolator, which wraps the job's callback.
    mProgressInterpolator = new ProgressInterpolator(callback);
  }

  /**
   * Decodes one input file, fits it to the printable area in pixels and writes it as a PNG in
   * cacheDir. Returns the PNG's absolute path.
   */
  private String createPrintableData(PrintParameters parameters, File filepath, File cacheDir)
      throws IOException, OutOfMemoryException {
    Bitmap output = null;
    try {
      // The temp file is made before decoding, so a failed decode leaves it in cacheDir for commit
      // to clear.
      File tmpfile = File.createTempFile(FILE_PRE, FILE_TYPE, cacheDir);

      // The larger axis is used for both axes: at 300 x 200 dpi, both width and height are scaled
      // by 300.
      int resolution = Math.max(parameters.resolution.width, parameters.resolution.height);
      // The job's own margin, taken for the PJ model type, sets the target size; decoding only
      // uses the borderless paper size.
      PrintMargin.PrintableArea printableArea =
          parameters.margin.getPrintableArea(parameters.paperSize,
                                             PrinterModelType.PRINT_MOBILE_PJ);
      // Area size times dpi gives pixels: an area 8 wide at 300 dpi is 2400 pixels, and the int
      // cast below drops any fraction (2400.7 becomes 2400).
      double imageWidth = printableArea.width * resolution;
      double imageHeight = printableArea.height * resolution;

      PrintImageUtil.DecodedBitmap decoded =
          PrintImageUtil.decodeFileToDecodedBitmap(filepath.getPath(), parameters);
      // A file that is no image becomes an IOException, which commit turns into ErrorJob.
      if (decoded == null || decoded.bitmap == null) {
        throw new IOException();
      }
      // output always holds the bitmap not yet freed, so the finally block recycles the decoded
      // image if the printable one cannot be built.
      output = decoded.bitmap;
      // The parameters must be updated before PrintImageParameters is built from them.
      if (decoded.needRescalingToAdjust()) {
        // This writes FitToPrintableArea into the job's shared parameters, so later files and
        // brInfo.printMode in commit also see it.
        decoded.updatePrintParametersWithDecodedInformation(parameters);
      }
      Bitmap bitmap = PrintImageUtil.createPrintableBitmap(decoded.bitmap, (int) (imageWidth),
                                                           (int) (imageHeight),
                                                           new PrintImageUtil.PrintImageParameters(
                                                               parameters));
      output = bitmap;
      // The decoded image is freed here because output now points at the printable image.
      if (!decoded.bitmap.isRecycled()) {
        decoded.bitmap.recycle();
      }

      FileOutputStream out = new FileOutputStream(tmpfile);
      try {
        bitmap.compress(Bitmap.CompressFormat.PNG, JPG_QUALITY, out);
        out.flush();
      } finally {
        out.close();
      }
      return tmpfile.getAbsolutePath();
    } catch (OutOfMemoryError oe) {
      throw new OutOfMemoryException();
    } finally {
      if (output != null) {
        output.recycle();
      }
    }
  }

  @Override
  public boolean bind(IConnector connector) {
    // A false result makes the submitting connector return ErrorJobConnectionFailure without
    // committing.
    if (connector == null) {
      return false;
    }
    // UsbConnector answers IPJPrinter only when its device is a PJPrinter.
    IUnknown pjprinter = connector.queryInterface("IPJPrinter");
    if (pjprinter == null) {
      return false;
    }
    mPrinter = ((IPJPrinter) pjprinter).getPJPrinter();
    mMyPrinter = new Printer();
    PrinterInfo info = mMyPrinter.getPrinterInfo();
    info.printerModel = mPrinter.model.value;
    // The USB port is set only for a UsbConnector; other connectors leave the port as the new
    // PrinterInfo has it.
    if (connector instanceof UsbConnector) {
      info.port = PrinterInfo.Port.USB;
    }
    mMyPrinter.setPrinterInfo(info);

    return true;
  }

  @Override
  public JobState commit() {
    File cacheFolder = null;
    try {
      PrinterInfo brInfo = mMyPrinter.getPrinterInfo();
      // The printer case must be one the capabilities list, besides passing verify.
      if (!verify(mPrinter.capabilities, mParameters)
          || !mPrinter.capabilities.printerCase.contains(mParameters.printerCase)) {
        updateStatus(PrintState.ErrorPrintNoSupportedParameter);
        return JobState.ErrorJobParameterInvalid;
      }

      cacheFolder = createCacheFolder(mContext.getCacheDir());
      List<String> targetFilepaths = new ArrayList<>();
      // All files are rendered first, so one bad file ends the job before anything prints.
      for (int i = 0; i < mData.size(); ++i) {
        targetFilepaths.add(createPrintableData(mParameters, mData.get(i), cacheFolder));
        mProgressInterpolator.onNotifyProcessAlive();
      }

      // Each convert overload maps one enum; a null value would throw NullPointerException in its
      // switch.
      brInfo.halftone = convert(mParameters.halftone);
      brInfo.pjFeedMode = convert(mParameters.feedMode);
      brInfo.printMode = convert(mParameters.scale);
      brInfo.valign = convert(mParameters.vAlignment);
      brInfo.align = convert(mParameters.hAlignment);
      brInfo.paperSize = convert(mParameters.paperSize);
      brInfo.rollPrinterCase = convert(mParameters.printerCase);
      brInfo.pjDensity = mParameters.density;
      brInfo.skipStatusCheck = true;

      // Uncollated copies are left to the printer; collated copies repeat the page list.
      if (mParameters.copyCount > 1 && mParameters.collate == PrintCollate.OFF) {
        brInfo.numberOfCopies = mParameters.copyCount;
      } else {
        // Example: three files, copyCount 2, collate on gives f1 f2 f3 f1 f2 f3 with one copy
        // each; with collate off the list stays f1 f2 f3 and numberOfCopies is 2. A copyCount of 1
        // or less skips the loop.
        brInfo.numberOfCopies = 1;
        // The size is read before appending, so added entries are not repeated again.
        int size = targetFilepaths.size();
        for (int j = 1; j < mParameters.copyCount; j++) {
          for (int i = 0; i < size; ++i) {
            targetFilepaths.add(targetFilepaths.get(i));
          }
        }
      }

      brInfo.workPath = ESPrintUtil.getWorkPath(mContext);
      mMyPrinter.setPrinterInfo(brInfo);

      // Files go out one at a time in list order, and any error stops the remaining ones.
      for (String filepath : targetFilepaths) {
        mProgressInterpolator.onNotifyProcessAlive();
        PrinterInfo.ErrorCode errorCode = mMyPrinter.printFile(filepath).errorCode;
        if (errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
          PrintState state;
          // Printer error codes are mapped to job states; any code not listed is ErrorESNoDefine.
          switch (errorCode) {
            case ERROR_PAPER_EMPTY:
              state = PrintState.ErrorESPaperEmpty;
              break;
            case ERROR_CONNECT_SOCKET_FAILED:
            case ERROR_COMMUNICATION_ERROR:
            case ERROR_BROTHER_PRINTER_NOT_FOUND:
              state = PrintState.ErrorESConnectionFailure;
              break;
            case ERROR_OVERHEAT:
              state = PrintState.ErrorESOverHeat;
              break;
            case ERROR_NO_SD_CARD:
              state = PrintState.ErrorESNoSdCard;
              break;
            case ERROR_OUT_OF_MEMORY:
              state = PrintState.ErrorESOutOfMemory;
              break;
            default:
              state = PrintState.ErrorESNoDefine;
              break;
          }
          // The state is reported before the exception ends the loop.
          updateStatus(state);
          throw new Job.JobExecuteException();
        }
        mProgressInterpolator.onNotifyProcessAlive();
      }
      updateStatus(PrintState.Success);
      return JobState.SuccessJob;

    } catch (RuntimeException e) {
      // Runtime exceptions are logged and passed on; checked ones below give ErrorJob with no
      // status update.
      e.printStackTrace();
      throw e;
    } catch (Exception e) {
      return JobState.ErrorJob;
    } finally {
      // Runs on success, error and rethrow alike, but only once the folder has been made.
      if (cacheFolder != null) {
        clearFolder(cacheFolder);
      }
    }
  }

  @Override
  public void cancel() {
  }

  /**
   * Values other than Threshold and ErrorDiffusion map to PATTERNDITHER.
   */
  private PrinterInfo.Halftone convert(PrintHalftone halftone) {
    switch (halftone) {
      case Threshold:
        return PrinterInfo.Halftone.THRESHOLD;
      case ErrorDiffusion:
        return PrinterInfo.Halftone.ERRORDIFFUSION;
      default:
        return PrinterInfo.Halftone.PATTERNDITHER;
    }
  }

  /**
   * Feed modes not listed, as well as EndOfPage retract, map to PJ_FEED_MODE_ENDOFPAGERETRACT.
   */
  private PrinterInfo.PjFeedMode convert(PrintFeedMode feedMode) {
    switch (feedMode) {
      case EndOfPage:
        return PrinterInfo.PjFeedMode.PJ_FEED_MODE_ENDOFPAGE;
      case FixedPage:
        return PrinterInfo.PjFeedMode.PJ_FEED_MODE_FIXEDPAGE;
      case Free:
        return PrinterInfo.PjFeedMode.PJ_FEED_MODE_FREE;
      default:
        return PrinterInfo.PjFeedMode.PJ_FEED_MODE_ENDOFPAGERETRACT;
    }
  }

  /**
   * Only NoScaling prints at original size; every other scale, including one set by
   * createPrintableData, fits to page.
   */
  private PrinterInfo.PrintMode convert(PrintScale scale) {
    return scale == PrintScale.NoScaling ? PrinterInfo.PrintMode.ORIGINAL
        : PrinterInfo.PrintMode.FIT_TO_PAGE;
  }

  /**
   * Any alignment other than TOP or BOTTOM maps to MIDDLE.
   */
  private PrinterInfo.VAlign convert(VerticalAlignment alignment) {
    switch (alignment) {
      case TOP:
        return PrinterInfo.VAlign.TOP;
      case BOTTOM:
        return PrinterInfo.VAlign.BOTTOM;
      default:
        return PrinterInfo.VAlign.MIDDLE;
    }
  }

  /**
   * Any alignment other than LEFT or RIGHT maps to CENTER.
   */
  private PrinterInfo.Align convert(HorizontalAlignment alignment) {
    switch (alignment) {
      case LEFT:
        return PrinterInfo.Align.LEFT;
      case RIGHT:
        return PrinterInfo.Align.RIGHT;
      default:
        return PrinterInfo.Align.CENTER;
    }
  }

  /**
   * Every size other than A4 and Letter is sent as LEGAL.
   */
  private PrinterInfo.PaperSize convert(MediaSize paperSize) {
    if (paperSize == MediaSize.A4) {
      return PrinterInfo.PaperSize.A4;
    } else if (paperSize == MediaSize.Letter) {
      return PrinterInfo.PaperSize.LETTER;
    }
    return PrinterInfo.PaperSize.LEGAL;
  }

  /**
   * Any case other than the two roll-case values maps to PJ_ROLLCASE_OFF.
   */
  private PrinterInfo.PjRollCase convert(PrinterCase printerCase) {
    switch (printerCase) {
      case RollCaseOn:
        return PrinterInfo.PjRollCase.PJ_ROLLCASE_ON;
      case RollCaseOnWithAnticurl:
        return PrinterInfo.PjRollCase.PJ_ROLLCASE_WITH_ANTICURL;
      default:
        return PrinterInfo.PjRollCase.PJ_ROLLCASE_OFF;
    }
  }
}
