/*
 * Extends the base printer with device-specific routes chosen at run time: print(int, Bitmap) and
 * printByScript read the device PID and, for N900, the hardware id and firmware version through
 * checkFirmwareVersion, then pick a command family. Two routes encode the monochrome image with
 * the inherited encodeBitmapRows, write each batch as one hex text line in a temporary file, then
 * read the lines back and send one command per line. A third route writes the untouched bitmap as
 * a PNG and passes only its path to the device. getPrintWidth is raised here, which also enlarges
 * batches in the inherited encoding.
 */
package com.newland.me.printer;

import android.graphics.Bitmap;
import android.newland.os.NlBuild;

import com.newland.me.command.extension.printer.PrintBitmapCommand;
import com.newland.me.command.extension.printer.PrintBitmapCommand.PrintBitmapResult;
import com.newland.me.command.extension.printer.PrintLinesCommand;
import com.newland.me.command.extension.printer.PrintLinesCommand.PrintLinesResult;
import com.newland.me.command.extension.printer.PrintScriptCommand;
import com.newland.me.command.extension.printer.PrintScriptCommand.PrintScriptResult;
import com.newland.me.command.printer.BitmapThresholdCommand;
import com.newland.mtype.DeviceType;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.BaseDevice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/**
 * 打印机模块，提供位图打印功能
 */
public class BitmapPrinter extends BasePrinter implements Printer{
    /**
     * 图片文件存放目录
     */
    private static final String BITMAP_DIR = "/data/share/printBitmap";
    /**
     * Returned by getPrintWidth; at 3900 bytes, an image 384 pixels wide (48 bytes per row) goes
     * out in batches of 81 rows.
     */
    private int paperWidth = 3900;
    private static final String HW_SA1 = "SA1";
    private static final String HW_SA2 = "SA2";
    /**
     * Versions are compared part by part as BigDecimal numbers, so a third part of 9 ranks below
     * 10.
     */
    private static final BigDecimal[] MIN_FIRMWARE_OLD = new BigDecimal[]{
            new BigDecimal(1),
            new BigDecimal(1),
            new BigDecimal(0)
    };
    private static final BigDecimal[] MIN_FIRMWARE_NEW = new BigDecimal[]{
            new BigDecimal(1),
            new BigDecimal(1),
            new BigDecimal(10)
    };

    /**
     * 是否使用自动阈值调整
     */
    private static volatile boolean autoThreshold = true;



    public BitmapPrinter(BaseDevice owner) {
        super(owner);
    }

    /**
     * 检查硬件及固件版本。
     * SA2硬件：返回0；
     * SA1硬件：比较当前固件版本与给定版本，高于返回正数，等于返回0，低于返回负数；
     * 其他硬件：返回-1
     * @param firmwareVersion 三段式版本号
     * @return 比较结果
     */
    private int checkFirmwareVersion(BigDecimal[] firmwareVersion){
        // Only SA2 and SA1 hardware can pass; for SA2 every requested version counts as met.
        String hardId = NlBuild.VERSION.NL_HARDWARE_ID;
        if (HW_SA2.equals(hardId)){
            return 0;
        }else if (HW_SA1.equals(hardId)){//固件版本
            // Drops the first character of the firmware string and expects at least three
            // dot-separated numeric parts; fewer parts throw ArrayIndexOutOfBoundsException and
            // non-numeric text throws NumberFormatException.
            String fs = NlBuild.VERSION.NL_FIRMWARE.substring(1);
            String [] strs = fs.split("\\.");
            BigDecimal nowFw0 = new BigDecimal(strs[0]);
            BigDecimal nowFw1 = new BigDecimal(strs[1]);
            BigDecimal nowFw2 = new BigDecimal(strs[2]);
            int underVersionCode0 = nowFw0.compareTo(firmwareVersion[0]);
            int underVersionCode1 = nowFw1.compareTo(firmwareVersion[1]);
            int underVersionCode2 = nowFw2.compareTo(firmwareVersion[2]);
            // The first unequal part decides, and BigDecimal.compareTo yields -1, 0 or 1, which is
            // why callers test against -1. Example: firmware 1.1.9 gives -1 against
            // MIN_FIRMWARE_NEW (1.1.10) and 1 against MIN_FIRMWARE_OLD (1.1.0).
            return (underVersionCode0 != 0) ? underVersionCode0 : (
                    (underVersionCode1 != 0) ? underVersionCode1 :
                            underVersionCode2
            );
        }
        // An unknown hardware id therefore behaves like an SA1 below the requested version.
        return -1;
    }


    @Override
    public int getPrintWidth(){
        return paperWidth;
    }

