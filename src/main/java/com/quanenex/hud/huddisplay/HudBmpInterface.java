/*
 * Turns an Android Bitmap into an uncompressed 24-bit BMP image, either as a byte array or written
 * to a stream or file. Pngtobmp builds the 14-byte file header, the 40-byte info header and the
 * pixel block in memory and joins them at offsets 0, 14 and 54. The save methods write the same
 * header fields one at a time through the little-endian writeWord, writeDword and writeLong
 * helpers, then a pixel buffer. In each path rows are stored bottom-up, each pixel as blue, green,
 * red with alpha dropped, and each row is padded to a multiple of four bytes.
 */
package com.quanenex.hud.huddisplay;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Holds no instance state, so one instance can serve any number of conversions.
 */
public class HudBmpInterface {
	
    private static final String	TAG				= "";

    /**
     * Returns null for a null bitmap; otherwise 54 header bytes followed by the padded rows. For a
     * 2x2 bitmap each row is 2*3 + 2%4 = 8 bytes, giving 16 pixel bytes and a 70-byte array.
     */
    public byte[] Pngtobmp(Bitmap bitmap) {
        if (bitmap != null) {
            int nBmpWidth = bitmap.getWidth();
            int nBmpHeight = bitmap.getHeight();

            int[] pix = new int[nBmpHeight * nBmpWidth];
            // Reads every pixel top row first as ARGB ints, with stride equal to the width so rows
            // sit back to back in pix.
            bitmap.getPixels(pix, 0, nBmpWidth, 0, 0, nBmpWidth, nBmpHeight);// 获得像素组
            byte[] RGB_888 = addBMP_RGB_888(pix, nBmpWidth, nBmpHeight);
            // The file header needs the pixel block length to compute the total size, so the pixel
            // data is built first.
            byte[] imgheader = addBMPImageHeader(RGB_888.length);
            byte[] imgInfosHeader = addBMPImageInfosHeader(nBmpWidth,
                    nBmpHeight);
            // 54 is the 14-byte file header plus the 40-byte info header, and the pixel block
            // starts right after them.
            byte[] byteBMP = new byte[RGB_888.length + 54];
            System.arraycopy(imgheader, 0, byteBMP, 0, imgheader.length);
            System.arraycopy(imgInfosHeader, 0, byteBMP, 14,
                    imgInfosHeader.length);
            System.arraycopy(RGB_888, 0, byteBMP, 54, RGB_888.length);
            return byteBMP;
        }

        return null;
    }

    /**
     * Builds the file header: the BM signature, the total file size as four little-endian bytes,
     * four reserved zero bytes and the pixel offset 54. With size 16 the file size is 70, so bytes
     * 2 to 5 are 70, 0, 0, 0.
     */
    private byte[] addBMPImageHeader(int size) {
        int fileSize = size + 54;
        return new byte[] {
                0x42, 0x4d, (byte) fileSize, (byte) (fileSize >> 8), (byte) (fileSize >> 16), (byte) (fileSize >> 24),
                0, 0, 0, 0, 54, 0, 0, 0
        };
    }

    /**
     * Builds the info header: header size 40, width and height as little-endian ints, one plane,
     * 24 bits per pixel, no compression, the pixel block size, then sixteen zero bytes for both
     * resolutions and both colour counts. A positive height marks rows as stored bottom-up,
     * matching the order addBMP_RGB_888 writes.
     */
    private byte[] addBMPImageInfosHeader(int nBmpWidth, int nBmpHeight) {
        // Padding per row is width % 4 because 3w + (w mod 4) is always a multiple of four; for
        // width 5 a row is 15 + 1 = 16 bytes.
        int size = (nBmpWidth * 3 + nBmpWidth % 4) * nBmpHeight;
        return new byte[] {
                40, 0, 0, 0,
                (byte) nBmpWidth, (byte) (nBmpWidth >> 8), (byte) (nBmpWidth >> 16), (byte) (nBmpWidth >> 24),
                (byte) nBmpHeight, (byte) (nBmpHeight >> 8), (byte) (nBmpHeight >> 16), (byte) (nBmpHeight >> 24),
                1, 0, 24, 0, 0, 0, 0, 0,
                (byte) size, (byte) (size >> 8), (byte) (size >> 16), (byte) (size >> 24),
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        };
    }

