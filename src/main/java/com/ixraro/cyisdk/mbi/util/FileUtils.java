/*
 * Static file helpers for the MBI log directories: deleting trees, renaming, creating internal and
 * SD-card directories, filtering and listing files, naming upload archives, and reading or
 * appending text. createMemoryAndSDCardDir writes the create-dir preference after attempting both
 * directories, whatever the two create calls return; MBIService.start checks that preference to
 * skip cleanup and creation later. Most I/O errors are logged and swallowed, so callers get false,
 * null, an empty string or no effect instead of an exception.
 */
package com.ixraro.cyisdk.mbi.util;

import android.content.Context;

import com.ixraro.cyisdk.mbi.constant.MBIConstant;
import com.ixraro.cyisdk.mbi.log.MBILog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

/** 
* @ClassName: FileUtils 
* @Description: 文件操作的工具类
*
*/
public class FileUtils {

	private static MBILog log = MBILog.getInstance();
	
	/**
	 * 递归删除文件,可删除文件和文件夹
	 * @param delFile 要删除的文件夹或文件名
	 */
	public static void RecursionDeleteFile(File delFile) {
		// Children go before their directory because File.delete removes only empty directories. A
		// missing path matches neither branch and goes straight to the log line, as does a
		// non-empty directory once emptied.
		if (delFile.isFile()) {
			delFile.delete();
			return;
		}
		if (delFile.isDirectory()) {
            File[] file = delFile.listFiles();
            // listFiles gives null when the directory can't be listed; that case is handled like
            // an empty directory.
            if((file == null) || (file.length == 0)){
            	delFile.delete();
                return;
            }else{
            	for (File childFile : file) {
                    RecursionDeleteFile(childFile);
                }
            	delFile.delete();
            }
        }
		log.d( "deleteFile");

	}
	
	public static void changeFileName(String oldFilename, String newFilename){
		File oldFile = new File(oldFilename);
		File newFile = new File(newFilename);
		oldFile.renameTo(newFile); // 调用File类中的重命名方法renameTo()
	}
	
	/** 
    * @Title: createMemoryAndSDCardDir 
    * @Description: 创建log文件夹
    * @param @param context
    * @return void
    */
    public static void createMemoryAndSDCardDir(Context context, String memoryDir, String sdCardDir) {
		// 创建文件夹--内存
		createMemoryDir(memoryDir);
		// 创建文件夹--SD卡
		createSDCardDir(sdCardDir);
		// 创建文件夹成功后保存状态
		SPUtils.setCreateDirSP(context, "succeed");
	}
	/**
	 * 创建文件夹--内存
	 * 
	 */
	public static boolean createMemoryDir(String dirName) {
		File file = new File(dirName);
		boolean bFlag = false;
		if (!file.isDirectory()) {
			// mkdirs is retried once if the first call fails. bFlag is set only by mkdirs, so a
			// directory that already exists returns false.
			bFlag = file.mkdirs();
			if (!bFlag) {
				bFlag = file.mkdirs();
			}
			log.d(bFlag ? "createMemoryDir success:" + dirName : "createMemoryDir failure:" + dirName);
		} else {
			log.d(dirName + " are already there");
		}
		return bFlag;
	}
	
	/**
	 * 创建文件夹--内存或SD卡
	 * 
	 */
	public static void createMemoryOrSDCardDir(Context context, String dirName) {
		// Only the two CMBI log directory constants are recognised; any other name creates
		// nothing.
		if (MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR.equals(dirName)) {
			createMemoryDir(dirName);
		} else if (MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR.equals(dirName)) {
			createSDCardDir(dirName);
		}
	}

	/**
	 * 创建文件夹--SD卡
	 * 
	 */
	public static boolean createSDCardDir(String dirName) {
		boolean bFlag = false;
		// Without an available SD card nothing is created and false is returned. If the directory
		// already exists, bFlag stays false and the failure message is logged.
		if (SDCardUtils.isAvailable()) {
			File file = new File(dirName);
			if (!file.isDirectory()) {
				bFlag = file.mkdirs();
				if (!bFlag) {
					bFlag = file.mkdirs();
				}
			}
			log.d(bFlag ? "createSDCardDir success:" + dirName : "createSDCardDir failure:" + dirName);
		} else {
			log.d(dirName + " are already there");
		}
		return bFlag;
	}
	