    /**
     * 将位图数据以十六进制文本逐批写入临时文件，再逐行发送打印，
     * 最后一行以结束标志发送。
     */
    public PrinterResult printBitmapViaFile(int position, Bitmap image, long timeout, TimeUnit timeUnit) {
        // From here on, image refers to the monochrome copy, so the recycle in finally frees that
        // copy and never the caller's bitmap.
        image = toMonochrome(image);
        FileOutputStream fos = null;
        File file = null;
        int fileLines = 0;//写文件的总行数
        try {
            int height = image.getHeight();//图像的高度
            int width = image.getWidth();//图像的宽度
            // createTempFile already creates an empty file; it is deleted and recreated, and the
            // stream then appends to it.
            file =  File.createTempFile("printData", ".txt");//写文件对象
            if(file.exists()){
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file, true);//写文件流对象

            int pos = getPrintWidth() / bytesForWidth(width);
            // Same batching as the base print, but each batch becomes one hex line; fileLines
            // counts those lines so the read loop can spot the last one, and the stream is closed
            // before reading back.
            for(int i = 0, j = i + pos; i <= height; i = j, j += pos){
                byte[] printData = null;
                if (j < height) {
                    //需分批打印，整幅图像无法一次发送给POS
                    printData = encodeBitmapRows(image, i, pos, width, position);
                    fos.write(ISOUtils.hexString(printData).getBytes("GBK"));
                    fos.write("\n".getBytes("GBK"));
                    fileLines++;
                } else {
                    //可以一次打印，也可能是剩余部分
                    printData = encodeBitmapRows(image, i, height - i, width, position);
                    fileLines++;
                    fos.write(ISOUtils.hexString(printData).getBytes("GBK"));
                    fos.write("\n".getBytes("GBK"));
                    fos.flush();
                    fos.close();
                    break;
                }
            }

            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            String line;
            int lineNum = 1;
            while ((line = br.readLine()) != null) {
                // Every line but the last is sent with flag 0x01 and its result ignored; the last
                // goes with 0x02, then the temp file is deleted and that command's result
                // returned. The trailing SUCCESS is reached only if the file holds fewer lines
                // than fileLines.
                if(lineNum == fileLines){
                    PrintLinesResult switchResult = execute(new PrintLinesCommand((byte)77, PrintContext.defaultContext(), ISOUtils.hex2byte(line), (byte)0x02), timeout, timeUnit);
                    file.delete();
                    fr.close();
                    br.close();
                    return switchResult.getResult();
                }else {
                    execute(new PrintLinesCommand((byte)77, PrintContext.defaultContext(), ISOUtils.hex2byte(line), (byte)0x01), timeout, timeUnit);
                    lineNum++;
                }
            }
            fr.close();
            br.close();
            return PrinterResult.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            return PrinterResult.GENERAL_ERROR;
        } finally{
            // Runs after success, after IOException and after any other exception; exceptions
            // other than IOException, such as ones thrown by execute, still propagate.
            if (!image.isRecycled()) {
                image.recycle();
                System.gc();
            }
        }
    }

    @Override
    public void autoSetThreshold(boolean isAutoFit){
        // The flag is static, so the setting applies to every BitmapPrinter and is read by
        // printBitmapAsPng for each PNG job.
        autoThreshold = isAutoFit;
    }

    /**
     * 将位图数据以十六进制文本逐批写入临时文件，再逐行以脚本指令发送打印。
     */
    public PrinterResult printBitmapLegacy(int position, Bitmap image, long timeout, TimeUnit timeUnit) {
        // The file round trip matches printBitmapViaFile, but each line goes through
        // PrintScriptCommand with no per-line flag; the last line differs only in that its result
        // is returned and the file deleted.
        image = toMonochrome(image);
        FileOutputStream fos = null;
        File file = null;
        int fileLines = 0;//写文件的总行数
        try {
            int height = image.getHeight();//图像的高度
            int width = image.getWidth();//图像的宽度
            file =  File.createTempFile("printData", ".txt");//写文件对象
            if(file.exists()){
                file.delete();
            }
            file.createNewFile();
            fos = new FileOutputStream(file, true);//写文件流对象

            int pos = getPrintWidth() / bytesForWidth(width);
            for(int i = 0, j = i + pos; i <= height; i = j, j += pos){
                byte[] printData = null;
                if (j < height) {
                    //需分批打印，整幅图像无法一次发送给POS
                    printData = encodeBitmapRows(image, i, pos, width, position);
                    fos.write(ISOUtils.hexString(printData).getBytes("GBK"));
                    fos.write("\n".getBytes("GBK"));
                    fileLines++;
                } else {
                    //可以一次打印，也可能是剩余部分
                    printData = encodeBitmapRows(image, i, height - i, width, position);
                    fileLines++;
                    fos.write(ISOUtils.hexString(printData).getBytes("GBK"));
                    fos.write("\n".getBytes("GBK"));
                    fos.flush();
                    fos.close();
                    break;
                }
            }

            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            String line;
            int lineNum = 1;
            while ((line = br.readLine()) != null) {
                if(lineNum == fileLines){
                    PrintScriptResult switchResult = execute(new PrintScriptCommand((byte)77, PrintContext.defaultContext(), ISOUtils.hex2byte(line)), timeout, timeUnit);
                    file.delete();
                    fr.close();
                    br.close();
                    return switchResult.getResult();
                }else {
                    execute(new PrintScriptCommand((byte)77, PrintContext.defaultContext(), ISOUtils.hex2byte(line)), timeout, timeUnit);
                    lineNum++;
                }
            }
            fr.close();
            br.close();
            return PrinterResult.SUCCESS;
        } catch (IOException e) {
            e.printStackTrace();
            return PrinterResult.GENERAL_ERROR;
        } finally{
            if (!image.isRecycled()) {
                image.recycle();
                System.gc();
            }
        }
    }

