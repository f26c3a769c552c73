/*
 * Static helpers for Android storage. They build and create per-purpose folders under external
 * storage, or under "/sdcard" when it is not mounted. They also copy asset, raw-resource and
 * stream data into files, move, delete and truncate files, and sum and format sizes. Path builders
 * such as getApplicationDirPath call mkdirs as a side effect, so asking for a folder path also
 * creates it. Most methods catch their own exceptions, print the trace and return a fallback value
 * (empty string, false, 0, -1 or Long.MAX_VALUE) instead of throwing.
 */
package com.weltevel.tv.main.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.weltevel.tv.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;

public class FileUtils {
	/**
	 * 获取文件名字(没有后缀)
	 * 
	 * @param file
	 */
	public static String getFileNameNoFormat(String file) {
		if (StringUtils.isEmpty(file)) {
			return "";
		}
		// The name is the text between the last separator and the last dot after it, e.g. "/a/b.mp4"
		// gives "b"; a name without a dot is kept whole, e.g. "/a/b" gives "b".
		int point = file.lastIndexOf('.');
		if (point <= file.lastIndexOf(File.separator)) point = file.length();
		return file.substring(file.lastIndexOf(File.separator) + 1, point);
	}

	/*
	 *   从assets文件夹中获取文件并读取数据 
	 * */
	public static String getJsonByAssets(Context context) {
		// Reads the asset video_live.json as UTF-8 and joins its lines with nothing between them,
		// so line breaks are dropped; any failure, such as a missing asset, returns an empty
		// string rather than a partial result.
		String result = "";
		try {
			InputStream in = context.getAssets().open("video_live.json");
			InputStreamReader isr = new InputStreamReader(in, "UTF-8");
			BufferedReader bufr = new BufferedReader(isr);
			String line = "";
			while ((line = bufr.readLine()) != null) {
				result += line;
			}
			bufr.close();
			isr.close();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return result;
	}

	/**
	 * targetPath is the full target file path, not a folder. Returns false when the source is
	 * missing or a directory, or when the target is an existing directory.
	 */
	public static boolean moveFile(String fileName, String targetPath) {
		if (new File(fileName).exists() && !new File(fileName).isDirectory()) {
			File newNameFile = new File(targetPath);
			// targetPath must contain File.separator: with none, lastIndexOf gives -1 and
			// substring throws before the try below is reached.
			String newDirName = targetPath.substring(0, targetPath.lastIndexOf(File.separator));
			if (!newNameFile.isDirectory()) {
				if (!new File(newDirName).exists()) {
					// Creates missing parent folders so that both the rename and the fallback copy
					// can write the target.
					new File(newDirName).mkdirs();
				}
				try {
					// The byte copy below runs when renameTo fails (e.g. across storage volumes); if
					// that copy fails, the partial target is removed and the source is kept.
					if (new File(fileName).renameTo(new File(targetPath))) {
						return true;
					}
					throw new IOException("rename failed: " + fileName);
				} catch (Exception e) {
					e.printStackTrace();
					FileInputStream fis = null;
					FileOutputStream fos = null;
					try {
						fis = new FileInputStream(new File(fileName));
						fos = new FileOutputStream(newNameFile);
						// Copies in 1 KB chunks; the source is deleted only after the whole copy
						// has been flushed and both streams closed.
						byte[] bytes = new byte[1024];
						int i;
						while ((i = fis.read(bytes)) != -1) {
							fos.write(bytes, 0, i);
						}
						fos.flush();
						fos.close();
						fis.close();
						deleteFile(fileName);
						return true;
					} catch (Exception ex) {
						ex.printStackTrace();
						deleteFile(targetPath);
						return false;
					}
				}
			}
		}
		return false;
	}

	public static void deleteFile(String fileName) {
		// A missing path does nothing; a directory is removed only if it is empty, as File.delete
		// requires.
		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 获取文件大小
	 *
	 * @param path
	 */
	public static long getFileSize(String path) {
		// Returns 0 for a missing path; for an existing directory File.length reports the
		// directory entry itself, not the size of its contents.
		long size = 0;
		File file = new File(path);
		if (file.exists()) {
			size = file.length();
		}
		return size;
	}

	/**
	 * 获取某个目录下的所有文件的大小
	 */
	public static long getFolderSize(File file) throws Exception {
		// Recurses into subdirectories and sums file lengths; a null listing, as for a plain file
		// or an unreadable folder, throws inside the try and makes that level count as 0.
		long size = 0;
		try {
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);
				} else {
					size = size + fileList[i].length();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}

	public static long truncate1Byte(String sizePath) {
		File file = new File(sizePath);
		// Takes the parent folder from the path text and creates it before the length is checked.
		String dir = sizePath.substring(0, sizePath.indexOf(file.getName()));
		new File(dir).mkdirs();
		// A missing file also has length 0, so both an empty and an absent file return 0 without
		// being opened.
		if (file.length() <= 0) {
			return 0;
		}
		RandomAccessFile raf = null;
		// -1 when opening, truncating or closing fails
		long result = -1;
		try {
			raf = new RandomAccessFile(sizePath, "rw");
			// Drops the last byte: a 10-byte file is cut to 9 bytes and 9 is returned.
			long newLength = raf.length() - 1;
			raf.setLength(newLength);
			result = newLength;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
					result = -1;
				}
			}
		}
		return result;
	}

