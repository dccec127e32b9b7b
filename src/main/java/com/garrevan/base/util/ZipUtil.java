/*
 * Reads, extracts and builds zip archives with java.util.zip streams. Before extracting, the
 * path-based entry points scan the archive to decide whether stored file names go through
 * Util.getSimpleNameOfPic or keep their entry names. Then one pass streams each entry into the
 * target folder, skipping names that contain a space or that resolve outside that folder by
 * canonical path. Building walks a file or folder recursively and names each entry by its path
 * relative to the source's parent folder.
 */
package com.garrevan.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

/**
 * Helpers for listing, extracting and building zip archives; extraction logs and skips entries it
 * will not write instead of failing the whole archive, and throws when reading or writing fails.
 */
public class ZipUtil {
	private static final String TAG = ZipUtil.class.getSimpleName();
	
	/**
	 * 获取zip中的文件（夹）列表
	 * @param zipFile
	 * @param getDirs
	 * @param getFiles
	 * @return
	 * @throws Exception
	 */
	public static List<File> getFileList(String zipFile, boolean getDirs, boolean getFiles) throws Exception {
		// Results are relative File objects built from entry names; nothing is looked up or
		// created on disk.
		List<File> results = new ArrayList<File>();
		
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
		ZipEntry entry = null;
        
		// 循环读取所有文件
		while((entry = zin.getNextEntry()) != null) {
			String entryName = entry.getName();
			if(entry.isDirectory()) {
				// Directory entry names end with a slash, so the last character is dropped; for
				// example "img/icons/" becomes the File "img/icons".
				entryName = entryName.substring(0, entryName.length()-1);
				File dirFile = new File(entryName);
				if(getDirs) {
					results.add(dirFile);
				}
			} else {
				File fileFile = new File(entryName);
				if(getFiles) {
					results.add(fileFile);
				}
			}
		}
		zin.close();
		return results;
	}
	
	/**
	 * 解压
	 * @param zipPath
	 * @param unzipPath
	 */
	public static void unZipFolder(String zipPath, String unzipPath) throws IOException{
		Log.i(TAG, "unzip file:"+zipPath);
		if(!new File(zipPath).exists()){
			Log.d(TAG, "unZipFolder file not exists");
			return;
		}
		// Set to false when any entry path contains index.html outside a help/ folder; such
		// archives then keep their entry names instead of going through Util.getSimpleNameOfPic.
		boolean isAsciiName = true;
		InputStream inputStream = new FileInputStream(zipPath);
		ZipInputStream zipIn = new ZipInputStream(inputStream);
		ZipEntry entry;
		while ((entry = zipIn.getNextEntry()) != null) {
			String entryName = entry.getName();
			if(entryName!=null&&entryName.contains("index.html")&&!entryName.contains("help/")){
				isAsciiName = false;
				inputStream.close();
				break;
			}
		}
		// The scan has consumed the first stream, so a fresh FileInputStream is opened for
		// extraction, which closes it when done.
		unZipFolder(new FileInputStream(zipPath), unzipPath, isAsciiName);
	}

