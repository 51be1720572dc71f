/*
 * Turns PDZ archives into extracted PD3 file paths, writing every entry into one shared work
 * directory. convertPDZtoPD3 walks the inputs in order, hands each to unzipPDZFile, merges the
 * logs it returns and appends its paths. unzipPDZFile checks existence and extension, ensures the
 * directory exists, then streams each zip entry to a file named after it. Errors return a Result
 * with an ErrorCode, the logs and a description from Log.pickMainLog, while an entry escaping the
 * directory throws instead.
 */
package com.obvovan.sdk.lmprinter

import com.obvovan.ptouch.sdk.Logging
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

/**
 * File converter
 *
 * This class converts PDZ to PD3
 *
 * 文件格式转换器
 *
 * 此类将 pdz 文件转换为 pd3 文件
 */
class FileConverter {
    /**
     * Result of file conversion
     *
     * 文件转换结果
     *
     * @param filePaths A list of PD3 file path
     *
     * PD3文件路径列表
     *
     * @param errorCode Error code
     *
     * 错误码
     *
     * @param logs A list of logs
     *
     * 日志列表
     *
     * @param errorDescription Error description
     *
     * 错误描述
     */
    data class Result(
        val filePaths: List<String>,
        val errorCode: ErrorCode,
        val logs: List<Log>,
        val errorDescription: String?
    )

    /**
     * Error code for converting
     *
     * 文件转换错误码
     */
    enum class ErrorCode(val id: Int) {
        /**
         * Ids count up from BaseID, giving 30200 for NoError through 30203 for IOError.
         */
        NoError(BaseID),
        FileNotFound(BaseID + 1),
        UnexpectedFileFormat(BaseID + 2),
        IOError(BaseID + 3),
    }