    /**
     * 将bitmap以png图片方式写到指定目录，并将png图片路径传给底层直接打印。
     */
    public PrinterResult printBitmapAsPng(int position, Bitmap image, long timeout, TimeUnit timeUnit) {
        FileOutputStream fos = null;
        File file = null;
        File directory = null;
        try {
            // The directory gets read, write and execute permission for all users only when it is
            // created here; an existing directory keeps its permissions.
            directory = new File(BITMAP_DIR);
            if (!directory.exists()) {
                directory.mkdirs();
                directory.setWritable(true, false);
                directory.setReadable(true, false);
                directory.setExecutable(true, false);
            }
            // The temporary PNG is also opened to all users; unlike the file routes, the bitmap is
            // neither thresholded nor recycled here.
            file = File.createTempFile("bitmap", ".png", directory);
            file.setWritable(true, false);
            file.setReadable(true, false);
            file.setExecutable(true, false);

            fos = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();

            // The device receives the absolute path as GBK bytes, the position and the shared
            // auto-threshold flag, never the pixels.
            PrintBitmapResult switchResult = execute(new PrintBitmapCommand(file.getAbsolutePath().getBytes("gbk"), position, autoThreshold), timeout, timeUnit);
            return switchResult.getResult();
        } catch (Exception e) {
            e.printStackTrace();
            return PrinterResult.GENERAL_ERROR;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                // Runs after execute returns or fails, so the PNG exists only for the duration of
                // the command; errors while closing or deleting are swallowed, and any exception
                // in the try has already become GENERAL_ERROR.
                if (file != null) {
                    file.delete();
                }
            } catch (Exception e) {
            }
        }

    }

    @Override
    public PrinterResult print(int position, Bitmap image,
                               long timeout, TimeUnit timeUnit) {
        // Devices other than N900 always take the file route with per-line flags.
        DeviceType pid = getOwner().getDeviceInfo().getPID();
        if (pid == DeviceType.N900) {
            // Example: SA2 returns 0 and takes the PNG route; SA1 at 1.1.5 fails 1.1.10 but meets
            // 1.1.0 and takes the file route; SA1 below 1.1.0, or any other hardware id, falls
            // through to the legacy route.
            if (this.checkFirmwareVersion(MIN_FIRMWARE_NEW) > -1){
                return printBitmapAsPng(position, image, timeout, timeUnit);
            } else if (this.checkFirmwareVersion(MIN_FIRMWARE_OLD) > -1){
                return printBitmapViaFile(position, image, timeout, timeUnit);
            }
            return printBitmapLegacy(position, image, timeout, timeUnit);
        } else {
            return printBitmapViaFile(position, image, timeout, timeUnit);
        }
    }

    @Override
    public PrinterResult printByScript(PrintContext context, byte[] bytes,
                                       long timeout, TimeUnit timeUnit) {
        DeviceType pid = getOwner().getDeviceInfo().getPID();
        if (pid == DeviceType.N900) {
            // -1 means N900 with SA1 firmware below 1.1.0, or with hardware other than SA1 or SA2;
            // only those use the script command, and every other case uses the lines command
            // without a flag argument.
            if (this.checkFirmwareVersion(MIN_FIRMWARE_OLD) == -1) {
                PrintScriptResult switchResult = execute(new PrintScriptCommand((byte)0x4A, context, bytes), timeout, timeUnit);
                return switchResult.getResult();
            }
        }
        PrintLinesResult switchResult = execute(new PrintLinesCommand((byte)0x4A, context, bytes), timeout, timeUnit);
        return switchResult.getResult();
    }

    @Override
    public Boolean setBitmapThreshold(int threshold) {
        try {
            // Any exception from the command becomes false instead of propagating.
            execute(new BitmapThresholdCommand(threshold));
            return true;
        }catch(Exception e){
            return false;
        }
    }

}
