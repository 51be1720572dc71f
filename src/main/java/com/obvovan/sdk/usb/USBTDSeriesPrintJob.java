/*
 * Prints a list of image files on a USB-attached TD-series receipt/label printer through the
 * ptouch Printer API. bind() must run first: it looks up the ITDPrinter from the connector and
 * builds the Printer whose PrinterInfo commit() fills in. commit() renders each file to a scaled
 * PNG in a private cache folder, then repeats the list for extra copies. It copies a
 * paper-definition .bin file into that folder, sends each PNG and maps printer error codes to
 * PrintState updates. The cache folder is cleared whenever commit() exits, whether the job
 * succeeds or fails.
 */
package com.obvovan.sdk.usb;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.obvovan.ptouch.sdk.Printer;
import com.obvovan.ptouch.sdk.PrinterInfo;
import com.obvovan.ptouch.sdk.PrinterStatus;
import com.obvovan.sdk.common.Callback;
import com.obvovan.sdk.common.IConnector;
import com.obvovan.sdk.common.IUnknown;
import com.obvovan.sdk.common.Job;
import com.obvovan.sdk.common.OutOfMemoryException;
import com.obvovan.sdk.common.device.HorizontalAlignment;
import com.obvovan.sdk.common.device.MediaSize;
import com.obvovan.sdk.common.device.VerticalAlignment;
import com.obvovan.sdk.common.device.printer.PrintHalftone;
import com.obvovan.sdk.common.device.printer.PrintMargin;
import com.obvovan.sdk.common.device.printer.PrintScale;
import com.obvovan.sdk.common.device.printer.PrinterModelType;
import com.obvovan.sdk.common.socket.InvalidJobParametersException;
import com.obvovan.sdk.common.socket.print.PrintState;
import com.obvovan.sdk.esprint.ESPrintUtil;
import com.obvovan.sdk.esprint.ITDPrinter;
import com.obvovan.sdk.esprint.TDPrintParameters;
import com.obvovan.sdk.esprint.TDPrinter;
import com.obvovan.sdk.print.PrintJob;
import com.obvovan.sdk.print.PrintParameters;
import com.obvovan.sdk.print.pdl.PrintImageUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This class represents USB TD Series Print Job.This class is Implementation for connecting with
 * USB
 * and TD-Series printer.
 */

public class USBTDSeriesPrintJob extends PrintJob {

  // if jpg
  private static final int JPG_QUALITY = 100;
  private static final String FILE_PRE = "temp";
  private static final String FILE_TYPE = ".png";
  /**
   * Source files as given by the caller; each entry becomes one rendered page per copy.
   */
  private List<File> mData;
  private Context mContext;
  /**
   * Wraps the job callback; commit calls onNotifyProcessAlive after each rendered file and around
   * each printed file.
   */
  private ProgressInterpolator mProgressInterpolator;
  /**
   * The same object is handed to createPrintableData, which may rewrite it from decoded image data
   * before later files and the PrinterInfo settings read it.
   */
  private TDPrintParameters mParameters;
  /**
   * Set only by bind(); commit dereferences it without a null check, so commit before a successful
   * bind fails with a NullPointerException.
   */
  private TDPrinter mPrinter = null;
  /**
   * Created in bind(); commit reads and writes its PrinterInfo and opens and closes communication
   * on it.
   */
  private Printer mMyPrinter = null;

  /**
   * Constructor
   *
   * @param parameters The Print parameters {@link TDPrintParameters}
   * @param context    The application context
   * @param filepaths  The files to print
   * @param callback   The print progress callback {@link Callback}
   */
  public USBTDSeriesPrintJob(TDPrintParameters parameters, Context context, List<File>
      filepaths, Callback callback)
      throws InvalidJobParametersException {
    super(parameters, context, filepaths, callback);
    this.mContext = context;
    this.mParameters = parameters;
    this.mData = filepaths;

    mProgressInterpolator = new ProgressInterpolator(callback);
  }

  /**
   * Integer.toHexString sign-extends the byte to an int, so 0 to 127 give lowercase digits with no
   * padding (107 gives "6b", 10 gives "a") and negative bytes give eight digits.
   */
  private String byteToHexString(byte aByte) {
    String line = "";
    line = line + Integer.toHexString(aByte);
    return line;
  }

