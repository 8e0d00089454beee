/*
 * Downloads a file over HTTP into a folder on external storage and resumes interrupted transfers;
 * two helpers also unpack zip archives. Progress is stored through SharedPreferenceUtil under the
 * file name. While a download is partial it holds a byte count, and once it completes it holds the
 * hasDowned marker, so later calls return at once. downedIndex and fileSize are static, so every
 * call shares them. Unzip extracts all entries into a folder named after the archive, while
 * unzipSingleFileHereWithFileName writes only the first entry.
 */
package cn.com.bc.pk.sd.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 提供相关的文件下载的类
 *
 */
public class DownLoadDoc
{
    /**
     * Starts with a separator so it can be appended directly to the external storage root.
     */
    public static final String FileDir = File.separatorChar + "Projeck" + File.separatorChar + "study" +
            File.separatorChar + "downloads";

    /**
     * 已下载完成的标记
     */
    private static final long hasDowned = 10000000000L;

    /**
     * 下载的位置
     */
    private static long downedIndex = 0;
    /**
     * 下载的总大小
     */
    private static long fileSize = 0;

    /**
     * 无法获取下载流时返回false，否则返回true
     *
     * @param resourcePath 文件的地址
     */
    public static boolean downLoadDoc(Context context, final String resourcePath)
    {
        //判断要下载的资源是否已经下载过
        boolean isDown = true;
        boolean finished = false;
        // Keeps the leading slash: ".../docs/a.pdf" gives "/a.pdf", which serves as both
        // preference key and file name. A path with no slash makes substring(-1) throw before the
        // try block.
        String filename = resourcePath.substring(resourcePath.lastIndexOf("/"));
        downedIndex = SharedPreferenceUtil.getInstance().getDownLoadedSize(context, filename);
        // A completed file returns true without opening a connection.
        if(downedIndex == hasDowned)return isDown;
        FileOutputStream fileOutputStream = null;
        InputStream is = null;
        FileInputStream fileinputstream = null;
        try
        {
            // openConnection does not connect yet; headers must be set before getInputStream,
            // which sends the request.
            URL url = new URL(resourcePath);
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            File filedir = new File(Environment.getExternalStorageDirectory() + FileDir);
            if (!filedir.exists())
            {
                filedir.mkdirs();
            }
            File download_file = new File(filedir.getPath(), filename);
            if (!download_file.exists())
            {
                download_file.createNewFile();
            }
            // Appends when resuming, so earlier bytes are kept while the Range header resumes
            // from downedIndex.
            fileOutputStream = new FileOutputStream(download_file, downedIndex > 0);
            fileinputstream = new FileInputStream(download_file);
            httpConnection.setRequestProperty("User-Agent", "NetFox");
            // Asks only for the missing bytes: with 2048 saved, this sends "bytes=2048-".
            String sProperty = "bytes=" + downedIndex + "-";
            httpConnection.setRequestProperty("RANGE", sProperty);
            is = httpConnection.getInputStream();
            // In a range reply the content length counts only the remaining bytes, so adding the
            // saved count gives the total: 2048 + 8000 = 10048. An unknown length of -1 can never
            // match, so the result is stored as partial.
            fileSize = (int) (httpConnection.getContentLength() + downedIndex);
            if (null != is)
            {
                byte[] buf = new byte[1024];
                int readLength = 0;
                // Loops until read returns -1; a zero-length read writes nothing and simply reads
                // again.
                while (readLength != -1)
                {
                    if ((readLength = is.read(buf)) > 0)
                    {
                        fileOutputStream.write(buf, 0, readLength);
                        downedIndex += readLength;
                    }
                }
                // An exact match stores the hasDowned marker; anything short of the total stores
                // the byte count to resume from.
                if (downedIndex == fileSize)
                {
                    SharedPreferenceUtil.getInstance().setDownLoadedSize(context, filename, hasDowned);
                    finished = true;
                }
                else
                    SharedPreferenceUtil.getInstance().setDownLoadedSize(context, filename, downedIndex);
            }
            else
            {
                isDown = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            isDown = false;
        }
        finally
        {
            // Also runs after an exception, so bytes written before the failure are remembered for
            // the next resume.
            if (!finished)
                SharedPreferenceUtil.getInstance().setDownLoadedSize(context, filename, downedIndex);
            try
            {
                if (null != fileOutputStream)
                    fileOutputStream.close();
                if (null != is)
                    is.close();
                if (null != fileinputstream)
                    fileinputstream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // True covers both a finished and a partial download; false means the stream was null or
        // an exception occurred.
        return isDown;
    }

    /**
     * Writes only the first entry, beside the archive: "/x/doc.zip" becomes "/x/unzip_doc". The
     * name must contain a dot and the archive must hold at least one entry; a directory as the
     * first entry writes nothing. IO errors reach the caller after both streams are closed.
     */
    public static void unzipSingleFileHereWithFileName(final String zip) throws IOException
    {
        File zipFile = new File(zip);
        File unzipFile = new File(zipFile.getParent() + File.separator + "unzip_" + zipFile.getName().substring(0, zipFile.getName().lastIndexOf(".")));
        ZipInputStream zipInStream = null;
        FileOutputStream unzipOutStream = null;
        try
        {
            zipInStream = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry zipEntry = zipInStream.getNextEntry();
            if (!zipEntry.isDirectory())
            {
                unzipOutStream = new FileOutputStream(unzipFile);
                int len;
                byte[] buf = new byte[4096];
                while ((len = zipInStream.read(buf)) != -1)
                {
                    unzipOutStream.write(buf, 0, len);
                }
            }
        }
        finally
        {
            if (unzipOutStream != null)
            {
                unzipOutStream.close();
            }
            if (zipInStream != null)
            {
                zipInStream.close();
            }
        }
    }

    /**
     * 解压
     */
    public static void Unzip(String zipFile)
    {
        int BUFFER = 4096;
        // The target folder is the archive path minus its extension: "/a/b/doc.zip" gives
        // "/a/b/doc/". Paths must use "/".
        String targetDir = zipFile.substring(0, zipFile.lastIndexOf("/"));
        targetDir += "/" + zipFile.substring(zipFile.lastIndexOf("/") + 1, zipFile.lastIndexOf(".")) + "/";
        try
        {
            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry = null;
            // An error in one entry is logged, and extraction moves on to the next entry.
            while ((entry = zis.getNextEntry()) != null)
            {
                try
                {
                    Log.i("Unzip: ", "=" + entry);
                    int count;
                    byte data[] = new byte[BUFFER];
                    String entry1 = entry.getName();
                    // The check below compares canonical paths with a trailing separator added, so
                    // a sibling such as "/a/b/doc2" is not taken as inside "/a/b/doc".
                    File entryFile = new File(targetDir + entry1);
                    // 跳过解压到目标目录之外的条目
                    if (!entryFile.getCanonicalPath().startsWith(new File(targetDir).getCanonicalPath() + File.separator))
                    {
                        continue;
                    }
                    if (entry.isDirectory())
                    {
                        entryFile.mkdirs();
                        continue;
                    }
                    // Parent folders are made here as well, since a file entry may come without
                    // its directory entry, or before it.
                    File entryDir = new File(entryFile.getParent());
                    if (!entryDir.exists())
                    {
                        entryDir.mkdirs();
                    }
                    // Only file entries reach this line; directory entries are created above.
                    FileOutputStream fos = new FileOutputStream(entryFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos,
                            BUFFER);
                    // read returns -1 at the end of the current entry, not at the end of the whole
                    // archive.
                    while ((count = zis.read(data, 0, BUFFER)) != -1)
                    {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            zis.close();
        }
        catch (Exception cwj)
        {
            cwj.printStackTrace();
        }
    }
}