	public static boolean matchFileSize(String fileName, long size) {
		// A missing file matches only size 0, since getFileSize returns 0 for it.
		return getFileSize(fileName) == size;
	}

	public static String getMMKVDirPath() {
		// Sits under the storage root rather than the package folder and ends with a separator,
		// e.g. "/sdcard/MMKVDir_vodplayer/" when storage is not mounted.
		return getAppDataDirPath("MMKVDir_vodplayer") + File.separator;
	}

	public static String getUpdateCachePath(Context context) {
		// getApplicationDirPath creates the download_cache folder; the .tmp file itself is not
		// created here.
		return getApplicationDirPath(context, "download_cache") + File.separator + context.getPackageName() + ".tmp";
	}

	//获取图片缓存存储文件
	public static File getImagesFolder(Context context) {
		// As with the other folder getters below, the folder under the package directory is
		// created as a side effect of asking for it; the empty-string concatenation leaves the
		// path unchanged.
		String path = getApplicationDirPath(context, "lodingimages");
		File folder = new File(path + "");
		return folder;

	}

	//获取图片存储文件
	public static File getSaveImagesFolder(Context context) {
		String path = getApplicationDirPath(context, "saved_images");
		File folder = new File(path + "");
		return folder;
	}

	public static File getLoadingImageFolder(Context context) {
		String path = getApplicationDirPath(context, "loading_image");
		File folder = new File(path + "");
		return folder;
	}

	public static File getSplashAdFolder(Context context) {
		String path = getApplicationDirPath(context, "SplashAd_UBVOD");
		File folder = new File(path + "");
		return folder;
	}

	public static File getSplashExitAdFolder(Context context) {
		String path = getApplicationDirPath(context, "SplashExitAd_UBVOD");
		File folder = new File(path + "");
		return folder;
	}


	public static File getObbApkPath(Context context) {
		String path = getApplicationDirPath(context, "obb_apk");
		File folder = new File(path + "");
		return folder;
	}

	public static String getDownloadApkPath(Context context) {
		return getApplicationDirPath(context, "download_apk");
	}

	public static String getUpdateApkPath(Context context, boolean isFullVersion) {
		// Builds "<download_apk folder>/<package>_f.apk" for a full version and "<package>_n.apk"
		// otherwise, so the two variants get separate fixed file names.
		StringBuilder fileNameBuilder = new StringBuilder();
		fileNameBuilder.append(getDownloadApkPath(context));
		fileNameBuilder.append(File.separator);
		fileNameBuilder.append(context.getPackageName()); // 包名
		fileNameBuilder.append("_");
		if (isFullVersion) {
			fileNameBuilder.append("f");
		} else {
			fileNameBuilder.append("n");
		}
		fileNameBuilder.append(".apk");  // 后缀名
		return fileNameBuilder.toString();
	}