  @SuppressFBWarnings(value = "UPM_UNCALLED_PRIVATE_METHOD")
  private PrinterInfo.Halftone convert(PrintHalftone halftone) {
    // PATTERNDITHER is the fallback for any halftone other than Threshold and ErrorDiffusion.
    PrinterInfo.Halftone ret = PrinterInfo.Halftone.PATTERNDITHER;
    switch (halftone) {
      case Threshold:
        ret = PrinterInfo.Halftone.THRESHOLD;
        break;
      case ErrorDiffusion:
        ret = PrinterInfo.Halftone.ERRORDIFFUSION;
        break;
      default:
        break;
    }
    return ret;
  }

  private String createPrintableData(PrintParameters parameters, File filepath, File cacheDir)
      throws IOException, OutOfMemoryException {

    String ret = "";
    Bitmap output = null;
    try {
      // The temp file lives in the job's cache folder, so commit's final clearFolder deletes it;
      // only its path leaves this method.
      File tmpfile = File.createTempFile(FILE_PRE, FILE_TYPE, cacheDir);


      // Uses the larger of the two resolution axes so that both image dimensions share a single
      // scale.
      int resolution = Math.max(parameters.resolution.width, parameters.resolution.height);


      PrintMargin.PrintableArea printableArea =
          parameters.margin.getPrintableArea(parameters.paperSize,
                                             PrinterModelType.PRINT_MOBILE_PJ);


      // Pixel size is area times resolution, truncated to int below; for example, an area of 2.0
      // by 3.0 at resolution 300 gives a 600 by 900 bitmap.
      double imageWidth = printableArea.width * resolution;
      double imageHeight = printableArea.height * resolution;


      PrintImageUtil.DecodedBitmap decoded =
          PrintImageUtil.decodeFileToDecodedBitmap(filepath.getPath(), parameters);
      // A failed decode is reported as an IOException with no message, which commit turns into
      // ErrorJob.
      if (decoded == null || decoded.bitmap == null) {
        throw new IOException();
      }


      Bitmap bitmap = decoded.bitmap;
      output = bitmap;
      // Writes the decoded information back into the parameters, which are commit's shared
      // mParameters, so the change carries over to later files and to the halftone, scale and
      // alignment settings.
      if (decoded.needRescalingToAdjust()) {
        decoded.updatePrintParametersWithDecodedInformation(parameters);
      }

      // scale to the printable area
      Bitmap newBitmap = PrintImageUtil.createPrintableBitmap(bitmap, (int) (imageWidth),
                                                              (int) (imageHeight),
                                                              new PrintImageUtil.PrintImageParameters(
                                                                  parameters));
      // output is switched to the scaled bitmap so that the finally block recycles it; if scaling
      // throws first, output still holds the decoded bitmap and that one is recycled instead.
      bitmap = newBitmap;
      output = newBitmap;

      if (!decoded.bitmap.isRecycled()) {
        decoded.bitmap.recycle();
      }


      FileOutputStream out = new FileOutputStream(tmpfile);
      try {
        // PNG is lossless, so the quality argument has no effect on the result.
        bitmap.compress(Bitmap.CompressFormat.PNG, JPG_QUALITY, out);
        out.flush();
      } finally {
        out.close();
      }

      ret = tmpfile.getAbsolutePath();

    } catch (OutOfMemoryError oe) {
      throw new OutOfMemoryException();
    } catch (IOException e) {
      throw e;
    } finally {
      if (output != null) {
        output.recycle();
      }
    }
    return ret;
  }

  /**
   * Builds the asset name "receipt_<model>_<paper>.bin". Model code "6b" with paper "80mm_1m"
   * gives "receipt_td_4415d_203dpi_80mm_1m.bin". An unknown model gives "receipt__80mm_1m.bin",
   * which commit then fails to open.
   */
  private String getFileNameFromModelAndPaperSize(String paperSize, String modelString,
                                                  String printerModelName) {
    String modelName = printerModelName;
    // Strips the series suffix and the brand prefix, so the name can match the bare model strings
    // in the fallback switch.
    modelName = modelName.replace(" series", "");
    modelName = modelName.replace("Brother ", "");
    return "receipt_" + getModelNameFromCode(modelString, modelName) + "_" + paperSize + ".bin";
  }