    companion object {
        /**
         * @constant BaseID Base ID of error code
         */
        val BaseID: Int = 30200

        /**
         * Unzip PDZ file
         */
        @Throws(Exception::class)
        private fun unzipPDZFile(file: File, workPath: String, methodName: String): Result {
            val outputDir = File(workPath)
            val logs = mutableListOf<Log>()

            // A missing input fails at once with FileNotFound and no paths.
            if(!file.exists()) {
                // input file not found
                val log = Logging.makeLocalLog(Log.Level.Error,
                    "File not found: ${file.path}",
                    ErrorCode.FileNotFound.id,
                    methodName, Logging.getCurrentFileName(),  Logging.getCurrentLine()
                )
                logs.add(log)
                return Result(mutableListOf(), ErrorCode.FileNotFound, logs, Log.pickMainLog(logs)?.errorDescription)
            }

            // A PD3 input is passed through unchanged: its own path is returned with NoError and a
            // Notice log.
            if(file.extension.equals("pd3", true)) {
                // pd3 not need to convert
                val log = Logging.makeLocalLog(Log.Level.Notice,
                    "Do not convert: ${file.path}",
                    ErrorCode.FileNotFound.id,
                    methodName, Logging.getCurrentFileName(), Logging.getCurrentLine()
                )
                logs.add(log)
                return Result(listOf(file.path), ErrorCode.NoError, logs, Log.pickMainLog(logs)?.errorDescription)
            }
            // Any other extension is also passed through as-is with NoError, but with a Warning
            // log, so callers still receive the path.
            if(!file.extension.equals("pdz", true)) {
                // warn not a pdz file
                val log = Logging.makeLocalLog(Log.Level.Warning,
                    "Not a pdz file: ${file.path}",
                    ErrorCode.FileNotFound.id,
                    methodName, Logging.getCurrentFileName(), Logging.getCurrentLine()
                )
                logs.add(log)
                return Result(listOf(file.path), ErrorCode.NoError, logs, Log.pickMainLog(logs)?.errorDescription)
            }

            try {
                // The directory is created only when absent; a failed mkdirs or a
                // SecurityException ends the call with IOError before any entry is read.
                if (!outputDir.exists() && !outputDir.mkdirs()) {
                    val log = Logging.makeLocalLog(Log.Level.Error,
                        "Fail to make dir: ${outputDir.path}",
                        ErrorCode.FileNotFound.id,
                        methodName, Logging.getCurrentFileName(), Logging.getCurrentLine()
                    )
                    logs.add(log)
                    return Result(mutableListOf(), ErrorCode.IOError, logs,  Log.pickMainLog(logs)?.errorDescription)
                }
            } catch (e: SecurityException) {
                val log = Logging.makeLocalLog(Log.Level.Error,
                    "Fail to make dir: ${outputDir.path} : ${e.message}",
                    ErrorCode.FileNotFound.id,
                    methodName, Logging.getCurrentFileName(), Logging.getCurrentLine()
                )
                logs.add(log)
                return Result(mutableListOf(), ErrorCode.IOError, logs, Log.pickMainLog(logs)?.errorDescription)
            }

            var outputFilePaths = mutableListOf<String>()
            try {
                val fis = FileInputStream(file)
                val bis = BufferedInputStream(fis)
                val zis = ZipInputStream(bis)
                try {
                    var entry: ZipEntry? = zis.nextEntry

                    while (entry != null) {
                        // 防止Zip路径穿越漏洞
                        val canonicalPath = outputDir.canonicalPath
                        val normalizedPath = File(workPath, entry.name).canonicalPath

                        if (!normalizedPath.startsWith(canonicalPath + File.separator)) {
                            throw Exception(String.format("Found Zip Path Traversal Vulnerability with %s", normalizedPath))
                        }
                        // The output path joins the raw workPath and entry name; an entry in a
                        // subfolder needs that folder to exist, or FileOutputStream throws
                        // FileNotFoundException and the call returns IOError.
                        val filePath = workPath + "/" + entry.name
                        val fos = FileOutputStream(filePath)
                        val out = BufferedOutputStream(fos)
                        try {
                            while (true) {
                                // read() returns -1 at the end of the current entry, not the whole
                                // archive, so each loop copies exactly one entry byte by byte.
                                val byte = zis.read()
                                if(byte == -1) {
                                    break
                                }
                                out.write(byte)
                            }

                            zis.closeEntry()
                        } finally {
                            // Closing in finally releases the output file even when reading the
                            // entry fails.
                            out.close()
                        }

                        // A path is recorded only after its entry is fully written.
                        outputFilePaths.add(filePath)
                        entry = zis.nextEntry
                    }
                } finally {
                    zis.close()
                }
            } catch (e: IOException) {
                val log = Logging.makeLocalLog(Log.Level.Error,
                    "IOError : ${e.message}", ErrorCode.IOError.id,
                    methodName, Logging.getCurrentFileName(), Logging.getCurrentLine()
                )
                logs.add(log)
                // On IOError the paths gathered so far are dropped from the Result, though files
                // already written stay in workPath.
                return Result(mutableListOf(), ErrorCode.IOError, logs, Log.pickMainLog(logs)?.errorDescription)
            }
            return Result(outputFilePaths, ErrorCode.NoError, logs, Log.pickMainLog(logs)?.errorDescription)
        }

        /**
         * Convert PDZ files to unzipped PD3 files.
         *
         * 转换 PDZ 文件为 解压后的 PD3 文件
         *
         * @param pdzFilePaths A list of PDZ file paths
         *
         * PDZ 文件路径列表
         *
         * @param workPath Unzipped PD3 file store path
         *
         * 用于存放解压后的 PD3 文件的路径
         *
         * @return [Result]
         */
        @Throws(Exception::class)
        fun convertPDZtoPD3(pdzFilePaths: List<String>,
                            workPath: String): Result {
            var outputFilePaths = mutableListOf<String>()
            val logs = mutableListOf<Log>()
            // Processing stops at the first non-NoError result; for [a.pdz, gone.pdz, c.pdz], a is
            // extracted, gone.pdz returns FileNotFound with all logs so far, and c.pdz is never
            // read. All archives share workPath, so a repeated entry name overwrites the earlier
            // file and its path is listed twice.
            for(pdzFilePath in pdzFilePaths) {
                // The public method's name is passed down so logs from unzipPDZFile carry it.
                val result = unzipPDZFile(File(pdzFilePath), workPath, Logging.getCurrentMethodName())
                logs.addAll(result.logs)
                if(result.errorCode != ErrorCode.NoError) {
                    return Result(mutableListOf(), result.errorCode, logs, Log.pickMainLog(logs)?.errorDescription)
                }
                outputFilePaths.addAll(result.filePaths)
            }

            return Result(outputFilePaths, ErrorCode.NoError, logs, Log.pickMainLog(logs)?.errorDescription)
        }
    }
}