	/**
	 * 解压
	 * @param zipPath
	 * @param unzipPath
	 */
	public static void unZipDeviceRes(String zipPath, String unzipPath) throws IOException{
		boolean isAsciiName = true;
		boolean removeSuffix = true;
		Log.i(TAG, "unZipDeviceRes file :"+zipPath);
		// ZipFile reads entries by name, so image_unzip_setting.txt can be opened and read in the
		// middle of the scan.
		ZipFile zipFile = new ZipFile(zipPath);
		Enumeration<?> entries = zipFile.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			String entryName = entry.getName();
			if(null == entryName){
				continue;
			}
			// Scanning stops at the first name containing design.xml, so entries after it cannot
			// change isAsciiName.
			if (entryName.contains("design.xml")) {
                break;
            }
			// An index.html outside help/ switches to entry names, but a later
			// image_unzip_setting.txt with remove_suffix true or absent switches back and ends the
			// scan, so entry order decides the result.
			if(entryName.contains("index.html") && !entryName.contains("help/")){
				isAsciiName = false;
				continue;
			}

            if (entryName.contains("image_unzip_setting.txt")) {
                // The settings file is joined line by line without separators and parsed as JSON;
                // a parse failure is only logged and leaves both flags unchanged.
                StringBuilder sb = new StringBuilder();
                InputStream is = zipFile.getInputStream(entry);
                Scanner scan = new Scanner(is);
                while (scan.hasNextLine()) {
                    sb.append(scan.nextLine());
                }
                scan.close();
                try {
                    JSONObject object = new JSONObject(sb.toString());
                    removeSuffix = object.optBoolean("remove_suffix", true);
                    Log.e(TAG, "unZipDeviceRes 读取到image_unzip_setting : " + removeSuffix);
                    if (removeSuffix) {
                        isAsciiName = true;
                        break;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "unZipDeviceRes : " + e.getMessage());
                }
            }
        }
		zipFile.close();
		Log.i(TAG, "unZipDeviceRes file 1:");
		// The ZipFile is closed first, then the archive is reopened as a stream for extraction.
		unZipFolder(new FileInputStream(zipPath), unzipPath, isAsciiName);
	}

	/**
	 * 解压
	 *
	 * @param inputStream
	 * @param unzipPath
	 */
	public static void unZipFolder(InputStream inputStream, String unzipPath) throws IOException {
		unZipFolder(inputStream, unzipPath, true);
	}
	/**
	 * 解压
	 *
	 * @param inputStream
	 * @param unzipPath
	 */
	public static void unZipFolder(InputStream inputStream, String unzipPath, boolean isAsciiName) throws IOException {
		long start = System.currentTimeMillis();
		ZipInputStream zipIn = null;
		File outDir = new File(unzipPath);
		//若已存在，不再重复生成一遍
		if (!(outDir.exists())) {
			boolean res = outDir.mkdirs();
			Log.e(TAG, "create zip output folder[" + unzipPath + "]:" + res);
		}
		
		try {
			zipIn = new ZipInputStream(inputStream);
			ZipEntry entry = null;
			// 循环读取所有文件
			while ((entry = zipIn.getNextEntry()) != null) {
				String fileOrDirName = entry.getName();
				if (fileOrDirName.contains(" ")) {
					Log.e(TAG, fileOrDirName + " is forbidden for file name. White space should not in file name.");
					continue;
				}
				// Each name is resolved against unzipPath and checked before any folder is made,
				// so a name such as "../x" that would land outside is skipped.
				if (!isInsideDir(unzipPath, new File(unzipPath + File.separator + fileOrDirName))) {
					Log.e(TAG, fileOrDirName + " is outside of the unzip folder, skipped.");
					continue;
				}
				// The entry's parent folders are created here, so an archive without directory
				// entries still extracts files at any depth.
				if (fileOrDirName.contains(File.separator)) {
					new File(unzipPath + File.separator + fileOrDirName.substring(0, fileOrDirName.lastIndexOf(File.separator))).mkdirs();
				}
				if (entry.isDirectory()) {
					fileOrDirName = fileOrDirName.substring(0, fileOrDirName.length() - 1);
					new File(unzipPath + File.separator + fileOrDirName).mkdirs();
				}else {
					// The simplified name may differ from the entry name, so the resulting path is
					// checked against the folder again below.
					String fileName = isAsciiName ? Util.getSimpleNameOfPic(fileOrDirName) : fileOrDirName;
					File saveFile = new File(unzipPath + File.separator + fileName);
					if (!isInsideDir(unzipPath, saveFile)) {
						Log.e(TAG, fileName + " is outside of the unzip folder, skipped.");
						continue;
					}
					try {
						// createNewFile returns false when the file already exists; it is then
						// deleted and recreated so the entry overwrites it. If creation throws,
						// only this entry is skipped.
						if (!saveFile.createNewFile()) {
							saveFile.delete();
							saveFile.createNewFile();
						}
					} catch (IOException e) {
						Log.e(TAG, fileName + " can not unzip from zip file, please check!");
						continue;
					}

					FileOutputStream out = new FileOutputStream(saveFile);

					byte[] buffers = new byte[1024];

					int len = 0;

					// read returns bytes of the current entry only, at most 1024 per call, and -1
					// at its end; e.g. a 2500-byte entry may be written as 1024, 1024 and 452
					// bytes.
					while ((len = zipIn.read(buffers)) > 0) {

						out.write(buffers, 0, len);

						out.flush();

					}

					out.close();

				}

			}
			long end = System.currentTimeMillis();
			
			Log.i(TAG, "unzip consume time:"+(end-start)+"ms");
		} catch (FileNotFoundException e) {
			Log.e(TAG, "file unzip failure:file not found");
			throw e;
		} catch (IOException e) {
			Log.e(TAG, "file unzip failure:file io exception");
			throw e;
		} finally {
			// Closing the ZipInputStream also closes the stream passed in, so callers must not use
			// it afterwards.
			try {  
				if (zipIn != null) {
				    zipIn.close();
				}
			} catch (IOException e) {  
			    e.printStackTrace();
			} 
		}
	}

	/**
	 * Canonical paths resolve ".", ".." and symbolic links. The separator is appended so a sibling
	 * like /data/out2 does not match /data/out, and the base itself counts as inside.
	 */
	private static boolean isInsideDir(String dirPath, File target) throws IOException {
		String base = new File(dirPath + File.separator).getCanonicalPath();
		String path = target.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	/** 递归压缩文件夹
	 * @param srcPath 待压缩的文件或目录路径
	 * @param dstPath 生成的压缩文件路径
	 * @throws Exception
	 */
	public static void zipFolder(String srcPath, String dstPath) throws Exception {
		// Entries are named relative to the source's parent, so zipping /a/b/docs gives names
		// starting with docs; finish writes the archive's directory before the file is closed.
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(dstPath));
		File sourceFile = new File(srcPath);
		zipFiles(sourceFile.getParent() + File.separator, sourceFile.getName(), zos);
		zos.finish();
		zos.close();
	}

	/** 递归压缩文件夹
	 * @param srcRootDir 压缩源所在的父目录路径
	 * @param filePath   当前递归压缩的文件路径
	 * @param zos       压缩文件存储对象
	 * @throws Exception
	 */
	private static void zipFiles(String srcRootDir, String filePath, ZipOutputStream zos)throws Exception {
		if (zos == null) {
			return;
		}
		
		// srcRootDir ends with a separator and filePath is relative to it, so their join is the
		// file on disk while filePath alone becomes the entry name.
		File file = new File(srcRootDir + filePath);
			// 如果是文件，则直接压缩该文件
		if (file.isFile()) {
			int count, bufferLen = 1024 * 4;
			byte data[] = new byte[bufferLen];
			
			// 获取文件相对于压缩文件夹根目录的子路径
			String subPath = filePath;
			ZipEntry entry = new ZipEntry( subPath);
			FileInputStream fi = new FileInputStream(file);
			zos.putNextEntry(entry);
			while ((count = fi.read(data)) != -1) {
				zos.write(data, 0, count);
			}
			fi.close();
			zos.closeEntry();
		} else {
			// 如果是目录
			String fileList[] = file.list();
			// 如果目录为空，则单独压缩空目录
			if (fileList.length <= 0) {
				// Only empty folders get an entry of their own, ending with the separator;
				// non-empty folders are implied by their files' paths.
				zos.putNextEntry(new ZipEntry(filePath + File.separator));
				zos.closeEntry();
			}

			// 如果目录中有文件和子目录，则递归压缩该目录下的全部文件
			for (int i = 0; i < fileList.length; i++) {
				zipFiles(srcRootDir, filePath + File.separator + fileList[i], zos);
			}
		}
	}
}