  /**
   * The status-derived code is tried first. The model name is only a fallback, and it only covers
   * the 44xx/45xx models, so 23xx models resolve only through their code. Returns "" when neither
   * matches.
   */
  private String getModelNameFromCode(String modelCode, String printerModelName) {
    switch (modelCode) {
      case "6b":
        return "td_4415d_203dpi";
      case "6d":
        return "td_4425dn_203dpi";
      case "6e":
        return "td_4525dn_300dpi";
      case "6f":
        return "td_4455dnwb_203dpi";
      case "70":
        return "td_4555dnwb_300dpi";
      case "71":
        return "td_4425dnf_203dpi";
      case "72":
        return "td_4555dnwbf_300dpi";
      case "56":
        return "td_2320d_203dpi";
      case "57":
        return "td_2320d_300dpi";
      case "58":
        return "td_2320df_203dpi";
      case "59":
        return "td_2320df_300dpi";
      case "5a":
        return "td_2320dsa_203dpi";
      case "61":
        return "td_2320dsa_300dpi";
      case "62":
        return "td_2350d_203dpi";
      case "63":
        return "td_2350d_300dpi";
      case "64":
        return "td_2350df_203dpi";
      case "65":
        return "td_2350df_300dpi";
      case "66":
        return "td_2350dsa_203dpi";
      case "67":
        return "td_2350dsa_300dpi";
      case "68":
        return "td_2350dfsa_203dpi";
      case "69":
        return "td_2350dfsa_300dpi";
      default:
        break;
    }

    if (!TextUtils.isEmpty(printerModelName)) {
      switch (printerModelName) {
        case "TD-4415D":
          return "td_4415d_203dpi";
        case "TD-4425DN":
          return "td_4425dn_203dpi";
        case "TD-4525DN":
          return "td_4525dn_300dpi";
        case "TD-4455DNWB":
          return "td_4455dnwb_203dpi";
        case "TD-4555DNWB":
          return "td_4555dnwb_300dpi";
        case "TD-4425DNF":
          return "td_4425dnf_203dpi";
        case "TD-4555DNWBF":
          return "td_4555dnwbf_300dpi";
        default:
      }
    }
    return "";
  }

  @Override
  public boolean bind(IConnector connector) {
    // Returns false without touching any state when the connector is null or offers no ITDPrinter
    // interface.
    if (connector == null) {
      return false;
    }
    IUnknown tdprinter = connector.queryInterface("ITDPrinter");
    if (tdprinter == null) {
      return false;
    }
    mPrinter = ((ITDPrinter) tdprinter).getTDPrinter();
    mMyPrinter = new Printer();
    PrinterInfo info = mMyPrinter.getPrinterInfo();
    // Only the model and, for a UsbConnector, the port are set here; commit fills in every other
    // print setting.
    info.printerModel = mPrinter.model.value;
    if (connector instanceof UsbConnector) {
      info.port = PrinterInfo.Port.USB;
    }
    mMyPrinter.setPrinterInfo(info);

    return true;
  }