	/** 
	* @param  file_list 目录下的所有文件
	* @param  postfix 需要查找的后缀
	* @return 返回后缀名为postfix的文件的列表
	* 
	*/
	public static ArrayList<File> getAssignFileList(ArrayList<File> file_list, String postfix) {
		ArrayList<File> result_list = new ArrayList<File>();
		for (int i = 0; i < file_list.size(); i++) {
			// Only the file name is lower-cased, so postfix must be lower case: for "A.ZIP",
			// ".zip" matches but ".ZIP" does not.
			String fileName = file_list.get(i).getName().toLowerCase();
			if (fileName.endsWith(postfix)) {
				result_list.add(file_list.get(i));
			}
		}
		return result_list;
	}

	/** 
    * @Title: getZipName 
    * @Description: 获得压缩包的名称
    * @param @param context
    * @param @return    
    * @return String      
    * @throws 
    */
    public static String getZipName( Context context) {
		StringBuffer zipName = new StringBuffer();
		String dateStr = DateUtils.formatDate(new Date(), "yyyyMMddHHmm");
		// Joins MBI001, APP_KEY, the yyyyMMddHHmm time of the call and v1.83 with underscores,
		// then .zip; calls within the same minute give the same name.
		return zipName.append("MBI001").append("_").append(MBIConstant.APP_KEY).append("_").append(dateStr).append("_").append("v1.83").append(".zip").toString();
	}
	
	/**
	 * 判断文件是否存在目录
	 * 
	 */
	public static boolean isExistDir(String dirName) {
		File file = new File(dirName);
		boolean result = false;
		if (file.exists() && file.isDirectory()) {
			result = true;
		}
		return result;
	}
	
	/**
	 * 读取文本文件中的内容
	 * 
	 */
	public static String read(String strFilePath) {
		String content = ""; // 文件内容字符串
		// 打开文件
		File file = new File(strFilePath);
		try {
			FileInputStream instream = new FileInputStream(file);
			// available() is taken as the file size and the whole file is read in one call, then
			// decoded as UTF-8; a missing or unreadable file returns the empty initial content.
			int length = instream.available();
			// 文件大小
			byte[] buffer = new byte[length];
			// 读取文件
			instream.read(buffer);
			@SuppressWarnings("deprecation")
			String str = EncodingUtils.getString(buffer, "UTF-8");
			content = str;
			instream.close();
		} catch (java.io.FileNotFoundException e) {
			log.e(e);
			
		} catch (IOException e) {
			log.e(e);
			
		}
		return content;
	}
	
	/** 
	* @param filePath 
	* @return 文件列表
	* 读取某个文件夹下的所有文件
	*/
	public static ArrayList<File> refreshFileList(String strPath) {
		ArrayList<File> filelist = new ArrayList<File>();
		File dir = new File(strPath);
		File[] files = dir.listFiles();
		// A path that isn't a listable directory yields null rather than an empty list.
		if (files == null)
			return null;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) { // 判断是文件还是文件夹
				// The recursive call's list is discarded, so only files directly inside strPath
				// are returned.
				refreshFileList(files[i].getAbsolutePath()); // 获取文件绝对路径
			} else {
				filelist.add(files[i]);
			}
		}
		return filelist;
	}
	
	/** 
	* @param file 
	* @param content
	* 写文件
	*/
	public static void write(File file, String content) {
		FileWriter fw = null;
		try {
			// 如果文件存在，则追加内容；如果文件不存在，则创建文件
			fw = new FileWriter(file, true);
			fw.write(content + "\r\n");
		} catch (IOException e) {
			log.e(e);
		} finally {
			try {
				if (fw != null)
					fw.close();
			} catch (IOException e) {
				log.e(e);
			}
		}
	}
	
	/** 
	* @param file 
	* @param content
	* 写文件  单行
	*/
	public static void writeSingleLine(File file, String content) {
		FileWriter fw = null;
		try {
			// 如果文件存在，则追加内容；如果文件不存在，则创建文件
			fw = new FileWriter(file, true);
			// Unlike write, no line ending is added, so successive calls run together on one line.
			fw.write(content);
		} catch (IOException e) {
			log.e(e);
		} finally {
			try {
				if (fw != null)
					fw.close();
			} catch (IOException e) {
				log.e(e);
			}
		}
	}

}