	public static String getAppDataDirPath(String dirName){
		StringBuilder pathBuilder = null;
		// Uses the external storage root when mounted, else the literal "/sdcard"; e.g. dirName
		// "x" gives "/sdcard/x" when unmounted. The folder is created if missing, and the path is
		// returned even if mkdirs fails.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			pathBuilder = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath());
		}else{
			pathBuilder = new StringBuilder();
			pathBuilder.append(File.separator);
			pathBuilder.append("sdcard");
		}
		pathBuilder.append(File.separator);
		pathBuilder.append(dirName);
		File pathFile = new File(pathBuilder.toString());
		if(!pathFile.exists()){
			pathFile.mkdirs();
		}
		return pathBuilder.toString();
	}


	public static String getApplicationDirPath( Context context, String dirName ){
		StringBuilder pathBuilder = null;
		// Same root choice as getAppDataDirPath, with the package name inserted:
		// root/<package>/dirName, created if missing.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			pathBuilder = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath());
		}else{
			pathBuilder = new StringBuilder();
			pathBuilder.append(File.separator);
			pathBuilder.append("sdcard");
		}

		pathBuilder.append(File.separator);
		pathBuilder.append(context.getPackageName());
		pathBuilder.append(File.separator);
		pathBuilder.append(dirName);
		File pathFile = new File(pathBuilder.toString());
		if(!pathFile.exists()){
			pathFile.mkdirs();
		}
		return pathBuilder.toString();
	}

	public static String getObbRootPath(Context context) {
		StringBuilder pathBuilder = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			pathBuilder = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath());
		}else{
			// With storage unmounted the root is empty, so the result is "/Android/obb/" at the
			// file-system root.
			pathBuilder = new StringBuilder();
		}
		pathBuilder.append(File.separator);
		pathBuilder.append("Android/obb");
		pathBuilder.append(File.separator);	   // sdcard/Android/obb/
		File pathFile = new File(pathBuilder.toString());
		if(!pathFile.exists()){
			pathFile.mkdirs();
		}
		return pathBuilder.toString();
	}

	public static long getAvailaleSize() {
		try {
			// Measures external storage when mounted, else the data partition. Bytes are available
			// blocks times block size, taken in long: 1000 blocks of 4096 bytes give 4096000. Any
			// failure returns Long.MAX_VALUE, so a space check built on this passes rather than
			// blocks.
			File path = Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState()) ? Environment
					.getExternalStorageDirectory() : Environment
					.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Long.MAX_VALUE;
	}

	/**
	 * 获取分享的文件
	 *
	 * @return 分享的文件
	 */
	public static String getShareFile(String name) {
		// With storage unmounted, the bare name comes back unchanged; otherwise an empty file of
		// that name is created at the storage root if absent, and its absolute path is returned.
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return name;
		}
		String dir = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		dirFile = new File(dirFile, name);
		if (!dirFile.exists()) {
			try {
				dirFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return dirFile.getAbsolutePath();
	}


	public static String getRecordDirPath(Context context) {

		// The voice folder under the package directory, with a trailing separator so a file name
		// can be appended directly.
		return getApplicationDirPath(context,"voice")+File.separator;
	}



	/**
	 * 获取指定目录下所有文件大小
	 * @param dir
	 * @throws Exception
	 */
	public static long getFileOrDirectorySize(File dir) throws Exception {
		// dir must be a listable directory. For a plain file or an unreadable folder, listFiles
		// returns null and the loop throws, and unlike getFolderSize the exception reaches the
		// caller.
		long size = 0;
		File[] fileList = dir.listFiles();
		for (int i = 0; i < fileList.length; i++) {
			if (fileList[i].isDirectory()) {
				size += getFileOrDirectorySize(fileList[i]);
			} else {
				size += fileList[i].length();
			}
		}
		return size;
	}

	/**
	 * 删除指定目录下的所有文件
	 * @param dir
	 */
	public static void delFileOrDirectory(File dir) {
		// Removes files at every depth but leaves dir and all its subdirectories in place; a
		// missing or unreadable dir has nothing to remove.
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File file : files) {
			if (file.isDirectory()) {
				delFileOrDirectory(file);
			} else {
				file.delete();
			}
		}
	}

	public static boolean isFileExists(String filePath) {
		// Null or empty paths give false without touching the file system.
		if (TextUtils.isEmpty(filePath))
			return false;
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * <p>Title: copyFilesFromRaw</p>
	 * 将raw中的文件写入本地
	 * @param context 上下文
	 * @param id R.raw.filename
	 * @param fileName 写入本地的文件名
	 */
	public static String copyFilesFromRaw(Context context, int id, String fileName, String storagePath) {
		InputStream inputStream = context.getResources().openRawResource(id);
		File file = new File(storagePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		// The returned path names the target whether it was written now or already existed, since
		// readInputStream keeps an existing file.
		String filename = storagePath + File.separator + fileName;
		readInputStream(filename, inputStream);
		return filename;
	}

	/**
	 * <p>Title: readInputStream</p>
	 * 读取输入流
	 * @param storagePath 存放的路径
	 * @param inputStream 输入流
	 */
	public static void readInputStream(String storagePath, InputStream inputStream) {
		File file = new File(storagePath);
		FileOutputStream fos = null;
		try {
			// An existing file is kept as is; the streams are closed in every case, and a file that
			// a failed copy left partly written is removed, so that the next call writes it again.
			if (!file.exists()) {
				// 1.建立通道对象
				fos = new FileOutputStream(file);
				// 2.定义存储空间
				byte[] buffer = new byte[Math.max(inputStream.available(), 1024)];
				// 3.开始读文件
				int lenght = 0;
				// Writes only the count each read returns, since a read may fill the buffer only
				// partly. The buffer holds the stream's available() count, or 1024 bytes if that
				// is larger.
				while ((lenght = inputStream.read(buffer)) != -1) {
					// 将Buffer中的数据写到outputStream对象中
					fos.write(buffer, 0, lenght);
				}
				fos.flush(); // 清空缓冲区
				// 4.关闭流
				fos.close(); // 关闭输出流
				inputStream.close(); // 关闭输入流
			}
		} catch (FileNotFoundException e) {
			// The output could not be opened here, so no data reached the file and it is not
			// deleted.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
		} finally {
			try {
				// Closing again after a successful copy has no effect, as closing an already
				// closed stream does nothing.
				inputStream.close();
				if (fos != null) fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * 根据原文件路径获取文件名【包含后缀】
	 * @param mOrgUrl
	 */
	public static String getFileNameWithSuffix(String mOrgUrl) {
		// Splits on '/' only, not File.separator: "v/a/b.mp4" gives "b.mp4", a string with no
		// slash gives null, and a trailing slash gives an empty string.
		int slashIndex = mOrgUrl.lastIndexOf("/");
		if (slashIndex != -1) {
			return mOrgUrl.substring(slashIndex + 1);
		}
		return null;
	}

	public static long getDirSize(File file) {
		// Null or non-directory input gives 0. Each subdirectory adds its own File.length as well
		// as the recursive size of its contents; a null listing adds nothing.
		if (file == null) {
			return 0;
		}
		if (!file.isDirectory()) {
			return 0;
		}
		long dirSize = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File childFile : files) {
				if (childFile.isFile()) {
					dirSize += childFile.length();
				} else if (childFile.isDirectory()) {
					dirSize += childFile.length();
					dirSize += getDirSize(childFile);
				}
			}
		}
		return dirSize;
	}




	public static String formatFileSize(double fileS) {// 转换文件大小
		// Picks the largest unit the value reaches and prints two decimals: 1536 gives 1536 / 1024
		// = 1.5, printed "1.50KB"; values from 1048576 up use MB, and from 1073741824 up use G.
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "0B";
		try {
			if (fileS < 1024) {
				fileSizeString = df.format(fileS) + "B";
			} else if (fileS < 1048576) {
				fileSizeString = df.format(fileS / 1024) + "KB";
			} else if (fileS < 1073741824) {
				fileSizeString = df
						.format(fileS / 1048576) + "MB";
			} else {
				fileSizeString = df.format(fileS
						/ 1073741824) + "G";
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// On any formatting error the exception text is returned in place of a size.
			return e.toString();
		}
		return fileSizeString;
	}



}