  @Override
  public JobState commit() {

    PrinterInfo brInfo;
    List<String> targetFilepaths;
    File cacheFolder = null;
    try {
      brInfo = mMyPrinter.getPrinterInfo();
      // Parameters are checked against the printer's capabilities before any file is rendered or
      // written.
      if (!verify(mPrinter.capabilities, mParameters)) {
        updateStatus(PrintState.ErrorPrintNoSupportedParameter);
        return JobState.ErrorJobParameterInvalid;
      }

      cacheFolder = createCacheFolder(mContext.getCacheDir());
      targetFilepaths = new ArrayList<>();
      // All files are rendered before communication starts. A failure on any one file aborts the
      // job, and files already rendered are removed with the cache folder.
      for (int i = 0; i < mData.size(); ++i) {
        String filepath = createPrintableData(mParameters, mData.get(i), cacheFolder);
        targetFilepaths.add(filepath);
        mProgressInterpolator.onNotifyProcessAlive();
      }

      brInfo.halftone = convert(mParameters.halftone);
      brInfo.printMode = convert(mParameters.scale);
      brInfo.valign = convert(mParameters.vAlignment);
      brInfo.align = convert(mParameters.hAlignment);
      // Uses cutZeroData as the setting for trimming tape after the printed data.
      brInfo.trimTapeAfterData = mParameters.cutZeroData;


      // Always CUSTOM; the actual media geometry comes from the customPaper .bin file chosen
      // below.
      brInfo.paperSize = PrinterInfo.PaperSize.CUSTOM;


      brInfo.rjDensity = mParameters.density;

      brInfo.skipStatusCheck = true;

      // Fixed at one because copies are made by repeating file paths in the list instead.
      brInfo.numberOfCopies = 1;


      // Appends the original list copyCount-1 more times; for example, files [a, b] with copyCount
      // 3 become [a, b, a, b, a, b], so each copy is collated.
      if (mParameters.copyCount > 1) {
        int size = targetFilepaths.size();
        for (int j = 1; j < mParameters.copyCount; j++) {
          for (int i = 0; i < size; ++i) {
            targetFilepaths.add(targetFilepaths.get(i));
          }
        }
      }

      Resources res = mContext.getResources();
      int count = 0;

      byte[] buffer = new byte[1024];

      // Status is read before startCommunication. Byte 4 of the status, as unpadded lowercase hex,
      // is the model code used to pick the paper file.
      PrinterStatus pstatus = mMyPrinter.getPrinterStatus();
      brInfo.setPrinterModelFromStatus(pstatus);
      String stringStatus = byteToHexString(pstatus.statusBytes[4]);

      InputStream in = null;
      FileOutputStream out = null;
      try {
        String customPaperFileName;
        // Each receipt MediaSize maps to a size token for the asset name; any other size, CustomTD
        // included, leaves the name empty and copies no asset.
        if (mParameters.paperSize.equals(MediaSize.Receipt106MmBy1M)) {
          customPaperFileName =
              getFileNameFromModelAndPaperSize("106mm_1m", stringStatus, mPrinter.modelName);
        } else if (mParameters.paperSize.equals(MediaSize.Receipt80MmBy1M)) {
          customPaperFileName =
              getFileNameFromModelAndPaperSize("80mm_1m", stringStatus, mPrinter.modelName);
        } else if (mParameters.paperSize.equals(MediaSize.Receipt58MmBy1m)) {
          customPaperFileName =
              getFileNameFromModelAndPaperSize("58mm_1m", stringStatus, mPrinter.modelName);
        } else if (mParameters.paperSize.equals(MediaSize.Receipt39MmBy1M)) {
          customPaperFileName =
              getFileNameFromModelAndPaperSize("39mm_1m", stringStatus, mPrinter.modelName);
        } else if (mParameters.paperSize.equals(MediaSize.Receipt102MmBy152Mm)) {
          customPaperFileName =
              getFileNameFromModelAndPaperSize("102mm_152mm", stringStatus, mPrinter.modelName);
        } else if (mParameters.paperSize.equals(MediaSize.Receipt102MmBy50Mm)) {
          customPaperFileName =
              getFileNameFromModelAndPaperSize("102mm_50mm", stringStatus, mPrinter.modelName);
        } else if (mParameters.paperSize.equals(MediaSize.Receipt76MmBy26Mm)) {
          customPaperFileName =
              getFileNameFromModelAndPaperSize("76mm_26mm", stringStatus, mPrinter.modelName);
        } else if (mParameters.paperSize.equals(MediaSize.Receipt60MmBy100Mm)) {
          customPaperFileName =
              getFileNameFromModelAndPaperSize("60mm_100mm", stringStatus, mPrinter.modelName);
        } else if (mParameters.paperSize.equals(MediaSize.Receipt60MmBy80Mm)) {
          customPaperFileName =
              getFileNameFromModelAndPaperSize("60mm_80mm", stringStatus, mPrinter.modelName);
        } else if (mParameters.paperSize.equals(MediaSize.Receipt60MmBy60Mm)) {
          customPaperFileName =
              getFileNameFromModelAndPaperSize("60mm_60mm", stringStatus, mPrinter.modelName);
        } else if (mParameters.paperSize.equals(MediaSize.Receipt51MmBy26Mm)) {
          customPaperFileName =
              getFileNameFromModelAndPaperSize("51mm_26mm", stringStatus, mPrinter.modelName);
        } else if (mParameters.paperSize.equals(MediaSize.Receipt50MmBy30Mm)) {
          customPaperFileName =
              getFileNameFromModelAndPaperSize("50mm_30mm", stringStatus, mPrinter.modelName);
        } else if (mParameters.paperSize.equals(MediaSize.Receipt40MmBy40Mm)) {
          customPaperFileName =
              getFileNameFromModelAndPaperSize("40mm_40mm", stringStatus, mPrinter.modelName);
        } else if (mParameters.paperSize.equals(MediaSize.Receipt40MmBy50Mm)) {
          customPaperFileName =
              getFileNameFromModelAndPaperSize("40mm_50mm", stringStatus, mPrinter.modelName);
        } else if (mParameters.paperSize.equals(MediaSize.Receipt40MmBy60Mm)) {
          customPaperFileName =
              getFileNameFromModelAndPaperSize("40mm_60mm", stringStatus, mPrinter.modelName);
        } else if (mParameters.paperSize.equals(MediaSize.Receipt30MmBy30Mm)) {
          customPaperFileName =
              getFileNameFromModelAndPaperSize("30mm_30mm", stringStatus, mPrinter.modelName);
        } else if (mParameters.paperSize.equals(MediaSize.Receipt102MmBy1M)) {
          customPaperFileName =
              getFileNameFromModelAndPaperSize("102mm_1m", stringStatus, mPrinter.modelName);
        } else if (mParameters.paperSize.equals(MediaSize.Receipt90MmBy1M)) {
            customPaperFileName =
                getFileNameFromModelAndPaperSize("90mm_1m", stringStatus, mPrinter.modelName);
        } else if (mParameters.paperSize.equals(MediaSize.Receipt76MmBy1M)) {
            customPaperFileName =
                getFileNameFromModelAndPaperSize("76mm_1m", stringStatus, mPrinter.modelName);
        } else if (mParameters.paperSize.equals(MediaSize.Receipt60MmBy1M)) {
            customPaperFileName =
                getFileNameFromModelAndPaperSize("60mm_1m", stringStatus, mPrinter.modelName);
        } else {
          customPaperFileName = "";
        }


        // Copy the bundled paper file only when the paper size has one
        if (!customPaperFileName.equals("")) {
          in = res.getAssets().open("td" + File.separator +
                                    customPaperFileName);

          // The bundled asset is copied into the cache folder and the printer is pointed at that
          // copy, because assets have no plain file path.
          brInfo.customPaper =
              cacheFolder.getCanonicalPath() + File.separator + customPaperFileName;

          out = new FileOutputStream(brInfo.customPaper);
          if (in != null) {
            while ((count = in.read(buffer)) != -1) {
              out.write(buffer, 0, count);
            }


          }
        }

      } catch (Exception e) {
        // A missing asset for this model and size, or any copy error, is reported as
        // ErrorESReadBinFileFailure and stops the job before printing.
        e.printStackTrace();
        updateStatus(PrintState.ErrorESReadBinFileFailure);
        return JobState.ErrorJobParameterInvalid;
      } finally {
        try {
          // Both streams are closed even when the copy fails; close errors are only logged.
          if (in != null) {
            in.close();
          }
          if (out != null) {
            out.close();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      // A custom paper file is copied from the app's Documents folder
      if (mParameters.paperSize == MediaSize.CustomTD) {
        brInfo.paperSize = PrinterInfo.PaperSize.CUSTOM;
        String customFileName = mParameters.paperSize.customName + ".bin";
        // The source is "<customName>.bin" in the app's external Documents folder; if
        // getExternalFilesDir returns null, the path starts with "null" and opening it fails,
        // giving ErrorESReadBinFileFailure.
        String srcPath = String.valueOf(mContext.getExternalFilesDir("Documents"))
            + File.separator + customFileName;
        String dstPath = cacheFolder.getCanonicalPath() + File.separator + customFileName;
        FileInputStream customIn = null;
        FileOutputStream customOut = null;
        try {
          brInfo.customPaper = dstPath;
          customIn = new FileInputStream(srcPath);
          customOut = new FileOutputStream(dstPath);
          while ((count = customIn.read(buffer)) != -1) {
            customOut.write(buffer, 0, count);
          }
        } catch (Exception e) {
          e.printStackTrace();
          updateStatus(PrintState.ErrorESReadBinFileFailure);
          return JobState.ErrorJobParameterInvalid;
        } finally {
          try {
            if (customIn != null) {
              customIn.close();
            }
            if (customOut != null) {
              customOut.close();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      // The work path is set before setPrinterInfo so that the session started next uses every
      // setting above.
      brInfo.workPath = ESPrintUtil.getWorkPath(mContext);
      mMyPrinter.setPrinterInfo(brInfo);
      mMyPrinter.startCommunication();
      int size = targetFilepaths.size();
      // Integer division with at least one path; an empty file list makes size zero and throws
      // ArithmeticException, which is rethrown after the cache is cleared.
      int progressStep = 100 / size;
      for (int i = 0; i < size; i++) {
        mProgressInterpolator.onNotifyProcessAlive();
        String filepath = targetFilepaths.get(i);
        // Files are sent one at a time in list order, and the first error stops the remaining
        // pages.
        PrinterInfo.ErrorCode errorCode = mMyPrinter.printFile(filepath).errorCode;
        if (errorCode != PrinterInfo.ErrorCode.ERROR_NONE) {
          PrintState state;
          // Socket, communication and printer-not-found errors all map to
          // ErrorESConnectionFailure; any code not listed maps to ErrorESNoDefine.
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
          updateStatus(state);
          // Communication is closed before throwing, so a failed page does not leave the printer
          // session open.
          mMyPrinter.endCommunication();
          throw new Job.JobExecuteException();
        }
        mProgressInterpolator.onNotifyProcessAlive();
      }
      mMyPrinter.endCommunication();
      updateStatus(PrintState.Success);
      return JobState.SuccessJob;

    } catch (RuntimeException e) {
      e.printStackTrace();
      throw e;
    } catch (Exception e) {
      return JobState.ErrorJob;
    } finally {
      // Runs on every exit path, removing the rendered PNGs and the copied .bin file once printing
      // has finished or failed.
      if (cacheFolder != null) {
        clearFolder(cacheFolder);
      }
    }
  }

  /**
   * Does nothing; a commit already running keeps going until it finishes.
   */
  @Override
  public void cancel() {
  }

  /**
   * Only NoScaling maps to ORIGINAL; every other scale prints fit to page.
   */
  private PrinterInfo.PrintMode convert(PrintScale scale) {
    PrinterInfo.PrintMode ret = PrinterInfo.PrintMode.FIT_TO_PAGE;
    if (scale == PrintScale.NoScaling) {
      ret = PrinterInfo.PrintMode.ORIGINAL;
    }
    return ret;
  }

  /**
   * TOP and BOTTOM map directly; any other value centres vertically.
   */
  private PrinterInfo.VAlign convert(VerticalAlignment alignment) {
    PrinterInfo.VAlign ret = PrinterInfo.VAlign.MIDDLE;
    switch (alignment) {
      case TOP:
        ret = PrinterInfo.VAlign.TOP;
        break;
      case BOTTOM:
        ret = PrinterInfo.VAlign.BOTTOM;
        break;
      default:
        break;
    }
    return ret;
  }

  /**
   * LEFT and RIGHT map directly; any other value centres horizontally.
   */
  private PrinterInfo.Align convert(HorizontalAlignment alignment) {
    PrinterInfo.Align ret = PrinterInfo.Align.CENTER;
    switch (alignment) {
      case LEFT:
        ret = PrinterInfo.Align.LEFT;
        break;
      case RIGHT:
        ret = PrinterInfo.Align.RIGHT;
        break;
      default:
        break;
    }
    return ret;
  }
}
