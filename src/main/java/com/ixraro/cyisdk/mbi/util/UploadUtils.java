/*
 * Uploads game log directories in zipped batches when the network is connected. First the internal
 * directory is handled, then the SD card one when it is available. Each log directory has a
 * sibling staging folder named after it with "ForZip" added. If that folder exists and has
 * content, new .log files are zipped into it and the zips are filtered down to a batch under 9 MB.
 * If it does not exist, the log directory is handed to changeFileName with the staging path, the
 * log path is recreated, and one new zip is built from the staged logs. In both cases a SendThread
 * is started with the log path and a map from file name to zip file.
 */
package com.ixraro.cyisdk.mbi.util;

import android.content.Context;

import com.ixraro.cyisdk.mbi.constant.MBIConstant;
import com.ixraro.cyisdk.mbi.log.MBILog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UploadUtils {
	private static MBILog log=MBILog.getInstance();
	
	/**
	 * When the device is offline, only a debug line is logged and nothing is sent.
	 */
	public static void sendLog(Context context){
		if (NetWorkUtils.isNetworkConnected(context)) {
			sendLogFromDir(context, MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR); 
			if(SDCardUtils.isAvailable())
				sendLogFromDir(context, MBIConstant.DIR.SDCARD_CMBI_GAME_LOG_DIR);
		} else {
			log.d("The network is not available");
		}
	}
	
	/**
	 * 发送日志
	 * @param context 
	 * @param logFilePath
	 */
	private static void sendLogFromDir(Context context, String logFilePath){
		try {
			System.out.println("从目录发送"+logFilePath);
			// Nothing is done when the directory is missing or empty.
			if(FileUtils.isExistDir(logFilePath)){
				File logFilePathFile=new File(logFilePath);
				if(logFilePathFile.list()!=null){
					for(int i=0;i<logFilePathFile.list().length;i++){
						System.out.println("发送的目录内容："+logFilePathFile.list()[i]);
					}
				}
                 /*空文件夹不处理*/
                 if (logFilePathFile.list().length != 0) {
                     // For example, "logs" becomes "logsForZip".
                     String allZipFileDirPath=logFilePath+"ForZip";
                    if(FileUtils.isExistDir(allZipFileDirPath)){
                	/*判断zip文件夹是否包含压缩包*/
                    if(new File(allZipFileDirPath).list()!=null && new File(allZipFileDirPath).list().length!=0){
                        // Zips the current logs into the staging folder first, so they are part of
                        // this batch.
                        zipLog(context, logFilePath, allZipFileDirPath); 
						/*大于9M的数据删除，不能发送*/
                        ArrayList<File> fileArrayList = FileUtils.refreshFileList(allZipFileDirPath);
                        Map<String, File> hashMap = new HashMap<String, File>();
                        long totalSize = 0;
                        for (File file : fileArrayList) {
                            // 9437184 bytes is 9 × 1024 × 1024, that is 9 MB. Directories, files
                            // that are not zips and zips of 9 MB or more are deleted rather than
                            // sent.
                            if (!file.isFile() || !file.getName().endsWith(".zip") || file.length() >= 9437184L) {
                                file.delete();
                                continue;
                            }
                            // Adds files in list order while the running total stays under 9 MB.
                            // For sizes of 5, 3 and 2 MB, the first two (8 MB) are sent and the 2
                            // MB file stays in the folder.
                            if ((file.length() + totalSize) < 9437184L) {
                                totalSize += file.length();
                                //向发送列表中添加内容
                                hashMap.put(file.getName(), file);
                            }
                        }
                        new SendThread(logFilePath,hashMap).start();
                    } else{
                    	/*空文件夹删除*/
                    	FileUtils.RecursionDeleteFile(new File(allZipFileDirPath));
                    }
                    } else{
                    	/*无zip文件夹，压缩日志文件夹*/
                        String logDirPath = logFilePath;
                        String zipLogDirPath = allZipFileDirPath;
                        // Later lines read the logs from the staging path. createMemoryOrSDCardDir
                        // then sets up the log path again for new logs.
                        FileUtils.changeFileName(logDirPath, zipLogDirPath);
                        log.d("changeFileName");
                        FileUtils.createMemoryOrSDCardDir(context,logFilePath);
                        ArrayList<File> fileArrayList = FileUtils.refreshFileList(zipLogDirPath);
                        // Returns without sending when the staging folder has no files.
                        if (fileArrayList.isEmpty())
                            return;
                        fileArrayList = FileUtils.getAssignFileList(fileArrayList, ".log");
                        File zipFile=new File(zipLogDirPath+File.separator+FileUtils.getZipName(context));
                        // The zip is built, the logs are deleted and the zip is sent only when no
                        // file with the name from getZipName exists yet.
                        if(!zipFile.exists()){
                        	zipFile.createNewFile();
                        	/*将日志文件压缩*/
                            CompressUtils.zipFiles(fileArrayList, zipFile);
							/*删除已经压缩的日志文件*/
                            for (int i = 0; i < fileArrayList.size(); i++) {
                                fileArrayList.get(i).delete();
                            }
                            /*将zip文件添加进发送列表*/
                            Map<String, File> hashMap = new HashMap<String, File>();
                            hashMap.put(zipFile.getName(), zipFile);
                            new SendThread(logFilePath,hashMap).start();
                        }
                    }
                }
			}
		} catch (Exception e) {
			log.e(e);
		}
	}
	
	/**
	 * 日志程序打包
	 * @param logDirPath
	 * @param zipDirPath
	 */
	private static void zipLog(Context context, String logDirPath, String zipDirPath) {
		// Zips only the .log files and deletes them after zipping. If a zip of the same name
		// already exists, the logs are left in place for a later call.
		try {
			ArrayList<File> fileArrayList = FileUtils.refreshFileList(logDirPath);
			if (fileArrayList.isEmpty()) return;
			fileArrayList = FileUtils.getAssignFileList(fileArrayList, ".log");
	        File zipFile=new File(zipDirPath+File.separator+FileUtils.getZipName(context));
	        if(!zipFile.exists()){
	        	zipFile.createNewFile();
	        	/*将日志文件压缩*/
	        	CompressUtils.zipFiles(fileArrayList, zipFile);
				/*删除已经压缩的日志文件*/
				for (int i = 0; i < fileArrayList.size(); i++) {
					fileArrayList.get(i).delete();
				}
	        }
		} catch (Exception e) {
			log.e(e);
		}
	}
}