    // 将像素按行倒序（自下而上）转换为 BGR 字节
    private byte[] addBMP_RGB_888(int[] pix, int w, int h) {
        int len = pix.length;
        System.out.println(pix.length);
        // Padding bytes are never written, so they stay zero from array creation.
        byte[] data = new byte[(w * 3 + w % 4) * h];// 每行补齐到 4 字节
        // k starts at the last pixel of the bottom row and steps back one row per pass, stopping
        // after the top row ends at index w-1, so each row is copied once. For w=3 and h=2, k
        // takes 5 then 2.
        for (int i = 0, k = len - 1; k >= w - 1; k = k - w) {
            int end = k, start = k - w + 1;
            for (int j = start; j <= end; j++) {
                // The low byte of an Android ARGB int is blue, then green, then red, which gives
                // BMP's BGR order; the alpha byte is dropped.
                data[i] = (byte) (pix[j] >> 0);
                data[i + 1] = (byte) (pix[j] >> 8);
                data[i + 2] = (byte) (pix[j] >> 16);
                i += 3;
            }
            // Skips the row's padding so the next row starts on a four-byte boundary.
            i += w % 4;
        }
        return data;
    }

    /**
     * Streams the same 24-bit BMP layout to fos, writing the 54 header bytes field by field and
     * then the pixel buffer. The stream is neither flushed nor closed here, so the caller owns it,
     * and I/O errors are printed rather than thrown.
     */
    private void saveBmp(Bitmap bitmap, FileOutputStream fos) {
        if (bitmap == null)
            return;
        int nBmpWidth = bitmap.getWidth();
        int nBmpHeight = bitmap.getHeight();
        int bfType = 0x4d42;
        long bfSize;
        int bfReserved1 = 0;
        int bfReserved2 = 0;
        int bfOffBits = 54;
        // 位图头结束
        long biSize = 40L;
        long biWidth = nBmpWidth;
        long biHeight = nBmpHeight;
        int biPlanes = 1;
        int biBitcount = 24;
        long biCompression = 0L;
        long biSizeImage = 0L;
        long biXpelsPermeter = 0L;
        long biYPelsPerMeter = 0L;
        long biClrUsed = 0L;
        long biClrImportant = 0L;

        // 内容区

        int bmpDataSize = nBmpWidth * 3 + nBmpWidth % 4;// 一行占的字节数
        bmpDataSize *= nBmpHeight;// 内存总大小
        // bfSize and file_count hold the same value, header plus padded pixel data.
        bfSize = 54 + bmpDataSize;
        int file_count = bmpDataSize + 54;
        Log.i(TAG, "file_count==" + file_count + "nBmpWidth=" + nBmpWidth
                + "nBmpHeight==" + nBmpHeight + "bfSize==" + bfSize);
        intToByteArray1(file_count);
        try {
            // 0-1 Type
            writeWord(fos, bfType);

            // 2-5 bfSize
            writeDword(fos, bfSize);

            // 6-7 Reserved Field 1
            writeWord(fos, bfReserved1);

            // 8-9 Reserved Field 2
            writeWord(fos, bfReserved2);

            // 10-13 OffBits, 偏移数
            // 文件信息头+信息头，没有调色板
            writeDword(fos, bfOffBits);

            // 14-17 bisize
            // 信息头的大小，以字节为单位
            writeDword(fos, biSize);

            // 18-21 biWidth
            // 位图的宽度，以像素为单位
            writeLong(fos, biWidth);

            // 22-25 biHeight
            // 位图的高度，以像素为单位
            writeLong(fos, biHeight);

            // 26-27 biPlanes
            // 目标设备的级别，必须为1
            writeWord(fos, biPlanes);

            // 28-29 biBitcount
            // 表明颜色时要用到的位数，常用的值为1(黑白二色图), 4(16色图), 8(256色), 24(真彩色图)(新的.bmp格式支持32位色)
            writeWord(fos, biBitcount);

            // 30-33 biCompression，说明图象数据压缩的类型。
            // BI_RGB
            // BI_RLE8RGBQUADBI_RLE4写入的值必须为0
            writeDword(fos, biCompression);

            // 34-37 biSizeImage，说明图象的大小，以字节为单位。
            // 当用BI_RGB格式时，可设置为0
            writeDword(fos, biSizeImage);

            // 38-41 biXPelsPerMeter
            // 目标设备的水平分辨率，单位是每米的像素个数
            writeLong(fos, biXpelsPermeter);

            // 42-45 biYPelsPerMeter
            // 目标设备的垂直分辨率，单位是每米的像素个数
            writeLong(fos, biYPelsPerMeter);

            // 46-49 biClrUsed
            // 位图实际使用的颜色表中的颜色数
            writeDword(fos, biClrUsed);

            // 50-53 biClrImportant
            // 位图显示过程中重要的颜色数
            writeDword(fos, biClrImportant);

            // Holds the whole padded pixel block; padding bytes are left zero.
            byte[] buffer = new byte[bmpDataSize];

            int bufferWidth = nBmpWidth * 3 + nBmpWidth % 4;
            int cota = 0;
            // 自下而上写入像素行
            for (int y = 0, i = nBmpHeight - 1; y < nBmpHeight; y++, i--) {
                for (int x = 0, j = 0; x < nBmpWidth; x++, j += 3) {
                    int pix = bitmap.getPixel(x, y);
                    // Image row y from the top lands at buffer row i = height-1-y, so the top row
                    // ends up last in the file; for height 2, y=0 maps to i=1.
                    cota = i * bufferWidth + j;
                    // Channels are extracted with Color so bytes go out in BGR order, without
                    // alpha.
                    buffer[cota] = ((byte) Color.blue(pix));
                    buffer[cota + 1] = ((byte) Color.green(pix));
                    buffer[cota + 2] = ((byte) Color.red(pix));
                }
            }

            fos.write(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Produces the same output as saveBmp but opens its own stream at filePath with .bmp appended
     * and writes header values as literals. try-with-resources closes the stream even when a write
     * throws.
     */
    private void saveBmpbak(Bitmap bitmap, String filePath) {
        if (bitmap == null)
            return;
        int nBmpWidth = bitmap.getWidth();
        int nBmpHeight = bitmap.getHeight();

        int byteLineCount = nBmpWidth * 3;

        // width % 4 pads 3*width to a multiple of four, for example width 2 gives 6 + 2 = 8 bytes
        // per row.
        int cushion = nBmpWidth % 4;

        byteLineCount += cushion;

        int bufferSize = byteLineCount * nBmpHeight;// 内存总大小

        String fileName = filePath + ".bmp";
        try (FileOutputStream fos = new FileOutputStream(fileName)) {
            // 0-1 Type
            writeWord(fos, 0x4d42);

            // 2-5 bfSize

            writeDword(fos, 54 + bufferSize);

            // 6-7 Reserved Field 1
            writeWord(fos, 0);

            // 8-9 Reserved Field 2
            writeWord(fos, 0);

            // 10-13 OffBits, 偏移数
            writeDword(fos, 54);

            // 14-17 bisize
            // 信息头的大小，以字节为单位
            writeDword(fos, 40);

            // 18-21 biWidth
            // 位图的宽度，以像素为单位
            writeLong(fos, nBmpWidth);

            // 22-25 biHeight
            // 位图的高度，以像素为单位
            writeLong(fos, nBmpHeight);

            // 26-27 biPlanes
            // 目标设备的级别，必须为1
            writeWord(fos, 1);

            // 28-29 biBitcount
            // 表明颜色时要用到的位数，常用的值为1(黑白二色图), 4(16色图), 8(256色), 24(真彩色图)(新的.bmp格式支持32位色)
            writeWord(fos, 24);

            // 30-33 biCompression，说明图象数据压缩的类型。
            // BI_RGB
            // BI_RLE8RGBQUADBI_RLE4写入的值必须为0
            writeDword(fos, 0);

            // 34-37 biSizeImage，说明图象的大小，以字节为单位。
            // 当用BI_RGB格式时，可设置为0
            writeDword(fos, 0);

            // 38-41 biXPelsPerMeter
            // 目标设备的水平分辨率，单位是每米的像素个数
            writeLong(fos, 0);

            // 42-45 biYPelsPerMeter
            // 目标设备的垂直分辨率，单位是每米的像素个数
            writeLong(fos, 0);

            // 46-49 biClrUsed
            // 位图实际使用的颜色表中的颜色数
            writeDword(fos, 0);

            // 50-53 biClrImportant
            // 位图显示过程中重要的颜色数
            writeDword(fos, 0);

            byte[] buffer = new byte[bufferSize];

            int bufferWidth = nBmpWidth * 3 + nBmpWidth % 4;
            int cota = 0;
            // 自下而上写入像素行
            for (int y = 0, i = nBmpHeight - 1; y < nBmpHeight; y++, i--) {
                for (int x = 0, j = 0; x < nBmpWidth; x++, j += 3) {
                    int pix = bitmap.getPixel(x, y);
                    // Same bottom-up mapping as saveBmp: image row y is written at buffer row
                    // height-1-y.
                    cota = i * bufferWidth + j;
                    buffer[cota] = ((byte) Color.blue(pix));
                    buffer[cota + 1] = ((byte) Color.green(pix));
                    buffer[cota + 2] = ((byte) Color.red(pix));
                }
            }

            fos.write(buffer);

            fos.flush();

            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes the low 16 bits as two little-endian bytes; 0x4d42 becomes 0x42, 0x4d, the BM
     * signature.
     */
    protected void writeWord(FileOutputStream stream, int value)
            throws IOException {

        stream.write(new byte[] { (byte) value, (byte) (value >> 8) });
    }

    /**
     * Writes the low 32 bits of value as four little-endian bytes; higher bits are discarded.
     */
    protected void writeDword(FileOutputStream stream, long value)
            throws IOException {

        stream.write(new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) });
    }

    /**
     * Writes the same bytes as writeDword and is used for the width, height and resolution fields.
     */
    protected void writeLong(FileOutputStream stream, long value)
            throws IOException {

        stream.write(new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) });
    }
    
    /**
     * Returns eight bytes: i as four little-endian bytes, then i + 9 in the same form. For i = 1
     * the result is 1, 0, 0, 0, 10, 0, 0, 0.
     */
    public byte[] intToByteArray(int i) {
        byte[] result = new byte[8];

        result[0] = (byte) (i & 0xFF);
        result[1] = (byte) ((i >> 8) & 0xFF);
        result[2] = (byte) ((i >> 16) & 0xFF);
        result[3] = (byte) ((i >> 24) & 0xFF);
        
        int c = i+9;
        result[4] = (byte) (c & 0xFF);
        result[5] = (byte) ((c >> 8) & 0xFF);
        result[6] = (byte) ((c >> 16) & 0xFF);
        result[7] = (byte) ((c >> 24) & 0xFF);



        return result;
    }
	    public void intToByteArray1(int i) {
        byte[] result = new byte[8];

        result[0] = (byte) (i & 0xFF);
        result[1] = (byte) ((i >> 8) & 0xFF);
        result[2] = (byte) ((i >> 16) & 0xFF);
        result[3] = (byte) ((i >> 24) & 0xFF);
        
        int c = i+9;
        result[4] = (byte) (c & 0xFF);
        result[5] = (byte) ((c >> 8) & 0xFF);
        result[6] = (byte) ((c >> 16) & 0xFF);
        result[7] = (byte) ((c >> 24) & 0xFF);
    }
}
