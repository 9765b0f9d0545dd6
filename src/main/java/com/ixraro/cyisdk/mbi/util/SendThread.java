/*
 * Uploads a set of log files on a background thread and deletes them from disk only after the
 * server confirms success. run hands the whole map, with a project parameter, to
 * HttpPostUtils.httpPostFile, parses the reply as JSON and reads its success flag; any other
 * outcome leaves the files in place.
 */
package com.ixraro.cyisdk.mbi.util;

import com.ixraro.cyisdk.mbi.constant.MBIConstant;
import com.ixraro.cyisdk.mbi.log.MBILog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class SendThread extends Thread {

    private MBILog log = MBILog.getInstance();

    private String dir;

    private String forZipDir;

    private Map<String, File> files;

    public SendThread(String dir, Map<String, File> files) {
        this.dir = dir;
        this.files = files;
    }


    private void deleteFile() {
        for (Map.Entry<String, File> entry : files.entrySet()) {
            entry.getValue().delete();
        }
    }

    @Override
    public void run() {
        try {
            forZipDir = dir + "ForZip";
            Map<String, String> params = new HashMap<String, String>();
            params.put("project", "MBI001");

            boolean uploadFlag = true;
            //已重发的次数
            int hasUpload = 0;
            //最大可重发的次数
            int maxForUpload = 1;
            // With maxForUpload at 1 the loop makes one attempt: a failure raises hasUpload to 1,
            // which ends it, and a larger maxForUpload allows that many tries.
            while (uploadFlag && hasUpload < maxForUpload) {
                String update_result = HttpPostUtils.httpPostFile(MBIConstant.TARGETURL.TARGETURL_NEWMBI, params, files);
                log.d("update_result:" + update_result);
                // A null, empty or "not200" reply counts as a failed attempt without parsing; a
                // reply lacking a boolean success key throws JSONException, which the outer catch
                // swallows, keeping the files.
                if (update_result != null && !"".equals(update_result) && !"not200".equals(update_result)) {
                   JSONObject resultJson = new JSONObject(update_result);
                   boolean success = resultJson.getBoolean("success");
                    if (success) {
                        log.d("updata_success");
                        deleteFile();
                        uploadFlag = false;
                    } else {
                        log.d("updata_failure");
                        hasUpload++;
                    }
                } else {
                    log.d("updata_failure");
                    hasUpload++;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
